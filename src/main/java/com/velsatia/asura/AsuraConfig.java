package com.velsatia.asura;

/**
 * Looks up the app's resources by type and name.
 */
public class AsuraConfig
{
	/**
	 * @return Returns the resource id of the given type ("drawable", "layout", "id", ...) and name, or -1 if there is none.
	 */
	public static int getResource(String xType, String xName)
	{
		int iID = Asura.getResources().getIdentifier(xName, xType, Asura.getPackageName());
		return (iID != 0) ? iID : -1;
	}
}
