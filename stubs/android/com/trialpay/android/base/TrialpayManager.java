// Stand-in for the TrialPay SDK's TrialpayManager (offer deals page; rewards are credited server side, so opening it only logs).
package com.trialpay.android.base;

import android.content.Context;
import android.util.Log;

public class TrialpayManager {

    private static TrialpayManager instance;

    public static synchronized TrialpayManager getInstance(Context context) {
        if (instance == null) {
            instance = new TrialpayManager();
        }
        return instance;
    }

    public void open(String touchpointName) {
        Log.i("TrialpayManager", "open " + touchpointName);
    }
}
