/*
 * A plain data holder for one day's bonus figures: day number, friend count and multiplier, spin
 * values, totals, and new-user rewards with their image and animations. Jackson 1.x maps it to and
 * from JSON. No method computes or checks anything, so every total must be worked out and set by
 * the caller. Unknown keys are dropped on input. Null references are left out on output, while the
 * primitive fields are always written, as 0 or false when never set.
 */
package com.cyleto.spintowinslots.model.common;

import com.cyleto.spintowinslots.model.initialize.PopupAnimation;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Because unknown keys are ignored, a misspelled or renamed key from the sender does not fail the
 * parse; it just leaves the matching field at its default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DailyBonus 
{
    protected int dayNumber;
    protected int numberFriends;
    protected long friendMultiplier;
    protected long totalFriendBonus;
    protected long bonusSpinValue;
    protected long dayBonus;
    protected long overallBonusTotal;
    /**
     * Both accessors store and return this list by reference with no copy, so changes made through
     * the getter's result alter this object. A null list is omitted when serialized.
     */
    protected List<Integer> bonusSpins;
    /**
     * These private fields are annotated as well as their accessors, which ties each one to a
     * fixed JSON key.
     */
    @JsonProperty("newUserBonusEntries")
    private long newUserBonusEntries;
    @JsonProperty("newUserBonusTokens")
    private long newUserBonusTokens;
    @JsonProperty("dayNumberString")
    private String dayNumberString;
    @JsonProperty("newUserBonusImageName")
    private String newUserBonusImageName;
    @JsonProperty("newUserAnimations")
    private ArrayList<PopupAnimation> newUserAnimations;
    /**
     * A primitive, so it is always serialized, as false if never set; NON_NULL drops only null
     * references.
     */
    @JsonProperty("max")
    private boolean max;

    @JsonProperty("bonusSpins")
    public List<Integer> getBonusSpins() {
        return bonusSpins;
    }

    public void setBonusSpins(List<Integer> bonusSpins) {
        this.bonusSpins = bonusSpins;
    }

    @JsonProperty("bonusSpinValue")
    public long getBonusSpinValue() {
        return bonusSpinValue;
    }

    public void setBonusSpinValue(long bonusSpinValue) {
        this.bonusSpinValue = bonusSpinValue;
    }

    @JsonProperty("dayBonus")
    public long getDayBonus() {
        return dayBonus;
    }

    public void setDayBonus(long dayBonus) {
        this.dayBonus = dayBonus;
    }

    @JsonProperty("friendMultiplier")
    public long getFriendMultiplier() {
        return friendMultiplier;
    }

    public void setFriendMultiplier(long friendMultiplier) {
        this.friendMultiplier = friendMultiplier;
    }

    @JsonProperty("dayNumber")
    public int getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
    }

    @JsonProperty("numberFriends")
    public int getNumberFriends() {
        return numberFriends;
    }

    public void setNumberFriends(int numberFriends) {
        this.numberFriends = numberFriends;
    }

    @JsonProperty("totalFriendBonus")
    public long getTotalFriendBonus() {
        return totalFriendBonus;
    }

    public void setTotalFriendBonus(long totalFriendBonus) {
        this.totalFriendBonus = totalFriendBonus;
    }

    @JsonProperty("overallBonusTotal")
    public long getOverallBonusTotal() {
        return overallBonusTotal;
    }

    public void setOverallBonusTotal(long overallBonusTotal) {
        this.overallBonusTotal = overallBonusTotal;
    }

    @JsonProperty("max")
    public boolean isMax() {
        return max;
    }

    @JsonProperty("max")
    public void setMax(boolean max) {
        this.max = max;
    }

    @JsonProperty("newUserBonusEntries")
    public long getNewUserBonusEntries() {
        return newUserBonusEntries;
    }

    @JsonProperty("newUserBonusEntries")
    public void setNewUserBonusEntries(long newUserBonusEntries) {
        this.newUserBonusEntries = newUserBonusEntries;
    }

    @JsonProperty("newUserBonusTokens")
    public long getNewUserBonusTokens() {
        return newUserBonusTokens;
    }

    @JsonProperty("newUserBonusTokens")
    public void setNewUserBonusTokens(long newUserBonusTokens) {
        this.newUserBonusTokens = newUserBonusTokens;
    }

    @JsonProperty("dayNumberString")
    public String getDayNumberString() {
        return dayNumberString;
    }

    @JsonProperty("dayNumberString")
    public void setDayNumberString(String dayNumberString) {
        this.dayNumberString = dayNumberString;
    }

    @JsonProperty("newUserBonusImageName")
    public String getNewUserBonusImageName() {
        return newUserBonusImageName;
    }

    @JsonProperty("newUserBonusImageName")
    public void setNewUserBonusImageName(String newUserBonusImageName) {
        this.newUserBonusImageName = newUserBonusImageName;
    }

    @JsonProperty("newUserAnimations")
    public List<PopupAnimation> getNewUserAnimations() {
        return newUserAnimations;
    }

    @JsonProperty("newUserAnimations")
    public void setNewUserAnimations(ArrayList<PopupAnimation> newUserAnimations) {
        this.newUserAnimations = newUserAnimations;
    }
}
