// Stand-in for the NativeX SDK's MonetizationManager ("more apps" ad network: a fetched placement shows and closes at once).
package com.nativex.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.mraid.AdInfo;

import java.util.HashSet;
import java.util.Set;

public class MonetizationManager {

    private static final Set<String> ready = new HashSet<String>();

    public static void fetchAd(Activity activity, String placement, OnAdEventV2 listener) {
        // Every fetch succeeds without a network call and a show displays nothing, unlike the
        // NativeX SDK, which can answer NO_AD.
        ready.add(placement);
        report(listener, placement, AdEvent.FETCHED);
    }

    public static void showReadyAd(Activity activity, String placement, OnAdEventV2 listener) {
        if (ready.remove(placement)) {
            report(listener, placement, AdEvent.DISPLAYED, AdEvent.DISMISSED);
        } else {
            report(listener, placement, AdEvent.NO_AD);
        }
    }

    private static void report(final OnAdEventV2 listener, final String placement, final AdEvent... events) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AdEvent event : events) {
                    listener.onEvent(event, new AdInfo(), placement);
                }
            }
        });
    }
}
