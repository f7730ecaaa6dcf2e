/*
 * Claims the reward for a watched video. It builds the redeem URL from the device id, stored user
 * id and app version, then sends it with the inherited get. When a reply comes back, the returned
 * user goes into Initialize.get(true).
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

/**
 * Fuse Apis
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class FuseVideos extends Root<FuseVideos> {

    private static final FuseVideos sPrototype = new FuseVideos();

    public static void requestVideoWatchedReward(Context ipContext) {
        String deviceId = Initialize.getDeviceId(ipContext);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_USER_ID, null);
        // None of the values is encoded; each goes into the template as its source returns it.
        String url = ipContext.getString(R.string.redeem_fuse_reward_url, Root.getServerEndpoint(), deviceId, userId , Constants.getVersion(ipContext));

        FuseVideos response = sPrototype.get(url, true);

        // When the reply is null, the cached user stays as it was.
        if(response != null) {
            Initialize.get(true).setUser(response.user);
        }
    }
}
