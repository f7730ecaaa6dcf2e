/*
 * Holds three ad-network settings objects read from JSON with the codehaus Jackson annotations,
 * plus a catch-all map for any other keys. On reading, each known key goes through its annotated
 * setter and every other key is handed to setAdditionalProperty. On writing, null networks are
 * left out and the map's entries are written back as top-level keys beside them. Keys this class
 * does not model therefore survive a read-then-write round trip.
 */
package com.cyleto.spintowinslots.model.initialize;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AdConfig {

    @JsonProperty("trialpay")
    private Trialpay trialpay;
    @JsonProperty("brightroll")
    private Brightroll brightroll;
    @JsonProperty("adcolony")
    private Adcolony adcolony;
    /**
     * Starts empty rather than null so the any-setter can put into it at once; a repeated key
     * overwrites the earlier value.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * @return The trialpay
     */
    @JsonProperty("trialpay")
    public Trialpay getTrialpay() {
        return trialpay;
    }

    /**
     * @param trialpay The trialpay
     */
    @JsonProperty("trialpay")
    public void setTrialpay(Trialpay trialpay) {
        this.trialpay = trialpay;
    }

    /**
     * @return The brightroll
     */
    @JsonProperty("brightroll")
    public Brightroll getBrightroll() {
        return brightroll;
    }

    /**
     * @param brightroll The brightroll
     */
    @JsonProperty("brightroll")
    public void setBrightroll(Brightroll brightroll) {
        this.brightroll = brightroll;
    }

    /**
     * @return The adcolony
     */
    @JsonProperty("adcolony")
    public Adcolony getAdcolony() {
        return adcolony;
    }

    /**
     * @param adcolony The adcolony
     */
    @JsonProperty("adcolony")
    public void setAdcolony(Adcolony adcolony) {
        this.adcolony = adcolony;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so changes made through it show up in the next serialization.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
