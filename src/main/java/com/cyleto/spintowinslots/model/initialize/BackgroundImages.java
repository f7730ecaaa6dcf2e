/*
 * Carries a set of named image references as plain strings, filled from and written back to JSON
 * through matching Jackson annotations on each field and accessor. There is no catch-all map, so
 * with ignoreUnknown set, any key not listed here is dropped on read rather than raising an error.
 * Any field left null is omitted on write.
 */
package com.cyleto.spintowinslots.model.initialize;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class BackgroundImages {
    @JsonProperty("background")
    private String background;
    @JsonProperty("pop")
    private String pop;
    @JsonProperty("splash4")
    private String splash4;
    /**
     * This is the only field whose Java name keeps the JSON key's underscores, which is why its
     * accessors are named getBar_background and setBar_background.
     */
    @JsonProperty("bar_background")
    private String bar_background;
    @JsonProperty("splash5")
    private String splash5;
    /**
     * The JSON key puts "hit" before "button" while the Java name puts it last. The field, getter
     * and setter must all keep this same key string so they bind as one property.
     */
    @JsonProperty("lobby_footer_hit_button")
    private String lobbyFooterButtonHit;
    @JsonProperty("lobby_footer_button")
    private String lobbyFooterButton;

    /**
     * @return The background
     */
    @JsonProperty("background")
    public String getBackground() {
        return background;
    }

    /**
     * @param background The background
     */
    @JsonProperty("background")
    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * @return The pop
     */
    @JsonProperty("pop")
    public String getPop() {
        return pop;
    }

    /**
     * @param pop The pop
     */
    @JsonProperty("pop")
    public void setPop(String pop) {
        this.pop = pop;
    }

    /**
     * @return The splash4
     */
    @JsonProperty("splash4")
    public String getSplash4() {
        return splash4;
    }

    /**
     * @param splash4 The splash4
     */
    @JsonProperty("splash4")
    public void setSplash4(String splash4) {
        this.splash4 = splash4;
    }

    /**
     * @return The bar_background
     */
    @JsonProperty("bar_background")
    public String getBar_background() {
        return bar_background;
    }

    /**
     * @param bar_background The bar_background
     */
    @JsonProperty("bar_background")
    public void setBar_background(String bar_background) {
        this.bar_background = bar_background;
    }

    /**
     * @return The splash5
     */
    @JsonProperty("splash5")
    public String getSplash5() {
        return splash5;
    }

    /**
     * @param splash5 The splash5
     */
    @JsonProperty("splash5")
    public void setSplash5(String splash5) {
        this.splash5 = splash5;
    }

    @JsonProperty("lobby_footer_hit_button")
    public String getLobbyFooterButtonHit() {
        // Returns null when the key was absent from the JSON, since the field has no initial
        // value.
        return lobbyFooterButtonHit;
    }

    @JsonProperty("lobby_footer_hit_button")
    public void setLobbyFooterButtonHit(String lobbyFooterButtonHit) {
        this.lobbyFooterButtonHit = lobbyFooterButtonHit;
    }

    @JsonProperty("lobby_footer_button")
    public String getLobbyFooterButton() {
        return lobbyFooterButton;
    }

    @JsonProperty("lobby_footer_button")
    public void setLobbyFooterButton(String lobbyFooterButton) {
        this.lobbyFooterButton = lobbyFooterButton;
    }
}
