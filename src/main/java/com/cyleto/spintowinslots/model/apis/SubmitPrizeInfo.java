/*
 * Sends a prize claim with a postal address and payment type, then keeps the user returned by the
 * server. The claim is a single GET whose query values come from a URL template. Six address parts
 * are URL-encoded before substitution.
 */
package com.cyleto.spintowinslots.model.apis;

import android.content.Context;

import com.cyleto.spintowinslots.Constants;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.Root;
import com.cyleto.spintowinslots.model.initialize.Initialize;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true )
@JsonSerialize( include = JsonSerialize.Inclusion.NON_NULL )
public class SubmitPrizeInfo extends Root<SubmitPrizeInfo> {

    private static final SubmitPrizeInfo sPrototype = new SubmitPrizeInfo();

    /**
     * Kept as a local constant, so user-id lookups here use this exact key string.
     */
    private final static String PREF_KEY_USER_ID = "_user_id_";

    /**
     * address must hold at least six entries, or indexing throws ArrayIndexOutOfBoundsException. A
     * null entry makes URLEncoder.encode throw. Encoding turns, for example, "12 Main St" into
     * "12+Main+St" so spaces cannot break the URL.
     */
    public static SubmitPrizeInfo claimPrize(Context context, String prizeId, String paymentType, String[] address) {
        String deviceId = Initialize.getDeviceId(context);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_USER_ID, null);
        String url = null;
        try {
            url = context.getString( R.string.submit_prize_url,
                    Root.getServerEndpoint(),
                    deviceId,
                    userId,
                    prizeId,
                    URLEncoder.encode(address[0], "UTF-8"),
                    URLEncoder.encode(address[1], "UTF-8"),
                    URLEncoder.encode(address[2], "UTF-8"),
                    URLEncoder.encode(address[3], "UTF-8"),
                    URLEncoder.encode(address[4], "UTF-8"),
                    URLEncoder.encode(address[5], "UTF-8"),
                    paymentType,
                    Constants.getVersion(context) );
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this path does not occur in practice. If it did,
            // url would stay null for the get call below.
            e.printStackTrace();
        }
        // Passes true to get, where Social's calls pass false.
        SubmitPrizeInfo response = sPrototype.get(url, true);
        if ( response != null ) {
            Initialize.get(true).setUser( response.getUser() );

        }
        return response;
    }
}
