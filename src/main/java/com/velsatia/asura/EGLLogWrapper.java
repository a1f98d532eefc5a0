package com.velsatia.asura;

import android.opengl.GLUtils;

/**
 * Names EGL error codes in log output.
 */
public class EGLLogWrapper
{
	public static String getErrorString(int iError)
	{
		return GLUtils.getEGLErrorString(iError);
	}
}
