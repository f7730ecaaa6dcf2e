/*
 * Holds a JSON object's "vic" string and keeps every other key in a map through the any-setter and
 * any-getter. Reading then writing the object therefore keeps keys this class does not name.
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
public class Values {

    @JsonProperty("vic")
    private String vic;
    /**
     * Collects the keys that have no named field; the getter hands out this same mutable map.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     * The vic
     */
    @JsonProperty("vic")
    public String getVic() {
        return vic;
    }

    /**
     *
     * @param vic
     * The vic
     */
    @JsonProperty("vic")
    public void setVic(String vic) {
        this.vic = vic;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key replaces the value stored earlier for it.
        this.additionalProperties.put(name, value);
    }

}
