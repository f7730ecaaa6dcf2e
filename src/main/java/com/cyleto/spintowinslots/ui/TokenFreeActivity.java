/*
 * Runs the free-tokens screen, where the player earns tokens from rewarded videos, a featured app
 * offer, an app wall, a deals wall and an offer-wall reward zone. onCreate sends the user to
 * LaunchActivity when no initialization data is loaded; otherwise afterCreate builds the tiles and
 * starts a Fuse session. onResume then starts Fyber, creates the currency requester and fetches
 * the NativeX offers. Tiles start dimmed to 0.1 alpha and fade to full once their provider
 * answers. A video tile is dimmed and loses its click listener while a video is requested, and the
 * videoRewardMessageUp flag allows only one reward dialog at a time.
 */
package com.cyleto.spintowinslots.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.fusepowered.FuseError;
import com.fusepowered.FuseSDK;
import com.fusepowered.FuseSDKListener;
import com.fusepowered.IAPOfferInfo;
import com.fusepowered.RewardedInfo;
import com.fusepowered.VGOfferInfo;
import com.fusepowered.im.commons.thinICE.icedatacollector.BuildSettings;
import com.fusepowered.util.Player;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.mraid.AdInfo;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.apis.FuseVideos;
import com.cyleto.spintowinslots.model.apis.NativeX;
import com.cyleto.spintowinslots.model.initialize.Game;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.util.NumberUtils;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;
import com.squareup.picasso.Picasso;
import com.trialpay.android.base.TrialpayManager;

import java.util.ArrayList;

/**
 * Uses switchActivity, findImageViewById, getImageUrl and the destroyed flag without defining
 * them, so it relies on SlotsActivity for navigation, view lookup, image URLs and lifecycle state.
 */
public class TokenFreeActivity extends SlotsActivity {

    /**
     * Tile ID groups per provider: buildLayout dims every view listed here, and each provider's
     * callback brightens only its own group.
     */
    private int[] nativeXButtonIdsWall = {R.id.free_tokens_button_more_apps};
    /**
     * Both the featured-app tile and the "more apps" text link brighten together once a featured
     * offer has loaded.
     */
    private int[] nativeXButtonIdsApp = {R.id.free_tokens_button_app, R.id.free_tokens_link_more_apps};
    private int[] videoButtonIds = {R.id.free_tokens_button_videos};
    private static final String TAG = "TokenFreeActivity";
    /**
     * Counts extra featured-app fetch attempts; the fetch runnable stops retrying once this
     * reaches 2, and nothing resets it while the activity lives.
     */
    private int nativeXFeaturedRequestTries = 0;
    /**
     * Request codes that getRequestCode hands to startActivityForResult for Fyber ad intents.
     */
    private static final int OFFER_WALL_REQUEST_CODE = 1234;
    private static final int REWARDED_VIDEO_REQUEST_CODE = 1235;
    /**
     * Set on the first back press so that later presses start no second navigation.
     */
    private boolean backingOut = false;
    /**
     * True while a reward dialog is showing; the dialog's dismiss listener clears it, so reward
     * callbacks cannot stack dialogs.
     */
    private boolean videoRewardMessageUp = false;
    /**
     * The same placement name is used to fetch, show and refetch the NativeX wall ad, so all three
     * must match.
     */
    public static final String NATIVE_X_PLACEMENT_WALL = "Free Tokens Spot - More Apps";
    private static final String FUSE_REWARDED_ZONE_ID = "268800";
    private static final String FUSE_APP_ID = "YOUR_FUSE_APP_ID";
    private VirtualCurrencyRequester virtualCurrencyRequester;
    /**
     * Written from the featured-app background thread and read by showFeaturedApp on a tap; it
     * stays null until a fetch returns, and it also holds the latest failed result.
     */
    private NativeX.NativeXFeaturedResult nativeXFeaturedResult;
    /**
     * Looked up in buildLayout from the intent's game ID; showTokenPurchase falls back to no game
     * ID when it is null.
     */
    private Game game;
    private boolean fyberUsed = false;

