/*
 * Sends a feedback subject and message to the server. When a reply arrives, the returned user is
 * stored in Initialize.get(true). Both texts are UTF-8 URL-encoded before they fill the template,
 * and the request runs synchronously through the inherited get.
 */
package com.cyleto.spintowinslots.model.apis;

import android.content.Context;
import android.util.Log;

import com.cyleto.spintowinslots.Constants;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.Root;
import com.cyleto.spintowinslots.model.initialize.Initialize;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SendMessage extends Root<SendMessage> {

    private static final String PREF_KEY_USER_ID = "_user_id_";
    /**
     * One instance is shared by every call; each get hands back a separate reply object.
     */
    private static final SendMessage sPrototype = new SendMessage();

    public static void sendMessage(Context ipContext, String subject, String message) {

        String deviceId = Initialize.getDeviceId(ipContext);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_USER_ID, null);

        try {
            // Encoding keeps free text inside its own parameter even when it contains ampersands
            // or line breaks; URLEncoder also turns each space into a plus sign.
            String url = ipContext.getString(R.string.send_message_url,
                    Root.getServerEndpoint(),
                    deviceId,
                    userId,
                    URLEncoder.encode(subject, "UTF-8"),
                    URLEncoder.encode(message, "UTF-8"),
                    Constants.getVersion(ipContext)
            );

            SendMessage response = sPrototype.get(url, true);
            // When the reply is null, the cached user stays unchanged.
            if (response != null) {
                Initialize.get(true).setUser(response.user);
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset, so this is not expected; if it happens, no request is
            // sent and only this log entry remains.
            Log.e("FEEDBACK", "URL Encoding Failure", e);
        }
    }
}
