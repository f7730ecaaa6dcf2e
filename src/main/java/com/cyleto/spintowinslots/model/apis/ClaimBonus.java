/*
 * Asks the server to grant the hourly bonus for this device and user. The user from the reply is
 * then stored in the state held by Initialize.get(true). Nothing is returned, so callers see the
 * result only through that updated user.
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
public class ClaimBonus extends Root<ClaimBonus> {

    private static final String PREF_KEY_USER_ID = "_user_id_";
    /**
     * Used only to call the inherited get, which hands back a separate reply object.
     */
    private static final ClaimBonus sPrototype = new ClaimBonus();

    public static void claimHourlyBonus(Context ipContext) {

        String deviceId = Initialize.getDeviceId(ipContext);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_USER_ID, null);
        String url = ipContext.getString(R.string.claim_bonus_url,
                Root.getServerEndpoint(),
                deviceId,
                userId,
                Constants.getVersion(ipContext)
        );

        ClaimBonus bonusResponse = sPrototype.get(url, true);
        // When the reply is null, the update is skipped and the cached user keeps its old values.
        if(bonusResponse != null) {
            Initialize.get(true).setUser(bonusResponse.user);
        }
    }
}