    /**
     * Shared by every NativeX fetch and show call; it only logs each ad event with its message.
     */
    public static OnAdEventV2 onAdEventV2Listener = new OnAdEventV2() {
        @Override
        public void onEvent(AdEvent adEvent, AdInfo adInfo, String message) {
            Log.d(TAG, "NativeX Event: " + adEvent.name() + " " + message);
        }
    };

    /**
     * Handles both Fyber offer-wall and rewarded-video requests; every outcome, success or not,
     * re-enables the video tiles so the player can tap again.
     */
    private RequestCallback requestCallback = new RequestCallback() {

        @Override
        public void onAdAvailable(final Intent intent) {
            // The request code follows the ad's format; for example, a rewarded-video intent is
            // started with 1235.
            AdFormat adFormat = AdFormat.fromIntent(intent);
            startActivityForResult(intent, getRequestCode(adFormat));
            complete();
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            Log.d(TAG, "No ads available for the ad format: " + adFormat);
            complete();
        }

        @Override
        public void onRequestError(RequestError requestError) {
            Log.d(TAG, "something went wrong with the request: " + requestError.getDescription());
            complete();
        }

        // Runs for offer-wall results too, which restores the video tiles even when only the
        // reward zone was requested.
        private void complete() {
            fadeInVideoButtons();
        }

    };

    /**
     * Maps an ad format to its request code; any format other than offer wall or rewarded video
     * yields -1.
     */
    public static int getRequestCode(AdFormat adFormat) {
        int requestCode = -1;
        switch (adFormat) {
            case OFFER_WALL:
                requestCode = OFFER_WALL_REQUEST_CODE;
                break;
            case REWARDED_VIDEO:
                requestCode = REWARDED_VIDEO_REQUEST_CODE;
                break;
        }
        return requestCode;
    }

