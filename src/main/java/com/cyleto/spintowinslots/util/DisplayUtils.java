/*
 * Converts dp values to whole pixels using display metrics read from the first activity passed in
 * and then kept in a static field.
 */
package com.cyleto.spintowinslots.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {

    static DisplayMetrics metrics;

    public static int getPixelsInDPs(float dps, Activity activity) {
        DisplayMetrics d = getMetrics(activity);
        float horizontalPixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dps, d);

        // The cast truncates, so 10.9 pixels becomes 10.
        return (int) horizontalPixels;
    }

    public static synchronized DisplayMetrics getMetrics(Activity activity) {
        // Once set, the cached metrics are returned for every later call and the activity argument
        // is ignored.
        if (metrics != null) {
            return metrics;
        }
        DisplayMetrics m = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(m);
        metrics = m;
        return metrics;
    }

}
