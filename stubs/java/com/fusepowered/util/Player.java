// Stand-in for the Fuse SDK: a player, only named by FuseCallback's events.
package com.fusepowered.util;

public class Player
{
}
