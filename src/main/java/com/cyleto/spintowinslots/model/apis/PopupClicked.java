/*
 * Records that a popup was clicked, as a fire-and-forget GET. The URL is built from the campaign,
 * action and image name. It is sent synchronously through the shared client from
 * Client.get(false), and the reply body is closed without being read. The caller gets no result,
 * and execute blocks the calling thread until the server answers or fails.
 */
package com.cyleto.spintowinslots.model.apis;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cyleto.spintowinslots.Constants;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.http.Client;
import com.cyleto.spintowinslots.model.Root;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.IOUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PopupClicked extends Root<PopupClicked> {

    private static final String TAG = "TrackTransition";

    public static void popupClicked(Context ipContext, String ipCampaign, String ipAction, String ipImageName) {
        String deviceId = Initialize.getDeviceId(ipContext);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_USER_ID, null);
        // Campaign, action and image name each go through Uri.encode, so a value such as a
        // campaign containing an ampersand stays inside its own parameter.
        String url = ipContext.getString(R.string.popup_clicked,
                Root.getServerEndpoint(),
                deviceId,
                userId,
                Uri.encode(ipCampaign),
                Uri.encode(ipAction),
                Uri.encode(ipImageName),
                Constants.getVersion(ipContext)
        );

        Log.d(TAG, url);

        OkHttpClient client = Client.get(false);
        // When Client.get returns null, the click is dropped without any log entry, unlike in
        // AuditEvent.
        if (client != null) {
            Request request = new Request.Builder().get().url(url).build();
            Call call = client.newCall(request);

            // Stays null if execute throws, so the finally block closes a body only for a real
            // response.
            Response response = null;
            try {
                response = call.execute();
            } catch (IOException e) {
                // Network failures are logged and swallowed; the caller is not told.
                Log.e("ROOT", "Got parsing exception", e);
            } finally {
                if (response != null) {
                    IOUtils.close(response.body());
                }
            }
        }
    }
}
