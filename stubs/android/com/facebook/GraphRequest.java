// Stand-in for the Facebook SDK's GraphRequest (the Graph API: "me" answers the stand-in user, a feed post completes).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static final String STAND_IN_NAME = "Test User";
    public static final String STAND_IN_EMAIL = "test.user@example.com";

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private final GraphJSONObjectCallback objectCallback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback, GraphJSONObjectCallback objectCallback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
        this.objectCallback = objectCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, callback);
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback) {
        // graphObject is ignored here, unlike the Facebook SDK, which posts it; the answer is only
        // an id of user id and current time.
        return new GraphRequest(accessToken, graphPath, callback, null);
    }

    /** Answers on the main looper, as the SDK does. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    // Any token gets the same fixed name and email, where the SDK returns the
                    // account's own.
                    if ("me".equals(graphPath)) {
                        object.put("id", accessToken.getUserId());
                        object.put("name", STAND_IN_NAME);
                        object.put("email", STAND_IN_EMAIL);
                    } else {
                        object.put("id", accessToken.getUserId() + "_" + System.currentTimeMillis());
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                GraphResponse response = new GraphResponse();
                if (objectCallback != null) {
                    objectCallback.onCompleted(object, response);
                }
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
