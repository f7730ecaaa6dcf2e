// Stand-in for the Appboy SDK's AppboyInAppMessageManager (shows in-app messages over the registered activity; the stand-in has none).
package com.appboy.ui.inappmessage;

import android.app.Activity;

public class AppboyInAppMessageManager {

    private static final AppboyInAppMessageManager instance = new AppboyInAppMessageManager();

    public static AppboyInAppMessageManager getInstance() {
        return instance;
    }

    public void registerInAppMessageManager(Activity activity) {
    }
}
