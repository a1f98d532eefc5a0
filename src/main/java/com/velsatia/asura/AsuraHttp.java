package com.velsatia.asura;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Tracks one download at a time on a background thread and exposes its progress for polling. The
 * protected hooks are empty for subclasses to override, and during a download they run on the
 * download thread.
 */
public class AsuraHttp
{
	private DownloadTask m_xDownloadTask = null;

	/**
	 * Download the contents at the given URL to the given filepath.
	 */
	public void get(String xURL, String xFullPath)
	{
		get(xURL, xFullPath, DownloadTask.iDEFAULT_TIMEOUT);
	}
	
	/**
	 * Download the contents at the given URL to the given filepath with a custom read timeout (in milliseconds)
	 */
	public void get(String xURL, String xFullPath, int iTimeoutMs)
	{
		// Replaces the tracked task. A download already running carries on, but the status getters
		// now report only the new one.
		m_xDownloadTask = new DownloadTask(xURL, xFullPath, iTimeoutMs);
		new Thread(m_xDownloadTask).start();
	}
	
	/**
	 * Attempts to get the last modified time of a URL
	 * @return Returns the last modified date (in milliseconds) if successful, otherwise returns 0
	 */
	public long getLastModifiedTime(String xURLString)
	{
		// 0 is returned both on failure and when the server sends no Last-Modified header.
		long lLastModified = 0;
		HttpURLConnection xConnection = null;
		
		try
		{
			URL xURL = new URL(xURLString);
			xConnection = (HttpURLConnection)xURL.openConnection();
			xConnection.setUseCaches(false); /* Do not cache files */
			xConnection.setAllowUserInteraction(false);
			// HEAD fetches headers only, with a fixed 2 s read timeout.
			xConnection.setRequestMethod("HEAD");
			xConnection.setReadTimeout(2000);
			xConnection.connect();
			
			lLastModified = xConnection.getLastModified();
			
			xConnection.disconnect();
		}
		catch(IOException xException)
		{
			Asura.OutputToDebugger.error("IO Error occurred when attempting to download '" + xURLString + "'", xException);
			// A failure here also fires the completion hook with zero sizes and bSuccess false, on
			// the caller's thread.
			onDownloadCompletion(0, 0, false);
		}
		
		return lLastModified;
	}
	
	protected void onBeginDownload(long lDataSize)
	{

	}
	
	protected void onDownloadProgressChanged(long lProgress, long lTotalSize)
	{
		/* do nothing */
	}
	
	protected void onDownloadCompletion(long lProgress, long lTotalSize, boolean bSuccess)
	{		
		/* do nothing */
	}

	public boolean isFinished()
	{ 
		// With no task started this reports finished, and hasErrorOccurred reports an error.
		return (m_xDownloadTask != null) ? m_xDownloadTask.isFinished() : true;
	}
	
	public boolean hasErrorOccurred()
	{ 
		return (m_xDownloadTask != null) ? m_xDownloadTask.hasErrorOccurred() : true;
	}
	
	public long getDataSize()
	{
		return (m_xDownloadTask != null) ? m_xDownloadTask.getDataSize() : 0;
	}
	
	public int getBytesDownloaded()
	{
		return (m_xDownloadTask != null) ? m_xDownloadTask.getBytesDownloaded() : 0;
	}
	
	public float getPercentComplete()
	{
		return (m_xDownloadTask != null) ? m_xDownloadTask.getPercentComplete() : 0.0f;
	}
	
	/**
	 * Simple HTTP download task. Downloads the contents of a URL into a local file.
	 * Will obviously block so should be ran in a separate thread.
	 */
	private class DownloadTask implements Runnable
	{
		public static final int iDEFAULT_TIMEOUT = 5000;
		
		private volatile long m_lDataSize = 0;
		private volatile int m_iBytesDownloaded = 0;
		private int m_iTimeoutMs = iDEFAULT_TIMEOUT;
		private volatile boolean	m_bFinished = false;
		private volatile boolean m_bError = false;
		
		private String	m_xURL = null;
		private String	m_xFilepath = null;

		private static final int iCHUNK_SIZE = 1024;
		
		public DownloadTask(String xURL, String xFilepath, int iTimeoutMs)
		{
			m_xURL = xURL;
			m_xFilepath = xFilepath;
			m_iTimeoutMs = iTimeoutMs;
		}
		
		public final long getDataSize()
		{
			return m_lDataSize;
		}
		
		public final int getBytesDownloaded()
		{
			return m_iBytesDownloaded;
		}
		
