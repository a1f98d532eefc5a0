package com.velsatia.asura;

import android.content.res.AssetFileDescriptor;

/**
 * Gives access to assets stored outside the packaged assets (see Asura.registerAssetFileDescriptorAccess).
 */
public interface AsuraAssetFileDescriptorAccessor
{
	/**
	 * @return Returns the descriptor of the given (already fixed) file name, or null if this accessor does not hold it.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String xFilename);
}
