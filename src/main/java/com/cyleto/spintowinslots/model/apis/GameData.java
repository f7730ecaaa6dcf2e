/*
 * Maps the server's game data reply into a status, a user and a data block holding the line count,
 * maximum bet and reel strings. Unknown JSON keys are ignored, and null fields are left out when
 * serialized. getUrlResourceId tells the inherited request code which URL template to use.
 */
package com.cyleto.spintowinslots.model.apis;

import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.model.Root;
import com.cyleto.spintowinslots.model.common.Status;
import com.cyleto.spintowinslots.model.common.User;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GameData extends Root<GameData> {

    @JsonProperty("status")
    public Status status;

    @JsonProperty("user")
    public User user;

    @JsonProperty("data")
    public Data data;

    /**
     * When a key is missing from the reply, the matching field keeps its Java default: 0 for the
     * counts and null for the reels.
     */
    public static class Data {
        @JsonProperty("linesCount")
        public int linesCount;

        @JsonProperty("maxBet")
        public int maxBet;

        @JsonProperty("reels")
        public String[] reels;
    }

    /**
     * Points the inherited request code at the gamedata URL template.
     */
    @Override
    protected int getUrlResourceId() {
        return R.string.gamedata_url;
    }
}
