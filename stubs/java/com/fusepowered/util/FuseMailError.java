// Stand-in for the Fuse SDK: why a mail request failed, only named by FuseCallback's events.
package com.fusepowered.util;

public class FuseMailError
{
}
