/*
 * Holds text and settings that Jackson 1.x reads from JSON into one object: legal URLs, social
 * account names, share and bonus messages, IAP images, reward values and spin timing. Each field
 * is bound to its JSON key by @JsonProperty on the field and on both accessors, and many keys are
 * snake_case or otherwise differ from the Java names. Most values are stored and returned
 * unchanged. getFuseVideoReward is the only accessor that converts, parsing its stored string into
 * an int on every call. Unclaimed keys collect in additionalProperties, and
 * tokensHolderBackgroundAnimations and nextLevelUpImage carry no JSON annotation.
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

/**
 * Because an any-setter is present, keys that no property claims are passed to
 * setAdditionalProperty instead of being dropped. On output, null strings are omitted, while the
 * int firstUXImagesCount and the float spin time are always written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Messages {

    /**
     * Each field repeats the JSON name used on its getter and setter. The field and its two
     * accessors are joined into one property only through that shared name, so renaming one means
     * changing all three.
     */
    @JsonProperty("iapBackgroundImage")
    private String iapBackgroundImage;
    /**
     * Prices are kept as the raw JSON text with no numeric parsing, so whatever formatting the
     * source uses reaches callers unchanged.
     */
    @JsonProperty("rentprice")
    private String rentprice;
    @JsonProperty("eulaURL")
    private String eulaURL;
    /**
     * Social account names are stored exactly as given, with no trimming or formatting.
     */
    @JsonProperty("twitterUser")
    private String twitterUser;
    /**
     * Snake_case keys such as "fbwin_title" bind to camelCase fields only through these
     * annotations. Jackson matches key names exactly, so a key spelled "fbwinTitle" would land in
     * additionalProperties instead.
     */
    @JsonProperty("fbwin_title")
    private String fbwinTitle;
    @JsonProperty("disclaimer")
    private String disclaimer;
    @JsonProperty("fbinvite_body")
    private String fbinviteBody;
    /**
     * termsURL, rulesURL, privacyURL and eulaURL are plain strings; no URL parsing or validation
     * happens when they are set.
     */
    @JsonProperty("termsURL")
    private String termsURL;
    @JsonProperty("purchaseprice")
    private String purchaseprice;
    @JsonProperty("rulesURL")
    private String rulesURL;
    @JsonProperty("facebookUser")
    private String facebookUser;
    @JsonProperty("fbwin_body")
    private String fbwinBody;
    @JsonProperty("privacyURL")
    private String privacyURL;
    /**
     * The key is all lower case, "emailbody", while the field is emailBody. The same pattern holds
     * for bonusamounttext, friendbonusmessage and friendgiftmessage below.
     */
    @JsonProperty("emailbody")
    private String emailBody;
    @JsonProperty("bonusamounttext")
    private String bonusAmountText;
    @JsonProperty("friendbonusmessage")
    private String friendBonusMessage;
    @JsonProperty("friendgiftmessage")
    private String friendGiftMessage;
    /**
     * The image fields hold whatever reference string the JSON supplies; nothing in this class
     * loads or checks them.
     */
    @JsonProperty("iapOverlayImage")
    private String iapOverlayImage;
    @JsonProperty("iapGridImage")
    private String iapGridImage;
    @JsonProperty("free_tab_text")
    private String freeTabText;
    /**
     * Held as a String even though getFuseVideoReward returns an int. The parse happens on each
     * read, so a bad value is accepted when set and only fails when read.
     */
    @JsonProperty("fuse_video_reward")
    private String fuseVideoReward;
    /**
     * Kept as one unparsed string; this class does no splitting into positions.
     */
    @JsonProperty("free_tiles_positions")
    private String freeTilesPositions;
    @JsonProperty("friend_gift_received_message")
    private String friendGiftReceivedMessage;
    /**
     * A primitive int, so a payload without this key leaves it at 0.
     */
    @JsonProperty("first_ux_images_count")
    private int firstUXImagesCount;
    @JsonProperty("daily_bonus_fine_print")
    private String dailyBonusFinePrint;
    @JsonProperty("free_background")
    private String freeBackground;
    /**
     * Stored as a single string; no list or numbers are built from it here.
     */
    @JsonProperty("bet_steps")
    private String betSteps;
    /**
     * A primitive float, so it stays 0.0f when the key is absent.
     */
    @JsonProperty("spin_minimum_time")
    private float spinMinimumTimeSeconds;
    /**
     * Unlike fuse_video_reward, this reward is returned as the stored string with no conversion.
     */
    @JsonProperty("fyber_video_reward")
    private String fyberVideoReward;
    /**
     * The JSON key "fconnect_welcome_image_android" binds to a field named fbWelcomeImageAndroid,
     * so tracing a payload key means searching by the JSON name.
     */
    @JsonProperty("fconnect_welcome_image_android")
    private String fbWelcomeImageAndroid;
    @JsonProperty("classics_separator")
    private String classicsSeparator;
    @JsonProperty("claim_hourly_bonus_button")
    private String claimHourlyBonusButton;
    @JsonProperty("inAppBuyCoins")
    private String inAppBuyCoins;
    /**
     * The key take_coins_win_message maps to takeCoinsWinMessage; like the other message texts, it
     * is stored unformatted.
     */
    @JsonProperty("take_coins_win_message")
    private String takeCoinsWinMessage;
    /**
     * The JSON key is "youtubeChannel", while the field and its accessors use youtubeUser.
     */
    @JsonProperty("youtubeChannel")
    private String youtubeUser;
    @JsonProperty("instagramUser")
    private String instagramUser;
    private List<String> tokensHolderBackgroundAnimations = new ArrayList<>();

    /**
     * Also unannotated; it stays null unless setNextLevelUpImage is called or an input key
     * matching its bean name is found.
     */
    private String nextLevelUpImage;
    /**
     * Catch-all for unclaimed keys, filled by setAdditionalProperty and written back out by
     * getAdditionalProperties.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * @return The iapBackgroundImage
     */
    @JsonProperty("iapBackgroundImage")
    public String getIapBackgroundImage() {
        return iapBackgroundImage;
    }

    /**
     * @param iapBackgroundImage The iapBackgroundImage
     */
    @JsonProperty("iapBackgroundImage")
    public void setIapBackgroundImage(String iapBackgroundImage) {
        this.iapBackgroundImage = iapBackgroundImage;
    }

    /**
     * @return The rentprice
     */
    @JsonProperty("rentprice")
    public String getRentprice() {
        return rentprice;
    }

    /**
     * @param rentprice The rentprice
     */
    @JsonProperty("rentprice")
    public void setRentprice(String rentprice) {
        this.rentprice = rentprice;
    }

    /**
     * @return The eulaURL
     */
    @JsonProperty("eulaURL")
    public String getEulaURL() {
        return eulaURL;
    }

    /**
     * @param eulaURL The eulaURL
     */
    @JsonProperty("eulaURL")
    public void setEulaURL(String eulaURL) {
        this.eulaURL = eulaURL;
    }

    /**
     * @return The twitterUser
     */
    @JsonProperty("twitterUser")
    public String getTwitterUser() {
        return twitterUser;
    }

    /**
     * @param twitterUser The twitterUser
     */
    @JsonProperty("twitterUser")
    public void setTwitterUser(String twitterUser) {
        this.twitterUser = twitterUser;
    }

    /**
     * @return The fbwinTitle
     */
    @JsonProperty("fbwin_title")
    public String getFbwinTitle() {
        return fbwinTitle;
    }

    /**
     * @param fbwinTitle The fbwin_title
     */
    @JsonProperty("fbwin_title")
    public void setFbwinTitle(String fbwinTitle) {
        this.fbwinTitle = fbwinTitle;
    }

    /**
     * @return The disclaimer
     */
    @JsonProperty("disclaimer")
    public String getDisclaimer() {
        return disclaimer;
    }

    /**
     * @param disclaimer The disclaimer
     */
    @JsonProperty("disclaimer")
    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    /**
     * @return The fbinviteBody
     */
    @JsonProperty("fbinvite_body")
    public String getFbinviteBody() {
        return fbinviteBody;
    }

    /**
     * @param fbinviteBody The fbinvite_body
     */
    @JsonProperty("fbinvite_body")
    public void setFbinviteBody(String fbinviteBody) {
        this.fbinviteBody = fbinviteBody;
    }

    /**
     * @return The termsURL
     */
    @JsonProperty("termsURL")
    public String getTermsURL() {
        return termsURL;
    }

    /**
     * @param termsURL The termsURL
     */
    @JsonProperty("termsURL")
    public void setTermsURL(String termsURL) {
        this.termsURL = termsURL;
    }

    /**
     * @return The purchaseprice
     */
    @JsonProperty("purchaseprice")
    public String getPurchaseprice() {
        return purchaseprice;
    }

    /**
     * @param purchaseprice The purchaseprice
     */
    @JsonProperty("purchaseprice")
    public void setPurchaseprice(String purchaseprice) {
        this.purchaseprice = purchaseprice;
    }

    /**
     * @return The rulesURL
     */
    @JsonProperty("rulesURL")
    public String getRulesURL() {
        return rulesURL;
    }

    /**
     * @param rulesURL The rulesURL
     */
    @JsonProperty("rulesURL")
    public void setRulesURL(String rulesURL) {
        this.rulesURL = rulesURL;
    }

    /**
     * @return The facebookUser
     */
    @JsonProperty("facebookUser")
    public String getFacebookUser() {
        return facebookUser;
    }

    /**
     * @param facebookUser The facebookUser
     */
    @JsonProperty("facebookUser")
    public void setFacebookUser(String facebookUser) {
        this.facebookUser = facebookUser;
    }

    /**
     * @return The fbwinBody
     */
    @JsonProperty("fbwin_body")
    public String getFbwinBody() {
        return fbwinBody;
    }

    /**
     * @param fbwinBody The fbwin_body
     */
    @JsonProperty("fbwin_body")
    public void setFbwinBody(String fbwinBody) {
        this.fbwinBody = fbwinBody;
    }

    /**
     * @return The privacyURL
     */
    @JsonProperty("privacyURL")
    public String getPrivacyURL() {
        return privacyURL;
    }

    /**
     * @param privacyURL The privacyURL
     */
    @JsonProperty("privacyURL")
    public void setPrivacyURL(String privacyURL) {
        this.privacyURL = privacyURL;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map rather than a copy, so a caller's changes alter later serialization
        // output.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A key seen twice keeps only the value put last.
        this.additionalProperties.put(name, value);
    }

    /**
     * @return The emailBody
     */
    @JsonProperty("emailbody")
    public String getEmailBody() {
        return emailBody;
    }

    /**
     * @param emailBody The email body
     */
    @JsonProperty("emailbody")
    public void setEmailBody(String emailBody) {
        this.emailBody = emailBody;
    }

    /**
     * @return bonus message
     */
    @JsonProperty("bonusamounttext")
    public String getBonusAmountText() {
        return bonusAmountText;
    }

    /**
     * @param bonusAmountText bonus message
     */
    @JsonProperty("bonusamounttext")
    public void setBonusAmountText(String bonusAmountText) {
        this.bonusAmountText = bonusAmountText;
    }

    /**
     * @return Friend bonus message
     */
    @JsonProperty("friendbonusmessage")
    public String getFriendBonusMessage() {
        return friendBonusMessage;
    }

    /**
     * @param friendBonusMessage Friend bonus message
     */
    @JsonProperty("friendbonusmessage")
    public void setFriendBonusMessage(String friendBonusMessage) {
        this.friendBonusMessage = friendBonusMessage;
    }

    /**
     * @return Friend gift message
     */
    @JsonProperty("friendgiftmessage")
    public String getFriendGiftMessage() {
        return friendGiftMessage;
    }

    /**
     * @param friendGiftMessage Friend gift message
     */
    @JsonProperty("friendgiftmessage")
    public void setFriendGiftMessage(String friendGiftMessage) {
        this.friendGiftMessage = friendGiftMessage;
    }

    /**
     * @return
     * The iapOverlayImage
     */
    @JsonProperty("iapOverlayImage")
    public String getIapOverlayImage() {
        return iapOverlayImage;
    }

    /**
     * @param iapOverlayImage The iapOverlayImage
     */
    @JsonProperty("iapOverlayImage")
    public void setIapOverlayImage(String iapOverlayImage) {
        this.iapOverlayImage = iapOverlayImage;
    }

    /**
     * @return The iapGridImage
     */
    @JsonProperty("iapGridImage")
    public String getIapGridImage() {
        return iapGridImage;
    }

    /**
     * @param iapGridImage The iapGridImage
     */
    @JsonProperty("iapGridImage")
    public void setIapGridImage(String iapGridImage) {
        this.iapGridImage = iapGridImage;
    }

    /**
     * @return The freeTabText
     */
    @JsonProperty("free_tab_text")
    public String getFreeTabText() {
        return freeTabText;
    }

    /**
     * @param freeTabText The free tab text
     */
    @JsonProperty("free_tab_text")
    public void setFreeTabText(String freeTabText) {
        this.freeTabText = freeTabText;
    }

    /**
     * @return fuseVideoReward
     */
    @JsonProperty("fuse_video_reward")
    public int getFuseVideoReward() {
        // Parses the stored string on every call. For example, "25" gives 25; a missing or empty
        // value gives 0. Non-numeric, padded or out-of-int-range text throws NumberFormatException.
        // Serializing this object calls this getter as well.
        return fuseVideoReward == null || fuseVideoReward.isEmpty() ? 0 : Integer.parseInt(fuseVideoReward);
    }

    /**
     * @param fuseVideoReward The fuse video reward
     */
    @JsonProperty("fuse_video_reward")
    public void setFuseVideoReward(String fuseVideoReward) {
        // Stores the text as given with no check. For example, "abc" is accepted here and only
        // makes getFuseVideoReward throw later.
        this.fuseVideoReward = fuseVideoReward;
    }

    /**
     * @return The freeTilesPositions
     */
    @JsonProperty("free_tiles_positions")
    public String getFreeTilesPositions() {
        return freeTilesPositions;
    }

    /**
     * @param freeTilesPositions The free tiles positions
     */
    @JsonProperty("free_tiles_positions")
    public void setFreeTilesPositions(String freeTilesPositions) {
        this.freeTilesPositions = freeTilesPositions;
    }

    /**
     * @return The friendGiftReceivedMessage
     */
    @JsonProperty("friend_gift_received_message")
    public String getFriendGiftReceivedMessage() {
        return friendGiftReceivedMessage;
    }

    /**
     * @param friendGiftReceivedMessage The friend gift received message
     */
    @JsonProperty("friend_gift_received_message")
    public void setFriendGiftReceivedMessage(String friendGiftReceivedMessage) {
        this.friendGiftReceivedMessage = friendGiftReceivedMessage;
    }

    public List<String> getTokensHolderBackgroundAnimations() {
        // Returns the held list itself, so a caller adding to it changes this object's state.
        return tokensHolderBackgroundAnimations;
    }

    public void setTokensHolderBackgroundAnimations(List<String> tokensHolderBackgroundAnimations) {
        // Replaces the list reference outright, so the earlier list, including the initial empty
        // one, is no longer held.
        this.tokensHolderBackgroundAnimations = tokensHolderBackgroundAnimations;
    }

    @JsonProperty("first_ux_images_count")
    public int getFirstUXImagesCount() {
        // Returned as read, with no range check, so a negative count passes through.
        return firstUXImagesCount;
    }

    @JsonProperty("first_ux_images_count")
    public void setFirstUXImagesCount(int firstUXImagesCount) {
        this.firstUXImagesCount = firstUXImagesCount;
    }

    /**
     * @return the next level up image
     */
    public String getNextLevelUpImage() {
        // null until set, and NON_NULL serialization then leaves it out.
        return nextLevelUpImage;
    }

    /**
     * Set the next level up image
     *
     * @param nextLevelUpImage the next level up image
     */
    public void setNextLevelUpImage(String nextLevelUpImage) {
        this.nextLevelUpImage = nextLevelUpImage;
    }

    @JsonProperty("daily_bonus_fine_print")
    public String getDailyBonusFinePrint() {
        // Returned as stored; an absent key leaves null, which NON_NULL output omits.
        return dailyBonusFinePrint;
    }

    @JsonProperty("daily_bonus_fine_print")
    public void setDailyBonusFinePrint(String dailyBonusFinePrint) {
        this.dailyBonusFinePrint = dailyBonusFinePrint;
    }

    @JsonProperty("free_background")
    public String getFreeBackground() {
        return freeBackground;
    }

    @JsonProperty("free_background")
    public void setFreeBackground(String freeBackground) {
        this.freeBackground = freeBackground;
    }

    @JsonProperty("bet_steps")
    public String getBetSteps() {
        return betSteps;
    }

    @JsonProperty("bet_steps")
    public void setBetSteps(String betSteps) {
        this.betSteps = betSteps;
    }

    @JsonProperty("spin_minimum_time")
    public float getSpinMinimumTimeSeconds() {
        // Returned as stored; 0.0f when the key was absent.
        return spinMinimumTimeSeconds;
    }

    @JsonProperty("spin_minimum_time")
    public void setSpinMinimumTime(float spinMinimumTimeSeconds) {
        // This setter's name lacks the Seconds suffix of the getter. The shared
        // "spin_minimum_time" annotation is what makes Jackson treat the two as one property.
        this.spinMinimumTimeSeconds = spinMinimumTimeSeconds;
    }

    /**
     * @return fyberVideoReward
     */
    @JsonProperty("fyber_video_reward")
    public String getFyberVideoReward() {
        // Returned exactly as stored, possibly null; a caller that needs a number has to parse it.
        return fyberVideoReward;
    }

    /**
     * @param fyberVideoReward The fyber video reward
     */
    @JsonProperty("fyber_video_reward")
    public void setFyberVideoReward(String fyberVideoReward) {
        this.fyberVideoReward = fyberVideoReward;
    }

    /**
     * @return fbWelcomeImageAndroid
     */
    @JsonProperty("fconnect_welcome_image_android")
    public String getFbWelcomeImageAndroid() {
        return fbWelcomeImageAndroid;
    }

    /**
     * @param fbWelcomeImageAndroid The fbWelcomeImageAndroid
     */
    @JsonProperty("fconnect_welcome_image_android")
    public void setFbWelcomeImageAndroid(String fbWelcomeImageAndroid) {
        this.fbWelcomeImageAndroid = fbWelcomeImageAndroid;
    }

    /**
     * @return classicsSeparator
     */
    @JsonProperty("classics_separator")
    public String getClassicsSeparator() {
        return classicsSeparator;
    }

    /**
     * @param classicsSeparator The classicsSeparator
     */
    @JsonProperty("classics_separator")
    public void setClassicsSeparator(String classicsSeparator) {
        this.classicsSeparator = classicsSeparator;
    }

    /**
     * @return claimHourlyBonusButton
     */
    @JsonProperty("claim_hourly_bonus_button")
    public String getClaimHourlyBonusButton() {
        return claimHourlyBonusButton;
    }

    /**
     * @param claimHourlyBonusButton The claimHourlyBonusButton
     */
    @JsonProperty("claim_hourly_bonus_button")
    public void setClaimHourlyBonusButton(String claimHourlyBonusButton) {
        this.claimHourlyBonusButton = claimHourlyBonusButton;
    }

    /**
     * @return inAppBuyCoins
     */
    @JsonProperty("inAppBuyCoins")
    public String getInAppBuyCoins() {
        return inAppBuyCoins;
    }

    /**
     * @param inAppBuyCoins The inAppBuyCoins
     */
    @JsonProperty("inAppBuyCoins")
    public void setInAppBuyCoins(String inAppBuyCoins) {
        this.inAppBuyCoins = inAppBuyCoins;
    }

    /**
     * @return takeCoinsWinMessage
     */
    @JsonProperty("take_coins_win_message")
    public String getTakeCoinsWinMessage() {
        return takeCoinsWinMessage;
    }

    /**
     * @param takeCoinsWinMessage The takeCoinsWinMessage
     */
    @JsonProperty("take_coins_win_message")
    public void setTakeCoinsWinMessage(String takeCoinsWinMessage) {
        this.takeCoinsWinMessage = takeCoinsWinMessage;
    }

    /**
     * @return youtubeUser
     */
    @JsonProperty("youtubeChannel")
    public String getYoutubeUser() {
        return youtubeUser;
    }

    /**
     * @param youtubeUser The youtubeUser
     */
    @JsonProperty("youtubeChannel")
    public void setYoutubeUser(String youtubeUser) {
        this.youtubeUser = youtubeUser;
    }

    /**
     * @return instagramUser
     */
    @JsonProperty("instagramUser")
    public String getInstagramUser() {
        return instagramUser;
    }

    /**
     * @param instagramUser The instagramUser
     */
    @JsonProperty("instagramUser")
    public void setInstagramUser(String instagramUser) {
        this.instagramUser = instagramUser;
    }

}
