/*
 * Reports a client-side event to the server as a fire-and-forget GET. recordTransition fills a
 * string resource template with the device id, stored user id, event type, message, amount and app
 * version. It sends the request synchronously through the shared client from Client.get(false) and
 * closes the reply body without reading it. execute blocks the calling thread until the server
 * answers or fails, and the caller gets no result either way.
 */
package com.cyleto.spintowinslots.model.apis;

import android.content.Context;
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
public class AuditEvent extends Root<AuditEvent> {

    private static final String TAG = "TrackTransition";

    /**
     * The constant's toString name, for example OVERBET, is the value placed in the URL.
     */
    public enum Type {
        OVERBET
    }

    public static void recordTransition(Context ipContext, Type ipType, String ipMessage, String ipAmount) {
        String deviceId = Initialize.getDeviceId(ipContext);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_USER_ID, null);
        // Values fill the template's placeholders in argument order, so the argument list and the
        // template must change together; message and amount are inserted as given.
        String url = ipContext.getString(R.string.audit_event,
                Root.getServerEndpoint(),
                deviceId,
                userId,
                ipType.toString(),
                ipMessage,
                ipAmount,
                Constants.getVersion(ipContext)
        );
        Log.d(TAG, url);

        OkHttpClient client = Client.get(false);
        if (client != null) {
            Request request = new Request.Builder().get().url(url).build();
            Call call = client.newCall(request);

            // Left null when execute throws, so the finally block closes a body only when a real
            // response exists.
            Response response = null;
            try {
                response = call.execute();
            } catch (IOException e) {
                // Network failures are logged and swallowed; the caller cannot tell that the event
                // was not recorded.
                Log.e("ROOT", "Got parsing exception", e);
            } finally {
                if (response != null) {
                    IOUtils.close(response.body());
                }
            }
        } else {
            // Without a client no request is made, and the only trace is this logged exception.
            IOUtils.log(TAG, new Exception("Client.get(false) returned null!"));
        }
    }
}
