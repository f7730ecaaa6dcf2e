/*
 * Holds a popup's image name, campaign name, countdown, bonus amounts, animations and clickable
 * hotspots, mapped to JSON by Jackson 1.x. It also offers two lookups over the hotspots by action
 * string. Both lookups walk the list in order with the same matching rule, so a change to one
 * should be mirrored in the other. Unknown keys are skipped on input, and null references are left
 * out on output.
 */
package com.cyleto.spintowinslots.model.common;

import com.cyleto.spintowinslots.model.initialize.HotSpot;
import com.cyleto.spintowinslots.model.initialize.PopupAnimation;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LobbyPopup 
{
    private String campaignName;
    private String imageName;
    private List<HotSpot> hotspots;
    private long countdown;
    private List<PopupAnimation> animations;
    private long bonusEntries;
    private long bonusSpins;
    private long bonusTokens;
    
    /**
     * Returns true at the first hotspot whose action equals actionValue. A null list, an empty
     * list, or hotspots whose action is null all give false. For example, with actions [null,
     * "spin"], asking for "spin" skips the first and returns true on the second.
     */
    public boolean hasHotSpotWithActionValue(final String actionValue)
    {
        //Loop and look for a hotspot with this action value, then return true if found.
        
        if (hotspots != null)
        {
            for (HotSpot spot : hotspots)
            {
                // Checking for a null action first keeps equals from being called on null, so
                // hotspots without an action can never match.
                if (spot.getAction() != null)
                {
                    if (spot.getAction().equals(actionValue))
                    {
                        //A hotspot with this action value was found.
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Same scan as hasHotSpotWithActionValue, but it returns the matching hotspot itself. If two
     * hotspots share an action, only the earlier one is ever returned. Null means there is no list
     * or no match.
     */
    public HotSpot getHotSpotWithActionValue(final String actionValue)
    {
        //Loop and look for a hotspot with this action value, then return the hotspot if found.
        
        if (hotspots != null)
        {
            for (HotSpot spot : hotspots)
            {
                if (spot.getAction() != null)
                {
                    if (spot.getAction().equals(actionValue))
                    {
                        //A hotspot with this action value was found; return it.
                        return spot;
                    }
                }
            }
        }
        
        return null;
    }

    @JsonProperty("campaignName")
    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    @JsonProperty("imageName")
    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @JsonProperty("hotspots")
    public List<HotSpot> getHotspots() {
        return hotspots;
    }

    public void setHotspots(List<HotSpot> hotspots) {
        this.hotspots = hotspots;
    }

    @JsonProperty("countdown")
    public long getCountdown() {
        return countdown;
    }

    public void setCountdown(long countdown) {
        this.countdown = countdown;
    }

    /**
     * Both accessors bind the animations field to the JSON key popupAnimations, so input must use
     * that key; an "animations" key would be skipped as unknown.
     */
    @JsonProperty("popupAnimations")
    public List<PopupAnimation> getAnimations() {
        return animations;
    }

    @JsonProperty("popupAnimations")
    public void setAnimations(List<PopupAnimation> animations) {
        this.animations = animations;
    }

    @JsonProperty("bonusEntries")
    public long getBonusEntries() {
        return bonusEntries;
    }

    public void setBonusSpins(long bonusSpins) {
        this.bonusSpins = bonusSpins;
    }
    
    @JsonProperty("bonusSpins")
    public long getBonusSpins() {
        return bonusSpins;
    }

    public void setBonusEntries(long bonusEntries) {
        this.bonusEntries = bonusEntries;
    }

    @JsonProperty("bonusTokens")
    public long getBonusTokens() {
        return bonusTokens;
    }

    public void setBonusTokens(long bonusTokens) {
        this.bonusTokens = bonusTokens;
    }
    
    
}
