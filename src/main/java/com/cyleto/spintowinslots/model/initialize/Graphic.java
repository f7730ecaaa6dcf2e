/*
 * Pairs a graphic identifier with a graphic value, both strings read from JSON by Jackson, and
 * keeps any other keys in a catch-all map that is written back out on serialization. A null id or
 * value is omitted on write.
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
public class Graphic {

    @JsonProperty("graphicId")
    private String graphicId;
    @JsonProperty("graphicValue")
    private String graphicValue;
    /**
     * Starts empty so the any-setter can store unmatched keys at once; the getter returns this
     * same map, and a repeated key keeps only its last value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     * The additionalProperties
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     *
     * @param name
     * @param value
     * The additionalProperties
     */
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     *
     * @return
     * The graphicId
     */
    @JsonProperty("graphicId")
    public String getGraphicId() {
        // Returns null if the JSON had no graphicId key.
        return graphicId;
    }

    /**
     *
     * @param graphicId
     * The graphicId
     */
    @JsonProperty("graphicId")
    public void setGraphicId(String graphicId) {
        this.graphicId = graphicId;
    }

    /**
     *
     * @return
     * The graphicValue
     */
    @JsonProperty("graphicValue")
    public String getGraphicValue() {
        return graphicValue;
    }

    /**
     *
     * @param graphicValue
     * The graphicValue
     */
    @JsonProperty("graphicValue")
    public void setGraphicValue(String graphicValue) {
        // Stored as given, with no check on format or emptiness.
        this.graphicValue = graphicValue;
    }

}
