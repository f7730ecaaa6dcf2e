/*
 * Runs a single slot machine game screen: it loads the chosen game's unpacked assets from the
 * cache folder, sets up the bet, line, auto-spin and spin controls, and drives each spin through
 * SlotMachineView. A spin begins in startSpin, and the reel view reports back to the listener
 * registered in afterResume, whose spinFinished chooses a popup, a level-up, the bonus game
 * animation or bonusGameFinished. bonusGameFinished shows the win, then leads to displayFreeSpins,
 * or to animateWin and endSpinCleanup, which can post the next automatic spin. Fields such as
 * spinning, autospinCount, freeSpinPause, lastResult, currentBet and currentLines carry state
 * between these steps. Setup needs initialization data first: onCreate picks the layout,
 * afterCreate parses bet steps and calls handleIntent, which finds the game and lays out the
 * reels, and onResume re-registers the spin listener that onPause removes.
 */
package com.cyleto.spintowinslots.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.Sounds;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.apis.AuditEvent;
import com.cyleto.spintowinslots.model.apis.GameData;
import com.cyleto.spintowinslots.model.apis.SpinData;
import com.cyleto.spintowinslots.model.initialize.Game;
import com.cyleto.spintowinslots.model.initialize.InitializationData;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.initialize.LevelUp;
import com.cyleto.spintowinslots.model.initialize.NextLevel;
import com.cyleto.spintowinslots.util.DisplayUtils;
import com.cyleto.spintowinslots.util.Helpers;
import com.cyleto.spintowinslots.util.IOUtils;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.util.NumberUtils;
import com.cyleto.spintowinslots.widget.AnimationDrawableWithFinish;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;
import com.cyleto.spintowinslots.widget.SlotMachineView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Each instance holds its per-screen state in the fields below. The token and entries counter
 * states live in the inherited static map, so they outlive any one instance.
 */
@SuppressWarnings({"FieldCanBeLocal", "ViewStatement"})
public class SlotMachineActivity extends SlotsActivity {

    // Delay in milliseconds between steps of the old-layout entries meter count-up in
    // updateEntriesCounterTo. With the step size of one 27th of the gap, a large jump takes about
    // 27 frames, roughly 270 ms plus handler latency.
    public static final int MILLIS_BETWEEN_UPDATE_ANIMATION_FRAMES = 10;
    // Intent extra naming the game id. It selects the Game from the initialization data and names
    // the cache folder unpackedgame/<id> that every asset path here is built from.
    public static final String EXTRA_GAME_ID = "_game_id_";
    public static final String TAG = "SlotMachineActivity";
    // Message data keys read by remoteSoundController. The first carries a raw sound id to look up
    // and play; the second carries a stream id to stop.
    public static final String EXTRA_SOUND_SAMPLE_ID = "EXTRA_SOUND_SAMPLE_ID";
    public static final String EXTRA_SOUND_SAMPLE_ID_STOP = "EXTRA_SOUND_SAMPLE_ID_STOP";
    // Keys for the per-game zero.aac and one.aac samples that onStart loads into
    // rawIDToSampleIDMap. Other components can then play them through remoteSoundController like
    // the packaged sounds.
    public static final int RAW_ID_SOUND_ZERO = -1; //ensure that this range does not conflict with R.raw
    public static final int RAW_ID_SOUND_ONE = -2;
    // When this extra is true, afterResume still prepares the intro player but does not start it,
    // so displayBonusGameAnimation can still replay it later.
    public static final String EXTRA_SUPRESS_INTRO_SONG = "EXTRA_SUPRESS_INTRO_SONG";

    // Asset names appended to the game's cache folder path. With a file: prefix they become
    // Picasso URIs, for example file:<cache>/unpackedgame/<id>/frame.png.
    private static final String ENTRY_SLOT_TITLE = "/title.png";
    private static final String ENTRY_SLOT_BACKGROUND = "/slot_bkg.png";
    private static final String ENTRY_SLOT_FRAME = "/frame.png";
    private static final String ENTRY_BACKGROUND = "/background.png";
    private static final String ENTRY_ANIMATED_ICON = "/slot_animation_icon.png";
    private static final String ENTRY_SLOT_ANIMATED_BACKGROUND = "/slot_animation_top.png";
    // View ids of the 30 payline balls. Position k holds payline k+1, so index k matches
    // lineImages[k] and the 0-based payline numbers used in animateWin.
    private static int[] ballIds = {R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5,
            R.id.line6, R.id.line7, R.id.line8, R.id.line9, R.id.line10, R.id.line11, R.id.line12,
            R.id.line13, R.id.line14, R.id.line15, R.id.line16, R.id.line17, R.id.line18, R.id.line19,
            R.id.line20, R.id.line21, R.id.line22, R.id.line23, R.id.line24, R.id.line25, R.id.line26,
            R.id.line27, R.id.line28, R.id.line29, R.id.line30
    };

    static {
        // Registers counter state for the token and entries counters in the inherited static map.
        // updateDisplay, afterResume and the overbet audit read or write currentDisplayed through
        // these entries, so both entries must exist before any of those run.
        counterStates.put(R.id.slot_token_counter, new SlotsActivity.CounterState());
        counterStates.put(R.id.slot_entries_counter, new SlotsActivity.CounterState());
    }

    // Returns the stream id of the most recent slotspin sound started in startSpin, or -1 before
    // any spin. A caller can pass it as EXTRA_SOUND_SAMPLE_ID_STOP to end that sound.
    public int getSpinSoundStreamID() {
        return spinSoundStreamID;
    }

    // Lets other components play or stop sounds by sending a Message to this main-thread handler.
    // A play request carries a raw resource id, or one of the RAW_ID_SOUND constants, which is
    // mapped to its loaded sample. A stop request carries a stream id that is passed straight to
    // the sound pool.
    public Handler remoteSoundController = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A missing play key reads as 1, which is treated as no sound requested. Likewise, a
            // missing stop key reads as -1 and stops nothing.
            Integer soundToPlay = msg.getData().getInt(EXTRA_SOUND_SAMPLE_ID, 1);
            if (soundToPlay != 1) {
                // The map must already hold the id, which means the sound was loaded by initSounds
                // or onStart before the message arrived.
                int sampleID = rawIDToSampleIDMap.get(soundToPlay);
                Sounds.getInstance(getApplicationContext()).tryPlaySound(sampleID);
            }

