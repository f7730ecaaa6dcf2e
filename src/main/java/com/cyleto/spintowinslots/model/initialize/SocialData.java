/*
 * Fetches the player's friend list from the server and maps the JSON response's "data" array into
 * Friend entries. getSocialData fills a string-resource URL template with the server endpoint, the
 * device id, the stored user id and the app version, then fetches through a shared prototype
 * instance. When a response comes back, the user it carries is pushed into the cached Initialize
 * data, so this call also refreshes the current user. Unknown JSON keys are ignored when reading,
 * and null fields are left out when writing.
 */
package com.cyleto.spintowinslots.model.initialize;

import android.content.Context;

import com.cyleto.spintowinslots.Constants;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.Root;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SocialData extends Root<SocialData> {
    /**
     * Preference key for the stored user id; if nothing is stored, null is passed into the URL
     * template in its place.
     */
    private static final String PREF_KEY_USER_ID = "_user_id_";
    /**
     * Shared instance used only to call get; the data returned is a separate object, so this
     * instance carries no friend list of its own.
     */
    private static final SocialData sPrototype = new SocialData();

    @JsonProperty("data")
    List<Friend> data;

    @JsonProperty("data")
    public List<Friend> getData() {
        return data;
    }

    @SuppressWarnings("unused")
    public void setData(List<Friend> data) {
        this.data = data;
    }


    public static SocialData getSocialData(Context context) {
        final String deviceId = Initialize.getDeviceId(context);
        final String userId = SpinToWinSlots.APP.getAppPreferences().getString(PREF_KEY_USER_ID, null);
        final String url = context.getString(R.string.social_url,
                Root.getServerEndpoint(), deviceId, userId, Constants.getVersion(context));

        // A null result leaves the cached user untouched and is handed back to the caller
        // unchanged.
        final SocialData social = sPrototype.get(url, false);
        if (social != null) {
            Initialize.get(true).setUser(social.user);
        }
        return social;
    }
    /**
     * One element of the "data" array. A key missing from the JSON leaves the primitive fields at
     * their defaults: 0 for level and giftFrom, false for active.
     */
    public static class Friend {
        public boolean isHint = false;



        @JsonProperty("level")
        int level;
        @JsonProperty("name")
        String name;
        @JsonProperty("facebookid")
        String facebookId;
        @JsonProperty("friendUserId")
        String friendUserId;
        @JsonProperty("giftFrom")
        int giftFrom;
        @JsonProperty("giftStatus")
        String giftStatus;
        @JsonProperty("active")
        boolean active;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        @JsonProperty("name")
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @JsonProperty("facebookid")
        public String getFacebookId() {
            return facebookId;
        }

        public void setFacebookId(String facebookId) {
            this.facebookId = facebookId;
        }

        @JsonProperty("friendUserId")
        public String getFriendUserId() {
            return friendUserId;
        }

        public void setFriendUserId(String friendUserId) {
            this.friendUserId = friendUserId;
        }

        @JsonProperty("giftFrom")
        public int getGiftFrom() {
            return giftFrom;
        }

        public void setGiftFrom(int giftFrom) {
            this.giftFrom = giftFrom;
        }

        @JsonProperty("giftStatus")
        public String getGiftStatus() {
            return giftStatus;
        }

        public void setGiftStatus(String giftStatus) {
            this.giftStatus = giftStatus;
        }

        @JsonProperty("active")
        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }
}
