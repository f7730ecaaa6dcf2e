package com.cyleto.spintowinslots;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyleto.spintowinslots.model.apis.NativeX;
import com.cyleto.spintowinslots.util.IOUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.helpshift.Core;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.HashMap;

/**
 * The application: holds the one preference store every screen and model reads, the analytics
 * trackers, and starts the SDKs the screens assume are set up.
 */
public class SpinToWinSlots extends Application {

    private static final String TAG = "SpinToWinSlots";
    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";
    private static final String HELPSHIFT_API_KEY = "YOUR_HELPSHIFT_API_KEY";
    private static final String HELPSHIFT_DOMAIN = "your-domain.helpshift.com";
    /** Placeholder in the form Core.install accepts (<name>_platform_<17 digits>-<15 characters>) */
    private static final String HELPSHIFT_APP_ID = "your-app_platform_20150101000000000-0123456789abcde";

    public static SpinToWinSlots APP;

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        APP = this;
        // Helpshift backs the help screens (Support.showFAQs / showConversation)
        Core.init(Support.getInstance());
        try {
            Core.install(this, HELPSHIFT_API_KEY, HELPSHIFT_DOMAIN, HELPSHIFT_APP_ID);
        } catch (InstallException e) {
            IOUtils.log(TAG, "Helpshift install failed", e);
        }
        // The featured-app tile needs a NativeX session id
        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeX.createSession(SpinToWinSlots.this);
            }
        }).start();
    }

    public SharedPreferences getAppPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        Tracker tracker = mTrackers.get(trackerId);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
            mTrackers.put(trackerId, tracker);
        }
        return tracker;
    }
}
