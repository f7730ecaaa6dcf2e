/*
 * Reports an event string to the server and gets back a fresh InitializationData payload. Both the
 * user and the no-purchase IAP popup in Initialize are replaced from a non-null reply. The reply
 * is also returned, so callers can read getData.
 */
package com.cyleto.spintowinslots.model.apis;

import android.content.Context;

import com.cyleto.spintowinslots.Constants;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.Root;
import com.cyleto.spintowinslots.model.initialize.InitializationData;
import com.cyleto.spintowinslots.model.initialize.Initialize;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true )
@JsonSerialize( include = JsonSerialize.Inclusion.NON_NULL )
public class UpdateValues extends Root<UpdateValues> {

    private static final UpdateValues sPrototype = new UpdateValues();

    /**
     * A local copy of the key, so the lookup does not depend on Root's constant.
     */
    private final static String PREF_KEY_USER_ID = "_user_id_";

    /**
     * The field and both accessors are all annotated with "data", so Jackson maps the same JSON
     * key by either route.
     */
    @JsonProperty("data")
    private InitializationData data;

    @JsonProperty("data")
    public InitializationData getData() {
        return data;
    }

    @JsonProperty("data")
    public void setData(InitializationData data) {
        this.data = data;
    }

    public static UpdateValues updateValues(Context context, String event) {
        String deviceId = Initialize.getDeviceId(context);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_USER_ID, null);
        String url = context.getString( R.string.update_values_url,
                Root.getServerEndpoint(),
                deviceId,
                userId,
                event,
                Constants.getVersion(context) );
        UpdateValues response = sPrototype.get(url, true);
        if ( response != null ) {
            Initialize.get(true).setUser( response.getUser() );
            // getIapNoPurchasePopup is inherited from Root. Its value, even null, replaces the
            // cached popup.
            Initialize.get(true).setIapNoPurchasePopup( response.getIapNoPurchasePopup() );
        }
        return response;
    }
}