		public final float getPercentComplete()
		{
			// A fraction from 0 to 1 rather than a percentage, e.g. 512 of 2048 bytes gives 0.25.
			// An unknown length, reported as -1, gives 0.
			return (m_lDataSize > 0) ? ((float)m_iBytesDownloaded / (float)m_lDataSize) : 0.0f;
		}
		
		public final boolean isFinished()
		{ 
			return (m_bFinished || m_bError); 
		} 
		
		public final boolean hasErrorOccurred()
		{
			return m_bError;
		}
		
		public void run() 
		{
			HttpURLConnection xConnection = null;
			FileOutputStream xOutputStream = null;
			
			try
			{
				URL xURL = new URL(m_xURL);
				xConnection = (HttpURLConnection)xURL.openConnection();
				xConnection.setUseCaches(false); /* Do not cache files */
				xConnection.setAllowUserInteraction(false);
				xConnection.setRequestMethod("GET");
				xConnection.setReadTimeout(m_iTimeoutMs);
				xConnection.connect();
				InputStream xInputStream = xConnection.getInputStream();
				// -1 when the server sends no length.
				m_lDataSize = xConnection.getContentLength();
				m_iBytesDownloaded = 0;
				
				Asura.ensureDirectoryExists(m_xFilepath);
				
				File xOutputFile = new File(m_xFilepath);
				xOutputStream = new FileOutputStream(xOutputFile);
			
				byte alData[] = new byte[iCHUNK_SIZE]; 
				int iQuantity = 0;
				onBeginDownload(m_lDataSize);
				// read returns -1 at end of stream, which ends the loop.
				while((iQuantity = xInputStream.read(alData)) > 0)
				{
					xOutputStream.write(alData, 0 , iQuantity);
					m_iBytesDownloaded += iQuantity;
					onDownloadProgressChanged(m_iBytesDownloaded, m_lDataSize);
				}
				
				xOutputStream.close();
				
				// The hook runs before m_bFinished is set, so a poller sees the task finished only
				// after the hook returns.
				onDownloadCompletion(m_iBytesDownloaded, m_lDataSize, true);
				
				/* Use the actual file size, as the reported content length may not be valid */
				m_lDataSize = xOutputFile.length();
				m_bFinished = true;
			}
			catch(MalformedURLException e)
			{
				// Caught before IOException, its superclass, so a bad URL skips the response dump
				// below.
				Asura.OutputToDebugger.error("URL Error occurred when attempting to download '" + m_xURL + "'", e);
				onDownloadCompletion(m_iBytesDownloaded, m_lDataSize, false);
				m_bError = true;
			}
			catch(IOException e)
			{
				Asura.OutputToDebugger.error("IO Error occurred when attempting to download '" + m_xURL + "'", e);
				onDownloadCompletion(m_iBytesDownloaded, m_lDataSize, false);
				
				/* If we have already established a connection then output some debugging information about this error */
				if(xConnection != null)
				{
					try
					{
						Asura.OutputToDebugger.info("Response: " + xConnection.getResponseCode() + ": " + xConnection.getResponseMessage());
						
						String xName = "Header";
						String xCurrent = "";
						int iIdx = 0;
						/* Output each header until the header value is null, which marks the last header */
						do
						{
							// The first pass prints a placeholder line, and each later pass prints
							// the header read on the pass before. The loop ends at the first index
							// whose value is null.
							Asura.OutputToDebugger.info(xName + ": " + xCurrent);
							xName = xConnection.getHeaderFieldKey(iIdx);
							xCurrent = xConnection.getHeaderField(iIdx);
							iIdx++;
						
						} while(xCurrent != null);
						
						/* Check the error stream */
						InputStream xErrorStream = xConnection.getErrorStream();
						if(xErrorStream != null)
						{
							BufferedReader r = new BufferedReader(new InputStreamReader(xErrorStream, "UTF-8"));
							String xLine = "Getting Error Stream:";
							do
							{
								Asura.OutputToDebugger.info(xLine);
								xLine = r.readLine( );
							} while (xLine != null);
							
							r.close();
						}
					}
					catch(IOException e2)
					{
						/* Swallow... nothing more we can do */
					}
				}
				
				m_bError = true;
			}
			finally
			{
				// Releases the connection's socket, and the output file when a read or write failed.
				if(xConnection != null)
				{
					xConnection.disconnect();
				}
				try
				{
					if(xOutputStream != null)
					{
						xOutputStream.close();
					}
				}
				catch(IOException e)
				{
				}
			}
		}
	}
}
