package com.velsatia.asura;

import android.app.Application;

/**
 * The application: sets itself into Asura before anything else, loads the native library and
 * tells native code that the application has been created.
 */
public class AsuraApplication extends Application
{
	@Override
	public void onCreate()
	{
		Asura.setApplication(this);
		super.onCreate();
		
		AsuraLib.loadSystemLibrary();
		AsuraLib.onApplicationCreate();
	}
}
