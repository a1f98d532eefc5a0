// Stand-in for the Fuse SDK: why adding a friend failed, only named by FuseCallback's events.
package com.fusepowered.util;

public class FuseAddFriendError
{
}