            Integer soundToStop = msg.getData().getInt(EXTRA_SOUND_SAMPLE_ID_STOP, -1);
            if (soundToStop != -1) {
                Sounds.getInstance(getApplicationContext()).tryStopStream(soundToStop);
            }
            super.handleMessage(msg);
        }
    };
    // Background fetch started in layOutSlots. Its result fills the reel data and updates this
    // game's feature flags.
    private AsyncTask<Object, String, GameData> layOutSlotsGameDataTask;
    // Rotating star animation behind the spin button. A new one is created for each spin after the
    // previous one is cancelled, and endSpinCleanup cancels it only once auto-spin is over.
    ObjectAnimator starSpin;
    // Scale that fitImageViewToContainer applied to the money background. It stays 0 until the
    // post in afterCreate runs. layOutEntriesCounter builds nothing while it is 0, because every
    // meter piece's width is its intrinsic width times this value.
    float topBarMetersLayoutScale;

    private ImageView backgroundImage;
    private SlotMachineView slotMachineView;

    // Set in onPause and cleared in onResume. The intro music thread and endSpinCleanup read it to
    // avoid starting music or another spin while the screen is hidden.
    boolean paused = false;
    // Bet per line and number of active lines. The total stake is their product; for example, a
    // bet of 5 on 20 lines costs 100 tokens.
    int currentBet = 1;
    // Auto spins left. A positive count drops by one per paid spin, and 0 means manual play. The
    // -1 set by the spin button's extra action is never decremented, so spinning continues until a
    // tap resets it to 0.
    int autospinCount = 0;
    int currentLines = 1;

    private LinearLayout entriesMeterHolder;
    // Value currently drawn by the old-layout entries meter. The count-up runnable moves it toward
    // the target in steps.
    long currentVisibileEntriesCount = 0;

    // Which payout of lastResult animateWin is showing. It wraps back to 0 after the last payout,
    // so the wins cycle.
    int payLineHighlightIndex = 0;
    // Result of the latest finished spin. spinFinished sets it, and it is null when the spin
    // returned no data. The post-spin steps read it after delays.
    SpinData.Data.Results lastResult = null;
    // Thirty full-size payline overlays created in handleIntent. They are kept at alpha 0 and
    // raised only when lines are chosen or a win is shown.
    ImageView[] lineImages = new ImageView[30];
    private Game game;
    // Maps icon name to file URI. For example, cherry.png becomes key cherry with value
    // file:<dir>/icons/cherry.png. The map is handed to the reel view and to the payout screens.
    Map<String, String> icons = new HashMap<>();

    // Win highlight animation now running. startSpin cancels it, which sets its canceled flag and
    // stops animateWin from chaining to the next payout.
    AnimatorSet currentAnimation = null;
    // Per-tile frame animations started by animateWin. startSpin stops and clears them, and the
    // end of the win set switches them to one-shot so they finish.
    HashSet<AnimationDrawableWithFinish> currentIconAnimations = new HashSet<>();
    // Next automatic spin, posted by endSpinCleanup. startSpin removes it from the handler when
    // the player pauses free spins or cancels auto-spin.
    Runnable autoSpinTask = null;

    // True from the start of a spin until cleanup or the lollipop animation clears it. startSpin
    // refuses to begin another spin while it is set.
    boolean spinning = false;
    // Set when the player taps during free spins. The pending automatic spin checks it at run time
    // and does nothing while it is true.
    boolean freeSpinPause = false;
    // Whether the free-spin lollipop is turned out. endSpinCleanup shows it once before the first
    // free spin, and startSpin turns it back when the last free spin is used.
    boolean lollipopDisplayed = false;
    // Allowed bet steps, parsed in afterCreate from a comma-separated setting; for example,
    // 1,5,10,25 becomes [1, 5, 10, 25]. Bet changes walk this list by index, so its order is the
    // order the player sees.
    ArrayList<Integer> betIncrements = new ArrayList<>();
    // Position in betIncrements that matches currentBet. setBetIncrementIndexFromCurrentBet keeps
    // it in step after a direct bet change.
    int betIncrementIndex = 0;
    // Tracks the physical press so the click sound plays once per press, not on every repeated
    // pressed callback.
    private ButtonStates spinButtonPressState = ButtonStates.UP;
    private int spinSoundStreamID = -1;
    // Intro music player. It is built on a background thread in afterResume and released in
    // onPause, and displayBonusGameAnimation replays it as the bonus fanfare.
    MediaPlayer introMusicPlayer;


    // Which of four roles the single spin button has now. The role picks both the idle and pressed
    // images, and it lets autoSpinMenu refuse to open during auto or free spins.
    private SpinButtonStates spinButtonState = SpinButtonStates.SPIN;

    // Stores the role and shows its idle image. Only the plain SPIN image differs between the old
    // and new slot layouts.
    private void setSpinButtonState(SpinButtonStates state) {
        spinButtonState = state;

        Button spinButton = findButtonById(R.id.slot_spin_button);

        switch (state) {
            case CANCEL_AUTO_SPIN:
                spinButton.setBackgroundResource(R.drawable.spin_cancel);
                break;
            case SPIN:
                if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
                    spinButton.setBackgroundResource(R.drawable.bottomnav_spin_button);
                } else {
                    spinButton.setBackgroundResource(R.drawable.spin_hold);
                }
                break;
            case PAUSE_FREE_SPIN:
                spinButton.setBackgroundResource(R.drawable.spin_pause_freespin);
                break;
            case RESUME_FREE_SPIN:
                spinButton.setBackgroundResource(R.drawable.spin_resume);
                break;
        }
    }

    // Sends one screen view to the app tracker, named by TAG.
    @Override
    public void logPageView() {
        Tracker t = ((SpinToWinSlots) getApplication()).getTracker(
                SpinToWinSlots.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Starts auto-spin with n spins, where -1 means unlimited. The spin starts with a null view,
    // so startSpin treats it as programmatic and does not read it as a cancelling tap.
    void autoSpin(int n) {
        if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
            dismissAutoMenu(null);
        }
        setSpinButtonState(SpinButtonStates.CANCEL_AUTO_SPIN);
        autospinCount = n;
        startSpin(null);
    }

    @Override
    public void returnToLobby(View v) {
        super.returnToLobby(v);
    }

    // Back goes to the lobby unless a news popup is showing. In that case it only closes the
    // popup, which in turn runs bonusGameFinished.
    @Override
    public void onBackPressed() {
        if (!popupIsDisplaying) {
            switchActivity(LobbyActivity.class);
        } else {
            dismissNewsPopup(null);
        }
    }

    // Wires one auto-spin menu entry. The first runnable draws the released image, the second
    // draws the pressed image, and the third starts value auto spins.
    private void setAutoSpinPressableState(int buttonID, final int value) {
        final View button = findViewById(buttonID);
        IOUtils.setPressableStates(this,
                button,
                new Runnable() {
                    @Override
                    public void run() {
                        button.setBackgroundResource(R.drawable.auto_menu_button_bg_2x);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        button.setBackgroundResource(R.drawable.auto_menu_button_selected_bg_2x);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        autoSpin(value);
                    }
                });
    }

    // Passes the sender and this game id, so the purchase screen knows it came from a slot machine
    // and which game it can return to.
    @Override
    public void showTokenPurchase(View v) {
        switchActivity(TokenPurchaseActivity.class,
                TokenPurchaseActivity.BUNDLE_KEY_SENDER, TokenPurchaseActivity.Senders.SLOT_MACHINE,
                SlotMachineActivity.EXTRA_GAME_ID, game.getId());
    }

    // Restarts this screen for the same game through switchActivity.
    @Override
    public void reloadActivity() {
        switchActivity(SlotMachineActivity.class, SlotMachineActivity.EXTRA_GAME_ID, game.getId());
    }

    // Finishes setup once initialization data is known to exist. Bet steps are parsed before
    // anything reads betIncrements. handleIntent then finds the game and starts the reel layout.
    // Only if a game was found are the ads, frame animations, intro, meter sizing and starting bet
    // set; without a game it goes back.
    public void afterCreate() {
        dismissReInitialize();
        iabInit();

        // Each comma-separated step is parsed as an int, in the order given.
        String[] stepsString = Initialize.get(true).getData().getMessages().getBetSteps().split(",");
        for (String step : stepsString) {
            betIncrements.add(Integer.parseInt(step));
        }

        entriesMeterHolder = (LinearLayout) findViewById(R.id.slot_entries_holder);

        backgroundImage = (ImageView) findViewById(R.id.background);
        slotMachineView = (SlotMachineView) findViewById(R.id.slot_machine);
        // The reel view needs this activity for its callbacks and the holder for its
        // connection-issue image.
        slotMachineView.setContext(this);

        slotMachineView.setConnectionIssueIVHolder((RelativeLayout)findViewById(R.id.slot_machine_connection_issue_holder));

        // Registered users have the entries meter unlocked; guests keep the lock overlay.
        if (!Initialize.get(true).getUser().isGuest()) {
            findViewById(R.id.slot_entries_lock).setVisibility(View.GONE);
        }

        // Old layout only: each auto-spin menu entry starts 25 to 150 spins, and the arrow closes
        // the menu.
        if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
            setAutoSpinPressableState(R.id.auto_spin_25, 25);
            setAutoSpinPressableState(R.id.auto_spin_50, 50);
            setAutoSpinPressableState(R.id.auto_spin_75, 75);
            setAutoSpinPressableState(R.id.auto_spin_100, 100);
            setAutoSpinPressableState(R.id.auto_spin_150, 150);
            IOUtils.setImageViewPressableStates(findImageViewById(R.id.slot_machine_auto_arrow),
                    R.drawable.arrow_up,
                    R.drawable.arrow_down,
                    new Runnable() {
                        @Override
                        public void run() {
                            dismissAutoMenu(null);
                        }
                    }, getApplicationContext());
        }

        // The lobby, info and max bet buttons each tint while pressed and run their action on
        // release.
        IOUtils.setPressableTintState(this, findImageViewById(R.id.return_to_lobby),
                new Runnable() {
                    @Override
                    public void run() {
                        returnToLobby(null);
                    }
                }
        );

        IOUtils.setPressableTintState(this, findImageViewById(R.id.open_info),
                new Runnable() {
                    @Override
                    public void run() {
                        openInfo(null);
                    }
                }
        );

        IOUtils.setPressableTintState(this, findImageViewById(R.id.max_bet_button_background),
                new Runnable() {
                    @Override
                    public void run() {
                        maxBet(null);
                    }
                }
        );

        // Old layout only: the auto-spin button shows its count while released and hides it while
        // pressed. Releasing it opens the auto-spin menu.
        if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
            final View autoSpinButton = findViewById(R.id.slot_machine_auto_spin_button);
            final View autoSpinButtonCount = findViewById(R.id.slot_autospin_count);
            IOUtils.setPressableStates(this,
                    autoSpinButton,
                    new Runnable() {
                        @Override
                        public void run() {
                            autoSpinButton.setBackgroundResource(R.drawable.bottomnav_spin_auto_bg);
                            autoSpinButtonCount.setVisibility(View.VISIBLE);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            autoSpinButton.setBackgroundResource(
                                    R.drawable.bottomnav_spin_auto_bg_pushed);
                            autoSpinButtonCount.setVisibility(View.INVISIBLE);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            autoSpinMenu(null);
                        }
                    });
        }

        // The spin button gets idle and pressed images, a normal action that calls startSpin with
        // the button as a tap, and a fourth action that starts unlimited auto-spin.
        final View spinButton = findViewById(R.id.slot_spin_button);
        IOUtils.setPressableStates(this,
                spinButton,
                new Runnable() {
                    @Override
                    public void run() {
                        setSpinButtonUp();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        setSpinButtonPressed();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        startSpin(spinButton);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        autoSpin(-1);
                    }
                });

        // Tapping the token meter opens the token purchase screen.
        findViewById(R.id.lobby_money_background)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTokenPurchase(v);
                    }
                });

        // handleIntent sets game when the id matches a known game; the null check below relies on
        // that.
        Intent intent = getIntent();
        handleIntent(intent);

        if (game != null) {

            // The ad delay setting is in seconds; for example, 5 gives a 5000 ms post delay.
            long delay = Initialize.get(true).getData()
                    .getClientSettings()
                    .getSlotMachineAdDelay() * 1000L;
            ((AutoResizeTextView) findViewById(R.id.in_game_ad_left_text))
                    .setText(Initialize.get(true).getData().getMessages()
                            .getInAppBuyCoins());

            // The offer text is set up only when a game purchase offer exists. It shows the token
            // count with separators and the price, and a tap starts that purchase with its code
            // lower-cased.
            if (Initialize.get(true).getGameIAP() != null) {
                ((AutoResizeTextView) findViewById(R.id.in_game_ad_right_text))
                        .setText(Html.fromHtml(
                                "<b>" + NumberUtils.commaSeparatedNumber(Initialize.get(true)
                                        .getGameIAP()
                                        .getIapTokens()) + "</b><br />for <b>$"
                                + Initialize.get(true)
                                .getGameIAP()
                                .getIapPrice()));

                findViewById(R.id.in_game_ad_right_text)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                generalIABPurchase(
                                        Initialize.get(true).getGameIAP().getIapCode()
                                                .toLowerCase());
                            }
                        });
            }

            findViewById(R.id.in_game_ad_left_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTokenPurchase(null);
                }
            });

            // After the delay, the heading ad image for this game is loaded. On success, the title
            // slides up by twice the ad holder height while the ad text slides in from one holder
            // height below. For example, a 40 px holder moves the title up 80 px and starts the
            // text 40 px low.
            onlyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(getApplicationContext())
                            .load(
                                    getImageUrl("games2016/" + game.getId() + "/"
                                            + game.getId() + "_heading_ad"))
                            .into(findImageViewById(R.id.in_game_ad),
                                    new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            // The callback can arrive after the layout changed, so
                                            // it checks that the holder still exists before
                                            // reading its height.
                                            if (getIntent() != null && findViewById(
                                                    R.id.in_game_ad_text_holder_sized)
                                                    != null) {
                                                TranslateAnimation slideUpTitle
                                                        = new TranslateAnimation(0, 0, 0,
                                                        -findViewById(R.id.in_game_ad_text_holder_sized).getHeight()
                                                        * 2);
                                                // Fill-after keeps the title at its raised position
                                                // once the slide ends.
                                                slideUpTitle.setFillAfter(
                                                        true);
                                                slideUpTitle.setDuration(1000);
                                                findViewById(
                                                        R.id.slot_machine_title
                                                )
                                                        .startAnimation(
                                                                slideUpTitle);

                                                TranslateAnimation
                                                        slideUpAdReveal
                                                        = new TranslateAnimation(0, 0,
                                                        findViewById(R.id.in_game_ad_text_holder_sized).getHeight(), 0);
                                                slideUpAdReveal
                                                        .setDuration(1000);
                                                findViewById(
                                                        R.id
                                                                .in_game_ad_text_holder_interior)
                                                        .startAnimation(
                                                                slideUpAdReveal
                                                        );
                                                findViewById(
                                                        R.id.in_game_ad_text_holder)
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        }

                                        @Override
                                        public void onError() {

                                        }
                                    }
                            );
                }
            }, delay);

            animateTokensBackground();
            animateSheen();

            // The intro image shows at most once per game. The flag is written before loading, so
            // even a failed load counts as seen.
            SharedPreferences prefs = SpinToWinSlots.APP.getAppPreferences();
            if (!prefs.getBoolean("PREF_KEY_INCOMPLETE_SEEN_INTRO_FOR_" + game.getId(), false)) {
                if (game.getIntro() != null) {
                    prefs.edit().putBoolean("PREF_KEY_INCOMPLETE_SEEN_INTRO_FOR_"
                            + game.getId(), true).apply();
                    final ImageView introHolder = findImageViewById(R.id.slot_machine_intro);
                    String url = getImageUrl(
                            Initialize.get(true)
                                    .getGameForGameId(
                                            getIntent().getStringExtra(EXTRA_GAME_ID))
                                    .getIntro());

                    Picasso.with(getApplicationContext())
                            .load(url).into(introHolder, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Once loaded, the image is fitted and given the holder's layout
                            // params before the holder is shown.
                            LayoutUtils.fitImageViewToContainer(introHolder);
                            introHolder.setLayoutParams(
                                    findViewById(R.id.slot_machine_intro_holder).getLayoutParams()
                            );
                            introHolder.invalidate();
                            findViewById(R.id.slot_machine_intro_holder).setVisibility(View
                                    .VISIBLE);
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            }

            // Posted so the money background has been measured. The scale it returns lets the
            // entries meter be laid out, so updateDisplay is called right after. In the old
            // layout, the progress background takes 89% of the money background height (100 px
            // gives 89 px), and its width is its intrinsic width times the same scale.
            findImageViewById(R.id.lobby_money_background).post(new Runnable() {
                @Override
                public void run() {
                    topBarMetersLayoutScale = LayoutUtils.fitImageViewToContainer(
                            findImageViewById(R.id.lobby_money_background));
                    updateDisplay(false); //this effectively forces a layout
                    if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
                        ImageView image = findImageViewById(R.id.lobby_progress_background);
                        image.getLayoutParams().height =
                                                             (int) (findImageViewById(R.id
                                                                                              .lobby_money_background)
                                                                            .getLayoutParams()
                                                                            .height
                                                                            * .89f);
                        image.getLayoutParams().width = ((int) (image.getDrawable()
                                                                         .getIntrinsicWidth()
                                                                         * topBarMetersLayoutScale));
                    }
                }
            });

            // Pending free spins fix the bet and lines to the ones the free spins were won at.
            // Otherwise only the bet is set here, and afterResume sets lines to the maximum.
            if (Initialize.get(true).getUser().getFreeSpinsCount() > 0) {
                changeBetAmountDirect(Initialize.get(true).getUser().getFreeSpinBet());
                changeLinesAmountDirect(Initialize.get(true).getUser().getFreeSpinLines());
                setBetIncrementIndexFromCurrentBet();
            } else {
                changeBetAmountDirect(Initialize.get(true).getUser().getInitialBet());
                setBetIncrementIndexFromCurrentBet();
                Log.d(TAG,
                      "? initial bet was " + Initialize.get(true).getUser().getInitialBet());
            }

            // Runs after the settings above, so an instant-win game overrides them with its
            // minimum bet and lines. The classic instant-win game uses its own minimum lines.
            if (Initialize.get(true).getInstantWinnerGame() != null
                    && Initialize.get(true).getInstantWinnerGame().equals(game.getId())) {
                changeBetAmountDirect(Initialize.get(true).getData().getInstantWinMinBet());
                changeLinesAmountDirect(Initialize.get(true).getData().getInstantWinMinLines());
                setBetIncrementIndexFromCurrentBet();
            } else if (Initialize.get(true).getInstantWinnerClassicGame() != null
                    && Initialize.get(true).getInstantWinnerClassicGame().equals(game.getId())) {
                changeBetAmountDirect(Initialize.get(true).getData().getInstantWinMinBet());
                changeLinesAmountDirect(Initialize.get(true).getData().getInstantWinClassicMinLines());
                setBetIncrementIndexFromCurrentBet();
            }
        } else {
            onBackPressed(); //fatal error going on...
        }
    }

    // Hides the intro overlay that afterCreate shows once per game.
    public void closeIntro(View v)
    {
        findViewById(R.id.slot_machine_intro_holder).setVisibility(View.GONE);
    }

    // Called from each token-frame load callback, success or failure. Only when the number of
    // loaded bitmaps reaches the number of configured frame URLs, and only once, does it build the
    // animation. A failed load adds nothing to the map, so the animation is built only if every
    // frame loads.
    private void acceptAnimateTokensBackgroundFrame() {
        if (!acceptedAllAnimateTokensFrames && animateTokensFrames.size() >= Initialize.get(true)
                .getData().getMessages()
                .getTokensHolderBackgroundAnimations()
                .size()) {
            acceptedAllAnimateTokensFrames = true;
            // 62 ms per frame; for example, 16 frames play in about 1 s.
            final int duration = 62;
            final AnimationDrawable animation = new AnimationDrawable();
            // Sorting the indexes plays the frames in configured order, whatever order the loads
            // finished in.
            SortedSet<Integer> keys = new TreeSet<>(animateTokensFrames.keySet());
            for (Integer key : keys) {
                BitmapDrawable frame = new BitmapDrawable(getResources(),
                        animateTokensFrames.get(key));
                animation.addFrame(frame, duration);
            }

            findImageViewById(R.id.lobby_money_background)
                    .setImageDrawable(animation);
            findImageViewById(R.id.lobby_money_background)
                    .setVisibility(View.VISIBLE);

            animation.setOneShot(true);
            animation.start();

            // Replays the one-shot animation every 4 s. Clearing and resetting the drawable makes
            // the view restart from the first frame. The loop stops rescheduling once the activity
            // is destroyed.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    animation.stop();
                    findImageViewById(R.id.lobby_money_background)
                            .setImageDrawable(null);

                    findImageViewById(R.id.lobby_money_background)
                            .setImageDrawable(animation);

                    animation.setOneShot(true);
                    animation.start();
                    if (!destroyed) {
                        onlyHandler.postDelayed(this, 4000);
                    }
                }
            };
            onlyHandler.postDelayed(runnable, 4000);
        }
    }

    // Same pattern for the spin button sheen: 16 frames at 77 ms each, about 1.2 s, replayed every
    // 4 s once all 16 have loaded.
    private void acceptAnimateButtonSheenBackgroundFrame() {
        if (!acceptedAllAnimateButtonSheenFrames && animateButtonSheenFrames.size() >= 16) {
            acceptedAllAnimateButtonSheenFrames = true;
            final int duration = 77;
            final AnimationDrawable animation = new AnimationDrawable();
            SortedSet<Integer> keys = new TreeSet<>(animateButtonSheenFrames.keySet());
            for (Integer key : keys) {
                BitmapDrawable frame = new BitmapDrawable(getResources(),
                        animateButtonSheenFrames.get(key));
                animation.addFrame(frame, duration);
            }

            findImageViewById(R.id.newslots_spin_button_sheen)
                    .setImageDrawable(animation);

            animation.setOneShot(true);
            animation.start();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    animation.stop();
                    findImageViewById(R.id.newslots_spin_button_sheen)
                            .setImageDrawable(null);

                    findImageViewById(R.id.newslots_spin_button_sheen)
                            .setImageDrawable(animation);

                    animation.setOneShot(true);
                    animation.start();
                    if (!destroyed) {
                        onlyHandler.postDelayed(this, 4000);
                    }
                }
            };
            onlyHandler.postDelayed(runnable, 4000);
        }
    }

    // Loads the packaged drawables sheen1 to sheen16 by name and stores each under index i-1
    // (sheen1 at 0), so the sorted keys give the playing order.
    private void animateSheen() {
        for (int i = 1; i <= 16; i++) {
            final int index = i - 1;
            int drawableResourceId = getResources().getIdentifier("sheen" + i, "drawable",
                    getPackageName());
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    animateButtonSheenFrames.put(index, bitmap);
                    acceptAnimateButtonSheenBackgroundFrame();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    acceptAnimateButtonSheenBackgroundFrame();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Picasso keeps only a weak reference to a Target, so this list holds each one until
            // its load finishes.
            targetsHardRefList.add(target);
            Picasso.with(getApplicationContext())
                    .load(drawableResourceId)
                    .into(target);
        }
    }

    // Loads each configured token-background frame URL and stores the bitmap under its position in
    // the list.
    private void animateTokensBackground() {
        int idx = 0;
        for (String url : Initialize.get(true).getData().getMessages()
                .getTokensHolderBackgroundAnimations()) {
            final int finalIdx = idx;
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    animateTokensFrames.put(finalIdx, bitmap);
                    acceptAnimateTokensBackgroundFrame();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    acceptAnimateTokensBackgroundFrame();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            targetsHardRefList.add(target);
            Picasso.with(getApplicationContext())
                    .load(getImageUrl(url))
                    .into(target);
            idx++;
        }
    }

    // Picks the old or new layout from the slot-format flag; any failure while building the views
    // triggers panicRestart. Without initialization data it returns to the launch screen;
    // otherwise afterCreate continues.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
                setContentView(R.layout.activity_slotmachine);
            } else {
                setContentView(R.layout.activity_slotmachine_version_2);
            }
        } catch (Throwable e) {
            Log.e(TAG, "died trying to build xml", e);
            panicRestart();
        }

        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }
    }

    // Shows the pressed image for the current role. The click sound plays only on the first
    // pressed callback after the button was up.
    private void setSpinButtonPressed() {
        Button spinButton = findButtonById(R.id.slot_spin_button);
        switch (spinButtonState) {
            case CANCEL_AUTO_SPIN:
                spinButton.setBackgroundResource(R.drawable.spin_cancel_pushed);
                break;
            case SPIN:
                if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
                    spinButton.setBackgroundResource(R.drawable.spin_hold_pushed);
                } else {
                    spinButton.setBackgroundResource(R.drawable.spin_hold_pushed);
                }
                break;
            case PAUSE_FREE_SPIN:
                spinButton.setBackgroundResource(R.drawable.spin_pause_pushed);
                break;
            case RESUME_FREE_SPIN:
                spinButton.setBackgroundResource(R.drawable.spin_resume_pushed);
                break;
        }
        if (spinButtonPressState == ButtonStates.UP) {
            Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.spinbutton));
        }
        spinButtonPressState = ButtonStates.DOWN;
    }

    // Restores the idle image for the current role and marks the button up, so the next press
    // plays its sound again.
    private void setSpinButtonUp() {
        Button spinButton = findButtonById(R.id.slot_spin_button);
        switch (spinButtonState) {
            case CANCEL_AUTO_SPIN:
                if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
                    spinButton.setBackgroundResource(R.drawable.spin_cancel);
                } else {
                    spinButton.setBackgroundResource(R.drawable.spin_cancel);
                }
                break;
            case SPIN:
                if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
                    spinButton.setBackgroundResource(R.drawable.bottomnav_spin_button);
                } else {
                    spinButton.setBackgroundResource(R.drawable.spin_hold);
                }
                break;
            case PAUSE_FREE_SPIN:
                if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
                    spinButton.setBackgroundResource(R.drawable.spin_pause_freespin);
                } else {
                    spinButton.setBackgroundResource(R.drawable.spin_pause);
                }
                break;
            case RESUME_FREE_SPIN:
                if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
                    spinButton.setBackgroundResource(R.drawable.spin_resume);
                } else {
                    spinButton.setBackgroundResource(R.drawable.spin_resume);
                }
                break;
        }
        spinButtonPressState = ButtonStates.UP;
    }

    // Stores the new intent so later getIntent calls read its game id, then reloads that game's
    // assets and layout.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    // Opens the player's entries screen.
    public void showMyEntries(View v) {
        switchActivity(MyEntriesActivity.class);
    }

    // Lays out the reels after the slot machine view is measured. It fits the view to its fixed
    // ratio, hands over the game and fetches the game data in the background. The second post
    // sizes the area below the spin button to the screen and fits the connection-issue image.
    private void layOutSlots() {
        findViewById(R.id.slot_machine)
                .post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutUtils.fitFixedRatioViewToContainer(findViewById(R.id.slot_machine));

                        slotMachineView.setGame(game);
                        final SlotMachineView smv = slotMachineView;
                        layOutSlotsGameDataTask
                                = new AsyncTask<Object, String, GameData>() {
                            @Override
                            protected GameData doInBackground(Object... params) {
                                // Runs off the main thread; params[0] is the game id passed to
                                // execute.
                                return new GameData().getStandardWithParams(
                                        SpinToWinSlots.APP, true,
                                        (String)params[0]);
                            }

                            @Override
                            protected void onPostExecute(GameData gameData) {
                                super.onPostExecute(gameData);
                                // This game's feature flags are first cleared, then set from the
                                // reel strings. Any reel containing $ marks a bonus, * marks wilds
                                // and + marks free spins. Each search stops at the first matching
                                // reel.
                                if (gameData != null) {
                                    for(Game g : Initialize.get(true).getData().getGames()){
                                        if(g.getId().equals(game.getId())){
                                            g.setHasBonus(false);
                                            g.setHasFreeSpins(false);
                                            g.setHasWilds(false);
                                            break;
                                        }
                                    }
                                    for(String s : gameData.data.reels){
                                        if(s.contains("$")){
                                            for(Game g : Initialize.get(true).getData().getGames()){
                                                if(g.getId().equals(game.getId())){
                                                    g.setHasBonus(true);
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    for(String s : gameData.data.reels){
                                        if(s.contains("*")){
                                            for(Game g : Initialize.get(true).getData().getGames()){
                                                if(g.getId().equals(game.getId())){
                                                    g.setHasWilds(true);
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    for(String s : gameData.data.reels){
                                        if(s.contains("+")){
                                            for(Game g : Initialize.get(true).getData().getGames()){
                                                if(g.getId().equals(game.getId())){
                                                    g.setHasFreeSpins(true);
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    // The reel data goes to the view, then the frame and title
                                    // images are loaded from the game's cache folder.
                                    smv.setGameData(gameData, SlotMachineActivity.this);
                                    String gameName = getIntent().getStringExtra(EXTRA_GAME_ID);

                                    File gameDir = new File(getCacheDir(),
                                            "unpackedgame/" + gameName);

                                    slotMachineView.setFrame(
                                            "file:" + gameDir.getPath()
                                                    + ENTRY_SLOT_FRAME);

                                    Picasso.with(getApplicationContext())
                                            .load(
                                                    "file:"
                                                            + gameDir.getPath()
                                                            + ENTRY_SLOT_TITLE)
                                            .into(
                                                    findImageViewById(R.id.slot_machine_title));


                                    // In instant-win games the line count cannot change, so the
                                    // line buttons are dimmed. The bet buttons are dimmed too when
                                    // fewer than two steps lie between the instant-win minimum and
                                    // the user's max bet; for example, steps [1, 5, 10, 25] with
                                    // minimum 10 and max 10 leave one option.
                                    if (Initialize.get(true).getInstantWinnerGame() != null
                                            && Initialize.get(true).getInstantWinnerGame()
                                            .equals(game.getId())) {
                                        findImageViewById(R.id.increment_lines).setAlpha(0.4f);
                                        findImageViewById(R.id.decrement_lines).setAlpha(0.4f);
                                        int maxBet = Initialize.get(true).getUser().getMaxBet();
                                        int instantWinMinBet = Initialize.get(
                                                true).getData().getInstantWinMinBet();
                                        int optionsCount = 0;
                                        for (Integer bet : betIncrements) {
                                            if (bet >= instantWinMinBet && bet <= maxBet) {
                                                optionsCount++;
                                            }
                                        }
                                        if (optionsCount < 2) {
                                            findImageViewById(R.id.increment_bet).setAlpha(0.4f);
                                            findImageViewById(R.id.decrement_bet).setAlpha(0.4f);
                                        }
                                    } else if (Initialize.get(true).getInstantWinnerClassicGame() != null
                                            && Initialize.get(true).getInstantWinnerClassicGame()
                                            .equals(game.getId())) {
                                        findImageViewById(R.id.increment_lines).setAlpha(0.4f);
                                        findImageViewById(R.id.decrement_lines).setAlpha(0.4f);
                                        int maxBet = Initialize.get(true).getUser().getMaxBet();
                                        int instantWinMinBet = Initialize.get(
                                                true).getData().getInstantWinMinBet();
                                        int optionsCount = 0;
                                        for (Integer bet : betIncrements) {
                                            if (bet >= instantWinMinBet && bet <= maxBet) {
                                                optionsCount++;
                                            }
                                        }
                                        if (optionsCount < 2) {
                                            findImageViewById(R.id.increment_bet).setAlpha(0.4f);
                                            findImageViewById(R.id.decrement_bet).setAlpha(0.4f);
                                        }
                                    }
                                } else {
                                    // Without game data the screen cannot play, so the problem is
                                    // logged and the player goes back to the lobby.
                                    IOUtils.log(TAG, new Exception(
                                            "GameData was null in layOutSlots()"));
                                    switchActivity(LobbyActivity.class);
                                }
                            }
                        };

                        // The task and the progress bar update both start right away;
                        // onPostExecute arrives later on the main thread.
                        layOutSlotsGameDataTask.execute(game.getId());

                        updateLevelProgressBar();
                    }
                });

        findViewById(R.id.slot_machine_frame_layout_below_button).post(new Runnable() {

            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToScreen(
                        findViewById(R.id.slot_machine_frame_layout_below_button),
                        SlotMachineActivity.this);
                LayoutUtils.fitImageViewToContainer(
                        findImageViewById(R.id.slot_machine_connection_issue));
            }
        });
    }

    // Fades in the reels, slot views and scrolling background over 2.5 s. The progress spinner is
    // hidden when the background fade ends. The lollipop gets its pivot once measured, and if free
    // spins are pending, displayLollipop turns it out and then starts a spin. Any failure here
    // triggers panicRestart.
    public void fadeInOnceReady() {
        final long fadeDuration = 2500;
        AlphaAnimation a1 = new AlphaAnimation(0.0f, 1.0f);
        a1.setFillAfter(true);
        a1.setDuration(fadeDuration);

        try {
            findViewById(R.id.slotmachine_slot_view_a).setVisibility(View.VISIBLE);
            findViewById(R.id.slotmachine_slot_view_a).startAnimation(a1);

            AlphaAnimation a2 = new AlphaAnimation(0.0f, 1.0f);
            a2.setFillAfter(true);
            a2.setDuration(fadeDuration);
            findViewById(R.id.slotmachine_slot_view_b).setVisibility(View.VISIBLE);
            findViewById(R.id.slotmachine_slot_view_b).startAnimation(a2);

            AlphaAnimation a3 = new AlphaAnimation(0.0f, 1.0f);
            a3.setFillAfter(true);
            a3.setDuration(fadeDuration);
            findViewById(R.id.slot_machine).setVisibility(View.VISIBLE);
            findViewById(R.id.slot_machine).startAnimation(a3);

            AlphaAnimation a5 = new AlphaAnimation(0.0f, 1.0f);
            a5.setFillAfter(true);
            a5.setDuration(fadeDuration);
            findViewById(R.id.slotmachine_slot_view_c).setVisibility(View.VISIBLE);
            findViewById(R.id.slotmachine_slot_view_c).startAnimation(a5);

            AlphaAnimation a4 = new AlphaAnimation(0.0f, 1.0f);
            a4.setFillAfter(true);
            a4.setDuration(fadeDuration);
            a4.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    View v = findViewById(R.id.progressBar);
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            findViewById(R.id.slot_background_scroller).setVisibility(View.VISIBLE);
            findViewById(R.id.slot_background_scroller).startAnimation(a4);
            final LinearLayout lolli = (LinearLayout) findViewById(R.id.freespin_lollipop);
            if (lolli != null) {
                lolli.post(new Runnable() {
                    @Override
                    public void run() {
                        final float width = lolli.getWidth();
                        final float height = lolli.getHeight();
                        // The pivot sits at width/3.5 and height/4; for example, a 350 by 200 px
                        // lollipop turns about (100, 50).
                        lolli.setPivotX((width / 3.5f));
                        lolli.setPivotY((height / 4));
                        if (Initialize.get(true).getUser().getFreeSpinsCount() > 0) {
                            displayLollipop();
                        }
                    }
                });
            }
        } catch (Exception e) {
            IOUtils.log(TAG, "Error initializing", e);
            panicRestart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Loads sounds on a background thread. initSounds runs first, then this game's zero.aac and
    // one.aac samples are stored under the negative RAW_ID_SOUND keys so remoteSoundController can
    // find them.
    @Override
    protected void onStart() {
        super.onStart();

        String gameName = getIntent().getStringExtra(EXTRA_GAME_ID);
        File gameDir = new File(getCacheDir(), "unpackedgame/" + gameName);
        File soundsDir = new File(gameDir, "sounds");

        final File zeroFile = new File(soundsDir, "zero.aac");
        final File oneFile = new File(soundsDir, "one.aac");

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                SlotMachineActivity.this.initSounds(null);
                rawIDToSampleIDMap.put(RAW_ID_SOUND_ZERO,
                                       Sounds.getInstance(SlotMachineActivity.this.getApplicationContext())
                                             .getSoundPool()
                                             .load(zeroFile.getPath(), 1));
                rawIDToSampleIDMap.put(RAW_ID_SOUND_ONE,
                                       Sounds.getInstance(SlotMachineActivity.this.getApplicationContext())
                                             .getSoundPool()
                                             .load(oneFile.getPath(), 1));
            }
        });
        t.start();
    }

    // Builds the per-game visuals from the unpacked cache folder: 30 line overlays, ball images,
    // new-layout buttons, icons, backgrounds and looping animations. Only when the icons folder
    // can be listed does it go on to pick the game and lay out the reels; otherwise it logs the
    // problem and returns to the lobby.
    private void handleIntent(Intent intent) {
        final String gameName = intent.getStringExtra(EXTRA_GAME_ID);
        File gameDir = new File(getCacheDir(), "unpackedgame/" + gameName);
        File ballDir = new File(gameDir, "balls");
        // i runs from 1 to 30, so drawable line<i>, ballIds[i-1] and lineImages[i-1] stay paired.
        for (int i = 1; i < 31; i++) {
            final int drawableResourceId = getResources().getIdentifier("line" + i, "drawable",
                    getPackageName());
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(lp);

            ((FrameLayout) findViewById(R.id.slot_lines_view)).addView(iv);
            Picasso.with(getApplicationContext())
                    .load(drawableResourceId).into(iv);
            lineImages[i - 1] = iv;

            // Overlays start hidden until lines are chosen or a win is shown.
            iv.setAlpha(0f);

            // A game may ship its own ball images as balls/<i>.png; otherwise the packaged ball<i>
            // drawables are used.
            if (ballDir.exists()) {
                File ballFile = new File(ballDir, "" + i + ".png");
                String ballPath = "file:" + ballFile.getPath();
                Picasso.with(getApplicationContext())
                        .load(ballPath).into(findImageViewById(ballIds[i - 1]));
            } else {
                int ballResourceId = getResources().getIdentifier("ball" + i, "drawable",
                        getPackageName());
                Picasso.with(getApplicationContext())
                        .load(ballResourceId).into(findImageViewById(ballIds[i - 1]));
            }

            final int finalI = i;
            // Old layout only: tapping ball i sets the line count to i.
            if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
                IOUtils.setPressableTintState(this,
                                              findImageViewById(ballIds[i - 1]),
                                              new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      changeLinesAmount(finalI);
                                                  }
                                              }
                );
            }
        }

        File buttonsDir = new File(gameDir, "buttons");
        // New layout only: if the game has a buttons folder, its images replace the home, buy,
        // info, plus, minus and max buttons. Plus and minus serve both lines and bet.
        if (buttonsDir.exists()) {
            if (Initialize.get(true).getData().isUseNewSlotFormat()) {
                Picasso.with(getApplicationContext())
                        .load("file:" + buttonsDir.getPath() + "/home.png").into(
                        findImageViewById(R.id.return_to_lobby));
                Picasso.with(getApplicationContext())
                        .load("file:" + buttonsDir.getPath() + "/buycoins.png").into(
                        findImageViewById(R.id.buycoins));
                Picasso.with(getApplicationContext())
                        .load("file:" + buttonsDir.getPath() + "/info.png").into(
                        findImageViewById(R.id.open_info));
                Picasso.with(getApplicationContext())
                        .load("file:" + buttonsDir.getPath() + "/plus.png").into(
                        findImageViewById(R.id.increment_lines));
                Picasso.with(getApplicationContext())
                        .load("file:" + buttonsDir.getPath() + "/minus.png").into(
                        findImageViewById(R.id.decrement_lines));
                Picasso.with(getApplicationContext())
                        .load("file:" + buttonsDir.getPath() + "/plus.png").into(
                        findImageViewById(R.id.increment_bet));
                Picasso.with(getApplicationContext())
                        .load("file:" + buttonsDir.getPath() + "/minus.png").into(
                        findImageViewById(R.id.decrement_bet));
                Picasso.with(getApplicationContext())
                        .load("file:" + buttonsDir.getPath() + "/max.png").into(
                        findImageViewById(R.id.max_bet_button_background));
            }
        }

        File iconDir = new File(gameDir, "icons");
        // list() returns null when the folder is missing or unreadable, which sends the player
        // back to the lobby below.
        String[] children = iconDir.list();
        if (children != null) {
            for (String aChildren : children) {
                // The key is the file name up to its first dot; for example, seven.png gives
                // seven.
                String iconName = aChildren.substring(0, aChildren.indexOf("."));
                icons.put(iconName, "file:" + iconDir.getPath() + "/" + aChildren);
            }

            //put those icons into images
            Picasso.with(getApplicationContext())
                    .load("file:" + gameDir.getPath() + ENTRY_BACKGROUND)
                    .into(backgroundImage);

            String url = "file:" + gameDir.getPath() + ENTRY_SLOT_BACKGROUND;
            Picasso.with(getApplicationContext()).load(url).into(
                    findImageViewById(R.id.slot_machine_background));
            // The same scrolling image is loaded into two views so the background can scroll
            // seamlessly.
            Picasso.with(getApplicationContext())
                    .load("file:" + gameDir.getPath() + ENTRY_SLOT_ANIMATED_BACKGROUND)
                    .into(findImageViewById(R.id.slot_scrolling_image1));
            Picasso.with(getApplicationContext())
                    .load("file:" + gameDir.getPath() + ENTRY_SLOT_ANIMATED_BACKGROUND)
                    .into(findImageViewById(R.id.slot_scrolling_image2));

            if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
                Picasso.with(getApplicationContext()).load(
                        "file:" + gameDir.getPath() + ENTRY_ANIMATED_ICON).into(
                        findImageViewById(R.id.animated_icon));

            }

            slotMachineView.setIcons(icons);

            if (!Initialize.get(true).getData().isUseNewSlotFormat()) {

                final ImageView anImage = findImageViewById(R.id.animated_icon);

                // Old layout only: the animated icon swings to -30 degrees over 4 s, to +30 over 8
                // s and back to 0 over 4 s. This 16 s cycle restarts from its end listener until
                // the activity is destroyed.
                AnimatorSet rset = new AnimatorSet();

                ObjectAnimator rleft = ObjectAnimator.ofFloat(anImage, View.ROTATION, -30);
                rleft.setInterpolator(new LinearInterpolator());
                rleft.setDuration(4000);

                ObjectAnimator rright = ObjectAnimator.ofFloat(anImage, View.ROTATION, 30);
                rright.setDuration(8000);
                rright.setInterpolator(new LinearInterpolator());

                ObjectAnimator rcenter = ObjectAnimator.ofFloat(anImage, View.ROTATION, 0);
                rcenter.setDuration(4000);
                rcenter.setInterpolator(new LinearInterpolator());

                rset.playSequentially(rleft, rright, rcenter);
                rset.setDuration(rleft.getDuration() + rright.getDuration() + rcenter.getDuration());
                rset.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!destroyed) {
                            animation.start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                rset.start();
            }
            // After layout, the second copy is placed one image width to the right. Each cycle
            // jumps the scroller to the screen width at once and scrolls back to 0 over 50 s, then
            // restarts unless the activity is destroyed.
            final View scrollingImage1 = findViewById(R.id.slot_scrolling_image1);
            final View scrollingImage2 = findViewById(R.id.slot_scrolling_image2);
            if (scrollingImage1 != null && scrollingImage2 != null) {
                scrollingImage1.post(new Runnable() {
                    @Override
                    public void run() {
                        int width = scrollingImage1.getWidth();
                        ((FrameLayout.LayoutParams) scrollingImage2.getLayoutParams()).leftMargin = width;
                        ((FrameLayout.LayoutParams) scrollingImage2.getLayoutParams()).width = width;
                        AnimatorSet set = new AnimatorSet();

                        ObjectAnimator move
                                = ObjectAnimator.ofInt(findViewById(R.id.slot_background_scroller),
                                "scrollX", 0,
                                DisplayUtils.getMetrics(SlotMachineActivity.this).widthPixels);
                        move.setDuration(0);

                        //slide route
                        ObjectAnimator animator5
                                = ObjectAnimator.ofInt(findViewById(R.id.slot_background_scroller),
                                "scrollX", 0);
                        animator5.setInterpolator(new LinearInterpolator());
                        animator5.setDuration(50000);

                        set.playSequentially(move, animator5);
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!destroyed) {
                                    animation.start();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                        set.start();
                    }
                });
            }

            // Matches the intent's game id to a Game. With no match, game keeps its previous
            // value.
            for (Game g : Initialize.get(true).getData().getGames()) {
                if (gameName.equals(g.getId())) {
                    game = g;
                    break;
                }
            }

            //now that we have a basic understanding of where we are, we can update
            //dependent views with data and content
            layOutSlots();
        } else {
            IOUtils.log(TAG, new Exception("Game icons were null"));
            switchActivity(LobbyActivity.class);
        }
    }

    // Any result returning to this activity resumes the post-spin flow through bonusGameFinished,
    // which shows the win held in lastResult.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        bonusGameFinished();
    }

    // Lets the reel view release its resources and unbinds drawables from the whole view tree
    // before the superclass destroy runs.
    @Override
    protected void onDestroy() {
        if (slotMachineView != null) {
            slotMachineView.destructor();
        }
        unbindDrawables(findViewById(R.id.RootView));
        super.onDestroy();
    }

    // Hides the high bet tip and the overlay behind it.
    public void hideHighBetTip(View v) {
        findViewById(R.id.slot_machine_highbet_tip).setVisibility(View.GONE);
        findViewById(R.id.slot_machine_highbet_tip_hider).setVisibility(View.GONE);
    }

    // Shown by startSpin when the stake exceeds the token balance.
    private void showHighTipBet() {
        findViewById(R.id.slot_machine_highbet_tip).setVisibility(View.VISIBLE);

        findViewById(R.id.slot_machine_highbet_tip_hider).setVisibility(View.VISIBLE);
    }

    // Opens the auto-spin menu only when the button is neither cancelling auto-spin nor pausing
    // free spins.
    public void autoSpinMenu(View view) {
        if (!spinButtonState.equals(SpinButtonStates.CANCEL_AUTO_SPIN)
                && !spinButtonState.equals(SpinButtonStates.PAUSE_FREE_SPIN)) {
            findViewById(R.id.autospin_frame_layout).setVisibility(View.VISIBLE);
        }
    }

    public void dismissAutoMenu(View view) {
        findViewById(R.id.autospin_frame_layout).setVisibility(View.INVISIBLE);
    }

    // Opens the payout table, or the intro-style payout screen when the game has an intro, passing
    // the icon map and the game id.
    public void openInfo(View view) {
        if (game.getIntro() == null) {
            switchActivity(PayoutActivity.class, "bitmaps", icons, EXTRA_GAME_ID, game.getId());
        } else {
            switchActivity(PayoutIntroActivity.class, "bitmaps", icons, EXTRA_GAME_ID,
                    game.getId());
        }
    }

    // Restores play state on each resume. It clears spinning, starts the intro music on a
    // background thread if sound effects are on, and resets lines to the maximum for normal games
    // without free spins. It also shows the token balance directly and registers a fresh spin
    // listener, since onPause removed the previous one.
    private void afterResume() {
        spinning = false;

        String gameName = getIntent().getStringExtra(EXTRA_GAME_ID);
        File gameDir = new File(getCacheDir(), "unpackedgame/" + gameName);

        File soundsDir = new File(gameDir, "sounds");
        final File introSoundFile = new File(soundsDir, "intro.aac");

        SharedPreferences prefs = SpinToWinSlots.APP.getAppPreferences();
        // The sound effects preference counts as on when it was never set.
        if (prefs.getBoolean(Initialize.PREF_KEY_SOUND_EFFECTS, true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    introMusicPlayer = new MediaPlayer();
                    introMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        String path = introSoundFile.getPath();
                        introMusicPlayer.setDataSource(path);
                        introMusicPlayer.prepare();

                        // A pause while the player was being built found none to release.
                        if (paused) {
                            introMusicPlayer.release();
                            introMusicPlayer = null;
                        } else if (!getIntent().getBooleanExtra(EXTRA_SUPRESS_INTRO_SONG, false)) {
                            introMusicPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        if ((Initialize.get(true).getInstantWinnerGame() == null
                || !Initialize.get(true).getInstantWinnerGame()
                .equals(game.getId()))
                && (Initialize.get(true).getInstantWinnerClassicGame() == null
                || !Initialize.get(true).getInstantWinnerClassicGame()
                .equals(game.getId()))) {
            if (Initialize.get(true).getUser().getFreeSpinsCount() <= 0) {
                // Instant-win games and pending free spins keep the lines set in afterCreate.
                currentLines = theUser().getMaxLines();
            }
        }

        updateDisplay(false);

        findTextViewById(R.id.slot_token_counter).setText(
                NumberFormat.getIntegerInstance().format(theUser().getTokens()));
        // Recording the shown value lets later counter animations start from it rather than from
        // an older number.
        counterStates.get(R.id.slot_token_counter).currentDisplayed = theUser().getTokens();

        slotMachineView.removeAllEventListeners();
        slotMachineView.addEventListener(slotMachineView.new SlotEventListener() {
            // The level is captured when the listener is created and compared with each level-up,
            // so it only moves upward.
            int currentLevel = theUser().getLevel();

            // Handles each finished spin. It stores the result and refreshes the offer text when
            // an offer exists. Then it takes one path: a server popup after 1 s, otherwise the
            // level-up screen, otherwise bonusGameFinished when there are no bonus values or the
            // bonus animation when there are.
            @Override
            public void spinFinished(final SpinData data) {
                if (data != null) {
                    lastResult = data.data.result;

                    if (Initialize.get(true).getGameIAP() != null) {
                        ((AutoResizeTextView) findViewById(R.id.in_game_ad_left_text))
                                .setText(Initialize.get(true).getData().getMessages()
                                        .getInAppBuyCoins());
                        ((AutoResizeTextView) findViewById(R.id.in_game_ad_right_text))
                                .setText(Html.fromHtml(
                                        "<b>" + NumberUtils.commaSeparatedNumber(Initialize.get(true)
                                                .getGameIAP().getIapTokens()) + "</b><br />for <b>$"
                                                + Initialize.get(true).getGameIAP()
                                                .getIapPrice()));

                        findViewById(R.id.in_game_ad_right_text)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        generalIABPurchase(
                                                Initialize.get(true).getGameIAP().getIapCode()
                                                        .toLowerCase());
                                    }
                                });
                    }

                    // The popup path does not call bonusGameFinished itself; dismissNewsPopup and
                    // dismissWallPopup do.
                    if (data.data.popup != null) {
                        onlyHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                displayPopUp(data.data.popup);
                            }
                        }, 1000);
                    } else

                        //invoke popup if "level up" is true
                        if (data.getLevelUp() != null) {
                            if (currentLevel < data.getLevelUp().getLevel()) {
                                currentLevel = data.getLevelUp().getLevel();
                            }
                            // A level-up refreshes the progress bar and shows the win before
                            // opening the level-up screen.
                            updateLevelProgressBar();
                            bonusGameFinished();
                            displayLevelUp(data.getLevelUp());

                            // When an app events logger exists, the new level is logged both as
                            // the event value and as a parameter.
                            if (appEventsLogger != null) {
                                Bundle eventParameters = new Bundle();
                                eventParameters.putString("fb_level",
                                        String.valueOf(data.getLevelUp().getLevel()));
                                appEventsLogger.logEvent("fb_mobile_level_achieved",
                                        data.getLevelUp().getLevel(), eventParameters);
                            }
                        } else

                            //invoke popup if "bonus game" was triggered
                            if (!Helpers.notEmpty(lastResult.bonusValues)) {
                                bonusGameFinished();
                            } else {
                                //flash bright lights and whistles
                                displayBonusGameAnimation();
                            }

                    // Without a level-up, the stored level is resynced from the user.
                    if (data.getLevelUp() == null) {
                        currentLevel = theUser().getLevel();
                    }
                } else {
                    // No data means there is no result to show, so lastResult is cleared and
                    // bonusGameFinished takes its no-win path.
                    lastResult = null;
                    bonusGameFinished();
                    currentLevel = theUser().getLevel();
                }
            }

            // Progress updates from the reel view only refresh the labels.
            @Override
            public void update() {
                updateDisplay(false);
            }
        });

        updateLevelProgressBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before afterResume so the music thread it starts does not discard the new
        // player.
        paused = false;
        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterResume();
        }
    }

    // Does nothing on this screen, so any view wired to it just swallows the tap.
    @Override
    public void stealClick(View v) {
    }

    // Closing the wall popup also cancels its unlock timer and resumes the post-spin flow.
    @Override
    public void dismissWallPopup(View v) {
        findViewById(R.id.lobby_game_wall_popup_holder).setVisibility(View.GONE);
        onlyHandler.removeCallbacks(unlockWallTimerAction);
        bonusGameFinished();
    }

    // Closing a news popup resumes the post-spin flow, which shows any pending win.
    @Override
    public void dismissNewsPopup(View v) {
        super.dismissNewsPopup(v);
        bonusGameFinished();
    }

    // Highlights one payout of lastResult for about 5 s, then moves to the next payout and calls
    // itself again until cancelled or destroyed. The payline overlay and its ball fade in and out
    // over five 1 s passes. Each winning tile plays its frame animation if the game ships one,
    // otherwise it wobbles. Any exception is logged and ends the cycle.
    @SuppressWarnings("RedundantCast")
    public void animateWin() {
        try {
            // The payline number is used directly as an index into lineImages and ballIds, so 0 is
            // the first line.
            int line = lastResult.payouts[payLineHighlightIndex].payline;
            final ImageView lineImage = lineImages[line];
            final ImageView ballImage = findImageViewById(ballIds[line]);
            ballImage.setVisibility(View.VISIBLE);
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator anim = ObjectAnimator.ofFloat(lineImage, "alpha", 0f, 1f);
            anim.setDuration(1000);
            anim.setRepeatCount(4);
            anim.setRepeatMode(ObjectAnimator.REVERSE);
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(ballImage, "alpha", 0f, 1f);
            anim1.setDuration(1000);
            anim1.setRepeatCount(4);
            anim1.setRepeatMode(ObjectAnimator.REVERSE);

            List<Animator> animations = new ArrayList<>();
            final List<ImageView> tiles = new ArrayList<>();
            animations.add(anim);
            animations.add(anim1);

            // Five reels. rows[i] is the winning row on reel i, or -1 when reel i is not part of
            // this payout.
            for (int i = 0; i < 5; i++) {
                int index = lastResult.payouts[payLineHighlightIndex].rows[i];

                if (index != -1) {
                    String iconSymbol = (String) slotMachineView.getTile(i, index)
                            .getTag(R.id.view_key_reel_icon_symbol);
                    Log.d(TAG, "win symbol is " + iconSymbol);
                    String gameName = getIntent().getStringExtra(EXTRA_GAME_ID);

                    File gameDir = new File(getCacheDir(), "unpackedgame/" + gameName);
                    ArrayList<String> frames = new ArrayList<>();

                    // Frame files are numbered from 1 and read until the first missing number; for
                    // example, with seven-1.png, seven-2.png and seven-4.png, only the first two
                    // are used.
                    int counter = 1;
                    while (true) {
                        String testFileName = gameDir.getPath() + "/animations/" + iconSymbol + "-"
                                + counter + ".png";
                        File f = new File(testFileName);
                        if (f.exists()) {
                            frames.add("file:" + testFileName);
                        } else {
                            break;
                        }
                        counter++;
                    }

                    if (frames.size() > 0) {
                        final List<String> viableFrameFilenames = frames;
                        final HashMap<Integer, Bitmap> framesMap = new HashMap<>();
                        int frameIndex = 0;

                        final ImageView icon = slotMachineView.getTile(i, index);

                        for (String filename : viableFrameFilenames) {
                            final int finalFrameIndex = frameIndex;
                            Target target = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    framesMap.put(finalFrameIndex, bitmap);
                                    acceptFrame();
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    acceptFrame();
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }

                                // Builds the animation once every frame has loaded. A failed load
                                // never adds to the map, so that tile then gets no frame
                                // animation.
                                private void acceptFrame() {
                                    if (framesMap.size() >= viableFrameFilenames.size()) {
                                        final Drawable original;
                                        final AnimationDrawableWithFinish animation
                                                = new AnimationDrawableWithFinish();
                                        // Integer division plus one; for example, 8 frames play
                                        // for 126 ms each and 3 frames for 334 ms, so one loop
                                        // lasts about a second.
                                        int duration = 1000 / framesMap.size() + 1;
                                        SortedSet<Integer> keys
                                                = new TreeSet<>(framesMap.keySet());
                                        for (Integer key : keys) {
                                            BitmapDrawable frame
                                                    = new BitmapDrawable(
                                                    getResources(), framesMap.get(key));
                                            animation.addFrame(frame, duration);
                                        }
                                        framesMap.clear();

                                        // The tile may draw its icon as background or as image.
                                        // Whichever is set is replaced, and kept so it can be
                                        // restored when the animation finishes.
                                        if (icon.getBackground() != null) {
                                            original = icon.getBackground();
                                            icon.setBackground(animation);
                                        } else {
                                            original = icon.getDrawable();
                                            icon.setImageDrawable(animation);
                                        }

                                        // Loops until the win set ends and switches it to
                                        // one-shot; the finish listener then puts the original
                                        // back.
                                        animation.setOneShot(false);
                                        animation.start();
                                        animation.setAnimationFinishListener(new AnimationDrawableWithFinish
                                                .IAnimationFinishListener() {
                                            @Override
                                            public void onAnimationFinished() {
                                                Log.d(TAG, "icon " +
                                                        "animation completed properly");
                                                if (icon.getBackground() != null) {
                                                    icon.setBackground(
                                                            original);
                                                } else {
                                                    icon.setImageDrawable(
                                                            original);
                                                }
                                            }
                                        });

                                        currentIconAnimations.add(animation);
                                        // Drops its own hard reference once the frames are used.
                                        targetsHardRefList.remove(this);
                                    }
                                }
                            };
                            targetsHardRefList.add(target);
                            Picasso.with(getApplicationContext()).load(filename).into(target);
                            frameIndex++;
                        }
                    } else {
                        // Tiles without frames wobble through 0, -7, 0, 7 and 0 degrees in 50 ms
                        // passes, 41 in all (about 2 s), and are reset to 0 when the set ends.
                        ObjectAnimator a = ObjectAnimator.ofFloat(slotMachineView.getTile(i, index),
                                View.ROTATION, 0, -7, 0, 7, 0);
                        a.setDuration(50);
                        a.setRepeatCount(40);

                        tiles.add(slotMachineView.getTile(i, index));
                        animations.add(a);
                    }
                }
            }

            // The set holds the blinks and wobbles, so it ends with the 5 s blink; the frame
            // animations run outside it.
            set.playTogether(animations);
            currentAnimation = set;
            set.addListener(new Animator.AnimatorListener() {

                // Set only when startSpin cancels the set, so onAnimationEnd, which also fires
                // after a cancel, does not chain again.
                boolean canceled = false;

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    for (AnimationDrawableWithFinish ad : currentIconAnimations) {
                        if (ad != null) {
                            ad.setOneShot(true);
                        }
                    }

                    lineImage.setAlpha(0f);
                    ballImage.setAlpha(1f);
                    ballImage.setVisibility(View.INVISIBLE);
                    for (ImageView iv : tiles) {
                        iv.setRotation(0);
                    }
                    // Wraps after the last payout; for example, with 3 payouts the order is 0, 1,
                    // 2, 0.
                    payLineHighlightIndex++;
                    if (payLineHighlightIndex >= lastResult.payouts.length) {
                        payLineHighlightIndex = 0;
                    }
                    if (!canceled && !destroyed) {
                        animateWin();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        } catch (Exception e) {
            Log.e(TAG, "Animate Win failed...", e);
        }
    }

    // Decides what follows a finished spin. An instant win hands off to the prize claim screen.
    // Otherwise the button returns to SPIN when there is no auto-spin and free spins are over, the
    // screen is paused or there is no result; in other cases the next spin is posted after a
    // delay.
    public void endSpinCleanup() {
        if (lastResult == null || lastResult.instantWinner == null) {
            int freeSpinCount = Initialize.get(true).getUser().getFreeSpinsCount();
            if (autospinCount == 0 && (freeSpinCount <= 0 || paused || lastResult == null)) {
                setSpinButtonState(SpinButtonStates.SPIN);
            } else {
                if (freeSpinCount > 0) {
                    setSpinButtonState(SpinButtonStates.PAUSE_FREE_SPIN);
                    // The first free spin waits for the lollipop. displayLollipop starts the spin
                    // when its animation ends, so nothing is posted here.
                    if (!lollipopDisplayed) {
                        displayLollipop();
                        return;
                    } else {
                        findTextViewById(R.id.freespin_counter)
                                .setText(String.valueOf(freeSpinCount));
                    }
                } else if (autospinCount != 0) {
                    setSpinButtonState(SpinButtonStates.CANCEL_AUTO_SPIN);
                }

                autoSpinTask = new Runnable() {
                    @Override
                    public void run() {
                        // Checked at run time, so a pause made after posting still stops this
                        // spin.
                        if (!freeSpinPause) {
                            startSpin(null);
                        }
                    }
                };

                // 3 s between free spins, 1 s between auto spins, and only 100 ms after an auto
                // spin that paid nothing. Auto-spin timing takes precedence when both apply.
                int delay = 3000;
                if (autospinCount != 0) {
                    delay = 1000;
                    if (lastResult != null && lastResult.totalPayout <= 0) {
                        delay = 100;
                    }
                }

                onlyHandler.postDelayed(autoSpinTask, delay);
            }
            spinning = false;
            // The stars keep turning through an auto-spin run and stop only when auto-spin is
            // over.
            if (starSpin != null && autospinCount == 0) {
                starSpin.cancel();
            }
        } else {
            //HANDOFF TO PRIZE CLAIM!!!
            switchActivity(ClaimPrizeActivity.class, EXTRA_GAME_ID, game.getId(),
                    BaseClaimPrizeActivity.RETURN_ACTIVITY, "SLOT");
        }
    }

    // Turns the free-spin lollipop back from -180 to 0 degrees over 1 s and marks it hidden;
    // startSpin calls this when the last free spin starts.
    void hideLillipop() {
        final LinearLayout lollipop = (LinearLayout) findViewById(R.id.freespin_lollipop);
        lollipop.setVisibility(View.VISIBLE);
        lollipop.setRotation(0);

        ObjectAnimator anim = ObjectAnimator.ofFloat(lollipop, View.ROTATION, -180, 0);
        anim.setDuration(1000);

        lollipopDisplayed = false;

        anim.setInterpolator(new LinearInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lollipop.setRotation(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    // Shows the free-spin count and turns the lollipop from 0 to -180 degrees over 1 s. When the
    // turn ends, it clears spinning and starts the first free spin.
    void displayLollipop() {
        findTextViewById(R.id.freespin_counter)
                .setText(String.valueOf(Initialize.get(true).getUser().getFreeSpinsCount()));
        final LinearLayout lollipop = (LinearLayout) findViewById(R.id.freespin_lollipop);
        lollipop.setVisibility(View.VISIBLE);

        lollipop.setRotation(0);
        lollipopDisplayed = true;
        ObjectAnimator anim = ObjectAnimator.ofFloat(lollipop, View.ROTATION, 0, -180);
        anim.setDuration(1000);

        anim.setInterpolator(new LinearInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                spinning = false;
                lollipop.setRotation(-180);
                startSpin(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    // Announces won free spins. The free-spins banner zooms in for 500 ms and stays for 1.5 s.
    // Then the win lines start cycling if there were payouts, the banner gives way to the win box,
    // and endSpinCleanup schedules the free spins.
    void displayFreeSpins() {
        final Animator an2 = AnimatorInflater.loadAnimator(this, R.animator.zoom_image);
        findViewById(R.id.slot_machine_win_message_holder).setVisibility(View.VISIBLE);
        final ImageView winMessage = findImageViewById(R.id.slot_machine_win_message);
        winMessage.setVisibility(View.VISIBLE);
        findViewById(R.id.slot_machine_win_box).setVisibility(View.INVISIBLE);
        Picasso.with(getApplicationContext()).load(R.drawable.win_text_freespins)
                .into(winMessage);
        an2.setTarget(winMessage);
        an2.setDuration(500);
        an2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onlyHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Helpers.notEmpty(lastResult.payouts) && !destroyed) {
                            payLineHighlightIndex = 0;
                            animateWin();
                        }
                        findViewById(R.id.slot_machine_win_message_holder)
                                .setVisibility(View.INVISIBLE);
                        winMessage.setVisibility(View.INVISIBLE);
                        findViewById(R.id.slot_machine_win_box).setVisibility(View.VISIBLE);
                        endSpinCleanup();
                        updateDisplay(false);
                    }
                }, 1500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        an2.start();

        Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.freespins));
    }


    // Shows the outcome of the last spin. With a positive payout it shows the total, picks a win
    // message by payout ratio, plays the win or jackpot sound, zooms the win box and message,
    // flies tokens to the balance, and after 1 s moves on to free spins or win lines. Without a
    // payout it hides the win views and goes straight to free spins or cleanup.
    public void bonusGameFinished() {
        InitializationData.WinMessage[] messages
                = Initialize.get(true).getData().getWinMessages();

        float biggestPercent = 0f;

        if (lastResult != null) {
            final TextView totalWinTV = findTextViewById(R.id.total_win);
            totalWinTV
                    .setText(getResources().getString(R.string.standard_dollar, lastResult.totalPayout));
            // Sets the text again after the next layout pass, so the resized view shows the final
            // amount.
            totalWinTV.post(new Runnable() {
                @Override
                public void run() {
                    totalWinTV.setText(getResources().getString(R.string.standard_dollar,
                            lastResult.totalPayout));
                    totalWinTV.postInvalidate();
                    totalWinTV.forceLayout();
                }
            });
        }

        String imageUrl = null;
        if (lastResult != null && lastResult.totalPayout > 0) {

            // The balance counter counts up to the new token total 1.2 s later.
            onlyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCounterTo(theUser().getTokens(),
                                    R.id.slot_token_counter);
                }
            }, 1200);

            findViewById(R.id.slot_machine_win_message_holder).setVisibility(View.VISIBLE);
            findViewById(R.id.slot_machine_win_message).setVisibility(View.INVISIBLE);
            findViewById(R.id.slot_machine_win_box).setVisibility(View.VISIBLE);

            // Ratio of payout to stake; the largest message threshold not above it is chosen. For
            // example, a payout of 500 on 20 lines at 5 gives 5.0, so thresholds 2, 5 and 10 pick
            // 5.
            float winpct = ((float) lastResult.totalPayout / (float) (currentLines * currentBet));
            for (InitializationData.WinMessage msg : messages) {
                if (winpct >= msg.getPercentage() && biggestPercent < msg.getPercentage()) {
                    biggestPercent = msg.getPercentage();
                    imageUrl = msg.getMessageImageURL();
                }
            }

            float biggestAvailablePercentage = 0f;
            for (InitializationData.WinMessage msg : messages) {
                if (msg.getPercentage() > biggestAvailablePercentage) {
                    biggestAvailablePercentage = msg.getPercentage();
                }
            }

            // The jackpot sound plays only when the chosen threshold is the highest one
            // configured; for example, a ratio of 12 with thresholds up to 10.
            if (biggestPercent >= biggestAvailablePercentage) {
                Sounds.getInstance(getApplicationContext())
                        .tryPlaySound(rawIDToSampleIDMap.get(R.raw.jackpot));
            } else {
                Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.win));
            }

            TextView tv = findTextViewById(R.id.slot_machine_win_message_amount);
            tv.setText(getResources().getString(R.string.standard_dollar, NumberUtils.commaSeparatedNumber(lastResult.totalPayout)));
            tv.requestLayout();

            final Animator an1 = AnimatorInflater.loadAnimator(this, R.animator.zoom_image);
            an1.setDuration(500);
            final RelativeLayout amountFrame = (RelativeLayout) findViewById(R.id.slot_machine_win_box);
            an1.setTarget(amountFrame);
            // The token counter's position is where the flight ends, and the win box's position is
            // where it starts.
            final int[] xy = new int[2];
            findTextViewById(R.id.slot_token_counter).getLocationInWindow(xy);
            AnimatorSet set = new AnimatorSet();
            final ImageView bonusMessageView = findImageViewById(R.id.slot_machine_win_message);
            final FrameLayout fl = (FrameLayout) findViewById(R.id.slot_machine_frame_layout);
            final int[] afXY = new int[2];
            amountFrame.getLocationInWindow(afXY);

            if (imageUrl != null) {
                findViewById(R.id.slot_machine_win_message).setVisibility(View.VISIBLE);
                Picasso.with(getApplicationContext())
                        .load(getImageUrl(imageUrl)).into(bonusMessageView);
                Animator an2 = AnimatorInflater.loadAnimator(this, R.animator.zoom_image);
                bonusMessageView.bringToFront();
                an2.setTarget(bonusMessageView);
                an2.setDuration(500);
                set.playTogether(an1, an2);
            } else {
                set.playTogether(an1);
            }
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    Target target =
                            new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap,
                                                           Picasso.LoadedFrom from) {
                                    Drawable dw
                                            = new BitmapDrawable(getResources(),
                                            bitmap);
                                    // The token count is ln(payout) but at least 5; for example,
                                    // 100 gives 5 and 5000 gives 8. The tokens start centred on
                                    // the win box horizontally and slightly above its centre
                                    // vertically.
                                    animateObjects(
                                            fl, (int) Math.max(5,
                                                    Math.log(lastResult.totalPayout)),
                                            afXY[0] + (int) (amountFrame.getWidth() / 2f
                                                    - dw.getIntrinsicWidth() / 2f),
                                            afXY[1] + (int) (amountFrame.getHeight() / 2f
                                                    - (dw.getIntrinsicHeight()) / 1.5f),
                                            xy[0], xy[1], R.drawable.animate_token, .8f, .1f);
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            };
                    targetsHardRefList.add(target);
                    Picasso.with(SlotMachineActivity.this)
                            .load(R.drawable.animate_token)
                            .into(target);

                    // A second after the zoom ends, the win views are hidden. Won free spins then
                    // go to displayFreeSpins; otherwise the win lines start cycling and
                    // endSpinCleanup schedules what comes next.
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.slot_machine_win_message_holder)
                                    .setVisibility(View.INVISIBLE);
                            findViewById(R.id.slot_machine_win_message).setVisibility(View.INVISIBLE);
                            findViewById(R.id.slot_machine_win_box).setVisibility(View.INVISIBLE);

                            updateDisplay(false);

                            if (lastResult != null && !destroyed) {
                                if (lastResult.freeSpins > 0) {
                                    displayFreeSpins();
                                } else if (Helpers.notEmpty(lastResult.payouts)) {

                                    payLineHighlightIndex = 0;
                                    animateWin();
                                    endSpinCleanup();

                                    updateDisplay(false);
                                }
                            }
                        }
                    };
                    onlyHandler.postDelayed(task, 1000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        } else {
            // No payout: hides the win views, then announces free spins if any were won, otherwise
            // cleans up at once.
            findViewById(R.id.slot_machine_win_message_holder).setVisibility(View.INVISIBLE);
            findViewById(R.id.slot_machine_win_message).setVisibility(View.INVISIBLE);
            findViewById(R.id.slot_machine_win_box).setVisibility(View.INVISIBLE);
            if (lastResult != null) {
                if (lastResult.freeSpins > 0) {
                    displayFreeSpins();
                } else {
                    endSpinCleanup();
                    updateDisplay(false);
                }
            } else {
                endSpinCleanup();
                updateDisplay(false);
            }
        }
    }

    // Opens the level-up dialog with the level data and plays its sound, unless the activity is
    // finishing.
    protected void displayLevelUp(LevelUp levelUp) {
        LevelUpFragment levelUpScreen = LevelUpFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putSerializable(LevelUpFragment.BUNDLE_KEY_LEVEL_UP, levelUp);
        levelUpScreen.setArguments(bundle);

        if (!isFinishing()) {
            levelUpScreen.show(getSupportFragmentManager(), "Level Up");
            Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.levelup));
        }
    }

    // Celebrates a bonus trigger. It replays the intro music if sound effects are on, shows the
    // bonus banner and bursts 20 copies of the game's animated icon from the frame centre. 1.5 s
    // after the banner zoom ends, it opens the bonus game dialog for lastResult, unless the
    // activity is finishing or destroyed.
    protected void displayBonusGameAnimation() {
        Log.d(TAG, "Bonus game initiated");
        SharedPreferences prefs = SpinToWinSlots.APP.getAppPreferences();

        if (prefs.getBoolean(Initialize.PREF_KEY_SOUND_EFFECTS, true)) {
            introMusicPlayer.seekTo(0);
            introMusicPlayer.start();
        }

        final FrameLayout fl = (FrameLayout) findViewById(R.id.slot_machine_frame_layout);
        int duration = 1000;
        findViewById(R.id.slot_machine_win_message_holder).setVisibility(View.VISIBLE);
        findViewById(R.id.slot_machine_win_box).setVisibility(View.INVISIBLE);
        final ImageView winMessage = findImageViewById(R.id.slot_machine_win_message);
        Picasso.with(getApplicationContext()).load(R.drawable.win_text_bonusgame).into(
                winMessage);
        winMessage.setVisibility(View.VISIBLE);
        Animator set = AnimatorInflater.loadAnimator(this, R.animator.zoom_image);

        String gameName = getIntent().getStringExtra(EXTRA_GAME_ID);
        File gameDir = new File(getCacheDir(), "unpackedgame/" + gameName);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        for (int i = 0; i < 20; i++) {
            final ImageView cherryImage = new ImageView(this);
            Picasso.with(getApplicationContext())
                    .load("file:" + gameDir.getPath() + ENTRY_ANIMATED_ICON).into(cherryImage);
            cherryImage.setAlpha(0f);
            // Each copy is 116 px square, with its top-left corner at the frame centre.
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(116, 116);
            p.setMargins(fl.getWidth() / 2, fl.getHeight() / 2, 0, 0);
            cherryImage.setLayoutParams(p);

            fl.addView(cherryImage);
            AnimatorSet cherrySet = new AnimatorSet();

            ObjectAnimator growX = ObjectAnimator.ofFloat(cherryImage, "scaleX", .1f, 2f);
            growX.setDuration(duration);

            ObjectAnimator growY = ObjectAnimator.ofFloat(cherryImage, "scaleY", .1f, 2f);
            growY.setDuration(duration);

            // A random direction at a distance of getPixelsInDPs(500). For example, an angle of
            // pi/2 sends the copy the full distance to the right and none downward.
            final double angle = Math.random() * Math.PI * 2;
            float deltaX = ((float) Math.sin(angle) * getPixelsInDPs(500));
            float deltaY = ((float) Math.cos(angle) * getPixelsInDPs(500));

            ObjectAnimator moveX = ObjectAnimator.ofFloat(cherryImage, "translationX", deltaX);
            moveX.setDuration(duration);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(cherryImage, "alpha", 0, 1);
            // The copy starts invisible, and this 1 ms fade shows it only when its delayed start
            // begins.
            alpha.setDuration(1);

            ObjectAnimator moveY = ObjectAnimator.ofFloat(cherryImage, "translationY", deltaY);
            moveY.setDuration(duration);

            // A random start delay of up to 2 s spreads the burst. Each copy is removed from the
            // frame when its set ends.
            cherrySet.setStartDelay((long) (Math.random() * 2000));
            cherrySet.playTogether(growX, growY, moveX, moveY, alpha);
            cherrySet.start();

            cherrySet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fl.removeView(cherryImage);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        Log.d(TAG, "cherry set created");

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "cherry set ended");
                onlyHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "handler posted for bonus popup to start");
                        findViewById(R.id.slot_machine_win_message_holder)
                                .setVisibility(View.INVISIBLE);
                        winMessage.setVisibility(View.INVISIBLE);
                        // The bonus dialog gets the bonus values and multiplier, the game's zip
                        // URL, text colour and id, and the current bet.
                        BonusGameFragment bonus
                                = BonusGameFragment.newInstance(lastResult.bonusValues,
                                                                lastResult.bonusGameMultiplier, game.getGameZipUrl(),
                                                                game.getBonusGameTextColor(), game.getId(), currentBet);

                        if (!isFinishing() && !destroyed) {
                            Log.d(TAG, "bonus popup told to start");
                            bonus.show(getSupportFragmentManager(), "Bonus Game");
                        }
                    }
                }, 1500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set.setTarget(winMessage);
        set.start();

        Log.d(TAG, "Cherry set started");
    }

    // Refreshes every label from the fields and user data; the parameter shadows the field
    // spinning. With spinning true and no free spins, the token counter shows the balance minus
    // the stake, floored at 0. For example, 1000 tokens with a bet of 5 on 20 lines show 900.
    protected void updateDisplay(boolean spinning) {
        if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
            findTextViewById(R.id.slot_autospin_count).setText(String.valueOf(autospinCount));
        }

        findTextViewById(R.id.bet_amount).setText(
                getResources().getString(R.string.standard_dollar, currentBet));
        findTextViewById(R.id.lines_amount).setText(String.valueOf(currentLines));
        findTextViewById(R.id.total_bet).setText(
                getResources().getString(R.string.standard_dollar, currentBet * currentLines));

        if (spinning && Initialize.get(true).getUser().getFreeSpinsCount() <= 0) {
            long newTokensCount = theUser().getTokens() - currentBet*currentLines;
            if(newTokensCount < 0){
                newTokensCount = 0L;
            }

            AutoResizeTextView counterView = (AutoResizeTextView) findViewById(R.id.slot_token_counter);
            counterView.setText(NumberUtils.commaSeparatedNumber(newTokensCount));

            counterStates.get(R.id.slot_token_counter).currentDisplayed = newTokensCount;
        }

        // The entries count is cast to int before the counter update.
        updateEntriesCounterTo((int) theUser().getNextDrawingEntries());

        if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
            findTextViewById(R.id.slot_level_number).setText(String.valueOf(theUser().getLevel()));
        } else {
            findTextViewById(R.id.current_level).setText(String.valueOf(theUser().getLevel()));
        }

        // The fraction of the level done is shown as a whole percent; for example, 0.456 shows 45.
        findTextViewById(R.id.slot_machine_level_progress)
                .setText(getResources()
                        .getString(R.string.standard_percentage, (int) (theUser()
                                .getPercentLevelComplete()
                                * 100)));

        // The next level's new game is given by id. It is replaced by the game's name when found,
        // and a null id leaves out the game line.
        String nextGameTitle = theUser().getNextLevel().getNewGame();

        for (Game g : Initialize.get(true).getData().getGames()) {
            if (g.getId().equals(nextGameTitle)) {
                nextGameTitle = g.getName();
                break;
            }
        }

        final String nextGameDescription;
        if (nextGameTitle == null) {
            nextGameDescription = "";
        } else {
            nextGameDescription
                    = getResources().getString(R.string.lobby_level_progress_description_game,
                                               nextGameTitle) + "\n";
        }

        String bonusDescription = "";
        String bonus = "";

        NextLevel nl = theUser().getNextLevel();
        // A unit of TOKENS, SPINS or ENTRIES picks the bonus label. A null unit also shows as
        // entries, and any other unit leaves both label and amount empty. Each case shows
        // getBonusTokens as the amount.
        if (nl.getBonusUnit() != null && nl.getBonusUnit().equalsIgnoreCase("TOKENS")) {
            bonusDescription = getResources().getString(R.string.bonus_tokens);
            bonus = NumberUtils.commaSeparatedNumber(
                    theUser().getNextLevel().getBonusTokens());
        } else if (nl.getBonusUnit() != null && !nl.getBonusUnit().equalsIgnoreCase("ENTRIES")) {
            if (nl.getBonusUnit() != null && nl.getBonusUnit().equalsIgnoreCase("SPINS")) {
                bonusDescription = getResources().getString(R.string.bonus_spins);
                bonus = NumberUtils.commaSeparatedNumber(
                        theUser().getNextLevel().getBonusTokens());
            }
        } else {
            bonusDescription = getResources().getString(R.string.bonus_entries);
            bonus = NumberUtils.commaSeparatedNumber(
                    theUser().getNextLevel().getBonusTokens());
        }

        if (bonus != null) {
            findTextViewById(R.id.slot_machine_level_progress_description)
                    .setText(getResources()
                            .getString(R.string.slot_machine_level_progress_description_bonus,
                                       nextGameDescription, bonusDescription, bonus));
        } else {
            findTextViewById(R.id.slot_machine_level_progress_description)
                    .setText(nextGameDescription);
        }

        // The progress bar and the reel view layout follow the label changes.
        updateLevelProgressBar();

        slotMachineView.postLayout();
    }

    // One-time flags for the old entries meter: updatedOnce marks the first direct set, and
    // calledOutsideOnce marks the first full layout after it.
    private boolean calledOutsideOnce = false;
    private boolean updatedOnce = false;

    // True while a count-up runnable is posted. A call made meanwhile does not start another, and
    // the running one keeps its own target.
    private volatile boolean updatingEntriesCounterTo = false;

    // Moves the entries meter to a new count. In the old layout, the first call with nothing shown
    // sets the count directly. Later calls count up after 400 ms in steps every 10 ms, redrawing
    // digits in place while the digit count stays the same and rebuilding the meter when it
    // changes. The count-up only moves upward. The new layout hands the value to the shared
    // counter animation after 400 ms.
    private void updateEntriesCounterTo(final long newEntriesCount) {
        if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
            if (!((currentVisibileEntriesCount == 0) && !updatedOnce)) {
                if (!calledOutsideOnce) {
                    calledOutsideOnce = true;
                    synchronousUpdateEntriesCounter(UpdateType.LAYOUT, newEntriesCount);
                }

                if (!updatingEntriesCounterTo) {

                    // step at least one entry per frame so the counter always reaches its target
                    final long inc = Math.max(1L, (newEntriesCount - currentVisibileEntriesCount) / 27);

                    // The step is a 27th of the gap; for example, going from 1000 to 1540 moves 20
                    // per frame and reaches the target in 27 frames.
                    final Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            if (currentVisibileEntriesCount < newEntriesCount && !destroyed) {
                                long previousVisibleEntriesCount = currentVisibileEntriesCount;
                                if (currentVisibileEntriesCount + inc < newEntriesCount) {
                                    currentVisibileEntriesCount += inc;
                                } else {
                                    currentVisibileEntriesCount = newEntriesCount;
                                }

                                // When the digit count stays the same, as from 980 to 999, only
                                // the texts are rewritten. Going from 999 to 1000 needs a new
                                // piece, so the meter is rebuilt.
                                if (String.valueOf(previousVisibleEntriesCount).length()
                                        == String.valueOf(currentVisibileEntriesCount)
                                        .length()) {
                                    synchronousUpdateEntriesCounter(UpdateType.SNEAK,
                                            currentVisibileEntriesCount);
                                    onlyHandler.postDelayed(this, MILLIS_BETWEEN_UPDATE_ANIMATION_FRAMES);
                                } else {
                                    synchronousUpdateEntriesCounter(UpdateType.LAYOUT,
                                            currentVisibileEntriesCount);
                                    onlyHandler.postDelayed(this, MILLIS_BETWEEN_UPDATE_ANIMATION_FRAMES);
                                }
                            } else {
                                onlyHandler.removeCallbacksAndMessages(this);
                                updatingEntriesCounterTo = false;
                            }
                        }
                    };

                    updatingEntriesCounterTo = true;
                    try {
                        onlyHandler.postDelayed(r, 400);
                    } catch (NullPointerException e) {
                        Log.d(TAG, "null pointer exception updating entries counter", e);
                    }
                }
            } else {
                currentVisibileEntriesCount = newEntriesCount;
                synchronousUpdateEntriesCounter(UpdateType.LAYOUT, newEntriesCount);
                updatedOnce = true;
            }
        } else {
            onlyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCounterTo(newEntriesCount,
                            R.id.slot_entries_counter);
                }
            }, 400);
        }
    }

    // Serialises meter rebuilds and in-place updates on this activity's lock.
    private synchronized void synchronousUpdateEntriesCounter(UpdateType updateType, long entriesCount) {
        if (updateType == UpdateType.LAYOUT) {
            layOutEntriesCounter(entriesCount);
        } else if (updateType == UpdateType.SNEAK) {
            sneakUpdateEntriesCounter(entriesCount);
        }
    }

    // Rewrites the digits of an existing meter without rebuilding it, so the meter must already
    // have the layout for the same digit count. Child 0 holds the first digit only for counts over
    // 5 digits, blanks pad short counts to 5 positions, and the last digit sits in the right
    // piece. Each piece's tag is its text view. Failures are logged with the user id.
    private void sneakUpdateEntriesCounter(long entriesCount) {
        try {
            String entriesCountString = String.valueOf(entriesCount);
            int i = 0;
            int iv = 0;

            if (entriesCountString.length() > 5) {
                ((AutoResizeTextView) entriesMeterHolder.getChildAt(0).getTag()).setText(
                        String.valueOf(entriesCountString.charAt(i)));
                i++;
            } else {
                ((AutoResizeTextView) entriesMeterHolder.getChildAt(0).getTag())
                        .setText("");
            }
            iv++;

            if (entriesCountString.length() - i < 5) {
                int blanksCount = 5 - (entriesCountString.length() - i);

                for (int q = 0; q < blanksCount; q++) {
                    ((AutoResizeTextView) entriesMeterHolder.getChildAt(q + 1).getTag())
                            .setText("");
                    iv++;
                }
            }

            while (i < entriesCountString.length() - 1) {
                ((AutoResizeTextView) entriesMeterHolder.getChildAt(iv).getTag()).setText(
                        String.valueOf(entriesCountString.charAt(i)));
                iv++;
                i++;
            }
            ((AutoResizeTextView) entriesMeterHolder.getChildAt(iv).getTag()).setText(
                    String.valueOf(entriesCountString.charAt(entriesCountString.length() - 1)));
        } catch (Exception e) {
            IOUtils.log(TAG, "Problem with sneakUpdateEntriesCounter(int) UUID:"
                    + Initialize.get(true).getUserId(), e);
        }
    }

    // Rebuilds the meter for the count from a left piece, middle pieces and a right piece. Each is
    // scaled to 89% of the money background height, with a width of its intrinsic width times the
    // layout scale. For example, 123 gives a blank left piece, two blank middles, middles 1 and 2,
    // and right piece 3. 1234567 puts 1 on the left, 2 to 6 in the middles and 7 on the right.
    private void layOutEntriesCounter(long entriesCount) {
        long startTime = System.currentTimeMillis();

        String entriesCountString = String.valueOf(entriesCount);
        //build view holders for each counter item based on the length of entriesCount
        if (topBarMetersLayoutScale == 0f) {
            // Before the money background is measured, the scale is 0, so nothing is built yet;
            // afterCreate's post calls updateDisplay once the scale is set.
            Log.d(TAG, "layOut Time Was: " + (System.currentTimeMillis() - startTime));
            return;
        }

        int i = 0;

        entriesMeterHolder.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        //add left piece
        RelativeLayout left
                = (RelativeLayout) inflater.inflate(R.layout.entries_counter_left,
                entriesMeterHolder, false);
        // The tag points at the text view, so sneakUpdateEntriesCounter can reach it without a
        // lookup.
        left.setTag(left.findViewById(R.id.entries_counter_left_text));
        if (entriesCountString.length() > 5) {
            ((AutoResizeTextView) left
                    .findViewById(R.id.entries_counter_left_text))
                    .setText(String.valueOf(entriesCountString.charAt(i)));
            i++;
        }
        entriesMeterHolder.addView(left);
        ImageView image = (ImageView) left.findViewById(R.id.entries_counter_left_background);
        int sharedHeight = ((int) (findImageViewById(R.id.lobby_money_background).getLayoutParams().height * .89f));
        image.getLayoutParams().height = sharedHeight;
        image.getLayoutParams().width
                = (int) (image.getDrawable().getIntrinsicWidth() * topBarMetersLayoutScale);
        image.requestLayout();

        if (entriesCountString.length() - i < 5) {
            int blanksCount = 5 - (entriesCountString.length() - i);

            for (int q = 0; q < blanksCount; q++) {
                RelativeLayout middle
                        = (RelativeLayout) inflater.inflate(R.layout.entries_counter_middle,
                        entriesMeterHolder, false);
                middle.setTag(middle.findViewById(R.id.entries_counter_middle_text));
                entriesMeterHolder.addView(middle);
                ImageView image1 = (ImageView) middle.findViewById(R.id.entries_counter_middle_background);
                image1.getLayoutParams().height = sharedHeight;
                image1.getLayoutParams().width
                        = (int) (image1.getDrawable().getIntrinsicWidth()
                        * topBarMetersLayoutScale);
                image1.requestLayout();
            }
        }

        //add center pieces
        while (i < entriesCountString.length() - 1) {
            RelativeLayout middle
                    = (RelativeLayout) inflater.inflate(R.layout.entries_counter_middle,
                    entriesMeterHolder, false);
            middle.setTag(middle.findViewById(R.id.entries_counter_middle_text));
            ((AutoResizeTextView) middle.findViewById(R.id.entries_counter_middle_text))
                    .setText(String.valueOf(entriesCountString.charAt(i)));
            entriesMeterHolder.addView(middle);
            ImageView image1 = (ImageView) middle.findViewById(R.id.entries_counter_middle_background);
            image1.getLayoutParams().height = sharedHeight;
            image1.getLayoutParams().width
                    = (int) (image1.getDrawable().getIntrinsicWidth() * topBarMetersLayoutScale);
            image1.requestLayout();
            i++;
        }

        //add right pieces
        RelativeLayout right
                = (RelativeLayout) inflater.inflate(R.layout.entries_counter_right,
                entriesMeterHolder, false);
        right.setTag(right.findViewById(R.id.entries_counter_right_text));
        ((AutoResizeTextView) right.findViewById(R.id.entries_counter_right_text))
                .setText(String.valueOf(entriesCountString.charAt(i)));
        entriesMeterHolder.addView(right);
        ImageView image1 = (ImageView) right.findViewById(R.id.entries_counter_right_background);
        image1.getLayoutParams().height = sharedHeight;
        image1.getLayoutParams().width
                = (int) (image1.getDrawable().getIntrinsicWidth() * topBarMetersLayoutScale);
        image1.requestLayout();

        long stopTime = System.currentTimeMillis();
        long elapsedTime = stopTime - startTime;
        Log.d(TAG, "layOut Time Was: " + elapsedTime);
    }

    // Old layout only: after layout, the crop view is sized to the unfinished share of the
    // progress image. For example, a 300 px bar at 40% complete gives 180 px.
    private void updateLevelProgressBar() {
        if (!Initialize.get(true).getData().isUseNewSlotFormat()) {

            final ImageView lobbyProgressImage = findImageViewById(R.id.slot_progress_image);
            lobbyProgressImage.post(new Runnable() {
                @Override
                public void run() {
                    final float width = lobbyProgressImage.getWidth();
                    final View clipView = findViewById(R.id.slot_progress_crop);
                    final int newWidth =
                            (int) ((1 - theUser().getPercentLevelComplete())
                                    * width);

                    if (newWidth != width) {
                        try {
                            clipView.getLayoutParams().width = newWidth;
                            clipView.requestLayout();
                            clipView.forceLayout();
                        } catch (Exception e) {
                            Log.e(TAG, "Exception updating level progress bar", e);
                        }
                    }
                }
            });
        }
    }

    // Starts a spin, or treats the call as a control action. A non-null view means a tap: during
    // free spins a tap pauses them and a later tap resumes and spins, and during auto-spin a tap
    // cancels it. Otherwise, if no spin is running and the reel view has its data, it checks the
    // stake, animates and starts the reels. Returns true only when a spin was started.
    public boolean startSpin(View v) {
        //reset animation frame first
        for (ImageView view : lineImages) {
            view.setAlpha(0f);
        }

        int freespinCount = Initialize.get(true).getUser().getFreeSpinsCount();
        final boolean hasEnoughTokens = (currentLines * currentBet <= theUser().getTokens());

        // Cancelling the win set marks it canceled, so animateWin stops chaining; the icon frame
        // animations are stopped and forgotten.
        if (currentAnimation != null) {
            currentAnimation.cancel();
        }

        for (AnimationDrawable ad : currentIconAnimations) {
            if (ad != null) {
                ad.stop();
            }
        }
        currentIconAnimations.clear();

        // A tap while free spins are paused resumes them and falls through to spin now.
        if (freeSpinPause && v != null) {
            //resume free spins, but do it from a forced tap
            setSpinButtonState(SpinButtonStates.PAUSE_FREE_SPIN);
            if (starSpin != null) {
                starSpin.cancel();
            }
            freeSpinPause = false;
        } else {
            // A tap while free spins run pauses them: the pending spin is removed and the button
            // offers resume.
            if (freespinCount > 0 && v != null && !freeSpinPause) {
                onlyHandler.removeCallbacks(autoSpinTask);
                freeSpinPause = true;
                autoSpinTask = null;
                setSpinButtonState(SpinButtonStates.RESUME_FREE_SPIN);
                if (starSpin != null) {
                    starSpin.cancel();
                }
                updateDisplay(true);
                return false;
            }
        }

        // A tap during auto-spin, whether limited or -1, cancels it and spins nothing.
        if (autospinCount != 0 && v != null) {
            autospinCount = 0;
            onlyHandler.removeCallbacks(autoSpinTask);
            autoSpinTask = null;
            if (starSpin != null) {
                starSpin.cancel();
            }
            setSpinButtonState(SpinButtonStates.SPIN);
            updateDisplay(true);
            return false;
        } else {
            // spinRetrievedDataProperly comes from the reel view; while it is false, no spin
            // starts.
            if (!spinning && slotMachineView.spinRetrievedDataProperly) {
                if (freespinCount > 0) {
                    //decrement free spins
                    if (findTextViewById(R.id.freespin_counter) != null) {
                        // Shows the count left after this spin; for example, 3 becomes 2.
                        findTextViewById(R.id.freespin_counter).setText((freespinCount - 1) + "");
                    }
                }

                // The last free spin turns the lollipop back.
                if (lollipopDisplayed && freespinCount <= 1) {
                    hideLillipop();
                }

                // Not enough tokens, for example 20 lines at 5 with 99 tokens. It shows the tip,
                // stops auto-spin, and records an overbet audit with the stake and the shown
                // balance on a background thread.
                if (!hasEnoughTokens && freespinCount <= 0) {
                    showHighTipBet();
                    autospinCount = 0;
                    setSpinButtonState(SpinButtonStates.SPIN);
                    updateDisplay(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AuditEvent.recordTransition(SlotMachineActivity.this,
                                    AuditEvent.Type.OVERBET,
                                    "" + currentBet * currentLines,
                                    "" + counterStates.get(R.id.slot_token_counter).currentDisplayed);
                        }
                    }).start();

                    return false;
                } else {
                    if (starSpin != null) {
                        starSpin.cancel();
                    }
                    starSpin = ObjectAnimator.ofFloat(findImageViewById(R.id.slot_spin_stars),
                            View.ROTATION, 0, 360);
                    starSpin.setDuration(1000);
                    starSpin.setRepeatCount(ObjectAnimator.INFINITE);
                    starSpin.setInterpolator(new LinearInterpolator());
                    starSpin.start();

                    spinning = true;

                    // Only paid spins use up auto spins, and -1 is never decremented.
                    if (autospinCount > 0 && freespinCount <= 0) {
                        autospinCount--;
                    }

                    // While free spins remain, the free-spin role set next overrides SPIN.
                    if (autospinCount == 0) {
                        setSpinButtonState(SpinButtonStates.SPIN);
                    }

                    if (Initialize.get(true).getUser().getFreeSpinsCount() > 0) {
                        setSpinButtonState(SpinButtonStates.PAUSE_FREE_SPIN);
                    }

                    FrameLayout fl
                            = (FrameLayout) findViewById(R.id.slot_machine_frame_layout_below_button);

                    // Ten tickets fly from the spin button to the entries meter, whose view
                    // differs between layouts.
                    if (!Initialize.get(true).getData().isUseNewSlotFormat()) {
                        animateObjects(fl, 10,
                                findViewById(R.id.slot_spin_button),
                                findViewById(R.id.slot_entries_holder),
                                R.drawable.animate_icon_ticket, 1f, .5f);
                    } else {
                        animateObjects(fl, 10,
                                findViewById(R.id.slot_spin_button),
                                findViewById(R.id.slot_entries_counter),
                                R.drawable.animate_icon_ticket, .8f, .4f);
                    }

                    //start spinning
                    slotMachineView.startSpin(currentBet, currentLines);
                    // The spin sound's stream id is kept so it can be stopped later through
                    // remoteSoundController.
                    spinSoundStreamID
                            = Sounds.getInstance(getApplicationContext())
                            .tryPlaySound(rawIDToSampleIDMap.get(R.raw.slotspin));
                }
                // While the reels turn, the stake is shown as already taken from the balance.
                updateDisplay(true);
                return true;
            } else {
                return false;
            }
        }
    }

    // Sets the line count within 1 to the user's max and shows the choice, but only outside
    // instant-win games and free spins. Out-of-range values keep the current count and still
    // redraw. For example, with 3 lines the first two overlays show at 25%, the third at full
    // alpha, and the rest are hidden.
    public void changeLinesAmount(int desiredLines) {
        boolean isInstantWinnerGame = false;
        if ((Initialize.get(true).getInstantWinnerGame() != null
                && Initialize.get(true).getInstantWinnerGame().equals(game.getId()))
                || (Initialize.get(true).getInstantWinnerClassicGame() != null
                && Initialize.get(true).getInstantWinnerClassicGame().equals(game.getId()))) {
            isInstantWinnerGame = true;
        }

        if (!isInstantWinnerGame && Initialize.get(true).getUser().getFreeSpinsCount() <= 0) {

            if (desiredLines <= theUser().getMaxLines() && desiredLines > 0) {
                currentLines = desiredLines;
            }

            for (int i = 0; i < currentLines; i++) {
                if (i == currentLines - 1) {
                    lineImages[i].setAlpha(1f);
                } else {
                    lineImages[i].setAlpha(.25f);
                }
            }

            for (int i = currentLines; i < lineImages.length; i++) {
                lineImages[i].setAlpha(0f);
            }
            updateDisplay(false);
        }
    }

    // Sets the lines without range checks or a redraw.
    public void changeLinesAmountDirect(int desiredLines) {
        currentLines = desiredLines;
    }

    // Points the index at the first step not below the bet. For example, steps [1, 5, 10, 25] give
    // 1 for bet 5 and 2 for bet 7; a bet above every step gives the list size.
    private void setBetIncrementIndexFromCurrentBet() {
        betIncrementIndex = 0;
        for (int inc : betIncrements) {
            if (inc >= currentBet) {
                break;
            }
            betIncrementIndex++;
        }
    }

    public void incrementBet(View v) {
        goToNextBetAmount(true);
    }

    public void decrementBet(View v) {
        goToNextBetAmount(false);
    }

    // The line buttons move one line at a time; changeLinesAmount enforces the range.
    public void incrementLines(View v) {
        changeLinesAmount(currentLines + 1);
    }

    public void decrementLines(View v) {
        changeLinesAmount(currentLines - 1);
    }

    // Moves the bet one step; ignored during free spins. Going up needs a next step not above the
    // user's max bet. Going down needs a previous step and, in instant-win games, that step must
    // be at least the instant-win minimum. For example, steps [1, 5, 10, 25] at 5 with max 10 go
    // up to 10 and then stop.
    private void goToNextBetAmount(boolean increase) {
        if (Initialize.get(true).getUser().getFreeSpinsCount() <= 0) {

            boolean isInstantWinnerGame = false;
            if ((Initialize.get(true).getInstantWinnerGame() != null
                    && Initialize.get(true).getInstantWinnerGame().equals(game.getId()))
                    || (Initialize.get(true).getInstantWinnerClassicGame() != null
                    && Initialize.get(true).getInstantWinnerClassicGame().equals(game.getId()))) {
                isInstantWinnerGame = true;
            }

            boolean updated = false;
            int maxBet = Initialize.get(true).getUser().getMaxBet();
            int instantWinMinBet = Initialize.get(true).getData().getInstantWinMinBet();

            if (increase) {
                if (betIncrements.size() > (betIncrementIndex + 1) &&
                        betIncrements.get(betIncrementIndex + 1) <= maxBet) {
                    currentBet = betIncrements.get(++betIncrementIndex);
                    updated = true;
                }
            } else if (betIncrementIndex > 0
                    && (!isInstantWinnerGame
                    || betIncrements.get(betIncrementIndex - 1) >= instantWinMinBet)) {
                currentBet = betIncrements.get(--betIncrementIndex);
                updated = true;
            }

            if (updated) {
                updateDisplay(false);
            }
        }
    }

    // Sets the bet without validation and leaves the step index as it is; the callers in
    // afterCreate follow it with setBetIncrementIndexFromCurrentBet.
    public void changeBetAmountDirect(int amount) {
        currentBet = amount;
    }

    // Shows or hides the level progress panel.
    public void toggleShowLevelProgress(View v) {
        View holder = findViewById(R.id.slot_machine_level_progress_holder);
        if (holder.getVisibility() == View.VISIBLE) {
            holder.setVisibility(View.GONE);
        } else {
            holder.setVisibility(View.VISIBLE);
        }
    }

    private void displayOutOfTokens() {
    }

    // Sets the maximum bet and lines and spins at once, outside free spins. If max lines times max
    // bet exceeds the balance (20 by 50 against 800 tokens, for example), nothing changes. The
    // spin passes a new View, so startSpin treats it as a tap, and during auto-spin it cancels
    // auto-spin instead of spinning.
    public void maxBet(View v) {
        if (theUser().getMaxLines() * theUser().getMaxBet() > theUser().getTokens()) {
            displayOutOfTokens();
        } else {
            if (Initialize.get(true).getUser().getFreeSpinsCount() <= 0) {
                currentBet = theUser().getMaxBet();
                setBetIncrementIndexFromCurrentBet();
                currentLines = theUser().getMaxLines();
                updateDisplay(false);

                if (!spinning) {
                    startSpin(new View(this));
                }
            }
        }
    }

    // Marks the screen paused, releases the intro player, and removes the reel view's listeners;
    // afterResume adds a fresh one.
    @Override
    protected void onPause() {
        super.onPause();

        paused = true;

        if (introMusicPlayer != null) {
            introMusicPlayer.release();
            introMusicPlayer = null;
        }
        slotMachineView.removeAllEventListeners();
    }

    // Loaded frame bitmaps keyed by frame position. The flags are set once each animation has been
    // built, so neither animation is built twice.
    private HashMap<Integer, Bitmap> animateTokensFrames = new HashMap<>();
    private boolean acceptedAllAnimateTokensFrames = false;
    private HashMap<Integer, Bitmap> animateButtonSheenFrames = new HashMap<>();
    private boolean acceptedAllAnimateButtonSheenFrames = false;

    // SNEAK rewrites the meter digits in place; LAYOUT rebuilds the meter.
    @SuppressWarnings("EnumeratedConstantNamingConvention")
    private enum UpdateType {SNEAK, LAYOUT}

    @SuppressWarnings("EnumeratedConstantNamingConvention")
    private enum ButtonStates {UP, DOWN}

    // Roles of the spin button: cancel auto-spin, normal spin, pause running free spins, and
    // resume paused free spins.
    @SuppressWarnings("EnumeratedConstantNamingConvention")
    private enum SpinButtonStates {CANCEL_AUTO_SPIN, SPIN, PAUSE_FREE_SPIN, RESUME_FREE_SPIN}
}
