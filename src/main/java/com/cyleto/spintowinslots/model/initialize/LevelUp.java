package com.cyleto.spintowinslots.model.initialize;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Level up information, part of the initialization data from the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LevelUp implements Serializable {

    /**
     * The JSON key "newGame" is stored in the field id. The accessors use the JSON name.
     */
    @JsonProperty("newGame")
    private String id;
    
    /**
     * Primitive fields read as 0 when the key is missing. They are always written out, because
     * NON_NULL drops only null references.
     */
    @JsonProperty("level")
    private int level;

    @JsonProperty("bonusTokens")
    private int bonusTokens;

    /**
     * Read as a long, unlike the int bonusTokens.
     */
    @JsonProperty("multiplier")
    private long multiplier;

    /**
     * Null when the key is missing, and then left out when the object is serialized.
     */
    @JsonProperty("bonusUnit")
    private String bonusUnit;

    /**
     * Properties not mapped to a field; filled by the any-setter below.
     */
     private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The newGame
     */
    @JsonProperty("newGame")
    public String getNewGame() {
        return id;
    }

    /**
     * 
     * @param id
     *     The newGame
     */
    @JsonProperty("newGame")
    public void setNewGame(String id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The level
     */
    @JsonProperty("level")
    public int getLevel() {
        return level;
    }

    /**
     * 
     * @param level
     *     The level
     */
    @JsonProperty("level")
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 
     * @return
     *     The bonusTokens
     */
    @JsonProperty("bonusTokens")
    public int getBonusTokens() {
        return bonusTokens;
    }

    /**
     * 
     * @param bonusTokens
     *     The bonusTokens
     */
    @JsonProperty("bonusTokens")
    public void setBonusTokens(int bonusTokens) {
        this.bonusTokens = bonusTokens;
    }

    /**
     * 
     * @return
     *     The multiplier
     */
    @JsonProperty("multiplier")
    public long getMultiplier() {
        return multiplier;
    }

    /**
     * 
     * @param multiplier
     *     The multiplier
     */
    @JsonProperty("multiplier")
    public void setMultiplier(long multiplier) {
        this.multiplier = multiplier;
    }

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
     *     The bonusUnit
     */
    @JsonProperty("bonusUnit")
    public String getBonusUnit() {
        return bonusUnit;
    }

    /**
     * 
     * @param bonusUnit
     *     The bonusUnit
     */
    @JsonProperty("bonusUnit")
    public void setBonusUnit(String bonusUnit) {
        this.bonusUnit = bonusUnit;
    }
}
