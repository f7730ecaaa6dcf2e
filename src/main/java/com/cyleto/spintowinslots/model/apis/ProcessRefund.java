/*
 * Asks the server to refund a purchase by order id. The id is encoded and placed in the refund URL
 * template with the device id, stored user id and app version. The request is sent through the get
 * of the held instance, and the reply is discarded, so no local user state changes.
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
public class ProcessRefund extends Root<ProcessRefund> {

    private static final String PREF_KEY_USER_ID = "_user_id_";
    /**
     * Holds a SendMessage instance; only its inherited get is called, and its result is not kept.
     */
    private static final SendMessage sPrototype = new SendMessage();

    public static void processRefund(Context ipContext, String orderId) {
        String deviceId = Initialize.getDeviceId(ipContext);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_USER_ID, null);

        try {
            // The order id is UTF-8 URL-encoded so reserved characters cannot split it into other
            // query parameters.
            String url = ipContext.getString(R.string.request_refund_url,
                    Root.getServerEndpoint(),
                    deviceId,
                    userId,
                    URLEncoder.encode(orderId, "UTF-8"),
                    Constants.getVersion(ipContext)
            );

            sPrototype.get(url, true);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset, so this path is not expected; if it is taken, no
            // request is sent.
            Log.e("FEEDBACK", "URL Encoding Failure", e);
        }
    }
}
