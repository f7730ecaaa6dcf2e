// Stand-in for the NativeX SDK's AdEvent (what happened to an ad placement).
package com.nativex.monetization.enums;

public enum AdEvent {
    FETCHED, NO_AD, DISPLAYED, DISMISSED
}
