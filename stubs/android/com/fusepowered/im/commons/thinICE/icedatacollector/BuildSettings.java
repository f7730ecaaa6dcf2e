// Stand-in for the Fuse Powered SDK's BuildSettings (its DEBUG flag, which the app reads as its own; off = release).
package com.fusepowered.im.commons.thinICE.icedatacollector;

public class BuildSettings {
    public static boolean DEBUG = false;
}
