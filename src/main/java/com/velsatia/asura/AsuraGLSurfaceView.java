package com.velsatia.asura;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL surface view that AsuraView draws to.
 */
public class AsuraGLSurfaceView extends GLSurfaceView
{
	public AsuraGLSurfaceView(Context xContext)
	{
		super(xContext);
	}
}
