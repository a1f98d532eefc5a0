package com.velsatia.asura;

import org.junit.Test;

/** Runs outside Robolectric, which would answer every library load: this JVM has no engine library. */
public class AsuraLibTest
{
	/** A missing native library is reported, not thrown, so the start can go on and load it again later. */
	@Test
	public void missingNativeLibraryIsLoggedNotThrown()
	{
		AsuraLib.loadSystemLibrary();
		AsuraLib.loadSystemLibrary();
	}
}
