/*
 * Describes one purchasable item as the server sends it, with Jackson filling each field through
 * its annotated setter. The numeric fields are primitives, so any key missing from the answer
 * reads as zero, while the String fields stay null. When the item is written, only the null String
 * fields are left out, since primitives are never null.
 */
package com.cyleto.spintowinslots.model.initialize;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A store item. itemType is TOKEN (store rows) or EXTRASPIN (daily bonus re-spin); iTunesCode is
 * the store SKU; position 0 or less hides the row; snipeColor is RRGGBB without '#'.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class InAppPurchaseItem {

    @JsonProperty("itemType")
    private String itemType;

    /**
     * The JSON key is itunesCode with a lowercase t, while the field and accessors use iTunesCode.
     * The annotations on all three bind them to that one key, so a rename must keep the string.
     */
    @JsonProperty("itunesCode")
    private String iTunesCode;

    /**
     * A missing position reads as 0, which by the rule above hides the row.
     */
    @JsonProperty("position")
    private int position;

    @JsonProperty("baseValue")
    private long baseValue;

    @JsonProperty("percentageValue")
    private int percentageValue;

    @JsonProperty("value")
    private long value;

    /**
     * Null when the answer has no snipeColor. The field holds whatever text the server sends, and
     * nothing here checks its form.
     */
    @JsonProperty("snipeColor")
    private String snipeColor;

    @JsonProperty("snipeText")
    private String snipeText;

    @JsonProperty("imageName")
    private String imageName;

    /**
     * Both image fields are plain strings taken as sent; nothing here checks that the URL is
     * valid.
     */
    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("itemType")
    public String getItemType() {
        return itemType;
    }

    @JsonProperty("itemType")
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    @JsonProperty("itunesCode")
    public String getITunesCode() {
        return iTunesCode;
    }

    @JsonProperty("itunesCode")
    public void setITunesCode(String iTunesCode) {
        this.iTunesCode = iTunesCode;
    }

    @JsonProperty("position")
    public int getPosition() {
        return position;
    }

    @JsonProperty("position")
    public void setPosition(int position) {
        this.position = position;
    }

    @JsonProperty("baseValue")
    public long getBaseValue() {
        return baseValue;
    }

    @JsonProperty("baseValue")
    public void setBaseValue(long baseValue) {
        this.baseValue = baseValue;
    }

    @JsonProperty("percentageValue")
    public int getPercentageValue() {
        return percentageValue;
    }

    @JsonProperty("percentageValue")
    public void setPercentageValue(int percentageValue) {
        this.percentageValue = percentageValue;
    }

    @JsonProperty("value")
    public long getValue() {
        return value;
    }

    @JsonProperty("value")
    public void setValue(long value) {
        this.value = value;
    }

    @JsonProperty("snipeColor")
    public String getSnipeColor() {
        return snipeColor;
    }

    @JsonProperty("snipeColor")
    public void setSnipeColor(String snipeColor) {
        this.snipeColor = snipeColor;
    }

    @JsonProperty("snipeText")
    public String getSnipeText() {
        return snipeText;
    }

    @JsonProperty("snipeText")
    public void setSnipeText(String snipeText) {
        this.snipeText = snipeText;
    }

    @JsonProperty("imageName")
    public String getImageName() {
        return imageName;
    }

    @JsonProperty("imageName")
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @JsonProperty("imageUrl")
    public String getImageUrl() {
        return imageUrl;
    }

    @JsonProperty("imageUrl")
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
