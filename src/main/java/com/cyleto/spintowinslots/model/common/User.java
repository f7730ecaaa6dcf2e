/*
 * Holds one player's account state as it is read from and written to JSON by Jackson 1.x (the
 * org.codehaus annotations). Most fields pair with a getter and setter that carry the same JSON
 * key. JSON keys with no matching property go through the any-setter into a map, and the
 * any-getter writes them back out. Two setters, for nextMonthlyTime and nextDrawingTime, also turn
 * the received offset into an absolute Date using the device clock at the moment the setter runs.
 * The @JsonIgnore members (both dates, gifts, giftTokens) are managed on the client and are kept
 * out of the JSON mapping.
 */
package com.cyleto.spintowinslots.model.common;

import android.graphics.Bitmap;

import com.cyleto.spintowinslots.model.initialize.NextLevel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * ignoreUnknown keeps deserialization from failing on keys this class does not declare. NON_NULL
 * drops null object fields (Strings, Dates, lists, nested objects) from the output. Primitive
 * fields can never be null, so they are always written, even when they are 0 or false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class User {

    @JsonProperty("tokenSale")
    private boolean tokenSale;
    @JsonProperty("hasUnclaimedGifts")
    private boolean hasUnclaimedGifts;
    @JsonProperty("freeSpinLines")
    private int freeSpinLines;
    @JsonProperty("freeSpinBet")
    private int freeSpinBet;
    @JsonProperty("initialLines")
    private int initialLines;
    @JsonProperty("initialBet")
    private int initialBet;
    @JsonProperty("monthlyPrizePrefix")
    private String monthlyPrizePrefix;

    @JsonProperty("sweepPopup")
    private LobbyPopup sweepPopup;

    /**
     * Raw value from the server, kept as received. setNextMonthlyTime adds it to
     * System.currentTimeMillis(), so it is handled as a number of milliseconds from now.
     */
    @JsonProperty("nextMonthlyTime")
    private long nextMonthlyTime;
    /**
     * Only setNextMonthlyTime assigns this, so it stays null until that setter has run. It is
     * exposed through getNextMonthlyDrawingDate.
     */
    @JsonIgnore
    private Date nextMonthlyDate;

    /**
     * There are two writers. setNextDrawingTime derives this from the offset. setNextDrawingDate
     * sets it directly and leaves nextDrawingTime untouched, so after a direct set the two fields
     * no longer describe the same moment.
     */
    @JsonIgnore
    private Date nextDrawingDate;
    /**
     * gifts and giftTokens are client-side counters. They start at 0 and change only through their
     * own setters.
     */
    @JsonIgnore
    private int gifts = 0;
    @JsonIgnore
    private int giftTokens = 0;
    /**
     * Filled by setAdditionalProperty with every JSON key that matches no declared property, keyed
     * by that JSON name.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Protected, so subclasses can set it directly. It is plain client state with no JSON key of
     * its own.
     */
    @JsonIgnore
    protected Bitmap userImage;

    @JsonProperty("guest")
    private boolean guest;
    @JsonProperty("facebookName")
    private String facebookName;
    /**
     * Stored as received. Unlike nextDrawingTime, no Date is derived from it.
     */
    @JsonProperty("nextBonusTime")
    private int nextBonusTime;
    @JsonProperty("nextDrawingTime")
    private long nextDrawingTime;
    @JsonProperty("nextLevel")
    private NextLevel nextLevel;
    @JsonProperty("percentLevelComplete")
    private float percentLevelComplete;
    /**
     * Stored as given. Nothing here counts it down, so it goes stale as time passes after
     * deserialization.
     */
    @JsonProperty("nextHourlyBonusInSeconds")
    private int nextHourlyBonusInSeconds;
    @JsonProperty("freeSpinsCount")
    private int freeSpinsCount;
    @JsonProperty("dailyDrawingNotificationOptOut")
    private boolean dailyDrawingNotificationOptOut;
    @JsonProperty("alertStatus")
    private String alertStatus;
    @JsonProperty("dateJoined")
    private Date dateJoined;
    @JsonProperty("userid")
    private String userid;
    @JsonProperty("maxBet")
    private int maxBet;
    @JsonProperty("maxLines")
    private int maxLines;

    /**
     * Starts as an empty list, so a JSON response without this key leaves it empty rather than
     * null. An explicit value replaces the list through the setter.
     */
    @JsonProperty("unclaimedPrizes")
    private List<UnclaimedPrize> unclaimedPrizes = new ArrayList<UnclaimedPrize>();

    @JsonProperty("totalSpins")
    private long totalSpins;
    @JsonProperty("tokens")
    private long tokens;
    /**
     * Same default as unclaimedPrizes: empty unless the JSON supplies this key.
     */
    @JsonProperty("unlockedGames")
    private List<String> unlockedGames = new ArrayList<String>();
    @JsonProperty("totalTokensWon")
    private long totalTokensWon;
    @JsonProperty("nextDrawingEntries")
    private long nextDrawingEntries;
    @JsonProperty("bigDrawingEntries")
    private long bigDrawingEntries;
    @JsonProperty("totalEntries")
    private long totalEntries;
    @JsonProperty("biggestTokenWin")
    private long biggestTokenWin;
    @JsonProperty("biggestCashWin")
    private long biggestCashWin;
    @JsonProperty("highRollerEndDate")
    private Date highRollerEndDate;
    @JsonProperty("lastSpinTimestamp")
    private Date lastSpinTimestamp;
    @JsonProperty("lastSpinTokens")
    private int lastSpinTokens;
    @JsonProperty("accountNotificationOptOut")
    private boolean accountNotificationOptOut;
    @JsonProperty("email")
    private String email;
    @JsonProperty("level")
    private int level;
    @JsonProperty("username")
    private String username;


    @JsonProperty("tokenSale")
    public boolean isTokenSale() {
        return tokenSale;
    }

    @JsonProperty("tokenSale")
    public void setTokenSale(boolean tokenSale) {
        this.tokenSale = tokenSale;
    }

    @JsonProperty("hasUnclaimedGifts")
    public boolean isHasUnclaimedGifts() {
        return hasUnclaimedGifts;
    }

    @JsonProperty("hasUnclaimedGifts")
    public void setHasUnclaimedGifts(boolean hasUnclaimedGifts) {
        this.hasUnclaimedGifts = hasUnclaimedGifts;
    }

    @JsonProperty("freeSpinLines")
    public int getFreeSpinLines() {
        return freeSpinLines;
    }

    @JsonProperty("freeSpinLines")
    public void setFreeSpinLines(int freeSpinLines) {
        this.freeSpinLines = freeSpinLines;
    }

    @JsonProperty("freeSpinBet")
    public int getFreeSpinBet() {
        return freeSpinBet;
    }

    @JsonProperty("freeSpinBet")
    public void setFreeSpinBet(int freeSpinBet) {
        this.freeSpinBet = freeSpinBet;
    }

    @JsonProperty("initialLines")
    public int getInitialLines() {
        return initialLines;
    }

    @JsonProperty("initialLines")
    public void setInitialLines(int initialLines) {
        this.initialLines = initialLines;
    }

    @JsonProperty("initialBet")
    public int getInitialBet() {
        return initialBet;
    }

    @JsonProperty("initialBet")
    public void setInitialBet(int initialBet) {
        this.initialBet = initialBet;
    }

    @JsonProperty("monthlyPrizePrefix")
    public String getMonthlyPrizePrefix() {
        return monthlyPrizePrefix;
    }

    @JsonProperty("monthlyPrizePrefix")
    public void setMonthlyPrizePrefix(String monthlyPrizePrefix) {
        this.monthlyPrizePrefix = monthlyPrizePrefix;
    }

    @JsonProperty("sweepPopup")
    public LobbyPopup getSweepPopup() {
        return sweepPopup;
    }

    @JsonProperty("sweepPopup")
    public void setSweepPopup(LobbyPopup sweepPopup) {
        this.sweepPopup = sweepPopup;
    }

    @JsonProperty("nextMonthlyTime")
    public long getNextMonthlyTime() {
        return nextMonthlyTime;
    }

    /**
     * The date depends on when this runs. For example, if the value 60000 arrives when the clock
     * reads T, nextMonthlyDate becomes T + 60000 ms. Calling this again later with the same value
     * moves the date forward by the time that has passed.
     */
    @JsonProperty("nextMonthlyTime")
    public void setNextMonthlyTime(long nextMonthlyTime) {
        this.nextMonthlyTime = nextMonthlyTime;
        // Written after the field assignment because the sum reads this.nextMonthlyTime.
        nextMonthlyDate = new Date(System.currentTimeMillis() + this.nextMonthlyTime);
    }

    /**
     * Returns the derived or directly set Date. It is null if neither setNextDrawingTime nor
     * setNextDrawingDate has run.
     */
    @JsonIgnore
    public Date getNextDrawingDate() {
        return nextDrawingDate;
    }

    /**
     * Returns the nextMonthlyDate field, so it is null until setNextMonthlyTime has run.
     */
    @JsonIgnore
    public Date getNextMonthlyDrawingDate() {
        return nextMonthlyDate;
    }

    /**
     * Lets callers set the drawing Date without an offset. nextDrawingTime keeps its old value.
     */
    @JsonIgnore
    public void setNextDrawingDate(Date nextDrawingDate) {
        this.nextDrawingDate = nextDrawingDate;
    }

    @JsonIgnore
    public int getGifts() {
        return gifts;
    }

    @JsonIgnore
    public void setGifts(int gifts) {
        this.gifts = gifts;
    }

    @JsonIgnore
    public int getGiftTokens() {
        return giftTokens;
    }

    @JsonIgnore
    public void setGiftTokens(int giftTokens) {
        this.giftTokens = giftTokens;
    }

    public Bitmap getUserImage() {
        return userImage;
    }

    public void setUserImage(Bitmap userImage) {
        this.userImage = userImage;
    }

    @JsonProperty("guest")
    public boolean isGuest() {
        return guest;
    }

    @JsonProperty("guest")
    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    @JsonProperty("facebookName")
    public String getFacebookName() {
        return facebookName;
    }

    @JsonProperty("facebookName")
    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    @JsonProperty("nextBonusTime")
    public int getNextBonusTime() {
        return nextBonusTime;
    }

    @JsonProperty("nextBonusTime")
    public void setNextBonusTime(int nextBonusTime) {
        this.nextBonusTime = nextBonusTime;
    }

    @JsonProperty("nextDrawingTime")
    public long getNextDrawingTime() {
        return nextDrawingTime;
    }

    /**
     * Works like setNextMonthlyTime. An offset of 3600000 received at clock T gives
     * nextDrawingDate = T + 3600000 ms, one hour ahead. getNextDrawingTime still returns the raw
     * 3600000, not the time remaining.
     */
    @JsonProperty("nextDrawingTime")
    public void setNextDrawingTime(long nextDrawingTime) {
        this.nextDrawingTime = nextDrawingTime;
        // Reassigning here overwrites any Date that was set earlier through setNextDrawingDate.
        nextDrawingDate = new Date(System.currentTimeMillis() + this.nextDrawingTime);
    }

    @JsonProperty("nextLevel")
    public NextLevel getNextLevel() {
        return nextLevel;
    }

    @JsonProperty("nextLevel")
    public void setNextLevel(NextLevel nextLevel) {
        this.nextLevel = nextLevel;
    }

    @JsonProperty("percentLevelComplete")
    public float getPercentLevelComplete() {
        return percentLevelComplete;
    }

    @JsonProperty("percentLevelComplete")
    public void setPercentLevelComplete(float percentLevelComplete) {
        this.percentLevelComplete = percentLevelComplete;
    }

    @JsonProperty("nextHourlyBonusInSeconds")
    public int getNextHourlyBonusInSeconds() {
        return nextHourlyBonusInSeconds;
    }

    @JsonProperty("nextHourlyBonusInSeconds")
    public void setNextHourlyBonusInSeconds(int nextHourlyBonusInSeconds) {
        this.nextHourlyBonusInSeconds = nextHourlyBonusInSeconds;
    }

    @JsonProperty("freeSpinsCount")
    public int getFreeSpinsCount() {
        return freeSpinsCount;
    }

    @JsonProperty("freeSpinsCount")
    public void setFreeSpinsCount(int freeSpinsCount) {
        this.freeSpinsCount = freeSpinsCount;
    }

    @JsonProperty("dailyDrawingNotificationOptOut")
    public boolean isDailyDrawingNotificationOptOut() {
        return dailyDrawingNotificationOptOut;
    }

    @JsonProperty("dailyDrawingNotificationOptOut")
    public void setDailyDrawingNotificationOptOut(boolean dailyDrawingNotificationOptOut) {
        this.dailyDrawingNotificationOptOut = dailyDrawingNotificationOptOut;
    }

    @JsonProperty("alertStatus")
    public String getAlertStatus() {
        return alertStatus;
    }

    @JsonProperty("alertStatus")
    public void setAlertStatus(String alertStatus) {
        this.alertStatus = alertStatus;
    }

    @JsonProperty("dateJoined")
    public Date getDateJoined() {
        return dateJoined;
    }

    @JsonProperty("dateJoined")
    public void setDateJoined(Date dateJoined) {
        this.dateJoined = dateJoined;
    }

    @JsonProperty("userid")
    public String getUserid() {
        return userid;
    }

    @JsonProperty("userid")
    public void setUserid(String userid) {
        this.userid = userid;
    }

    @JsonProperty("maxBet")
    public int getMaxBet() {
        return maxBet;
    }

    @JsonProperty("maxBet")
    public void setMaxBet(int maxBet) {
        this.maxBet = maxBet;
    }

    @JsonProperty("maxLines")
    public int getMaxLines() {
        return maxLines;
    }

    @JsonProperty("maxLines")
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Returns the stored list itself, so adding or removing items through the result changes this
     * User's prizes.
     */
    @JsonProperty("unclaimedPrizes")
    public List<UnclaimedPrize> getUnclaimedPrizes() {
        return unclaimedPrizes;
    }

    /**
     * Stores the reference it is given. If JSON supplies null, the field becomes null and the
     * empty-list default is lost.
     */
    @JsonProperty("unclaimedPrizes")
    public void setUnclaimedPrizes(List<UnclaimedPrize> unclaimedPrizes) {
        this.unclaimedPrizes = unclaimedPrizes;
    }

    @JsonProperty("totalSpins")
    public long getTotalSpins() {
        return totalSpins;
    }

    @JsonProperty("totalSpins")
    public void setTotalSpins(long totalSpins) {
        this.totalSpins = totalSpins;
    }

    @JsonProperty("tokens")
    public long getTokens() {
        return tokens;
    }

    @JsonProperty("tokens")
    public void setTokens(long tokens) {
        this.tokens = tokens;
    }

    /**
     * Returns the live list, as getUnclaimedPrizes does, so callers share it with this User.
     */
    @JsonProperty("unlockedGames")
    public List<String> getUnlockedGames() {
        return unlockedGames;
    }

    /**
     * Stores the given reference. A null here replaces the initial empty list.
     */
    @JsonProperty("unlockedGames")
    public void setUnlockedGames(List<String> unlockedGames) {
        this.unlockedGames = unlockedGames;
    }

    @JsonProperty("totalTokensWon")
    public long getTotalTokensWon() {
        return totalTokensWon;
    }

    @JsonProperty("totalTokensWon")
    public void setTotalTokensWon(long totalTokensWon) {
        this.totalTokensWon = totalTokensWon;
    }

    @JsonProperty("nextDrawingEntries")
    public long getNextDrawingEntries() {
        return nextDrawingEntries;
    }

    @JsonProperty("nextDrawingEntries")
    public void setNextDrawingEntries(long nextDrawingEntries) {
        this.nextDrawingEntries = nextDrawingEntries;
    }

    @JsonProperty("bigDrawingEntries")
    public long getBigDrawingEntries() {
        return bigDrawingEntries;
    }

    @JsonProperty("bigDrawingEntries")
    public void setBigDrawingEntries(long bigDrawingEntries) {
        this.bigDrawingEntries = bigDrawingEntries;
    }

    @JsonProperty("totalEntries")
    public long getTotalEntries() {
        return totalEntries;
    }

    @JsonProperty("totalEntries")
    public void setTotalEntries(long totalEntries) {
        this.totalEntries = totalEntries;
    }

    @JsonProperty("biggestTokenWin")
    public long getBiggestTokenWin() {
        return biggestTokenWin;
    }

    @JsonProperty("biggestTokenWin")
    public void setBiggestTokenWin(long biggestTokenWin) {
        this.biggestTokenWin = biggestTokenWin;
    }

    @JsonProperty("biggestCashWin")
    public long getBiggestCashWin() {
        return biggestCashWin;
    }

    @JsonProperty("biggestCashWin")
    public void setBiggestCashWin(long biggestCashWin) {
        this.biggestCashWin = biggestCashWin;
    }

    @JsonProperty("highRollerEndDate")
    public Date getHighRollerEndDate() {
        return highRollerEndDate;
    }

    @JsonProperty("highRollerEndDate")
    public void setHighRollerEndDate(Date highRollerEndDate) {
        this.highRollerEndDate = highRollerEndDate;
    }

    @JsonProperty("lastSpinTimestamp")
    public Date getLastSpinTimestamp() {
        return lastSpinTimestamp;
    }

    @JsonProperty("lastSpinTimestamp")
    public void setLastSpinTimestamp(Date lastSpinTimestamp) {
        this.lastSpinTimestamp = lastSpinTimestamp;
    }

    @JsonProperty("lastSpinTokens")
    public int getLastSpinTokens() {
        return lastSpinTokens;
    }

    @JsonProperty("lastSpinTokens")
    public void setLastSpinTokens(int lastSpinTokens) {
        this.lastSpinTokens = lastSpinTokens;
    }

    @JsonProperty("accountNotificationOptOut")
    public boolean isAccountNotificationOptOut() {
        return accountNotificationOptOut;
    }

    @JsonProperty("accountNotificationOptOut")
    public void setAccountNotificationOptOut(boolean accountNotificationOptOut) {
        this.accountNotificationOptOut = accountNotificationOptOut;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("email")
    public void setEmail(String email) {
        this.email = email;
    }

    @JsonProperty("level")
    public int getLevel() {
        return level;
    }

    @JsonProperty("level")
    public void setLevel(int level) {
        this.level = level;
    }

    @JsonProperty("username")
    public String getUsername() {
        return username;
    }

    @JsonProperty("username")
    public void setUsername(String username) {
        this.username = username;
    }


    /**
     * On serialization each map entry is written as a top-level key next to the declared
     * properties. Unknown keys received earlier are therefore echoed back when this object is
     * written out.
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Jackson calls this once for each key with no matching property. If the same name comes
     * again, HashMap.put overwrites the earlier value.
     */
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public static class UnclaimedPrize {
        @JsonProperty("cashValue")
        public int cashValue;
        @JsonProperty("daysRemaining")
        public int daysRemaining;
        @JsonProperty("desc")
        public String desc;
        /**
         * Kept as a raw number. Unlike the User offsets, nothing converts it to a Date.
         */
        @JsonProperty("drawingDate")
        public long drawingDate;
        @JsonProperty("prizeId")
        public String prizeId;
        /**
         * tokenValue and cashValue are ints, while the User totals such as tokens and
         * totalTokensWon are longs.
         */
        @JsonProperty("tokenValue")
        public int tokenValue;
        @JsonProperty("type")
        public String type;
        /**
         * A plain flag deserialized from JSON. Nothing in this class changes it.
         */
        @JsonProperty("viewed")
        public boolean viewed;
    }
}
