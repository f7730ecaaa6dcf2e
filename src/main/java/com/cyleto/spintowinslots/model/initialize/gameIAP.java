/*
 * Describes one in-app purchase offer read from JSON: its code, how many tokens it grants and its
 * price. Keys other than those three are collected into a map by the any-setter and written back
 * as top-level keys by the any-getter, so they survive a read and write round trip. Null fields
 * are omitted when writing, but the token count and price are primitives, so those two are always
 * written.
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
public class gameIAP {

    @JsonProperty("iapCode")
    private String iapCode;
    /**
     * A missing key leaves the count at 0; it is a long, so counts beyond the int range can be
     * read.
     */
    @JsonProperty("iapTokens")
    private long iapTokens;
    /**
     * A missing key leaves the price at 0.0.
     */
    @JsonProperty("iapPrice")
    private double iapPrice;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Entries of the map are written alongside iapCode, iapTokens and iapPrice as top-level keys,
     * not nested under a property name.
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
     * The iapCode
     */
    @JsonProperty("iapCode")
    public String getIapCode() {
        return iapCode;
    }

    /**
     *
     * @param iapCode
     * The iapCode
     */
    @JsonProperty("iapCode")
    public void setIapCode(String iapCode) {
        this.iapCode = iapCode;
    }

    /**
     *
     * @return
     * The iapTokens
     */
    @JsonProperty("iapTokens")
    public long getIapTokens() {
        return iapTokens;
    }

    /**
     *
     * @param iapTokens
     * The iapTokens
     */
    @JsonProperty("iapTokens")
    public void setIapTokens(long iapTokens) {
        this.iapTokens = iapTokens;
    }

    /**
     *
     * @return
     * The iapPrice
     */
    @JsonProperty("iapPrice")
    public double getIapPrice() {
        return iapPrice;
    }

    /**
     *
     * @param iapPrice
     * The iapPrice
     */
    @JsonProperty("iapPrice")
    public void setIapPrice(double iapPrice) {
        this.iapPrice = iapPrice;
    }

}
