// Stand-in for the Facebook SDK's AppEventsLogger (app events go to android.util.Log).
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", eventName);
    }

    public void logEvent(String eventName, double valueToSum, android.os.Bundle parameters) { logEvent(eventName); }
}
