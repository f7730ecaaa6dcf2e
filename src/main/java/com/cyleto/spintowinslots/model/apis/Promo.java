/*
 * Redeems a promo code in two ways. redeemPromo sends the URL through the inherited get and
 * ignores the reply. redeemPromoInit sends the same URL through a newly created OkHttpClient and
 * closes the reply unread. Neither method updates the cached user or tells the caller whether the
 * code was accepted.
 */
package com.cyleto.spintowinslots.model.apis;

import android.content.Context;
import android.util.Log;

import com.cyleto.spintowinslots.Constants;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.Root;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.IOUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Promo extends Root<Promo> {

    private static final String TAG = "Promo";
    private static final String PREF_KEY_USER_ID = "_user_id_";
    private static final Promo sPrototype = new Promo();

    public static void redeemPromo(Context ipContext, String promo) {
        String deviceId = Initialize.getDeviceId(ipContext);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_USER_ID, null);
        // The promo code is inserted as given, without encoding.
        String url = ipContext.getString(R.string.promo_code,
                Root.getServerEndpoint(),
                deviceId,
                userId,
                promo,
                Constants.getVersion(ipContext)
        );
        sPrototype.get(url, true);
    }

    public static void redeemPromoInit(Context ipContext, String promo) {
        String deviceId = Initialize.getDeviceId(ipContext);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_USER_ID, null);
        String url = ipContext.getString(R.string.promo_code,
                Root.getServerEndpoint(),
                deviceId,
                userId,
                promo,
                Constants.getVersion(ipContext)
        );

        Log.d(TAG, url);
        // Uses a new client with OkHttp's default settings instead of Client.get, so this path
        // works even when that shared client is unavailable.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        try {
            // Blocks until the server answers. An IOException is only printed, so callers cannot
            // tell whether the code was redeemed. The answer is closed unread.
            IOUtils.close(call.execute().body());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
