// Stand-in for the Appboy SDK's AppboyUser (the push subscription of this install's user).
package com.appboy;

import android.content.SharedPreferences;

import com.appboy.enums.NotificationSubscriptionType;

public class AppboyUser {

    private final SharedPreferences prefs;

    AppboyUser(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean setPushNotificationSubscriptionType(NotificationSubscriptionType type) {
        prefs.edit().putString("push_subscription", type.name()).apply();
        return true;
    }
}
