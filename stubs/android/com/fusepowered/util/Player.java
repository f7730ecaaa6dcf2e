// Stand-in for the Fuse Powered SDK's Player (a callback parameter type only).
package com.fusepowered.util;

public class Player {
}
