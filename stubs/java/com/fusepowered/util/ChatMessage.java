// Stand-in for the Fuse SDK: a chat message, only named by FuseCallback's events.
package com.fusepowered.util;

public class ChatMessage
{
}
