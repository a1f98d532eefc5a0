/*
 * Typed get and set helpers over Android SharedPreferences. Each overload without a file name
 * forwards to the same method with the default file. Every call looks up the preferences through
 * the main activity with private mode, so that activity must exist first. Each setter opens an
 * editor, writes one key and commits it before returning.
 */
package com.velsatia.asura;

import android.content.Context;
import android.content.SharedPreferences;

public class AsuraSharedPreferences 
{
	/**
	 * Preferences file used by every overload that takes no file name.
	 */
	private final static String szDEFAULT_FILE = "Asura";
	
	public static Boolean getBooleanValue(String xKey, Boolean bDefault)
	{
		return getBooleanValue(szDEFAULT_FILE, xKey, bDefault);
	}
	
	public static Boolean getBooleanValue(String xFile, String xKey, Boolean bDefault)
	{
		SharedPreferences xPrefs = getSettings(xFile);
			
		// bDefault is unboxed for getBoolean, so a null default throws a NullPointerException.
		return xPrefs.getBoolean(xKey, bDefault);
	}
	
	public static void setBooleanValue(String xKey, Boolean bValue)
	{
		setBooleanValue(szDEFAULT_FILE, xKey, bValue);
	}
	
	public static void setBooleanValue(String xFile, String xKey, Boolean bValue)
	{
		SharedPreferences xPrefs = getSettings(xFile);
		SharedPreferences.Editor xEditor = xPrefs.edit();
		
		xEditor.putBoolean(xKey,bValue);
		// commit writes to storage synchronously, so the value is persisted by the time this
		// returns.
		xEditor.commit();
	}
	
	public static float getFloatValue(String xKey, float fDefault)
	{
		return getFloatValue(szDEFAULT_FILE, xKey, fDefault);
	}
	
	public static float getFloatValue(String xFile, String xKey, float fDefault)
	{
		SharedPreferences  xPrefs = getSettings(xFile);

		return xPrefs.getFloat(xKey, fDefault);
	}

	public static void setFloatValue(String xKey, float fValue)
	{
		setFloatValue(szDEFAULT_FILE, xKey, fValue);
	}
	
	public static void setFloatValue(String xFile, String xKey, float fValue)
	{
		SharedPreferences  xPrefs = getSettings(xFile);
		SharedPreferences.Editor xEditor = xPrefs.edit();
		
		xEditor.putFloat(xKey, fValue);
		xEditor.commit();
	}
	
	public static int getIntValue(String xKey, int iDefault)
	{
		return getIntValue(szDEFAULT_FILE, xKey, iDefault);
	}
	
	public static int getIntValue(String xFile, String xKey, int iDefault)
	{
		SharedPreferences  xPrefs = getSettings(xFile);

		return xPrefs.getInt(xKey, iDefault);
	}
	
	public static void setIntValue(String xKey, int iValue)
	{		
		setIntValue(szDEFAULT_FILE, xKey, iValue);
	}

	public static void setIntValue(String xFile, String xKey, int iValue)
	{		
		SharedPreferences  xPrefs = getSettings(xFile);
		SharedPreferences.Editor xEditor = xPrefs.edit();
		
		xEditor.putInt(xKey, iValue);
		xEditor.commit();
	}
	
	
	
	public static String getStringValue(String xKey, String xDefault)
	{
		return getStringValue(szDEFAULT_FILE, xKey, xDefault);
	}
	
	public static String getStringValue(String xFile, String xKey, String xDefault)
	{
		SharedPreferences  xPrefs = getSettings(xFile);

		// If the key holds a value of another type, SharedPreferences throws a ClassCastException
		// rather than returning xDefault.
		return xPrefs.getString(xKey, xDefault);
	}
	
	public static void setStringValue(String xKey, String xValue)
	{
		setStringValue(szDEFAULT_FILE,xKey,xValue);
	}
	
	public static void setStringValue(String xFile,String xKey, String xValue)
	{
		SharedPreferences  xPrefs = getSettings(xFile);
		SharedPreferences.Editor  xEditor = xPrefs.edit();
	
		xEditor.putString(xKey,xValue);
		// Because each write commits on its own, a caller writing several keys saves them one at a
		// time.
		xEditor.commit();
	}
	
	private static SharedPreferences getSettings(String xFile)
	{
		// Asura.getMainActivity() must not be null when any getter or setter runs.
		return Asura.getMainActivity().getSharedPreferences(xFile, Context.MODE_PRIVATE);
	}
}
