// Stand-in for the Fuse SDK: the results an ad browser hands back to the activity that opened it.
package com.fusepowered.util;

public enum ActivityResults
{
	AD_DISPLAYED
}
