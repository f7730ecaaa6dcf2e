// Stand-in for the Fuse Powered SDK's VGOfferInfo (a callback parameter type only).
package com.fusepowered;

public class VGOfferInfo {
}
