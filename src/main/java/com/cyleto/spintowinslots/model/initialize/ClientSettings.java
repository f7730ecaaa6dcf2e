/*
 * Holds client-side tuning values (timeouts, flags, a colour string and a music reference) read
 * from JSON by Jackson, each in its own field with no link to the others. Unknown keys are skipped
 * on read because of ignoreUnknown, and there is no catch-all map. Eight of the ten fields are
 * primitives, so NON_NULL never drops them on write. A key missing from the JSON leaves the
 * field's initial value: zero for the numbers and false for the flags, with allowFreeButtonInLobby
 * as the one exception.
 */
package com.cyleto.spintowinslots.model.initialize;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ClientSettings {
    /**
     * The annotated field is what ties this value to its JSON key; unlike the other values, its
     * getter and setter below carry no annotation of their own.
     */
    @JsonProperty("autoclose_bonus_game_seconds")
    private float autoCloseBonusGameSeconds;
    @JsonProperty("autoclose_instant_win_interstitial_seconds")
    private float autoCloseInstantWinInterstitialSeconds;
    @JsonProperty("autoclose_level_up_seconds")
    private float autoCloseLevelUpSeconds;
    @JsonProperty("allow_free_button_in_lobby")
    private boolean allowFreeButtonInLobby = true;
    @JsonProperty("popup_background_color")
    private String popupBackgroundColor;
    @JsonProperty("lobby_free_show_wall")
    private boolean lobbyFreeShowWall;
    @JsonProperty("lobby_background_music")
    private String lobbyBackgroundMusic;
    @JsonProperty("autochoose_bonus_game_seconds")
    private long autochooseBonusGameSeconds;
    /**
     * The Java name starts with initialLoad while the JSON key starts with initialize_, so any
     * rename must keep the annotated key string unchanged on the field and both accessors.
     */
    @JsonProperty("initialize_load_screen_max_seconds")
    private long initialLoadScreenMaxSeconds;
    @JsonProperty("slot_machine_ad_delay")
    private long slotMachineAdDelay;

    public float getAutoCloseBonusGameSeconds() {
        return autoCloseBonusGameSeconds;
    }

    public void setAutoCloseBonusGameSeconds(float autoCloseBonusGameSeconds) {
        this.autoCloseBonusGameSeconds = autoCloseBonusGameSeconds;
    }

    @JsonProperty("autoclose_instant_win_interstitial_seconds")
    public float getAutoCloseInstantWinInterstitialSeconds() {
        return autoCloseInstantWinInterstitialSeconds;
    }

    @JsonProperty("autoclose_instant_win_interstitial_seconds")
    public void setAutoCloseInstantWinInterstitialSeconds(float autoCloseInstantWinInterstitialSeconds) {
        this.autoCloseInstantWinInterstitialSeconds = autoCloseInstantWinInterstitialSeconds;
    }

    @JsonProperty("autoclose_level_up_seconds")
    public float getAutoCloseLevelUpSeconds() {
        return autoCloseLevelUpSeconds;
    }

    @JsonProperty("autoclose_level_up_seconds")
    public void setAutoCloseLevelUpSeconds(float autoCloseLevelUpSeconds) {
        this.autoCloseLevelUpSeconds = autoCloseLevelUpSeconds;
    }

    @JsonProperty("allow_free_button_in_lobby")
    public boolean isAllowFreeButtonInLobby() {
        return allowFreeButtonInLobby;
    }

    @JsonProperty("allow_free_button_in_lobby")
    public void setAllowFreeButtonInLobby(boolean allowFreeButtonInLobby) {
        this.allowFreeButtonInLobby = allowFreeButtonInLobby;
    }

    @JsonProperty("popup_background_color")
    public String getPopupBackgroundColor() {
        return popupBackgroundColor;
    }

    @JsonProperty("popup_background_color")
    public void setPopupBackgroundColor(String popupBackgroundColor) {
        this.popupBackgroundColor = popupBackgroundColor;
    }

    @JsonProperty("lobby_free_show_wall")
    public boolean isLobbyFreeShowWall() {
        return lobbyFreeShowWall;
    }

    @JsonProperty("lobby_free_show_wall")
    public void setLobbyFreeShowWall(boolean lobbyFreeShowWall) {
        this.lobbyFreeShowWall = lobbyFreeShowWall;
    }

    @JsonProperty("lobby_background_music")
    public String getLobbyBackgroundMusic() {
        return lobbyBackgroundMusic;
    }

    @JsonProperty("lobby_background_music")
    public void setLobbyBackgroundMusic(String lobbyBackgroundMusic) {
        this.lobbyBackgroundMusic = lobbyBackgroundMusic;
    }

    @JsonProperty("autochoose_bonus_game_seconds")
    public long getAutochooseBonusGameSeconds() {
        return autochooseBonusGameSeconds;
    }

    @JsonProperty("autochoose_bonus_game_seconds")
    public void setAutochooseBonusGameSeconds(long autochooseBonusGameSeconds) {
        this.autochooseBonusGameSeconds = autochooseBonusGameSeconds;
    }

    @JsonProperty("initialize_load_screen_max_seconds")
    public long getInitialLoadScreenMaxSeconds() {
        return initialLoadScreenMaxSeconds;
    }

    @JsonProperty("initialize_load_screen_max_seconds")
    public void setInitialLoadScreenMaxSeconds(long initialLoadScreenMaxSeconds) {
        this.initialLoadScreenMaxSeconds = initialLoadScreenMaxSeconds;
    }

    @JsonProperty("slot_machine_ad_delay")
    public long getSlotMachineAdDelay() {
        return slotMachineAdDelay;
    }

    @JsonProperty("slot_machine_ad_delay")
    public void setSlotMachineAdDelay(long slotMachineAdDelay) {
        this.slotMachineAdDelay = slotMachineAdDelay;
    }
}
