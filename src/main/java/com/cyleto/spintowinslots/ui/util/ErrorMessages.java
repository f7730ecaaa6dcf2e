package com.cyleto.spintowinslots.ui.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

/**
 * Error dialogs shared by several screens.
 */
public class ErrorMessages {

    /** Tells the user that in-app billing cannot be used now. Call on the UI thread. */
    public static void showIABError(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Purchases unavailable")
                .setMessage("In-app billing is not available on this device right now. "
                        + "Please make sure Google Play is installed and signed in, then try again.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
