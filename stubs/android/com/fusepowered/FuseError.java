// Stand-in for the Fuse Powered SDK's FuseError (a callback parameter type only).
package com.fusepowered;

public class FuseError {
}
