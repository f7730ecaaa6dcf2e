// Stand-in for the Fuse Powered SDK's FuseSDK (rewarded-video ad network: every zone has a video, which completes at once).
package com.fusepowered;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FuseSDK {

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> preloaded = new HashSet<String>();
    private static FuseSDKListener listener;

    public static void startSession(String appId, Activity activity, final FuseSDKListener sessionListener, Map<String, String> options) {
        listener = sessionListener;
        main.post(new Runnable() {
            @Override
            public void run() {
                sessionListener.sessionStartReceived();
            }
        });
    }

    public static void resumeSession(Activity activity) {
        // The stand-in keeps no connection, so there is nothing to resume or pause.
    }

    public static void pauseSession() {
    }

    public static void endSession() {
        listener = null;
        preloaded.clear();
    }

    public static boolean zoneHasRewarded(String zoneId) {
        return true;
    }

    public static RewardedInfo getRewardedInfoForZoneID(String zoneId) {
        return new RewardedInfo("Reward for watching a video in zone " + zoneId);
    }

    public static void preloadAdForZoneID(String zoneId) {
        preloaded.add(zoneId);
    }

    /** Plays the preloaded video of the zone: it completes and its reward goes to the session listener. */
    public static void showAdForZoneID(final String zoneId, Map<String, String> options) {
        final FuseSDKListener target = listener;
        if (target == null) {
            return;
        }
        final boolean ready = preloaded.remove(zoneId);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    target.adFailedToDisplay();
                    return;
                }
                target.rewardedAdCompleteWithObject(getRewardedInfoForZoneID(zoneId));
                target.adWillClose();
            }
        });
    }
}
