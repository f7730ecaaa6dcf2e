/*
 * Holds one level-up entry that Jackson 1.x reads from JSON: the level number, bonus tokens and a
 * multiplier as ints, plus a newGame name and a bonusUnit string. Each JSON key matches its field
 * name. Unmapped keys are kept in additionalProperties through the any-setter and written back by
 * the any-getter.
 */
package com.cyleto.spintowinslots.model.initialize;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The any-setter takes unclaimed keys. NON_NULL output drops a null newGame or bonusUnit, but the
 * three ints are always written, as 0 if never set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class NextLevel {

    @JsonProperty("newGame")
    private String newGame;
    @JsonProperty("level")
    private int level;
    @JsonProperty("bonusTokens")
    private int bonusTokens;
    @JsonProperty("multiplier")
    private int multiplier;
    @JsonProperty("bonusUnit")
    private String bonusUnit;
    /**
     * Returned by reference from getAdditionalProperties, so a caller's edits show in later
     * output.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Because this uses put, a repeated key keeps only its last value.
        this.additionalProperties.put(name, value);
    }

    /**
     * @return
     * The newGame
     */
    @JsonProperty("newGame")
    public String getNewGame() {
        return newGame;
    }

    /**
     * @param newGame
     * The newGame
     */
    @JsonProperty("newGame")
    public void setNewGame(String newGame) {
        this.newGame = newGame;
    }

    /**
     * @return
     * The level
     */
    @JsonProperty("level")
    public int getLevel() {
        return level;
    }

    /**
     * @param level
     * The level
     */
    @JsonProperty("level")
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * @return
     * The bonusTokens
     */
    @JsonProperty("bonusTokens")
    public int getBonusTokens() {
        return bonusTokens;
    }

    /**
     * @param bonusTokens
     * The bonusTokens
     */
    @JsonProperty("bonusTokens")
    public void setBonusTokens(int bonusTokens) {
        this.bonusTokens = bonusTokens;
    }

    /**
     * @return bonus multiplier
     */
    @JsonProperty("multiplier")
    public int getMultiplier() {
        return multiplier;
    }

    /**
     * @param multiplier bonus multiplier
     */
    @JsonProperty("multiplier")
    public void setMultiplier(int multiplier) {
        // Stored without a range check, so 0 or a negative value passes through unchanged.
        this.multiplier = multiplier;
    }

    /**
     * @return The bonusUnit string
     */
    @JsonProperty("bonusUnit")
    public String getBonusUnit() {
        return bonusUnit;
    }

    /**
     * @param bonusUnit The bonusUnit string
     */
    @JsonProperty("bonusUnit")
    public void setBonusUnit(String bonusUnit) {
        this.bonusUnit = bonusUnit;
    }
}
