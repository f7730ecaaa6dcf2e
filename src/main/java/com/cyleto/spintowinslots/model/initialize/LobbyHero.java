/*
 * Holds one lobby hero entry that Jackson 1.x (the org.codehaus packages) reads from and writes to
 * JSON. An entry has an image name, an index, an optional countdown, a list of hot spots, and an
 * action with two string arguments. The action string passes through ActionsDeserializer into
 * Actions.fromString, so an unrecognized name becomes NONE instead of failing the parse. Keys that
 * no property claims are kept in additionalProperties and written back out on serialization.
 * imageUrl carries no @JsonProperty, and its setter is package-private.
 */
package com.cyleto.spintowinslots.model.initialize;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Keys that no property claims go to setAdditionalProperty rather than raising an error. On
 * output, null fields such as an unset countDown or imageName are left out, while the int index is
 * always written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LobbyHero {
    /**
     * Read through ActionsDeserializer, so for example "howItWorks" becomes HOWITWORKS and an
     * unknown value becomes NONE instead of a parse error.
     */
    @JsonDeserialize(using = ActionsDeserializer.class)
    @JsonProperty("action")
    private Actions action;
    @JsonProperty("countDown")
    private CountDown countDown;
    @JsonProperty("hotSpots")
    private List<HotSpot> hotSpots = new ArrayList<HotSpot>();
    @JsonProperty("index")
    private int index;
    @JsonProperty("imageName")
    private String imageName;
    @JsonProperty("actionArgument")
    private String actionArgument;
    @JsonProperty("actionArgumentExtra")
    private String actionArgumentExtra;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Scans hotSpots in order and returns true at the first hot spot whose action, compared
     * through its equals method, matches the argument. An empty list gives false.
     */
    public boolean hasHotSpotWithActionValue(String action) {
        for (HotSpot hs : hotSpots) {
            if (hs.getAction().equals(action)) {
                return true;
            }
        }
        return false;
    }

    private String imageUrl;

    /**
     * @return The action
     */
    @JsonProperty("action")
    public Actions getAction() {
        return action;
    }

    /**
     * @param action The action
     */
    @JsonProperty("action")
    public void setAction(Actions action) {
        this.action = action;
    }

    /**
     * @return The imageName
     */
    @JsonProperty("imageName")
    public String getImageName() {
        return imageName;
    }

    /**
     * @param imageName The imageName
     */
    @JsonProperty("imageName")
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * @return The countDown
     */
    @JsonProperty("countDown")
    public CountDown getCountDown() {
        return countDown;
    }

    /**
     * @param countDown The countDown
     */
    @JsonProperty("countDown")
    public void setCountDown(CountDown countDown) {
        this.countDown = countDown;
    }

    /**
     * @return The hotSpots
     */
    @JsonProperty("hotSpots")
    public List<HotSpot> getHotSpots() {
        return hotSpots;
    }

    /**
     * @param hotSpots The hotSpots
     */
    @JsonProperty("hotSpots")
    public void setHotSpots(List<HotSpot> hotSpots) {
        this.hotSpots = hotSpots;
    }

    /**
     * @return The index
     */
    @JsonProperty("index")
    public int getIndex() {
        return index;
    }

    /**
     * @param index The index
     */
    @JsonProperty("index")
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the backing map itself, so a caller's edits change what the any-getter writes on the
     * next serialization.
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Jackson calls this for every unmapped key; because it uses put, a repeated key keeps
        // only its last value.
        this.additionalProperties.put(name, value);
    }

    /**
     * @param imageUrl the URL of the image for this LobbyHero
     */
    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * @return the URL of the image for this LobbyHero
     */
    public String getImageUrl() {
        return this.imageUrl;
    }

    /**
     * Constant names are matched against JSON text ignoring case, and NONE doubles as the fallback
     * for text that matches no constant.
     */
    public enum Actions {
        IAP,
        IAPPURCHASE,
        GAME,
        HOWITWORKS,
        INSTANTWINGAME,
        FBREG,
        APPSTORE,
        INSTANTWINGAMEBOTH,
        INSTANTWINCLASSICGAME,
        CONTACTUS,
        INFO,
        FAQS,
        ACCOUNT,
        TRANSACTIONS,
        ENTRIES,
        LEADERBOARD,
        GIFTS,
        FRIENDS,
        LEGAL,
        NONE;
        private static final String TAG = "LobbyHero.Actions";

        /**
         * Walks values() in declaration order and returns the first constant whose name equals the
         * text ignoring case, so "iap" gives IAP and "Faqs" gives FAQS. Text that matches nothing,
         * or null, logs an error under TAG and returns NONE.
         */
        public static Actions fromString(String value) {
            for (Actions a : Actions.values()) {
                if (a.name().equalsIgnoreCase(value)) {
                    return a;
                }
            }
            Log.e(TAG, "Lobby hero action not found! " + value);
            return NONE;
        }

    }

    /**
     * @return the actionArgument
     */
    @JsonProperty("actionArgument")
    public String getActionArgument() {
        return this.actionArgument;
    }

    /**
     * @param actionArgument the actionArgument to set
     */
    @JsonProperty("actionArgument")
    public void setActionArgument(String actionArgument) {
        this.actionArgument = actionArgument;
    }

    /**
     * @return the actionArgumentExtra
     */
    @JsonProperty("actionArgumentExtra")
    public String getActionArgumentExtra() {
        return actionArgumentExtra;
    }

    /**
     * @param actionArgumentExtra the actionArgumentExtra to set
     */
    @JsonProperty("actionArgumentExtra")
    public void setActionArgumentExtra(String actionArgumentExtra) {
        this.actionArgumentExtra = actionArgumentExtra;
    }

    public static class ActionsDeserializer extends JsonDeserializer<Actions> {
        @Override
        public Actions deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            // Passes the current token's text straight to fromString, so the lookup rules and the
            // NONE fallback live in one place.
            return Actions.fromString(jp.getText());
        }
    }

}