    /**
     * Attached to rewarded-video requests in showVideo, so a currency success here follows a
     * finished Fyber video.
     */
    private VirtualCurrencyCallback virtualCurrencyCallback = new VirtualCurrencyCallback() {

        @Override
        public void onRequestError(RequestError requestError) {
            String errorDescription = requestError.getDescription();
            Log.d(TAG, "request error: " + errorDescription);
        }

        @Override
        public void onSuccess(final VirtualCurrencyResponse response) {
            // The dialog shows the configured Fyber reward text, not an amount read from the
            // currency response.
            if (getIntent() != null) {
                showVideoRewardMessage(Initialize.get(true).getData().getMessages().getFyberVideoReward());
            }
            // Completion is reported to Adjust only in non-debug builds, with the configured
            // reward as the coin count.
            if (!BuildSettings.DEBUG) {
                AdjustEvent adjustEvent = new AdjustEvent("CompletedAd");
                adjustEvent.addCallbackParameter("CoinsAwarded", Initialize.get(true).getData().getMessages().getFyberVideoReward());
                Adjust.trackEvent(adjustEvent);
            }
        }

        @Override
        public void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse) {
            Log.d(TAG, "VCS error received - " + virtualCurrencyErrorResponse.getErrorMessage());
        }
    };

    /**
     * Re-enables each video tile after showVideo has dimmed it: it reattaches the click listener
     * that showVideo cleared, then fades the tile in over 500 ms.
     */
    public void fadeInVideoButtons() {
        for (int id : videoButtonIds) {
            final View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showVideo(button);
                    }
                });
                // The view's real alpha goes back to 1 while the animation draws the visible fade
                // from 0.1; fillAfter keeps the tile at full opacity when the animation ends.
                button.setAlpha(1f);
                AlphaAnimation anim = new AlphaAnimation(0.1f, 1f);
                anim.setDuration(500);
                anim.setFillAfter(true);
                button.startAnimation(anim);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_free);
        // buildLayout reads the initialization data throughout, so without it the user is sent to
        // the launch screen instead.
        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }
    }

    /**
     * Does nothing unless the featured-app icon view exists and a NativeX session ID was saved in
     * preferences.
     */
    private void loadAndShowNativeXAppOfDay() {
        final String sessionId = SpinToWinSlots.APP.getAppPreferences().getString(NativeX.PREF_KEY_NATIVE_X_SESSION_ID, null);
        if (findImageViewById(R.id.free_tokens_featured_app_icon) != null && sessionId != null) {
            // Fetches the offer on a background thread, retrying up to two more times
            Runnable nativeXGetAppRunnable = new Runnable() {
                @Override
                public void run() {
                    // The views below read this call's own result: a later call may replace the field.
                    final NativeX.NativeXFeaturedResult result = NativeX.getNextNativeXOffer(sessionId);
                    nativeXFeaturedResult = result;
                    // A null result or a missing icon URL counts as a failure. For example, with
                    // the counter at 0, three straight failures raise it to 1 and then 2, giving
                    // three attempts in total, all run recursively on this same background thread.
                    if (result == null || result.OfferFull.LargeIconUrl == null) {
                        if (nativeXFeaturedRequestTries < 2) {
                            nativeXFeaturedRequestTries++;
                            run();
                        }
                    } else {
                        // View updates must run on the UI thread, so the filled-in offer is handed
                        // back there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Picasso.with(getApplicationContext()).load(result.OfferFull.LargeIconUrl).into(findImageViewById(R.id.free_tokens_featured_app_icon));
                                AutoResizeTextView appTitle = (AutoResizeTextView) findViewById(R.id.free_tokens_featured_app_title);
                                appTitle.setText(result.OfferFull.DisplayName);
                                AutoResizeTextView appInstructions = (AutoResizeTextView) findViewById(R.id.free_tokens_featured_app_instructions);
                                appInstructions.setText(result.OfferFull.ShortConversionActionMessage);
                                AutoResizeTextView appReward = (AutoResizeTextView) findViewById(R.id.free_tokens_app_reward);
                                // The reward label uses the payout of the first currency in the
                                // offer, comma separated, so the offer must list at least one
                                // currency.
                                appReward.setText(getString(R.string.free_tokens_reward, NumberUtils.commaSeparatedNumber(result.OfferFull.Currencies[0].DevicePayoutAmount)));
                                for (int i : nativeXButtonIdsApp) {
                                    View view = findViewById(i);
                                    if (view != null) {
                                        // Only views not yet at full alpha are animated, so a
                                        // refetch on a later resume does not replay the fade.
                                        if (view.getAlpha() != 1f) {
                                            view.setAlpha(1f);
                                            AlphaAnimation anim = new AlphaAnimation(0.1f, 1f);
                                            anim.setDuration(500);
                                            anim.setFillAfter(true);
                                            view.startAnimation(anim);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            };
            Thread nativeXGetAppThread = new Thread(nativeXGetAppRunnable);
            nativeXGetAppThread.start();
        }
    }

    /**
     * Starts the wall ad fetch and brightens the wall tile right away, without waiting for the
     * fetch to report that an ad is ready.
     */
    private void loadAndShowNativeXWall() {
        MonetizationManager.fetchAd(this, NATIVE_X_PLACEMENT_WALL, onAdEventV2Listener);
        for (int i : nativeXButtonIdsWall) {
            View view = findViewById(i);
            if (view != null) {
                if (view.getAlpha() != 1f) {
                    view.setAlpha(1f);
                    AlphaAnimation anim = new AlphaAnimation(0.1f, 1f);
                    anim.setDuration(500);
                    anim.setFillAfter(true);
                    view.startAnimation(anim);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fyber is started on each resume with the user ID from the initialization data, and the
        // currency requester is recreated for showVideo to attach to rewarded-video requests.
        Fyber.with("YOUR_FYBER_APP_ID", this).withUserId(Initialize.get(true).getUserId()).withSecurityToken("YOUR_FYBER_SECURITY_TOKEN").start();
        virtualCurrencyRequester = VirtualCurrencyRequester.create(virtualCurrencyCallback);
        loadAndShowNativeXAppOfDay();
        loadAndShowNativeXWall();
        // Resumes the Fuse session that onPause pauses; the session itself is started once in
        // afterCreate.
        FuseSDK.resumeSession(this);
    }

    @Override
    public void onBackPressed() {
        // The flag is set before the thread starts and never cleared, so only the first back press
        // leads to a screen switch.
        if (!backingOut) {
            backingOut = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The sender extra decides where back goes: from a slot machine it
                            // returns to the same game with the intro song suppressed, and every
                            // other case, including a missing sender, goes to the lobby.
                            TokenPurchaseActivity.Senders sender = (TokenPurchaseActivity.Senders) getIntent().getSerializableExtra(TokenPurchaseActivity.BUNDLE_KEY_SENDER);
                            if (sender != null) {
                                if (sender.equals(TokenPurchaseActivity.Senders.SLOT_MACHINE)) {
                                    switchActivity(SlotMachineActivity.class, SlotMachineActivity.EXTRA_GAME_ID, game.getId(), SlotMachineActivity.EXTRA_SUPRESS_INTRO_SONG, true, TokenPurchaseActivity.BUNDLE_KEY_SENDER, sender);
                                } else if (sender.equals(TokenPurchaseActivity.Senders.LOBBY)) {
                                    switchActivity(LobbyActivity.class);
                                } else {
                                    switchActivity(LobbyActivity.class);
                                }
                            } else {
                                switchActivity(LobbyActivity.class);
                            }
                        }
                    });
                }
            }
            ).start();
        }
    }

    @Override
    protected void onPause() {
        // The Fuse session is paused before the superclass pause runs.
        FuseSDK.pauseSession();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Fuse
        try {
            // A failure to end the Fuse session is only logged, so super.onDestroy still runs.
            FuseSDK.endSession();
        } catch (Exception ex) {
            Log.e(TAG, "Fuse failed to end session!", ex);
        }
        super.onDestroy();
    }

    /**
     * View-click overload for layout handlers; it uses the same single-navigation guard as the
     * hardware back button.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    @Override
    public void showTokenPurchase(View view) {
        // Forwards the original sender so the purchase screen can route back the same way, and
        // adds the game ID only when a game was found.
        TokenPurchaseActivity.Senders sender = (TokenPurchaseActivity.Senders) getIntent().getSerializableExtra(TokenPurchaseActivity.BUNDLE_KEY_SENDER);
        if (game != null) {
            switchActivity(TokenPurchaseActivity.class, SlotMachineActivity.EXTRA_GAME_ID, game.getId(), TokenPurchaseActivity.BUNDLE_KEY_SENDER, sender);
        } else {
            switchActivity(TokenPurchaseActivity.class, TokenPurchaseActivity.BUNDLE_KEY_SENDER, sender);
        }
    }

    /**
     * Reorders the tiles from the configured position string. It first takes the four children at
     * fixed indexes, including the offer-wall group with its spacer, more-apps and deals children,
     * then re-adds them per character. Example: "vamw" gives video, app, group[spacer, more apps],
     * reward zone. Unknown characters are skipped, and because a view that already has a parent
     * cannot be added again, each tile letter may appear only once and 'v' and 'y' not together.
     */
    private void buildLayout() {
        Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getData().getMessages().getFreeBackground())).into(findImageViewById(R.id.background));
        String buttonOrder = Initialize.get(true).getData().getMessages().getFreeTilesPositions();
        LinearLayout holder = (LinearLayout) findViewById(R.id.free_tokens_buttons_holder);
        View videoButton = holder.getChildAt(0);
        View appButton = holder.getChildAt(1);
        LinearLayout offerwallButton = (LinearLayout) holder.getChildAt(2);
        View mixedSpacer = offerwallButton.getChildAt(0);
        View moreAppsButton = offerwallButton.getChildAt(1);
        View dealsButton = offerwallButton.getChildAt(2);
        View rewardZoneButton = holder.getChildAt(3);
        // Both containers are cleared so every captured tile is detached before being re-added in
        // the configured order.
        holder.removeAllViews();
        offerwallButton.removeAllViews();
        boolean addedMixed = false;
        for (int i = 0; i < buttonOrder.length(); i++) {
            if (buttonOrder.charAt(i) == 'v' || buttonOrder.charAt(i) == 'y') {
                holder.addView(videoButton);
            } else if (buttonOrder.charAt(i) == 'a') {
                holder.addView(appButton);
            } else if (buttonOrder.charAt(i) == 'm' || buttonOrder.charAt(i) == 'd') {
                // The group and its leading spacer are added on the first 'm' or 'd' only, so "md"
                // gives one group holding spacer, more apps and deals.
                if (!addedMixed) {
                    holder.addView(offerwallButton);
                    offerwallButton.addView(mixedSpacer);
                    addedMixed = true;
                }
                if (buttonOrder.charAt(i) == 'm') {
                    offerwallButton.addView(moreAppsButton);
                } else if (buttonOrder.charAt(i) == 'd') {
                    offerwallButton.addView(dealsButton);
                }
            } else if (buttonOrder.charAt(i) == 'w') {
                holder.addView(rewardZoneButton);
            }
        }
        // Without the app tile, the text link that belongs with it is hidden as well.
        if (!buttonOrder.contains("a")) {
            findViewById(R.id.free_tokens_link_more_apps).setVisibility(View.GONE);
        }
        // Every provider tile starts dimmed until its provider loads; the load callbacks bring
        // them back to full alpha.
        for (int i : nativeXButtonIdsWall) {
            View view = findViewById(i);
            if (view != null) {
                view.setAlpha(0.1f);
            }
        }
        for (int i : nativeXButtonIdsApp) {
            View view = findViewById(i);
            if (view != null) {
                view.setAlpha(0.1f);
            }
        }
        for (int i : videoButtonIds) {
            View view = findViewById(i);
            if (view != null) {
                view.setAlpha(0.1f);
            }
        }
        AutoResizeTextView tabText = (AutoResizeTextView) findViewById(R.id.free_tokens_free_tab_text);
        tabText.setText(Initialize.get(true).getData().getMessages().getFreeTabText());
        AutoResizeTextView fuseReward = (AutoResizeTextView) findViewById(R.id.free_tokens_button_videos_reward);
        // A 'v' in the order means videos come from Fuse, so its numeric reward is shown;
        // otherwise the Fyber reward, stored as text, is parsed to a long for formatting.
        if (fuseReward != null) {
            if (buttonOrder.contains("v")) {
                fuseReward.setText(getString(R.string.free_tokens_reward, NumberUtils.commaSeparatedNumber(Initialize.get(true).getData().getMessages().getFuseVideoReward())));
            } else {
                fuseReward.setText(getString(R.string.free_tokens_reward, NumberUtils.commaSeparatedNumber(Long.parseLong(Initialize.get(true).getData().getMessages().getFyberVideoReward()))));
            }
        }
        ImageView videoImage = findImageViewById(R.id.free_tokens_button_videos_image);
        if (videoImage != null) {
            Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getData().getGraphicById("free_tile_video"))).into(videoImage);
        }
        ImageView appImage = findImageViewById(R.id.free_tokens_button_app_image);
        if (appImage != null) {
            Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getData().getGraphicById("free_tile_app"))).into(appImage);
        }
        ImageView moreAppsImage = findImageViewById(R.id.free_tokens_button_more_apps);
        if (moreAppsImage != null) {
            Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getData().getGraphicById("free_tile_more_apps"))).into(moreAppsImage);
        }
        ImageView dealsImage = findImageViewById(R.id.free_tokens_button_deals);
        if (dealsImage != null) {
            Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getData().getGraphicById("free_tile_deals"))).into(dealsImage);
        }
        // A missing or unknown game ID extra leaves game as whatever the lookup returns for it,
        // which the purchase and back paths then use.
        game = Initialize.get(true).getGameForGameId(getIntent().getStringExtra(SlotMachineActivity.EXTRA_GAME_ID));
        final View mainHolder = findViewById(R.id.main_holder);
        // Posted so that the fit runs after layout, once the container's measured size is known.
        mainHolder.post(new Runnable() {
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });
        AutoResizeTextView moreAppsText = (AutoResizeTextView) findViewById(R.id.free_tokens_link_more_apps);
        // ORing keeps the existing paint flags and only adds underlining.
        moreAppsText.setPaintFlags(moreAppsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Starts the Fuse session with a listener whose session-start callback brightens the video
     * tile, logs whether the rewarded zone has a reward, and preloads that zone's ad so a tap can
     * show it.
     */
    private void loadAndShowFuse() {
        FuseSDK.startSession(FUSE_APP_ID, this, new FuseSDKListener() {
            // Triggered when a session has started successfully
            @Override
            public void sessionStartReceived() {
                for (int i : videoButtonIds) {
                    View view = findViewById(i);
                    if (view != null) {
                        if (findViewById(i).getAlpha() != 1f) {
                            findViewById(i).setAlpha(1f);
                            AlphaAnimation anim = new AlphaAnimation(0.1f, 1f);
                            anim.setDuration(500);
                            anim.setFillAfter(true);
                            findViewById(i).startAnimation(anim);
                        }
                    }
                }
                // check if the reward Ad is available
                if (FuseSDK.zoneHasRewarded(FUSE_REWARDED_ZONE_ID)) {
                    System.out.println("HAS REWARD");
                    RewardedInfo rewardInfo = FuseSDK.getRewardedInfoForZoneID(FUSE_REWARDED_ZONE_ID);
                    System.out.println("REWARD IS " + rewardInfo.rewardMessage);
                } else {
                    System.out.println("NO REWARD");
                }
                // preload the ad
                FuseSDK.preloadAdForZoneID(FUSE_REWARDED_ZONE_ID);
            }

            // Triggered when a session did not start successfully
            @Override
            public void sessionLoginError(FuseError fuseError) {
            }

            @Override
            public void gameConfigurationReceived() {
            }

            @Override
            public void accountLoginComplete(int userId, String userSession) {
            }

            @Override
            public void accountLoginError(String accountId, FuseError fuseError) {
            }

            @Override
            public void notificationAction(String info) {
                System.out.println("NOTIFICATION ACTION: " + info);
            }

            @Override
            public void notificationWillClose() {
                System.out.println("NOTIFICATION WILL CLOSE");
            }

            @Override
            public void friendAdded(String userId, FuseError fuseError) {
            }

            @Override
            public void friendRemoved(String userId, FuseError fuseError) {
            }

            @Override
            public void friendAccepted(String userId, FuseError fuseError) {
            }

            @Override
            public void friendRejected(String userId, FuseError fuseError) {
            }

            @Override
            public void friendsMigrated(String result, FuseError fuseError) {
            }

            @Override
            public void friendsListUpdated(ArrayList<Player> friendsList) {
            }

            @Override
            public void friendsListError(FuseError fuseError) {
            }

            @Override
            public void purchaseVerification(int statusCode, String orderId, String packageName) {
            }

            @Override
            public void adAvailabilityResponse(boolean available, int adType) {
                System.out.println("ad avail: " + available + adType);
            }

            @Override
            public void adWillClose() {

            }

            // Triggered when an ad fails to display
            @Override
            public void adFailedToDisplay() {
                // A failed display re-enables the video tile, which showVideo had dimmed, so the
                // player can try again.
                System.out.println("Ad fail");
                completeButtonFade();
            }

            @Override
            public void rewardedAdCompleteWithObject(RewardedInfo reward) {
                // The dialog shows the configured Fuse reward amount, not a value taken from the
                // reward object.
                showVideoRewardMessage("" + Initialize.get(true).getData().getMessages().getFuseVideoReward());

                // report the watched video to the server
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FuseVideos.requestVideoWatchedReward(TokenFreeActivity.this);
                    }
                }).start();
                // Video tiles are restored after a completed video so another can be requested.
                completeButtonFade();
                if (!BuildSettings.DEBUG) {
                    AdjustEvent adjustEvent = new AdjustEvent("CompletedAd");
                    adjustEvent.addCallbackParameter("CoinsAwarded", "" + Initialize.get(true).getData().getMessages().getFuseVideoReward());
                    Adjust.trackEvent(adjustEvent);
                }
            }

            @Override
            public void IAPOfferAcceptedWithObject(IAPOfferInfo offer) {

            }

            @Override
            public void virtualGoodsOfferAcceptedWithObject(VGOfferInfo offer) {

            }

            private void completeButtonFade() {
                fadeInVideoButtons();
            }

            @Override
            public void timeUpdated(int seconds) {

            }

            @Override
            public void didRecieveGCMRegistrationToken(String token) {

            }
        }, null);
    }

    /**
     * Shows the video-complete dialog only when the activity has an intent, is not destroyed and
     * has no dialog already up. "Done" just dismisses it; "more" requests another video straight
     * from the video tile. Either button dismisses the dialog, which clears the flag.
     */
    private void showVideoRewardMessage(String reward) {
        if (getIntent() != null) {
            if (!videoRewardMessageUp && !(destroyed)) {
                videoRewardMessageUp = true;
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.free_tokens_videos_complete_popup_title))
                        .setMessage(getString(R.string.free_tokens_videos_complete_popup_body, reward))
                        .setNeutralButton(getString(R.string.free_tokens_videos_complete_done), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .setPositiveButton(getString(R.string.free_tokens_videos_complete_more), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showVideo(findViewById(R.id.free_tokens_button_videos));
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                videoRewardMessageUp = false;
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * Layout comes first so the video tiles exist and are dimmed before the Fuse session callback
     * brightens them.
     */
    public void afterCreate() {
        buildLayout();
        loadAndShowFuse();
    }

    /**
     * Reports a screen view to the app's analytics tracker under this activity's tag.
     */
    @Override
    public void logPageView() {
        Tracker tracker = ((SpinToWinSlots) getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Opens the deals touchpoint through the TrialPay manager.
     */
    public void showCrazyDeals(View view) {
        TrialpayManager.getInstance(this).open("YOUR_TRIALPAY_TOUCHPOINT_KEY");
    }

    /**
     * Shows the wall ad that is ready, then fetches the next one so a later tap has an ad to show.
     */
    public void showMoreApps(View view) {
        MonetizationManager.showReadyAd(this, NATIVE_X_PLACEMENT_WALL, onAdEventV2Listener);
        MonetizationManager.fetchAd(this, NATIVE_X_PLACEMENT_WALL, onAdEventV2Listener);
    }

    /**
     * The offer-wall result goes to requestCallback, which starts the wall with request code 1234
     * and re-enables the video tiles.
     */
    public void showRewardZone(View view) {
        OfferWallRequester.create(requestCallback)
                .closeOnRedirect(true)
                .request(this);
    }

    /**
     * Dims the tapped tile and removes its click listener so repeat taps are ignored until
     * fadeInVideoButtons restores it. A 'v' in the tile order picks Fuse; any other order picks a
     * Fyber rewarded video whose currency result reaches virtualCurrencyCallback.
     */
    public void showVideo(View button) {
        if (button != null) {
            button.setAlpha(1f);
            AlphaAnimation anim = new AlphaAnimation(1f, 0.1f);
            anim.setDuration(500);
            anim.setFillAfter(true);
            button.startAnimation(anim);
            button.setOnClickListener(null);
        }
        if (Initialize.get(true).getData().getMessages().getFreeTilesPositions().contains("v")) {
            // The next Fuse ad is preloaded right after showing, so the following request has one
            // ready.
            FuseSDK.showAdForZoneID(FUSE_REWARDED_ZONE_ID, null);
            // preload the next ad
            FuseSDK.preloadAdForZoneID(FUSE_REWARDED_ZONE_ID);
        } else {
            fyberUsed = true;
            RewardedVideoRequester.create(requestCallback)
                    .withVirtualCurrencyRequester(virtualCurrencyRequester)
                    .notifyUserOnCompletion(false)
                    .request(this);
        }
    }

    /**
     * Does nothing until a featured offer has loaded. The click is recorded off the UI thread, and
     * a returned redirect URL is opened with ACTION_VIEW on the UI thread; a null URL opens
     * nothing.
     */
    public void showFeaturedApp(View view) {
        if (nativeXFeaturedResult != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String redirectURL = NativeX.saveOfferClick(nativeXFeaturedResult);
                    if (redirectURL != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectURL)));
                            }
                        });
                    }
                }
            }).start();
        }
    }

}
