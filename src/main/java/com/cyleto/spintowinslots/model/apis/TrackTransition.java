/*
 * Sends a one-way GET reporting a transition from one named point to another. The URL is built
 * like the app's other server calls, and the reply body is closed without being read.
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

@JsonIgnoreProperties(ignoreUnknown = true )
@JsonSerialize( include = JsonSerialize.Inclusion.NON_NULL )
public class TrackTransition extends Root<TrackTransition> {

    private static final String TAG = "TrackTransition";

    public static void recordTransition( Context context, String from, String to ) {
        String deviceId = Initialize.getDeviceId(context);
        // PREF_KEY_USER_ID is not declared here, so it resolves to the field inherited from Root.
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_USER_ID, null);
        String url = context.getString( R.string.log_transition,
                Root.getServerEndpoint(),
                deviceId,
                userId,
                from,
                to,
                Constants.getVersion(context) );
        Log.d(TAG, url);
        // If no client is available, the transition is silently not sent.
        OkHttpClient client = Client.get(false);
        if ( client != null ) {
            Request request = new Request.Builder().get().url(url).build();
            Call call = client.newCall(request);

            Response response=null;
            boolean hasResponse = false;

            try {
                // execute is synchronous and blocks the caller. On Android, network work on the
                // main thread throws, so this must run on a background thread.
                response = call.execute();
                hasResponse = response != null;
            } catch (IOException e) {
                // The failure is logged and swallowed, so callers never learn that tracking
                // failed.
                Log.e("ROOT", "Got parsing exception", e);
            } finally {
                // Closing the body releases the HTTP connection, which OkHttp requires.
                // hasResponse ensures close runs only if execute returned.
                if ( hasResponse )
                    IOUtils.close(response.body());
            }
        }

    }

}
