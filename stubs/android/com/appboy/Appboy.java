// Stand-in for the Appboy SDK's Appboy (push/in-app messaging service; keeps the push id and subscription for this install).
package com.appboy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Appboy {

    private static Appboy instance;

    private final SharedPreferences prefs;

    private Appboy(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("appboy_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy(context);
        }
        return instance;
    }

    public void registerAppboyPushMessages(String registrationId) {
        prefs.edit().putString("push_registration_id", registrationId).apply();
    }

    public String getAppboyPushMessageRegistrationId() {
        return prefs.getString("push_registration_id", null);
    }

    public AppboyUser getCurrentUser() {
        return new AppboyUser(prefs);
    }

    public void requestInAppMessageRefresh() {
        // The stand-in has no in-app messages to fetch.
    }

    public void requestImmediateDataFlush() {
        Log.i("Appboy", "flush: push id " + getAppboyPushMessageRegistrationId()
                + ", subscription " + prefs.getString("push_subscription", null));
    }
}
