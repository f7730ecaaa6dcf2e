// Stand-in for the NativeX SDK's AdInfo (a callback parameter type only).
package com.nativex.monetization.mraid;

public class AdInfo {
}
