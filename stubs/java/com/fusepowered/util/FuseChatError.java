// Stand-in for the Fuse SDK: why a chat list failed, only named by FuseCallback's events.
package com.fusepowered.util;

public class FuseChatError
{
}
