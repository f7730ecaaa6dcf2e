/*
 * Wraps the app's social server calls and a Facebook feed post. The gift, redeem and leaderboard
 * methods share one pattern. Each reads the device id and the stored user id, fills a
 * string-resource URL template with the server endpoint, those ids, its own arguments and the app
 * version, then calls get(url, false) on a static prototype of the nested response type. When that
 * response is non-null, its user is passed to Initialize's setUser. postWin registers a login
 * callback before starting a publish-permission login, so the feed post is built and sent only
 * after login succeeds. The nested classes are Jackson-mapped response bodies.
 */
package com.cyleto.spintowinslots.model.apis;

import android.app.Activity;
import android.content.Context;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cyleto.spintowinslots.Constants;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.Root;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.initialize.SocialData;
import com.cyleto.spintowinslots.util.IOUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true )
@JsonSerialize( include = JsonSerialize.Inclusion.NON_NULL )
public class Social {

    static final String TAG = "Social";

    /**
     * Delegates straight to SocialData.getSocialData with the same context and returns its result
     * unchanged.
     */
    public static SocialData getFriends(Context context) {
        return SocialData.getSocialData(context);
    }

    /*
    Logs in with publish permissions and posts the win message to the user's feed.
     */
    public static void postWin(Activity activity,
                               CallbackManager callbackManager,
                               Runnable completionRunnable,
                               String winnings,
                               String name) {
        LoginManager loginManager = LoginManager.getInstance();

        // The callback must be registered before the login call below, or the result would have
        // nowhere to go. Facebook delivers the login result through callbackManager, so the
        // calling activity has to forward its activity results to that same manager.
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        JSONObject graphObject = new JSONObject();
                        try {
                            // The title template's first "%@" takes the player name and every
                            // later "%@" takes the winnings. For example, title "%@ won %@!" with
                            // name "Player" and winnings "500" gives "Player won 500!", followed
                            // by a newline and the body text.
                            String message = Initialize.get(true).getData().getMessages().getFbwinTitle()
                                    .replaceFirst("%@", name).replace("%@", winnings) + "\n" + Initialize.get(true).getData().getMessages().getFbwinBody();
                            graphObject.put("message", message);
                        }
                        catch(Exception e) {
                            // No message, no post: as with a cancelled login, nothing is completed
                            IOUtils.log(TAG, "Could not build the win message", e);
                            return;
                        }

                        // Posts to the logged-in user's feed with the fresh access token.
                        // completionRunnable runs as soon as the request completes, whether or not
                        // graphResponse carries an error, because the response is never inspected.
                        GraphRequest request = GraphRequest
                                .newPostRequest(loginResult.getAccessToken(), "me/feed", graphObject,
                                        new GraphRequest.Callback() {
                                            @Override
                                            public void onCompleted(GraphResponse graphResponse) {
                                                System.out.println("yo");
                                                completionRunnable.run();
                                            }
                                        });
                        // Returns at once; onCompleted fires later on the SDK's callback path, so
                        // postWin itself never waits for the post.
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        System.out.println("yo");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        System.out.println("yo");
                    }
                });

        // Starts the login that drives the callback above. The single permission is copied into a
        // LinkedList so the SDK receives a modifiable collection.
        loginManager.logInWithPublishPermissions(activity,
                new LinkedList<String>( Collections.singletonList("publish_actions") ));
    }

    /**
     * The call returns nothing; its only effect is refreshing the cached user from the server's
     * reply. The user id comes from app preferences and is null if it was never stored. getString
     * formats through String.format, so a null id appears in the URL as the text "null".
     */
    public static void giftAllFriends(Context context) {
        String deviceId = Initialize.getDeviceId(context);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(Root.PREF_KEY_USER_ID, null);
        String url = context.getString( R.string.giftfriend_all_url,
                                        Root.getServerEndpoint(),
                                        deviceId,
                                        userId,
                                        Constants.getVersion(context) );
        GiftResponse response = GiftResponse.sPrototype.get(url, false);
        if ( response != null ) {
            Initialize.get(true).setUser( response.getUser() );
        }
    }

    /**
     * Same flow as giftAllFriends, with friendUserId placed between the user id and the version.
     * The argument order must match the placeholders in giftfriend_url.
     */
    public static void giftFriend(Context context, String friendUserId) {
        String deviceId = Initialize.getDeviceId(context);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(Root.PREF_KEY_USER_ID, null);
        String url = context.getString( R.string.giftfriend_url,
                                        Root.getServerEndpoint(),
                                        deviceId,
                                        userId,
                                        friendUserId,
                                        Constants.getVersion(context) );
        GiftResponse response = GiftResponse.sPrototype.get(url, false);
        if ( response != null ) {
            Initialize.get(true).setUser( response.getUser() );
        }
    }

    /**
     * Same flow as giftAllFriends, using the redeemgifts_url template.
     */
    public static void redeemGifts(Context context ) {
        String deviceId = Initialize.getDeviceId(context);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(Root.PREF_KEY_USER_ID, null);
        String url = context.getString( R.string.redeemgifts_url,
                                        Root.getServerEndpoint(),
                                        deviceId,
                                        userId,
                                        Constants.getVersion(context) );
        GiftResponse response = GiftResponse.sPrototype.get(url, false);
        if ( response != null ) {
            Initialize.get(true).setUser( response.getUser() );
        }
    }

    /**
     * Unlike the gift calls, this returns the response, which may be null if the fetch fails.
     * scope, dateRange and sortBy fill the template in that order, after the device and user ids.
     */
    public static LeaderboardResponse getLeaderboard( Context context,
                                                      String scope,
                                                      String dateRange,
                                                      String sortBy ) {
        String deviceId = Initialize.getDeviceId(context);
        String userId = SpinToWinSlots.APP.getAppPreferences().getString(Root.PREF_KEY_USER_ID, null);
        String url = context.getString( R.string.leaderboard_url,
                                        Root.getServerEndpoint(),
                                        deviceId,
                                        userId,
                                        scope,
                                        dateRange,
                                        sortBy,
                                        Constants.getVersion(context) );
        LeaderboardResponse response = LeaderboardResponse.sPrototype.get(url, false);
        if (response != null)
            Initialize.get(true).setUser( response.getUser() );
        return response;
    }

    /**
     * Declares no fields of its own. Everything callers use, such as getUser, comes from Root.
     */
    @JsonIgnoreProperties(ignoreUnknown = true )
    @JsonSerialize( include = JsonSerialize.Inclusion.NON_NULL )
    public static class GiftResponse extends Root<GiftResponse> {

        /**
         * Serves only as the receiver for get. The outer class can reach it despite private access
         * because it is nested.
         */
        private static final GiftResponse sPrototype = new GiftResponse();
    }

    @JsonIgnoreProperties(ignoreUnknown = true )
    @JsonSerialize( include = JsonSerialize.Inclusion.NON_NULL )
    public static class LeaderboardResponse extends Root<LeaderboardResponse> {

        private static final LeaderboardResponse sPrototype = new LeaderboardResponse();

        @JsonProperty("data")
        List<LeaderboardEntry> data;

        public List<LeaderboardEntry> getData() {
            return data;
        }

        public void setData(List<LeaderboardEntry> data) {
            this.data = data;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true )
    @JsonSerialize( include = JsonSerialize.Inclusion.NON_NULL )
    public static class LeaderboardEntry {

        @JsonProperty("userId")     String userId;
        @JsonProperty("name")       String name;
        @JsonProperty("facebookid") String facebookId;
        @JsonProperty("tokens")     long tokens;
        @JsonProperty("position")   int position;
        @JsonProperty("spins")      int spins;
        @JsonProperty("level")      int level;
        @JsonProperty("active")     boolean active;

        /**
         * Carries no JsonProperty, so Jackson maps it under its own name "isHint". It stays false
         * unless set.
         */
        public boolean isHint = false;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFacebookId() {
            return facebookId;
        }

        public void setFacebookId(String facebookId) {
            this.facebookId = facebookId;
        }

        public long getTokens() {
            return tokens;
        }

        public void setTokens(long tokens) {
            this.tokens = tokens;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getSpins() {
            return spins;
        }

        public void setSpins(int spins) {
            this.spins = spins;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }
}
