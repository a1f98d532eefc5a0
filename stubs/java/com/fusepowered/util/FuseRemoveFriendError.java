// Stand-in for the Fuse SDK: why removing a friend failed, only named by FuseCallback's events.
package com.fusepowered.util;

public class FuseRemoveFriendError
{
}
