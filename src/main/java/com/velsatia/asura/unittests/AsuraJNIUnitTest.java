/*
 * Checks string passing across JNI in both directions against two fixed strings. Native code
 * passes strings in for comparison, Java passes the constants out to native checks, and the
 * returned string is compared with the Unicode constant.
 */
package com.velsatia.asura.unittests;

public class AsuraJNIUnitTest
{
	private static final String xTEST_UTF8_STRING = "Asura_Android_JNI_String Unit Test (UTF-8)";
	private static final String xTEST_UNICODE_STRING = "Asura_Android_JNI_String Unit Test (Unicode)";

	/**
	 * compareTo returns 0 only for identical character sequences.
	 */
	public static boolean testUTF8String(String xUTF8String) {
		return xUTF8String.compareTo(xTEST_UTF8_STRING) == 0;
	}
	
	public static boolean testUnicodeCharString(String xUnicodeString) {
		return xUnicodeString.compareTo(xTEST_UNICODE_STRING) == 0;
	}
	
	public static boolean testJavaUnicodeString() {
		return testJavaUnicodeStringNative(xTEST_UNICODE_STRING);
	}
	
	public static boolean testJavaUTF8String() {
		return testJavaUTF8StringNative(xTEST_UTF8_STRING);
	}
	
	public static boolean testReturnedJavaString() {
		return testReturnedJavaStringNative().compareTo(xTEST_UNICODE_STRING) == 0;		
	}
	
	private static native boolean testJavaUnicodeStringNative(String xUnicodeString);
	private static native boolean testJavaUTF8StringNative(String xUTF8String);
	public static native String testReturnedJavaStringNative();
}
