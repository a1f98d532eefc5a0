package com.velsatia.asura;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Vector;

public class Asura
{
	private static AlertDialog				s_xAlertDialog = null;
	private static AsuraApplication			s_xApplication = null;
	private static Activity					s_xMainActivity = null;
	/**
	 * The values match the responses listed on requestAssertResponse(). 999 means the user has not
	 * answered yet.
	 */
	private static final int s_iAssertResponse_IgnoreOnce		= 0;
	private static final int s_iAssertResponse_IgnoreAll		= 1;
	private static final int s_iAssertResponse_Retry			= 2;
	private static final int s_iAssertResponse_DisableAsserts	= 3;
	private static final int s_iAssertResponse_Invalid			= 999;
	private static volatile int s_iCurrentAssertResponse		= s_iAssertResponse_Invalid;
	
	public static final int s_iTEXTPAGE_MENU		= 0x0033155f;
	public static final int s_iTEXTPAGE_CUTSCENE	= 0x25c2af8a;
	
	public static class OutputToDebugger
	{
		public static final String szTAG = "Asura";
		
		public static void info(String szMessage)
		{
			// Only info output depends on the debug flag. Warnings and errors are always logged.
			if(AsuraLib.isDebugOutputEnabled())
			{
				Log.i(szTAG, szMessage);
			}
		}
		
		public static void warn(String szMessage)
		{
			Log.w(szTAG, szMessage);
		}
		
		public static void error(String szMessage)
		{
			// A null message is replaced by "[NULL]" so that it still appears in the log.
			Log.e(szTAG, (szMessage == null)?"[NULL]":szMessage);
		}
		
		public static void error(String szMessage, Throwable xThrowable)
		{
			Log.e(szTAG, szMessage, xThrowable);
		}
	}
	
	/**
	 * Called to set the application instance, this must be set on application startup and 
	 * MUST be done before ANY other calls to Asura methods.
	 */
	public static void setApplication(AsuraApplication xApplication)
	{
		s_xApplication = xApplication;
	}
	
	/**
	 * Used to set the main activity, again this <b>MUST</b> be called as soon as the main
	 * activity is created during application startup and prior to any other calls to 
	 * Asura methods. 
	 */
	public static void setMainActivity(Activity xActivity)
	{
		s_xMainActivity = xActivity;
	}
	
	/**
	 * Used to retrieve the singleton application instance set into Asura. 
	 */
	public static AsuraApplication getApplication()
	{
		assert(s_xApplication != null) : "Application has not been set";
		return s_xApplication;
	}

	/**
	 * Used to retrieve the active main activity. 
	 */
	public static Activity getMainActivity()
	{
		assert(s_xMainActivity != null) : "Main Activity has not been set";
		return s_xMainActivity;
	}
	
	/**
	 * Used to retrieve an app context
	 */
	public static Context getAppContext()
	{
		// Returns null, rather than asserting, when no application has been set.
		return (s_xApplication != null) ? s_xApplication.getApplicationContext() : null;
	}

	/**
	 * Used to retrieve current app resources
	 */
	public static Resources getResources() 
	{
		// Requires setApplication() to have been called, because getAppContext() returns null
		// before that.
		return getAppContext().getResources();
	}

	/**
	 * Used to retrieve the package name we are running under
	 */
	public static String getPackageName() 
	{
		return getAppContext().getPackageName();
	}

	/**
	 * Used to retrieve the local asset context (normal path when data is packed into .apk)
	 */
	public static Context getAssetsContext()
	{
		Context xContext = null;
		// Returns null until setApplication() has been called.
		if(s_xApplication != null)
		{
			// A submission build reads assets from its own package. Any other build first tries a
			// separate "<package>.assets" package, and falls back to the application when that
			// package is not installed.
			if(AsuraLib.isSubmissionBuild())
			{
				xContext = s_xApplication;
			}
			else
			{
				try
				{
					String szPackageName = s_xApplication.getPackageName();
					String szAssetsPackage = szPackageName + ".assets";
					xContext = s_xApplication.createPackageContext(szAssetsPackage, Context.CONTEXT_IGNORE_SECURITY);
				}
				catch(PackageManager.NameNotFoundException xException)
				{
					xContext = s_xApplication;
				}
			}
		}
		return xContext;
	}

