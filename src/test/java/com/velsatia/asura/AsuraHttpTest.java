/*
 * Runs AsuraHttp downloads against a local HTTP server and checks the file written, the sizes and
 * the subclass hooks. The server answers /page.bin with 3000 bytes and every other path with a
 * 404. It sends a fixed Last-Modified header and no body for HEAD requests. Recorder starts a
 * download and then polls isFinished, as native code would, for about five seconds at most.
 */
package com.velsatia.asura;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Downloads from a server on this machine's loopback, started and polled as the engine does. */
@RunWith(RobolectricTestRunner.class)
public class AsuraHttpTest
{
	private final byte[] m_abPage = new byte[3000];
	private HttpServer m_xServer;
	private String m_xBase;

	/** Records the hooks a subclass receives. */
	private static class Recorder extends AsuraHttp
	{
		final List<String> m_xEvents = new ArrayList<String>();
		@Override protected void onBeginDownload(long lSize) { m_xEvents.add("begin " + lSize); }
		@Override protected void onDownloadProgressChanged(long lDone, long lSize) { m_xEvents.add(lDone + "/" + lSize); }
		@Override protected void onDownloadCompletion(long lDone, long lSize, boolean bSuccess) { m_xEvents.add("done " + lDone + "/" + lSize + " " + bSuccess); }

		Recorder download(String xURL, String xPath) throws Exception
		{
			get(xURL, xPath);
			// 500 sleeps of 10 ms bound the wait at about five seconds.
			for (int i = 0; i < 500 && !isFinished(); i++) Thread.sleep(10);
			assertTrue(isFinished());
			return this;
		}
	}

	@Before
	public void startServer() throws Exception
	{
		Robolectric.buildActivity(AsuraActivity.class).setup();
		// Port 0 lets the system pick a free port, which is then read back into the base URL.
		m_xServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_xServer.createContext("/", xExchange -> {
			boolean bFound = xExchange.getRequestURI().getPath().equals("/page.bin");
			byte[] abBody = bFound ? m_abPage : "missing".getBytes();
			xExchange.getResponseHeaders().set("Last-Modified", "Tue, 14 Nov 2023 22:13:20 GMT");
			// A length of -1 sends the headers with no body, which is what a HEAD reply needs.
			xExchange.sendResponseHeaders(bFound ? 200 : 404, xExchange.getRequestMethod().equals("HEAD") ? -1 : abBody.length);
			xExchange.getResponseBody().write(xExchange.getRequestMethod().equals("HEAD") ? new byte[0] : abBody);
			xExchange.close();
		});
		m_xServer.start();
		m_xBase = "http://127.0.0.1:" + m_xServer.getAddress().getPort();
	}

	@After
	public void stopServer()
	{
		m_xServer.stop(0);
	}

	@Test
	public void downloadsWithProgress() throws Exception
	{
		// A non-zero last byte shows that the whole file arrived rather than just its zero-filled
		// start.
		m_abPage[2999] = 7;
		// The nested folders do not exist yet, so the download must create them.
		File xFile = new File(Files.createTempDirectory("asura").toFile(), "dl/sub/page.bin");
		Recorder xHttp = new Recorder().download(m_xBase + "/page.bin", xFile.getPath());
		assertFalse(xHttp.hasErrorOccurred());
		assertArrayEquals(m_abPage, Files.readAllBytes(xFile.toPath()));
		assertEquals(3000, xHttp.getDataSize());
		assertEquals(3000, xHttp.getBytesDownloaded());
		assertEquals(1.0f, xHttp.getPercentComplete(), 0);
		// The first progress report is expected at 1024 bytes.
		assertEquals(List.of("begin 3000", "1024/3000"), xHttp.m_xEvents.subList(0, 2));
		assertEquals(List.of("3000/3000", "done 3000/3000 true"), xHttp.m_xEvents.subList(xHttp.m_xEvents.size() - 2, xHttp.m_xEvents.size()));

		// The Last-Modified header comes back in milliseconds since the epoch.
		assertEquals(1700000000000L, xHttp.getLastModifiedTime(m_xBase + "/page.bin"));
	}

	@Test
	public void missingPageAndUnknownHostAreErrors() throws Exception
	{
		String xPath = Files.createTempDirectory("asura") + "/x.bin";
		for (String xURL : new String[] { m_xBase + "/none.bin", "http://asura-host.invalid/page.bin" })
		{
			Recorder xHttp = new Recorder().download(xURL, xPath);
			assertTrue(xHttp.hasErrorOccurred());
			// Both a 404 and a host that does not resolve produce no begin event, only a failed
			// completion at 0 of 0.
			assertEquals(List.of("done 0/0 false"), xHttp.m_xEvents);
		}
		// A failed download leaves no file behind.
		assertFalse(new File(xPath).exists());
		// An unreachable host gives 0 as the modification time.
		assertEquals(0, new AsuraHttp().getLastModifiedTime("http://asura-host.invalid/page.bin"));
	}
}
