// Stand-in for the Fuse SDK: why rejecting a friend failed, only named by FuseCallback's events.
package com.fusepowered.util;

public class FuseRejectFriendError
{
}
