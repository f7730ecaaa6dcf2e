/*
 * Links a Facebook account to the current device and user on the game server, and fetches profile
 * pictures from the Facebook Graph service. setFacebookId builds its request from a string
 * resource, sends it through the inherited get and copies the returned user into
 * Initialize.get(true). getFacebookPicture downloads and decodes the image synchronously using the
 * shared client from Client.get(false). getFacebookPictureURL only builds the same address, for
 * callers that load the image themselves.
 */
package com.cyleto.spintowinslots.model.apis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Facebook extends Root<Facebook> {

    private static final String TAG = "Facebook";
    private static final String PREF_KEY_USER_ID = "_user_id_";
    private static final Facebook sPrototype = new Facebook();

    public static void setFacebookId(String facebookId, String facebookName, String emailAddress, Context ipContext) {

        String deviceId = Initialize.getDeviceId(ipContext);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_USER_ID, null);

        String url = null;
        try {
            // Only the display name is UTF-8 URL-encoded; the Facebook id and email are inserted
            // as given.
            url = ipContext.getString(R.string.set_facebook_id_url,
                    Root.getServerEndpoint(),
                    deviceId,
                    userId,
                    facebookId,
                    URLEncoder.encode(facebookName, "UTF-8"),
                    emailAddress,
                    Constants.getVersion(ipContext)
            );
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            e.printStackTrace();
        }

        Facebook response = sPrototype.get(url, true);
        if (response != null) {
            Initialize.get(true).setUser(response.user);
        }
    }

    /**
     * Returns null when there is no client, when the request throws, or when BitmapFactory cannot
     * decode the bytes.
     */
    public static Bitmap getFacebookPicture(String profileId) {
        Bitmap bitmap = null;
        OkHttpClient client = Client.get(false);
        if (client != null) {
            Request request = new Request.Builder().get().url("http://graph.facebook.com/" + profileId + "/picture").build();
            Call call = client.newCall(request);
            Response response = null;

            try {
                // Every exception is caught here, not only IOException, so a failed download just
                // leaves the bitmap null.
                response = call.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if(response != null) {
                // The image is decoded before the body is closed, because closing releases the
                // stream that byteStream reads from.
                bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                IOUtils.close(response.body());
            }

        } else {
            IOUtils.log(TAG, new Exception("Client.get(false) returned null"));
        }

        return bitmap;
    }

    /**
     * Must build the same address as getFacebookPicture so both paths load the same image.
     */
    public static String getFacebookPictureURL(String profileId) {
        return "http://graph.facebook.com/" + profileId + "/picture";
    }
}
