/*
 * Sends the user's notification preferences and notification token to the server. When the server
 * replies, the cached user held by Initialize.get(true) is replaced with the one in the reply. The
 * request runs synchronously on the caller's thread through the inherited get.
 */
package com.cyleto.spintowinslots.model.apis;

import android.content.Context;

import com.cyleto.spintowinslots.Constants;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.Root;
import com.cyleto.spintowinslots.model.initialize.Initialize;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ChangeSettings extends Root<ChangeSettings> {

    private static final String TAG = "ChangeSettings";
    /**
     * Preference key for the stored user id; getString returns null when no id has been saved yet.
     */
    private static final String PREF_KEY_USER_ID = "_user_id_";
    private static final ChangeSettings sPrototype = new ChangeSettings();

    public static void changeSettings(Context ipContext, boolean accountNotifications, boolean dailyNotifications, String notificationToken) {

        Initialize.getDeviceId(ipContext);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_USER_ID, null);
        // Each boolean is sent as the literal string true or false, and the token goes in as
        // given.
        String url = ipContext.getString(R.string.change_settings_url,
                Root.getServerEndpoint(),
                Initialize.getAndroidID(ipContext),
                userId,
                (accountNotifications ? "true" : "false"),
                (dailyNotifications ? "true" : "false"),
                notificationToken,
                Constants.getVersion(ipContext)
        );

        ChangeSettings response = sPrototype.get(url, true);
        // A null reply leaves the cached user untouched.
        if (response != null) {
            Initialize.get(true).setUser(response.user);
        }
    }
}
