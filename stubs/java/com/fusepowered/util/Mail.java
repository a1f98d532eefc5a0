// Stand-in for the Fuse SDK: a mail, only named by FuseCallback's events.
package com.fusepowered.util;

public class Mail
{
}
