package com.cyleto.spintowinslots;

import android.content.Context;
import android.content.pm.PackageManager;

public final class Constants {

    /** Sent as the update_values "event" parameter: the names are the server's event strings. */
    public enum UpdateValuesEvents {
        LOBBY_ENTER, LOBBY_RETURN
    }

    /** The app's versionName, the last argument of every server URL. */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