	/**
	 * Helper to retrieve the assets info for the game
	 */
	public static AssetManager getAssets()
	{
		AssetManager xAssets = null;
		Context xContext = getAssetsContext();
		if(xContext != null)
		{
			xAssets = xContext.getAssets();
		}
		return xAssets;
	}
	
	/**
	 * Called to issue a close request for the main activity
	 */
	public static void quitApplication()
	{
		if(s_xMainActivity != null)
		{
			s_xMainActivity.finish();
		}
	}
	
	/**
	 * Used to fix a filename to be lower case and replace / and \ with a file separator character
	 */
	public static String fixFilename(String xString)
	{
		String xNewString = xString.toLowerCase();
		// Backslashes are turned into '/' first, so that the next step maps both kinds of slash to
		// the platform separator. For example "Data\Lvl/A.bin" becomes "data/lvl/a.bin". The input
		// must not be null.
		xNewString = xNewString.replace('\\', '/');
		xNewString = xNewString.replace('/', File.separatorChar);
		return xNewString;
	}

	/**
	 * Used to make sure the directory required for the following string exists
	 * 
	 * @param xPath The full path to a file
	 */
	public static void ensureDirectoryExists(String xPath)
	{
		// Only '/' is treated as a separator. An index of 0 (a path right under the root) or -1
		// (no slash at all) creates nothing.
		int iIndex = xPath.lastIndexOf("/");
		if(iIndex > 0)
		{
			String xDirectory = xPath.substring(0, iIndex);
			File xDirectoryFile = new File(xDirectory);
			if(!xDirectoryFile.exists())
			{
				// Parents are created before this directory. For example "/a/b/c/f.dat" creates
				// "/a/b" before "/a/b/c".
				ensureDirectoryExists(xDirectory);
				
				//Create directory
				xDirectoryFile.mkdir();
			}
		}
	}

	//Vector of asset accessors allowing for override access to asset descriptor system
	private static Vector<AsuraAssetFileDescriptorAccessor> s_xAssetFileDescriptorAccessors = new Vector<AsuraAssetFileDescriptorAccessor>();
	
	/**
	 * Called to register a new asset accessor into the system
	 * 
	 * @param pxAccessor The new accessor interface call that will be used for asset based operations.
	 */
	public static void registerAssetFileDescriptorAccess(AsuraAssetFileDescriptorAccessor pxAccessor)
	{
		s_xAssetFileDescriptorAccessors.add(pxAccessor);
	}
	
	/**
	 * Used to retrieve a file descriptor for an input asset. 
	 * 
	 * @param xFilePath The relative file path name to retrieve the asset descriptor for
	 * @return Full Asset Descriptor, or null if it cannot be found or an error occurs
	 */
	public static AssetFileDescriptor getAssetDescriptor(String xFilePath)
	{
		String xFixedFilename = Asura.fixFilename(xFilePath);
		try
		{
			// Accessors are tried in the order they were registered, the first non-null descriptor
			// wins, and all of them receive the already fixed filename. The packaged assets are
			// used only when every accessor returns null.
			for(AsuraAssetFileDescriptorAccessor pxAccessor : s_xAssetFileDescriptorAccessors)
			{
				AssetFileDescriptor xFileDescriptor = pxAccessor.getAssetFileDescriptor(xFixedFilename);
				if(xFileDescriptor != null)
				{
					return xFileDescriptor;
				}
			}
			
			return Asura.getAssets().openFd(xFixedFilename);
		}
		catch(Exception xException)
		{
			// Any failure is logged and reported as null. This includes a missing file, and a null
			// AssetManager when no application has been set.
			Asura.OutputToDebugger.error("Error when retrieving asset descriptor for " + (xFilePath == null ? "" : xFilePath) + ": " + xException.getMessage(), xException);
		}
		return null;
	}
	
	/**
	 * Used to retrieve the languagecode, using the locale settings.
	 */
	public static int getLanguageCode()
	{
		// The language string, such as "en", is passed through AsuraLib.getHashID() rather than
		// returned as text.
		String szLanguage = Locale.getDefault().getLanguage();
		return AsuraLib.getHashID(szLanguage);
	}

	/**
	 * Used to retrieve the current country code. 
	 */
	public static int getCountryCode()
	{
		return AsuraLib.getHashID(Locale.getDefault().getCountry());
	}
	
