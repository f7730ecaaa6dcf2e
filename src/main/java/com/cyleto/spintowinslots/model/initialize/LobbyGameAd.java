/*
 * Maps one lobby ad entry from the initialization JSON: an action, an image name, a sort index,
 * optional action arguments and a game type. The action text passes through ActionsDeserializer to
 * Actions.fromString, which matches enum names ignoring case and falls back to NONE with an error
 * log, so unexpected action text does not fail mapping. Initialize sorts the ads by ascending
 * index and queues each image name for preloading.
 */
package com.cyleto.spintowinslots.model.initialize;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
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
 * Unknown keys go to additionalProperties instead of failing, and null fields are omitted on
 * output.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LobbyGameAd {

    /**
     * Mapped through ActionsDeserializer rather than Jackson's default enum handling, so text in
     * any letter case maps and unknown text becomes NONE.
     */
    @JsonProperty("action")
    @JsonDeserialize(using = ActionsDeserializer.class)
    private Actions action;

    @JsonProperty("imageName")
    private String imageName;

    /**
     * Sort key: Initialize orders the ad list ascending by this value, and ties keep their order;
     * left out of the JSON it stays 0.
     */
    @JsonProperty("index")
    private int index;

    @JsonProperty("actionArgument")
    private String actionArgument;

    @JsonProperty("actionArgumentExtra")
    private String actionArgumentExtra;

    @JsonProperty("gameType")
    private String gameType;

    /**
     * Properties not mapped to a field; filled by the any-setter below.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The action
     */
    @JsonProperty("action")
    public Actions getAction() {
        return action;
    }

    /**
     * 
     * @param action
     *     The action
     */
    @JsonProperty("action")
    public void setAction(Actions action) {
        this.action = action;
    }

    /**
     * 
     * @return
     *     The imageName
     */
    @JsonProperty("imageName")
    public String getImageName() {
        return imageName;
    }

    /**
     * 
     * @param imageName
     *     The imageName
     */
    @JsonProperty("imageName")
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * 
     * @return
     *     The index
     */
    @JsonProperty("index")
    public int getIndex() {
        return index;
    }

    /**
     * 
     * @param index
     *     The index
     */
    @JsonProperty("index")
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the live map of unmapped keys, written back out beside the mapped fields when
     * serializing.
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
    
    /**
     * 
     * @return
     *     The actionArgument
     */
    @JsonProperty("actionArgument")
    public String getActionArgument() {
        return actionArgument;
    }

    /**
     * 
     * @param actionArgument
     *     The actionArgument
     */
    @JsonProperty("actionArgument")
    public void setActionArgument(String actionArgument) {
        this.actionArgument = actionArgument;
    }

    /**
     * 
     * @return
     *     The actionArgumentExtra
     */
    @JsonProperty("actionArgumentExtra")
    public String getActionArgumentExtra() {
        return actionArgumentExtra;
    }

    /**
     * 
     * @param actionArgumentExtra
     *     The actionArgumentExtra
     */
    @JsonProperty("actionArgumentExtra")
    public void setActionArgumentExtra(String actionArgumentExtra) {
        this.actionArgumentExtra = actionArgumentExtra;
    }

    /**
     * 
     * @return
     *     The gameType
     */
    @JsonProperty("gameType")
    public String getGameType() {
        return gameType;
    }

    /**
     * 
     * @param gameType
     *     The gameType
     */
    @JsonProperty("gameType")
    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    /**
     * The actions!
     */
    public enum Actions {
        IAP,
        IAPPURCHASE,
        GAME,
        HOWITWORKS,
        INSTANTWINGAME,
        INSTANTWINCLASSICGAME,
        FBREG,
        APPSTORE,
        WEBEXTERNAL,
        WEB,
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
        /**
         * Result for any text that matches no other constant.
         */
        NONE;
        
        private static final String TAG = "LobbyGameAd.Actions";

        /**
         * Linear scan of values(), e.g. howItWorks matches HOWITWORKS; a null argument matches
         * nothing, since equalsIgnoreCase(null) is false, and so yields NONE.
         */
        public static Actions fromString(String action){
            Actions[] possibleTypes = Actions.values();

            for (Actions actionEnum : possibleTypes){

                if (actionEnum.name().equalsIgnoreCase(action)){
                    return actionEnum;
                }

            }
            Log.e(TAG, "Lobby game ad action not found! " + action);
            return NONE;
        }
    }

    public static class ActionsDeserializer extends JsonDeserializer<Actions> {

        @Override
        public Actions deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            // Reads the current token's text and maps it without throwing for an unknown value,
            // because fromString falls back to NONE.
            return Actions.fromString(jp.getText());
        }
    }
}
