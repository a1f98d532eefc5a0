package com.velsatia.asura.googleplay;

/**
 * Google Play details that live with the engine.
 */
public class AsuraGooglePlayAPI
{
	/**
	 * @return Returns the app's public licence key, used to verify billing responses.
	 */
	public static native String getPublicKey();
}
