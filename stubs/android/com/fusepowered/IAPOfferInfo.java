// Stand-in for the Fuse Powered SDK's IAPOfferInfo (a callback parameter type only).
package com.fusepowered;

public class IAPOfferInfo {
}
