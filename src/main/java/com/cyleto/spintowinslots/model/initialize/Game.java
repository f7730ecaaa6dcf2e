/*
 * Describes one slot game as read from JSON: its payout combinations, bet and line limits,
 * free-spin values, unlock state, level, purchase identifiers and display text. Explicitly
 * annotated fields map to fixed JSON keys. Any other key Jackson cannot match to a property is
 * stored in additionalProperties and written back out on serialization, and null values are
 * omitted on write. A second group of fields (feature flags, intro, zip location and the nested
 * ImageUrls holder) carries no explicit key and is set through plain setters. imageUrls can be set
 * only from code in this package, since its setter is package-private.
 */
package com.cyleto.spintowinslots.model.initialize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Game {

    /**
     * Starts as an empty list, so a JSON object without this key yields an empty list rather than
     * null.
     */
    @JsonProperty("comboList")
    private List<String> comboList = new ArrayList<String>();
    /**
     * Like comboList, starts empty; this class does not tie its length or order to comboList.
     */
    @JsonProperty("comboPays")
    private List<Integer> comboPays = new ArrayList<Integer>();
    /**
     * Boxed Integer, unlike bonusGameThreshold and level, so a missing maxBet or maxLines stays
     * null and callers that unbox it must check first; a null value is also omitted on write.
     */
    @JsonProperty("maxBet")
    private Integer maxBet;
    @JsonProperty("maxLines")
    private Integer maxLines;
    @JsonProperty("bonusGameTextColor")
    private String bonusGameTextColor;
    @JsonProperty("freespins")
    private List<Integer> freespins = new ArrayList<Integer>();
    /**
     * Primitive int, so a missing key reads as 0.
     */
    @JsonProperty("bonusGameThreshold")
    private int bonusGameThreshold;
    @JsonProperty("unlocked")
    private boolean unlocked;
    @JsonProperty("name")
    private String name;
    @JsonProperty("id")
    private String id;
    @JsonProperty("level")
    private int level;
    /**
     * The field is named isClassic but the JSON key is "classic", and the accessors isClassic and
     * setClassic carry the same key so all three bind to one property.
     */
    @JsonProperty("classic")
    private boolean isClassic;
    @JsonProperty("rentIAP")
    private String rentIAP;
    @JsonProperty("buyIAP")
    private String buyIAP;



    private boolean hasBonus;
    private boolean hasFreeSpins;
    private boolean hasWilds;
    private ImageUrls imageUrls;
    private String intro;
    private String gameZipUrl;



    /**
     * Catch-all for keys not bound to a named property; it starts empty so the any-setter can add
     * to it at once.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The comboList
     */
    @JsonProperty("comboList")
    public List<String> getComboList() {
        return comboList;
    }

    /**
     * @param comboList The comboList
     */
    @JsonProperty("comboList")
    public void setComboList(List<String> comboList) {
        this.comboList = comboList;
    }

    /**
     * @return The comboPays
     */
    @JsonProperty("comboPays")
    public List<Integer> getComboPays() {
        return comboPays;
    }

    /**
     * @param comboPays The comboPays
     */
    @JsonProperty("comboPays")
    public void setComboPays(List<Integer> comboPays) {
        this.comboPays = comboPays;
    }

    /**
     * @return The maxBet
     */
    @JsonProperty("maxBet")
    public Integer getMaxBet() {
        return maxBet;
    }

    /**
     * @param maxBet The maxBet
     */
    @JsonProperty("maxBet")
    public void setMaxBet(Integer maxBet) {
        this.maxBet = maxBet;
    }

    /**
     * @return The maxLines
     */
    @JsonProperty("maxLines")
    public Integer getMaxLines() {
        return maxLines;
    }

    /**
     * @param maxLines The maxLines
     */
    @JsonProperty("maxLines")
    public void setMaxLines(Integer maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * @return The bonusGameTextColor
     */
    @JsonProperty("bonusGameTextColor")
    public String getBonusGameTextColor() {
        return bonusGameTextColor;
    }

    /**
     * @param bonusGameTextColor The bonusGameTextColor
     */
    @JsonProperty("bonusGameTextColor")
    public void setBonusGameTextColor(String bonusGameTextColor) {
        this.bonusGameTextColor = bonusGameTextColor;
    }

    /**
     * @return The freespins
     */
    @JsonProperty("freespins")
    public List<Integer> getFreespins() {
        return freespins;
    }

    /**
     * @param freespins The freespins
     */
    @JsonProperty("freespins")
    public void setFreespins(List<Integer> freespins) {
        this.freespins = freespins;
    }

    /**
     * @return The bonusGameThreshold
     */
    @JsonProperty("bonusGameThreshold")
    public int getBonusGameThreshold() {
        return bonusGameThreshold;
    }

    /**
     * @param bonusGameThreshold The bonusGameThreshold
     */
    @JsonProperty("bonusGameThreshold")
    public void setBonusGameThreshold(int bonusGameThreshold) {
        this.bonusGameThreshold = bonusGameThreshold;
    }

    /**
     * @return The unlocked
     */
    @JsonProperty("unlocked")
    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * @param unlocked The unlocked
     */
    @JsonProperty("unlocked")
    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * @return The name
     */
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The id
     */
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    /**
     * @param id The id
     */
    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The level
     */
    @JsonProperty("level")
    public int getLevel() {
        return level;
    }

    /**
     * @param level The level
     */
    @JsonProperty("level")
    public void setLevel(int level) {
        this.level = level;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, not a copy; entries added here are written out as top-level keys
        // alongside the named properties.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A later value for the same name replaces the earlier one.
        this.additionalProperties.put(name, value);
    }

    /**
     * Named hasBonus() rather than isHasBonus(), unlike the other two feature-flag getters below.
     */
    public boolean hasBonus() {
        return hasBonus;
    }

    public void setHasBonus(boolean hasBonus) {
        this.hasBonus = hasBonus;
    }

    public boolean isHasFreeSpins() {
        return hasFreeSpins;
    }

    public void setHasFreeSpins(boolean hasFreeSpins) {
        this.hasFreeSpins = hasFreeSpins;
    }

    public boolean isHasWilds() {
        return hasWilds;
    }

    public void setHasWilds(boolean hasWilds) {
        this.hasWilds = hasWilds;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro ( String intro){
        this.intro = intro;
    }

    @JsonProperty("classic")
    public boolean isClassic() {
        return isClassic;
    }

    @JsonProperty("classic")
    public void setClassic(boolean classic) {
        isClassic = classic;
    }

    /**
     * Package-private, so only classes in this package can attach the images through this method.
     */
    void setImageUrls (Game.ImageUrls iconImages) {
        this.imageUrls = iconImages;
    }

    public ImageUrls getImageUrls() {
        return imageUrls;
    }

    public void setGameZipUrl (String gameZipUrl) {
        this.gameZipUrl = gameZipUrl;
    }

    public String getGameZipUrl() {
        return gameZipUrl;
    }

    @JsonProperty("rentIAP")
    public String getRentIAP() {
        return rentIAP;
    }

    @JsonProperty("rentIAP")
    public void setRentIAP(String rentIAP) {
        this.rentIAP = rentIAP;
    }

    @JsonProperty("buyIAP")
    public String getBuyIAP() {
        return buyIAP;
    }

    @JsonProperty("buyIAP")
    public void setBuyIAP(String buyIAP) {
        this.buyIAP = buyIAP;
    }


    /**
     * Plain holder with no Jackson annotations for a game's image references: a loading image, a
     * main icon, two wall images and a list of animated icon images.
     */
    public static class ImageUrls {
        private String loadingImage;
        private String mainIcon;
        private String wallImage1;
        private String wallImage2;
        /**
         * Starts empty, so the getter returns null only if a caller sets null. The getter hands
         * back this same list, so callers that add to it change the game's data directly.
         */
        private ArrayList<String> animatedIconImages = new ArrayList<String>();

        public String getMainIcon() {
            return mainIcon;
        }

        public void setMainIcon(String mainIcon) {
            this.mainIcon = mainIcon;
        }

        public String getLoadingImage() {
            return loadingImage;
        }

        public void setLoadingImage(String loadingImage) {
            this.loadingImage = loadingImage;
        }

        public String getWallImage1() {
            return wallImage1;
        }

        /**
         * The parameter is named wallImage, but this sets only wallImage1; setWallImage2 below is
         * the matching setter for the second slot.
         */
        public void setWallImage1(String wallImage) {
            this.wallImage1 = wallImage;
        }

        public String getWallImage2() {
            return wallImage2;
        }

        public void setWallImage2(String wallImage) {
            this.wallImage2 = wallImage;
        }

        public ArrayList<String> getAnimatedIconImages() {
            return animatedIconImages;
        }

        public void setAnimatedIconImages(ArrayList<String> animatedIconImages) {
            this.animatedIconImages = animatedIconImages;
        }

    }


}
