/*
 * Holds the configuration a client receives at startup and maps it to and from JSON using Jackson
 * 1.x annotations. Most fields are tied to a JSON key by @JsonProperty on both the field and its
 * accessors. The @JsonIgnore fields (image lists, award counters, the slot-format flag and the fc
 * text and URLs) live only in memory and are filled or read by other code. Keys that match no
 * declared property are collected into additionalProperties by the any-setter and written back out
 * by the any-getter, so unrecognised data survives a read-then-write cycle. getGraphicById is the
 * only accessor with logic: it searches the graphics list. Nested WinMessage objects pair a
 * percentage with message images.
 */
package com.cyleto.spintowinslots.model.initialize;

import com.cyleto.spintowinslots.model.common.LobbyPopup;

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
 * ignoreUnknown tolerates unexpected keys, but because an any-setter is declared below, Jackson
 * passes those keys to setAdditionalProperty instead of dropping them. NON_NULL leaves null
 * references out of the output. Primitive fields are still written as 0 or false, and lists that
 * start empty are written as [] unless they have been replaced with null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class InitializationData {
    @JsonProperty("messages")
    private Messages messages;
    @JsonProperty("lobbyBackground")
    private String lobbyBackground;
    @JsonProperty("backgroundImages")
    private BackgroundImages backgroundImages;
    @JsonIgnore
    private String fcUnlockText;
    @JsonIgnore
    private String fcWelcomeUrl;
    @JsonIgnore
    private String fcFriendsUrl;
    @JsonProperty("adConfig")
    private AdConfig adConfig;
    @JsonProperty("configurationChangeDate")
    private Date configurationChangeDate;
    /**
     * Because the collection fields start as empty ArrayLists, a newly built instance returns []
     * rather than null from their getters. A setter call, or an explicit JSON null passed to the
     * setter, can still replace them with null.
     */
    @JsonProperty("lobbyHeros")
    private List<LobbyHero> lobbyHeros = new ArrayList<>();
    @JsonProperty("generalWinners")
    private List<String> generalWinners = new ArrayList<>();
    @JsonProperty("buyGameEnabled")
    private boolean buyGameEnabled;
    @JsonProperty("rentGameEnabled")
    private boolean rentGameEnabled;
    @JsonProperty("games")
    private List<Game> games = new ArrayList<>();
    @JsonProperty("inAppPurchaseItems")
    private List<InAppPurchaseItem> inAppPurchaseItems = new ArrayList<>();
    @JsonProperty("contentEndpoint")
    private String contentEndpoint;
    @JsonProperty("faqSections")
    private List<FaqSection> faqSections = new ArrayList<>();
    @JsonProperty("bonusWheelValuesImage")
    private String bonusWheelValuesImage;
    /**
     * Catch-all for JSON keys with no declared property. It is not bound to a key itself. On
     * output, the any-getter flattens its entries into the top-level object next to the declared
     * keys.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();
    /**
     * This array has no default, so it stays null when the key is absent and NON_NULL then leaves
     * it out of the output, unlike the list fields that start empty.
     */
    @JsonProperty("winMessages")
    private WinMessage[] winMessages;
    /**
     * Holds a plain string, whereas fbReg and initializationPopup below are deserialised into
     * LobbyPopup objects.
     */
    @JsonProperty("lobbyPopup")
    private String lobbyPopup;
    @JsonProperty("iapVisitsBeforeFreeScreen")
    private int iapVisitsBeforeFreeScreen;
    @JsonProperty("iapDaysSincePurchaseBeforeFreeScreen")
    private int iapDaysSincePurchaseBeforeFreeScreen;
    @JsonProperty("freeSectionEnabled")
    private boolean freeSectionEnabled;
    /**
     * The JSON key is the lower-case hiwimages, not the field name. Each list element is an array
     * of strings. There is no default, so the field stays null when the key is absent.
     */
    @JsonProperty("hiwimages")
    private List<String[]> hiwImages;
    @JsonProperty("clientSettings")
    private ClientSettings clientSettings;
    @JsonProperty("instantWinAnimation")
    private String instantWinAnimation;
    @JsonProperty("instantWinClassicAnimation")
    private String instantWinClassicAnimation;
    /**
     * These in-memory image lists sit beside the JSON-bound instantWinAnimation,
     * instantWinClassicAnimation and lobbyBackgroundAnimation strings. They start empty and are
     * never filled from JSON.
     */
    @JsonIgnore
    private ArrayList<String> instantWinClassicAnimationImages = new ArrayList<>();
    @JsonIgnore
    private ArrayList<String> instantWinAnimationImages = new ArrayList<>();
    @JsonProperty("instantWinInterstitialTimeoutSeconds")
    private int instantWinInterstitialTimeoutSeconds;
    @JsonProperty("instantWinMinLines")
    private int instantWinMinLines;
    @JsonProperty("instantWinClassicMinLines")
    private int instantWinClassicMinLines;
    @JsonProperty("instantWinMinBet")
    private int instantWinMinBet;
    @JsonProperty("lobbyBackgroundAnimation")
    private String lobbyBackgroundAnimation;
    @JsonIgnore
    private ArrayList<String> lobbyBackgroundAnimationImages = new ArrayList<>();
    /**
     * The two award counters and the slot-format flag default to 0, 0 and true. An instance holds
     * these values until a setter changes them.
     */
    @JsonIgnore
    private long bonusEntriesToAward = 0;
    @JsonIgnore
    private long bonusTokensToAward = 0;
    @JsonIgnore
    private boolean useNewSlotFormat = true;
    /**
     * Bound to the JSON key fbReg, which differs from the field and accessor names, so the key,
     * not the Java name, must match the payload.
     */
    @JsonProperty("fbReg")
    private LobbyPopup fbRegPop;
    @JsonProperty("initializationPopup")
    private LobbyPopup initializationPopup;
    @JsonProperty("recentWinners")
    private List<RecentWinner> recentWinners = new ArrayList<>();
    @JsonProperty("lobbyGameAds")
    private List<LobbyGameAd> lobbyGameAds = new ArrayList<>();
    /**
     * There is no default, so graphics is null until it is set from JSON or through setGraphics.
     * getGraphicById depends on it being non-null.
     */
    @JsonProperty("graphics")
    private List<Graphic> graphics;
    /**
     * Both payout lists stay null when their keys are absent and are then omitted from the output.
     */
    @JsonProperty("iwClassicPayouts")
    private List<Integer> iwClassicPayouts;
    @JsonProperty("iwNewPayouts")
    private List<Integer> iwNewPayouts;

    /**
     * Scans graphics in order and returns the value of the first Graphic whose id equals
     * graphicId, or null when nothing matches. For example, with entries (id a, value x) and (id
     * b, value y), the argument b returns y and c returns null. It throws NullPointerException if
     * graphics is null or if a scanned entry has a null id. A null argument just fails every
     * equals check and yields null.
     */
    public String getGraphicById(String graphicId) {
        String graphicValue = null;
        for (Graphic graphic : graphics) {
            if (graphic.getGraphicId().equals(graphicId)) {
                graphicValue = graphic.getGraphicValue();
                // Breaking at the first match means that, with duplicate ids, the earliest entry
                // in the list wins.
                break;
            }
        }
        return graphicValue;
    }

    @JsonProperty("messages")
    public Messages getMessages() {
        return messages;
    }

    @JsonProperty("messages")
    public void setMessages(Messages messages) {
        this.messages = messages;
    }

    @JsonProperty("lobbyBackground")
    public String getLobbyBackground() {
        return lobbyBackground;
    }

    @JsonProperty("lobbyBackground")
    public void setLobbyBackground(String lobbyBackground) {
        this.lobbyBackground = lobbyBackground;
    }

    @JsonProperty("backgroundImages")
    public BackgroundImages getBackgroundImages() {
        return backgroundImages;
    }

    @JsonProperty("backgroundImages")
    public void setBackgroundImages(BackgroundImages backgroundImages) {
        this.backgroundImages = backgroundImages;
    }

    @JsonIgnore
    public String getFcUnlockText() {
        return fcUnlockText;
    }

    @JsonIgnore
    public void setFcUnlockText(String fcUnlockText) {
        this.fcUnlockText = fcUnlockText;
    }

    @JsonIgnore
    public String getFcWelcomeUrl() {
        return fcWelcomeUrl;
    }

    @JsonIgnore
    public void setFcWelcomeUrl(String fcWelcomeUrl) {
        this.fcWelcomeUrl = fcWelcomeUrl;
    }

    @JsonIgnore
    public String getFcFriendsUrl() {
        return fcFriendsUrl;
    }

    @JsonIgnore
    public void setFcFriendsUrl(String fcFriendsUrl) {
        this.fcFriendsUrl = fcFriendsUrl;
    }

    @JsonProperty("adConfig")
    public AdConfig getAdConfig() {
        return adConfig;
    }

    @JsonProperty("adConfig")
    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    @JsonProperty("configurationChangeDate")
    public Date getConfigurationChangeDate() {
        return configurationChangeDate;
    }

    @JsonProperty("configurationChangeDate")
    public void setConfigurationChangeDate(Date configurationChangeDate) {
        this.configurationChangeDate = configurationChangeDate;
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes to it alter this object
     * and what gets serialised.
     */
    @JsonProperty("lobbyHeros")
    public List<LobbyHero> getLobbyHeros() {
        return lobbyHeros;
    }

    /**
     * Stores the given list itself without copying. A null argument replaces the empty default,
     * and NON_NULL then omits the key.
     */
    @JsonProperty("lobbyHeros")
    public void setLobbyHeros(List<LobbyHero> lobbyHeros) {
        this.lobbyHeros = lobbyHeros;
    }

    @JsonProperty("generalWinners")
    public List<String> getGeneralWinners() {
        return generalWinners;
    }

    @JsonProperty("generalWinners")
    public void setGeneralWinners(List<String> generalWinners) {
        this.generalWinners = generalWinners;
    }

    @JsonProperty("buyGameEnabled")
    public boolean isBuyGameEnabled() {
        return buyGameEnabled;
    }

    @JsonProperty("buyGameEnabled")
    public void setBuyGameEnabled(boolean buyGameEnabled) {
        this.buyGameEnabled = buyGameEnabled;
    }

    @JsonProperty("rentGameEnabled")
    public boolean isRentGameEnabled() {
        return rentGameEnabled;
    }

    @JsonProperty("rentGameEnabled")
    public void setRentGameEnabled(boolean rentGameEnabled) {
        this.rentGameEnabled = rentGameEnabled;
    }

    @JsonProperty("games")
    public List<Game> getGames() {
        return games;
    }

    @JsonProperty("games")
    public void setGames(List<Game> games) {
        this.games = games;
    }

    @JsonProperty("inAppPurchaseItems")
    public List<InAppPurchaseItem> getInAppPurchaseItems() {
        return inAppPurchaseItems;
    }

    @JsonProperty("inAppPurchaseItems")
    public void setInAppPurchaseItems(List<InAppPurchaseItem> inAppPurchaseItems) {
        this.inAppPurchaseItems = inAppPurchaseItems;
    }

    @JsonProperty("contentEndpoint")
    public String getContentEndpoint() {
        return contentEndpoint;
    }

    @JsonProperty("contentEndpoint")
    public void setContentEndpoint(String contentEndpoint) {
        this.contentEndpoint = contentEndpoint;
    }

    @JsonProperty("faqSections")
    public List<FaqSection> getFaqSections() {
        return faqSections;
    }

    @JsonProperty("faqSections")
    public void setFaqSections(List<FaqSection> faqSections) {
        this.faqSections = faqSections;
    }

    @JsonProperty("bonusWheelValuesImage")
    public String getBonusWheelValuesImage() {
        return bonusWheelValuesImage;
    }

    @JsonProperty("bonusWheelValuesImage")
    public void setBonusWheelValuesImage(String bonusWheelValuesImage) {
        this.bonusWheelValuesImage = bonusWheelValuesImage;
    }

    /**
     * Returns the live map. Anything a caller puts into it is written as an extra top-level key
     * alongside the declared properties.
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Jackson calls this once for each unmatched key. A name seen twice overwrites the earlier
     * value, so the last occurrence wins.
     */
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("winMessages")
    public WinMessage[] getWinMessages() {
        return winMessages;
    }

    @JsonProperty("winMessages")
    public void setWinMessages(WinMessage[] winMessages) {
        this.winMessages = winMessages;
    }

    /**
     * Declared here among the methods instead of with the other fields. It is ignored by JSON and,
     * unlike most list fields, has no default, so getFirstTimeImages returns null until it is set.
     */
    @JsonIgnore
    private ArrayList<String> firstTimeImages;

    public void setFirstTimeImages(ArrayList<String> firstTimeImages) {
        this.firstTimeImages = firstTimeImages;
    }

    public ArrayList<String> getFirstTimeImages() {
        return firstTimeImages;
    }

    @JsonProperty("lobbyPopup")
    public String getLobbyPopup() {
        return lobbyPopup;
    }

    @JsonProperty("lobbyPopup")
    public void setLobbyPopup(String lobbyPopup) {
        this.lobbyPopup = lobbyPopup;
    }

    @JsonProperty("iapVisitsBeforeFreeScreen")
    public int getIapVisitsBeforeFreeScreen() {
        return iapVisitsBeforeFreeScreen;
    }

    @JsonProperty("iapVisitsBeforeFreeScreen")
    public void setIapVisitsBeforeFreeScreen(int iapVisitsBeforeFreeScreen) {
        this.iapVisitsBeforeFreeScreen = iapVisitsBeforeFreeScreen;
    }

    @JsonProperty("freeSectionEnabled")
    public boolean isFreeSectionEnabled() {
        return freeSectionEnabled;
    }

    @JsonProperty("freeSectionEnabled")
    public void setFreeSectionEnabled(boolean freeSectionEnabled) {
        this.freeSectionEnabled = freeSectionEnabled;
    }

    /**
     * Returns the stored list along with its arrays, so callers can modify the image arrays in
     * place.
     */
    @JsonProperty("hiwimages")
    public List<String[]> getHiwImages() {
        return hiwImages;
    }

    @JsonProperty("hiwimages")
    public void setHiwImages(List<String[]> hiwImages) {
        this.hiwImages = hiwImages;
    }

    /**
     * Returns the stored list, which starts empty. Callers that add to it change this instance
     * directly.
     */
    @JsonIgnore
    public ArrayList<String> getInstantWinAnimationImages() {
        return instantWinAnimationImages;
    }

    @JsonIgnore
    public void setInstantWinAnimationImages(ArrayList<String> instantWinAnimationImages) {
        this.instantWinAnimationImages = instantWinAnimationImages;
    }

    @JsonIgnore
    public ArrayList<String> getLobbyBackgroundAnimationImages() {
        return lobbyBackgroundAnimationImages;
    }

    @JsonIgnore
    public void setLobbyBackgroundAnimationImages(ArrayList<String> lobbyBackgroundAnimationImages) {
        this.lobbyBackgroundAnimationImages = lobbyBackgroundAnimationImages;
    }

    @JsonProperty("lobbyBackgroundAnimation")
    public String getLobbyBackgroundAnimation() {
        return lobbyBackgroundAnimation;
    }

    @JsonProperty("lobbyBackgroundAnimation")
    public void setLobbyBackgroundAnimation(String lobbyBackgroundAnimation) {
        this.lobbyBackgroundAnimation = lobbyBackgroundAnimation;
    }

    @JsonProperty("instantWinInterstitialTimeoutSeconds")
    public int getInstantWinInterstitialTimeoutSeconds() {
        return instantWinInterstitialTimeoutSeconds;
    }

    @JsonProperty("instantWinInterstitialTimeoutSeconds")
    public void setInstantWinInterstitialTimeoutSeconds(int instantWinInterstitialTimeoutSeconds) {
        this.instantWinInterstitialTimeoutSeconds = instantWinInterstitialTimeoutSeconds;
    }

    @JsonProperty("instantWinMinLines")
    public int getInstantWinMinLines() {
        return instantWinMinLines;
    }

    @JsonProperty("instantWinMinLines")
    public void setInstantWinMinLines(int instantWinMinLines) {
        this.instantWinMinLines = instantWinMinLines;
    }

    @JsonProperty("instantWinMinBet")
    public int getInstantWinMinBet() {
        return instantWinMinBet;
    }

    @JsonProperty("instantWinMinBet")
    public void setInstantWinMinBet(int instantWinMinBet) {
        this.instantWinMinBet = instantWinMinBet;
    }

    @JsonProperty("iapDaysSincePurchaseBeforeFreeScreen")
    public int getIapDaysSincePurchaseBeforeFreeScreen() {
        return iapDaysSincePurchaseBeforeFreeScreen;
    }

    @JsonProperty("iapDaysSincePurchaseBeforeFreeScreen")
    public void setIapDaysSincePurchaseBeforeFreeScreen(int iapDaysSincePurchaseBeforeFreeScreen) {
        this.iapDaysSincePurchaseBeforeFreeScreen = iapDaysSincePurchaseBeforeFreeScreen;
    }

    @JsonProperty("clientSettings")
    public ClientSettings getClientSettings() {
        return clientSettings;
    }

    @JsonProperty("clientSettings")
    public void setClientSettings(ClientSettings clientSettings) {
        this.clientSettings = clientSettings;
    }

    /**
     * The award counters are long values, so the accessors pass them through without any
     * narrowing.
     */
    public long getBonusEntriesToAward() {
        return bonusEntriesToAward;
    }

    public void setBonusEntriesToAward(long bonusEntriesToAward) {
        this.bonusEntriesToAward = bonusEntriesToAward;
    }

    public long getBonusTokensToAward() {
        return bonusTokensToAward;
    }

    public void setBonusTokensToAward(long bonusTokensToAward) {
        this.bonusTokensToAward = bonusTokensToAward;
    }

    public boolean isUseNewSlotFormat() {
        return useNewSlotFormat;
    }

    public void setUseNewSlotFormat(boolean useNewSlotFormat) {
        this.useNewSlotFormat = useNewSlotFormat;
    }

    @JsonProperty("fbReg")
    public LobbyPopup getFbRegPop() {
        return fbRegPop;
    }

    @JsonProperty("fbReg")
    public void setFbRegPop(LobbyPopup fbRegPop) {
        this.fbRegPop = fbRegPop;
    }

    public List<RecentWinner> getRecentWinners() {
        return recentWinners;
    }

    public void setRecentWinners(List<RecentWinner> recentWinners) {
        this.recentWinners = recentWinners;
    }

    @JsonProperty("initializationPopup")
    public LobbyPopup getInitializationPopup() {
        return initializationPopup;
    }

    @JsonProperty("initializationPopup")
    public void setInitializationPopup(LobbyPopup initializationPopup) {
        this.initializationPopup = initializationPopup;
    }

    @JsonProperty("instantWinAnimation")
    public String getInstantWinAnimation() {
        return instantWinAnimation;
    }

    @JsonProperty("instantWinAnimation")
    public void setInstantWinAnimation(String instantWinAnimation) {
        this.instantWinAnimation = instantWinAnimation;
    }

    @JsonProperty("instantWinClassicAnimation")
    public String getInstantWinClassicAnimation() {
        return instantWinClassicAnimation;
    }

    @JsonProperty("instantWinClassicAnimation")
    public void setInstantWinClassicAnimation(String instantWinClassicAnimation) {
        this.instantWinClassicAnimation = instantWinClassicAnimation;
    }

    public ArrayList<String> getInstantWinClassicAnimationImages() {
        return instantWinClassicAnimationImages;
    }

    public void setInstantWinClassicAnimationImages(ArrayList<String> instantWinClassicAnimationImages) {
        this.instantWinClassicAnimationImages = instantWinClassicAnimationImages;
    }

    @JsonProperty("instantWinClassicMinLines")
    public int getInstantWinClassicMinLines() {
        return instantWinClassicMinLines;
    }

    @JsonProperty("instantWinClassicMinLines")
    public void setInstantWinClassicMinLines(int instantWinClassicMinLines) {
        this.instantWinClassicMinLines = instantWinClassicMinLines;
    }

    @JsonProperty("lobbyGameAds")
    public List<LobbyGameAd> getLobbyGameAds() {
        return lobbyGameAds;
    }

    @JsonProperty("lobbyGameAds")
    public void setLobbyGameAds(List<LobbyGameAd> lobbyGameAds) {
        this.lobbyGameAds = lobbyGameAds;
    }

    /**
     * This getter and setter carry no annotations. The field annotation binds the key graphics,
     * and replacing the list changes what getGraphicById searches. Setting it to null makes that
     * search throw.
     */
    public List<Graphic> getGraphics() {
        return graphics;
    }

    public void setGraphics(List<Graphic> graphics) {
        this.graphics = graphics;
    }

    @JsonProperty("iwClassicPayouts")
    public List<Integer> getIwClassicPayouts() {
        return iwClassicPayouts;
    }

    @JsonProperty("iwClassicPayouts")
    public void setIwClassicPayouts(List<Integer> iwClassicPayouts) {
        this.iwClassicPayouts = iwClassicPayouts;
    }

    @JsonProperty("iwNewPayouts")
    public List<Integer> getIwNewPayouts() {
        return iwNewPayouts;
    }

    @JsonProperty("iwNewPayouts")
    public void setIwNewPayouts(List<Integer> iwNewPayouts) {
        this.iwNewPayouts = iwNewPayouts;
    }

    /**
     * One win-message entry: a percentage and its message image, plus firstTimeImages and
     * messageImageURL. Those last two have no annotations, but Jackson's default detection of
     * public getters and setters still exposes them under their own names.
     */
    public static class WinMessage {
        /**
         * A float, so a value such as 12.5 is held exactly, but a decimal such as 0.1 is held
         * approximately. It stays 0 when the key is absent.
         */
        @JsonProperty("percentage")
        private float percentage;
        @JsonProperty("messageImage")
        private String messageImage;
        private String[] firstTimeImages;
        private String messageImageURL;

        @JsonProperty("percentage")
        public float getPercentage() {
            return percentage;
        }

        @JsonProperty("percentage")
        public void setPercentage(float percentage) {
            this.percentage = percentage;
        }

        @JsonProperty("messageImage")
        public String getMessageImage() {
            return messageImage;
        }

        @JsonProperty("messageImage")
        public void setMessageImage(String messageImage) {
            this.messageImage = messageImage;
        }

        /**
         * Stores the array reference as given. Later changes the caller makes to that array show
         * up in this object.
         */
        public void setFirstTimeImages(String[] firstTimeImages) {
            this.firstTimeImages = firstTimeImages;
        }

        public String getMessageImageURL() {
            return messageImageURL;
        }

        public void setMessageImageURL(String messageImageURL) {
            this.messageImageURL = messageImageURL;
        }

        /**
         * Returns the stored array itself, not a copy, and null when it was never set.
         */
        public String[] getFirstTimeImages() {
            return firstTimeImages;
        }
    }
}
