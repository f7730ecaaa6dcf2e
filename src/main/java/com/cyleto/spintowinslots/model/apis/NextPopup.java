/*
 * Reports a button press, together with its campaign, to the server and returns the lobby popup
 * the server picks next. The URL is built from a string resource and sent with the inherited get.
 * The popup is then read from the reply object.
 */
package com.cyleto.spintowinslots.model.apis;

import android.content.Context;
import android.net.Uri;

import com.cyleto.spintowinslots.Constants;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.Root;
import com.cyleto.spintowinslots.model.common.LobbyPopup;
import com.cyleto.spintowinslots.model.initialize.Initialize;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class NextPopup extends Root<NextPopup> {

    private static final String PREF_KEY_USER_ID = "_user_id_";
    private static final NextPopup sPrototype = new NextPopup();

    public static LobbyPopup getPopup(Context ipContext, String campaign, String button) {
        String deviceId = Initialize.getDeviceId(ipContext);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_USER_ID, null);
        // Button and campaign pass through Uri.encode so that spaces or reserved characters stay
        // inside their own parameters; the template receives the button before the campaign, which
        // is the reverse of the method's parameter order.
        String url = ipContext.getString(R.string.button_pressed,
                Root.getServerEndpoint(),
                deviceId,
                userId,
                Uri.encode(button),
                Uri.encode(campaign),
                Constants.getVersion(ipContext)
        );

        NextPopup popupResponse = sPrototype.get(url, true);
        // Returns null when there is no reply; otherwise returns whatever the reply's
        // getLobbyPopup gives.
        return popupResponse != null ? popupResponse.getLobbyPopup() : null;
    }
}