	private static void runOnUiThread(boolean bDismissAlertDialog, Runnable xRunnable)
	{
		// When asked, any dialog that is showing is closed before the task is posted, so at most
		// one alert exists at a time.
		if(bDismissAlertDialog && (s_xAlertDialog != null))
		{
			dismissAlertDialog();
		}
		assert(s_xMainActivity != null) : "Main Activity has not been set!";
		// With Java asserts off and no main activity set, the task is dropped without notice.
		if(s_xMainActivity != null)
		{
			s_xMainActivity.runOnUiThread(xRunnable);
		}
	}
	
	/**
	 * <p>Opens a web page using the phone based on the requested URL. This can be
	 * a Google Playstore URL, or other browser URL. 
	 * 
	 * @param szURL The URL string to try and load into the phone
	 */
	public static void openURL(final String szURL)
	{
		runOnUiThread(false, new Runnable()
		{
			@Override
			public void run()
			{
				// The URL is checked inside the posted task, so an empty or null URL is ignored
				// silently, but only after any open dialog has already been closed.
				if ((szURL == null) || (szURL.isEmpty()))
					return;
				
				Intent xBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( szURL )); 
				
				try
				{
					s_xMainActivity.startActivity(xBrowserIntent);
				}
				catch (Exception xException)
				{
					// Covers the case where no installed app can handle the intent.
					Asura.OutputToDebugger.error("Failed to open URL " + szURL, xException);
				}
			}
		});
	}
	
	/**
	 * <p>Attempts to display a copy of Google Play based on the given App ID 
	 * 
	 * @param szAppID The package ID to try and display within the store
	 */
	public static void openGooglePlay(final String szAppID)
	{
		runOnUiThread(false, new Runnable()
		{
			@Override
			public void run()
			{	
				assert((szAppID != null) && (!szAppID.isEmpty())) : "Invalid URL String";
				if ((szAppID == null) || (szAppID.isEmpty()))
					return;
				
				//Build the Google Play specific Intent
				Uri xURI = Uri.parse("market://details?id=" + szAppID);
				Intent xGooglePlayIntent = new Intent(Intent.ACTION_VIEW, xURI);
				try
				{
					s_xMainActivity.startActivity(xGooglePlayIntent);
				}
				catch (Exception xException)
				{
					Asura.OutputToDebugger.error("Failed to open Google Play to view " + xURI.getPath(), xException);
				}	
			}
		});
	}
	
	/**
	 * <p>Used to send an EMail with the data provided to the recipient.
	 * 
	 * <p>It is assumed that the receipient is valid EMail address and that the data is plain text.
	 *  
	 * @param xAddress The address of the recipient for the email
	 * @param xSubject The subject of the EMail
	 * @param xBody The text content to be emailed.
	 */
	public static void sendMail(final String xAddress, final String xSubject, final String xBody)
	{
		runOnUiThread(false, new Runnable() 
		{
			@Override
			public void run()
			{
				final Intent xMailIntent = new Intent(Intent.ACTION_SENDTO);
				xMailIntent.setType("plain/text");
				
				try 
				{
					// URLEncoder uses form encoding and turns spaces into '+', but a mailto body
					// needs %20. For example "Hi there" becomes "Hi%20there".
					String xURIString = "mailto:" + xAddress + "?subject=" + URLEncoder.encode(xSubject, "UTF-8").replace("+", "%20") + "&body=" + URLEncoder.encode(xBody, "UTF-8").replace("+", "%20");
					Uri xMailURI = Uri.parse(xURIString);
					
					xMailIntent.setData(xMailURI);
					
					Asura.s_xMainActivity.startActivity(Intent.createChooser(xMailIntent, ""));
				} 
				catch (UnsupportedEncodingException xException) 
				{
					Asura.OutputToDebugger.error("Failed to encode URL data", xException);
				}
			}
		});
	}

	/**
	 * <p>Creates an alert dialog with the given title, message and (optional) cancel function.
	 * 
	 * @param xActivity The activity to provide the dialog 
	 * @param xTitle The main title for the dialog
	 * @param xMessage The message to display in the dialog
	 * @param xOnCancel A listener function for processing when the user cancels the dialog or null if we don't care.
	 */
	public static AlertDialog.Builder createAlertDialogBuilder(Activity xActivity, String xTitle, String xMessage, 
															   DialogInterface.OnCancelListener xOnCancel)
	{
		AlertDialog.Builder xBuilder = new AlertDialog.Builder(xActivity);
		int iIconID = AsuraConfig.getResource("drawable", "icon");
		
		// The dialog can only be cancelled when a cancel listener is given. The title must not be
		// null, and an empty title shows no title bar.
		xBuilder.setCancelable(xOnCancel != null);
		xBuilder.setOnCancelListener(xOnCancel);
		xBuilder.setInverseBackgroundForced(true);
		xBuilder.setIcon(iIconID);
		
		if (xTitle.length() > 0)
		{
			xBuilder.setTitle(xTitle);
		}
		
		xBuilder.setMessage(xMessage);
		return xBuilder;
	}

	/**
	 * <p>Used to clear out any existing alert dialog and replace with the one created. This uses a
	 * builder to create a configured set of dialog data that we can use to generate a new dialog.
	 * 
	 * @param xBuilder The builder to use.
	 */
	public static void showAlertDialog(AlertDialog.Builder xBuilder)
	{
		//Show the alert dialog
		s_xAlertDialog = xBuilder.create();
		s_xAlertDialog.show();
	}
	
	/**
	 * <p>Creates an alert dialog with the given title, message and (optional) cancel function.<br> 
	 * Additionally, the dialog will have a single option button and function associated with this
	 * button.
	 * 
	 * @param xActivity The activity to provide the dialog 
	 * @param xTitle The main title for the dialog
	 * @param xMessage The message to display in the dialog
	 * @param xOnCancel A listener function for processing when the user cancels the dialog or null if we don't care.
	 * @param xButtonText The text to display on the first button
	 * @param xOnClick A listener function for processing when the user presses the dialog button or null if we don't care.
	 */
	public static void displayAlertDialog(final Activity xActivity, final String xTitle, final String xMessage, 
										  final DialogInterface.OnCancelListener xOnCancel, 
										  final String xButtonText, final DialogInterface.OnClickListener xOnClick)
	{
		runOnUiThread(true, new Runnable()
		{
			@Override
			public void run()
			{
				//Create builder
				AlertDialog.Builder xBuilder = createAlertDialogBuilder(xActivity, xTitle, xMessage, xOnCancel);
				
				//Add optional buttons
				xBuilder.setNeutralButton(xButtonText, xOnClick);
				
				//Show dialog
				showAlertDialog(xBuilder);
			}
		});
	}

	/**
	 * <p>Creates an alert dialog with the given title, message and (optional) cancel function.<br> 
	 * Additionally, the dialog will have configurable positive and negative buttons and functions associated with these
	 * buttons.
	 * 
	 * @param xActivity The activity to provide the dialog 
	 * @param xTitle The main title for the dialog
	 * @param xMessage The message to display in the dialog
	 * @param xOnCancel A listener function for processing when the user cancels the dialog or null if we don't care.
	 * @param xPositiveButtonText The text to display on the positive button
	 * @param xPositiveOnClick A listener function for processing when the user presses the positive dialog button or null if we don't care.
	 * @param xNegativeButtonText The text to display on the negative button
	 * @param xNegativeOnClick A listener function for processing when the user presses the negative dialog button or null if we don't care.
	 */
	public static void displayAlertDialog(final Activity xActivity, final String xTitle, final String xMessage, 
										  final DialogInterface.OnCancelListener xOnCancel, 
										  final String xPositiveButtonText, final DialogInterface.OnClickListener xPositiveOnClick, 
										  final String xNegativeButtonText, final DialogInterface.OnClickListener xNegativeOnClick)
	{
		runOnUiThread(true, new Runnable()
		{
			@Override
			public void run()
			{
				//Create builder
				AlertDialog.Builder xBuilder = createAlertDialogBuilder(xActivity, xTitle, xMessage, xOnCancel);
				
				//Add optional buttons
				xBuilder.setPositiveButton(xPositiveButtonText, xPositiveOnClick);
				xBuilder.setNegativeButton(xNegativeButtonText, xNegativeOnClick);
				
				//Show dialog
				showAlertDialog(xBuilder);
			}
		});
	}
	
	/**
	 * <p>Used only for displaying some pop up error messages. Try not to use this method too much!
	 * 
	 * @param xDialogMsg The content message to be shown in the dialog. Just select the OK button to make this go away again.
	 */
	public static void displayPopupDialog(String xDialogMsg)
	{
		// No cancel listener is passed, so this dialog can only be closed with its OK button.
		displayAlertDialog(s_xMainActivity, "", xDialogMsg, null, "OK", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				dismissAlertDialog();
			}
		});
	}
	
	/**
	 * <p>Used to close any existing alert dialog.
	 * This method closes the dialog and frees any system resources it may have been using in the process.
	 */
	private static void dismissAlertDialog()
	{
		if(s_xAlertDialog != null)
		{
			// cancel() rather than dismiss() is used, so the dialog's OnCancelListener still fires
			// when the code closes the dialog itself. Clearing the field afterwards makes a second
			// call a no-op.
			s_xAlertDialog.cancel();
			s_xAlertDialog = null;
		}
	}
	
	/**
	 * <p>Used to clear out any existing alert dialog and replace with a new one we are interested in.
	 * This toast is a quick message with a fixed display time before it rolls away again.
	 */
	public static void displayToast(final CharSequence xMessage)
	{
		runOnUiThread(false, new Runnable()
		{
			@Override
			public void run()
			{
				Log.i(OutputToDebugger.szTAG, xMessage.toString());
				Toast xToast = Toast.makeText(s_xMainActivity, xMessage, Toast.LENGTH_SHORT);
				xToast.show();
			}
		});
	}
	
	/**
	 * <p>Used to clear out any existing alert dialog and replace with a new one we are interested in.
	 * This toast is a quick message with a fixed display time before it rolls away again.
	 */
	public static void displayToast(int iMessage)
	{
		// The resource text is looked up on the calling thread, so the main activity must already
		// be set.
		CharSequence xText = s_xMainActivity.getResources().getText(iMessage);
		displayToast(xText);
	}
	
	/**
	 * Returns status of external storage is available and it's capable for read and write
	 */
	public static boolean isExternalStorageAvailable()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Returns the path to external SDcard
	 */
	public static String getExternalStoragePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	/**
	 * Retrieves memory info. see ActivityManager.MemoryInfo for details
	 */
	public static ActivityManager.MemoryInfo getMemoryInfo()
	{
		// Requires setApplication() to have been called.
		ActivityManager xActivityManager = (ActivityManager)s_xApplication.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo xMemoryInfo = new ActivityManager.MemoryInfo();
		xActivityManager.getMemoryInfo(xMemoryInfo);
		return xMemoryInfo;
	}

	/**
	 * Retrieves total memory from memory info (0 below API 16). see ActivityManager.MemoryInfo for details
	 */
	public static long getTotalMemory()
	{
		long totalMem = 0;
		// totalMem is only read from API 16 upward. Below that the result is 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			totalMem = getMemoryInfo().totalMem;
		}
		
		return totalMem;
	}
	
	private static long s_liInitialFreeMem = -1;

	/**
	 * Retrieves available memory from memory info. see ActivityManager.MemoryInfo for details
	 */
	public static long getAvailableMemory()
	{
		long liAvailMem = getMemoryInfo().availMem;
		// The first reading ever taken becomes the start-up baseline that getUsedMemory() measures
		// against. -1 marks "not yet recorded".
		if (s_liInitialFreeMem == -1)
			s_liInitialFreeMem = liAvailMem;
		return liAvailMem;
	}
	
	/**
	 * Retrieves threshold at which application is capable  of running and being killed to conserve memory
	 */
	public static long getLowMemThreshold()
	{
		return getMemoryInfo().threshold;
	}
	
	/**
	 * Retrieves amount of 'used' memory based on initial available memory at start up
	 */
	public static long getUsedMemory()
	{
		// Java evaluates the left operand first, so the baseline must already have been recorded
		// by an earlier getAvailableMemory() call. Otherwise the -1 sentinel is used in the
		// subtraction.
		return s_liInitialFreeMem - getAvailableMemory();
	}
	
	/**
	 * Retrieves info about the current phone
	 */
	public static String getPhoneDetails()
	{
		String xPhoneData = "";
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) 
		{
			// The result ends with a newline so that it can be appended to other text.
			xPhoneData += Build.MODEL + " running Android ver. " + Build.VERSION.RELEASE + "\n"; 
		}
		
		return xPhoneData;
	}

	/**
	 * Writes out system info for the game to the debug out
	 */
	public static void displaySystemInfo()
	{
		int iAPI = Build.VERSION.SDK_INT;	
		
		if(iAPI >= Build.VERSION_CODES.BASE) 
		{
			OutputToDebugger.info(Build.MODEL + " running Android ver. " + Build.VERSION.RELEASE + " (SDK: " + Build.VERSION.SDK_INT + ")");
		}

		if (iAPI >= Build.VERSION_CODES.GINGERBREAD)
		{
			OutputToDebugger.info("Serial No: " + Build.SERIAL);
		}
		
		if(iAPI >= Build.VERSION_CODES.DONUT) 
		{
			OutputToDebugger.info("Primary CPU Instruction set: " + Build.CPU_ABI);
		}
		
		if(iAPI >= Build.VERSION_CODES.FROYO) 
		{
			OutputToDebugger.info("Secondary CPU Instruction set: " + Build.CPU_ABI2);
		}
		
		OutputToDebugger.info("Available Processors: " + Runtime.getRuntime().availableProcessors());
		DisplayMetrics xMetrics = new DisplayMetrics();
		DecimalFormat xFormat1dp = new DecimalFormat("#.#");
		DecimalFormat xFormat2dp = new DecimalFormat("#.##");
		// Requires the main activity to have been set.
		s_xMainActivity.getWindowManager().getDefaultDisplay().getMetrics(xMetrics);
		OutputToDebugger.info("Screen Resolution: " + xMetrics.widthPixels + " x " + xMetrics.heightPixels);
		
		//Compute the physical screen size
		float fPhysicalWidth = (xMetrics.widthPixels / xMetrics.xdpi);
		float fPhysicalHeight = (xMetrics.heightPixels / xMetrics.ydpi);
		double dfPhysicalSize = FloatMath.sqrt((fPhysicalWidth * fPhysicalWidth) + (fPhysicalHeight * fPhysicalHeight));
		OutputToDebugger.info("Screen Size: " + xFormat1dp.format(dfPhysicalSize) + "\" (" + xFormat1dp.format(fPhysicalWidth) + "\" x " + xFormat1dp.format(fPhysicalHeight) + "\")");
		
		//Set screen info density
		String xDensityDPI;
		switch(xMetrics.densityDpi)
		{
			case DisplayMetrics.DENSITY_TV:
				xDensityDPI = "DENSITY_TV";
				break;
			case DisplayMetrics.DENSITY_LOW:
				xDensityDPI = "DENSITY_LOW";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				xDensityDPI = "DENSITY_MEDIUM";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				xDensityDPI = "DENSITY_HIGH";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				xDensityDPI = "DENSITY_XHIGH";
				break;
			// Any density not listed above, including higher ones, is logged as unknown.
			default:
				xDensityDPI = "DENSITY_UNKNOWN";
				break;
		}
		OutputToDebugger.info(xDensityDPI + " => " + xMetrics.toString());
		
		//Get the aspect ratio of the screen
		float fAspectRatio = (fPhysicalWidth / fPhysicalHeight);
		String szAspectRatio = "Aspect Ratio: " + xFormat2dp.format(fAspectRatio) + ":1";

		//Name common aspect ratios
		switch((int)(fAspectRatio * 100.0))
		{
		case 132:
		case 133:
			szAspectRatio += " (4:3)";
			break;
		case 150:
			szAspectRatio += " (15:10)";
			break;
		case 160:
			szAspectRatio += " (16:10)";
			break;
		case 165:
		case 166:
		case 167:
			szAspectRatio += " (15:9)";
			break;
		case 175:
			szAspectRatio += " (7:4)";
			break;
		case 176:
		case 177:
		case 178:
			szAspectRatio += " (16:9)";
			break;
		case 185:
			szAspectRatio += " (37:20)";
			break;
		case 210:
			szAspectRatio += " (21:10)";
			break;
		case 220:
			szAspectRatio += " (11:5)";
			break;
		case 235:
			szAspectRatio += " (47:20)";
			break;		
		case 237:
			szAspectRatio += " (64:27)";
			break;
		case 259:
			szAspectRatio += " (13:5)";
			break;
		case 266:
		case 267:
			szAspectRatio += " (24:9)";
			break;
		case 276:
			szAspectRatio += " (11:4)";
			break;
		}
		
		OutputToDebugger.info(szAspectRatio);
		
		// Integer division in MB. For example 1,610,612,736 bytes / 1,048,576 = 1536Mb.
		OutputToDebugger.info("Total memory = " + (getTotalMemory() / (1024 * 1024)) + "Mb");
		// Calling getAvailableMemory() here also records the start-up baseline if none has been
		// recorded yet.
		OutputToDebugger.info("Available memory = " + (getAvailableMemory() / (1024 * 1024)) +
				                                "Mb (low-memory threshold = " + (getLowMemThreshold() / (1024 * 1024)) + "Mb)");
	}
	
	/**
	 * <p>Requests a response from the user via an alert dialog showing options for the failed assert. The
	 * chosen option can be read back with getAssertResponse(). If bAllowDisableAll is true the 'disable all'
	 * option is also available.
	 * 
	 * @param xDescription The description for the error message 
	 * @param xCondition The failed assert condition
	 * @param xFile The file that fired the assert
	 * @param iLine The line the failed assert exists on
	 * @param bAllowDisableAll Should the disable all option be available on the ui.
	 * 
	 * Responses: 0 - Ignore Once<br>
	 *            1 - Ignore All<br> 
	 *            2 - Retry<br>
	 *            3 - Disable All
	 */
	public static void requestAssertResponse(final String xDescription, String xCondition, String xFile, int iLine, final boolean bAllowDisableAll)
	{
		// Leading relative segments are removed to shorten the path shown in the log and the
		// dialog. xFile must not be null.
		String xStrippedFile = xFile.replace("../", "");
		
		final String xMessage = "Condition: " + xCondition + "\nFile: " + xStrippedFile + "\nLine: " + iLine;
		
		//Ensure we have put info to output
		OutputToDebugger.error("-------------------------------------------------------------------------------");
		OutputToDebugger.error("Assert Fired...");
		OutputToDebugger.error("-------------------------------------------------------------------------------");
		OutputToDebugger.error(xDescription);
		OutputToDebugger.error(xMessage);
		OutputToDebugger.error("-------------------------------------------------------------------------------");
		
		// The response is reset to 999 before the dialog is posted, so a caller polling
		// getAssertResponse() reads "no answer yet" until the user chooses. Any value from an
		// earlier assert must not leak into this one.
		s_iCurrentAssertResponse = s_iAssertResponse_Invalid;
		runOnUiThread(true, new Runnable()
		{
			@Override
			public void run()
			{
				DialogInterface.OnCancelListener xOnCancelListener = new DialogInterface.OnCancelListener()
				{
					// The back key or a touch outside lands here, and it counts as Ignore Once
					// only while no button has answered. Each button handler sets its response
					// before dismissAlertDialog() cancels the dialog, and that cancel also reaches
					// this listener, which then keeps the button's value.
					public void onCancel(DialogInterface dialog)
					{
						if (s_iCurrentAssertResponse == s_iAssertResponse_Invalid)
						{
							OutputToDebugger.info("[assertion once]");
							s_iCurrentAssertResponse = s_iAssertResponse_IgnoreOnce;
						}
						
						dismissAlertDialog();
					}
				};
				
				//Create builder
				AlertDialog.Builder xBuilder = createAlertDialogBuilder(s_xMainActivity, xDescription, xMessage, xOnCancelListener);
				
				//Add optional buttons
				xBuilder.setCancelable(true);
				xBuilder.setNegativeButton("Ignore All", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						OutputToDebugger.info("[assertion ignore all]");
						s_iCurrentAssertResponse = s_iAssertResponse_IgnoreAll;
						dismissAlertDialog();
					}
				});
				
				xBuilder.setNeutralButton("Break", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						OutputToDebugger.info("[assertion break]");
						// "Break" is reported as the Retry response (2).
						s_iCurrentAssertResponse = s_iAssertResponse_Retry;
						dismissAlertDialog();
					}
				});
				
				// Without this option the dialog offers only Ignore All and Break, plus cancel.
				if(bAllowDisableAll)
				{
					xBuilder.setPositiveButton("Disable All", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							OutputToDebugger.info("[assertion disable all]");
							s_iCurrentAssertResponse = s_iAssertResponse_DisableAsserts;
							dismissAlertDialog();
						}
					});
				}
				//Show dialog
				showAlertDialog(xBuilder);
			}
		});
	}
	
	public static int getAssertResponse()
	{
		return s_iCurrentAssertResponse;
	}
}
