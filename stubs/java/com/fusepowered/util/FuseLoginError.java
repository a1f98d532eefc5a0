// Stand-in for the Fuse SDK: why a session could not log in.
package com.fusepowered.util;

public enum FuseLoginError
{
	INVALID_GAME_KEY;

	public int getErrorCode()
	{
		return ordinal() + 1;
	}
}
