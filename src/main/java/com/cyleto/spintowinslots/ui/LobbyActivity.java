/*
 * Runs the slot game lobby. It loads lobby data through a loader, builds a two-row scrolling grid
 * of game tiles and ad tiles, rotates hero banners, and keeps the token, entries, level and
 * hourly-bonus displays current. onCreate finds the views and posts afterCreate, which wires the
 * buttons, tips, push registration and billing. onResume posts afterResume, which starts the
 * loader, the lobby music and three one-second timers on the shared onlyHandler, then asks the
 * server for update values that may open the daily bonus screen or a popup. onPause removes those
 * timers and nulls their fields, and each timer reposts itself only while its field is non-null
 * and destroyed is false. A locked game opens a purchase wall whose dialog buys or rents it
 * through IabHelper and then restarts the lobby.
 */
package com.cyleto.spintowinslots.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appboy.Appboy;
import com.appboy.enums.NotificationSubscriptionType;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.iid.InstanceID;
import com.helpshift.support.Support;
import com.nativex.monetization.MonetizationManager;
import com.cyleto.spintowinslots.Constants;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.Sounds;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.comm.FileDownloaderService;
import com.cyleto.spintowinslots.http.Client;
import com.cyleto.spintowinslots.model.apis.ChangeSettings;
import com.cyleto.spintowinslots.model.apis.ClaimBonus;
import com.cyleto.spintowinslots.model.apis.Promo;
import com.cyleto.spintowinslots.model.apis.UpdateValues;
import com.cyleto.spintowinslots.model.common.DailyBonus;
import com.cyleto.spintowinslots.model.common.LobbyPopup;
import com.cyleto.spintowinslots.model.common.User;
import com.cyleto.spintowinslots.model.initialize.Game;
import com.cyleto.spintowinslots.model.initialize.InitializationData;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.initialize.LobbyGameAd;
import com.cyleto.spintowinslots.model.initialize.LobbyHero;
import com.cyleto.spintowinslots.model.initialize.PopupAnimation;
import com.cyleto.spintowinslots.ui.animation.AnimatorPath;
import com.cyleto.spintowinslots.ui.loader.LobbyLoader;
import com.cyleto.spintowinslots.ui.util.ErrorMessages;
import com.cyleto.spintowinslots.util.DisplayUtils;
import com.cyleto.spintowinslots.util.IOUtils;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.util.NumberUtils;
import com.cyleto.spintowinslots.util.TimeUtils;
import com.cyleto.spintowinslots.util.iap.IabHelper;
import com.cyleto.spintowinslots.util.iap.IabResult;
import com.cyleto.spintowinslots.util.iap.Purchase;
import com.cyleto.spintowinslots.widget.AnimatableImageView;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

import org.apache.commons.lang3.ArrayUtils;

/**
 * mUpdateValues and nextBonusTime are written by AsyncTask background work in doUpdateValues and
 * claimBonus, and read by main-thread code such as the timers and unlockGamesWhenPopulated.
 */
public class LobbyActivity extends SlotsActivity {

    /**
     * Lobby music player. playDefaultLobbyMusic or afterResume creates it, and onPause and onStop
     * each stop, release and null it, so whichever of the two runs second finds null and skips it.
     */
    MediaPlayer musicPlayer;
    /**
     * Log tag, also sent by logPageView as the analytics screen name.
     */
    private static final String TAG = "LobbyActivity";
    private final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Preference flag that stays false until onStop runs without a pending daily-bonus switch.
     * While it is false, server updates report LOBBY_ENTER; after that they report LOBBY_RETURN.
     */
    public static final String PREF_KEY_VISITED_LOBBY_YET = "PREF_KEY_VISITED_LOBBY_YET";

    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    // push registration ID
    String regid;

    /**
     * Display metrics read in onCreate; afterResume uses them to turn the hero dot sizes and
     * margins from dp into pixels.
     */
    DisplayMetrics metrics;
    /**
     * Latest non-null server update. doUpdateValues writes it on its background thread, and
     * unlockGamesWhenPopulated reads it to learn which games the user has unlocked.
     */
    UpdateValues mUpdateValues;
    /**
     * Last non-null result delivered by LobbyLoader.
     */
    LobbyLoader.Result lobbyLoaderResult;

    /**
     * Scale factor that afterCreate gets by fitting the money background to its container. It
     * stays 0 until that posted fit runs, and layOutEntriesCounter draws nothing while it is 0.
     */
    float topBarMetersLayoutScale;

    int lobbyHeroWidth = 0;
    int gameIconWidth = 0;

    /**
     * Time at which the hourly bonus becomes claimable. The 10-second default holds only until
     * afterCreate sets it from the user's getNextHourlyBonusInSeconds; claimBonus sets it again
     * after each claim.
     */
    Date nextBonusTime = new Date(System.currentTimeMillis() + 10000);

    /**
     * Hero on screen; setHero reads it from the initialization hero list by index.
     */
    LobbyHero currentHero;
    /**
     * Index of the hero on screen; it indexes both heroDots and the initialization hero list.
     */
    int currentHeroIndex = 0;
    /**
     * One-second heroSwapTimer ticks since the hero last changed. setHero puts it back to 0, and
     * the timer advances the hero when it reaches SECONDS_BETWEEN_HERO_UPDATES.
     */
    int heroUpdateCount = 0;
    /**
     * One indicator dot per hero, built once on the first loader result. setHero swaps the active
     * and inactive images among them.
     */
    List<ImageView> heroDots = new ArrayList<ImageView>();
    /**
     * Guard for fadeInCenterContentOnce. onResume clears it, so each resume may fade the center
     * content in again.
     */
    boolean fadedInCenterContent = false;
    /**
     * Hero images from the loader result. Only its size is read here: for the dot count, the
     * wraparound and the next-button limit. It is null until the loader delivers.
     */
    HashMap<String, String> lobbyHeros;
    /**
     * Game id to the inflated tile in the lobby grid, filled by showLobbyData. unlockGame,
     * unlockGamesWhenPopulated and the random icon animation find tiles through it; an empty map
     * means the grid has not been built yet.
     */
    HashMap<String, ViewGroup> gameToGameButtonMap = new HashMap<String, ViewGroup>();
    /**
     * True while a first-visit, winner or gift tip is up. While it is set, the back button hides
     * the tips instead of leaving.
     */
    boolean tipUp = false;

    /**
     * Set in afterCreate when the free-tokens button shares the bottom row. animateBonus then
     * starts the coins from the small hourly countdown instead of the wide bonus text.
     */
    boolean showSmallHourlyBonusButton = false;

    TextView numberOfTokens, bonusText, bonusTextSmall;

    RelativeLayout bonusTextHolder, bonusTextSmallHolderEnabled;

    LinearLayout bonusTextHolderSmallButtons, bonusTextSmallHolderDisabled;

    /**
     * Overlay in which animateBonus draws the flying coins or tickets.
     */
    FrameLayout bonusAnimationFrame;
    /**
     * Flight path points. They are computed on the first animateBonus call and cached, and later
     * calls reuse them whatever bonus type or origin those calls ask for.
     */
    Object[] bonusAnimationPathPoints;

    /**
     * Grid tiles of the two instant-win games; the instant-win frame animations go on their snipe
     * images.
     */
    ViewGroup iwViewGroup, iwClassicViewGroup;

    ImageView prevButton, nextButton, lobbyUserImage;
    TextView lobbyUserText;
    RelativeLayout heroFrameLayout;

    private LinearLayout entriesMeterHolder;

    /**
     * Divider image placed in the grid before the first classic game.
     */
    ImageView classicSeparator;

    ImageView backgroundImage;


    /**
     * Set when doUpdateValues switches to the daily bonus screen. onStop then leaves
     * PREF_KEY_VISITED_LOBBY_YET unset, so the next lobby visit is still reported as an entry.
     */
    boolean goingToDailyBonus = false;

    /**
     * Downloaded animation frames keyed by their position in the URL list. Frames arrive in any
     * order, so a TreeSet over the keys restores list order when the AnimationDrawable is built.
     */
    HashMap<Integer, Bitmap> animationImagesBackgroundSparkles = new HashMap<Integer, Bitmap>();
    HashMap<Integer, Bitmap> animationImagesIW = new HashMap<Integer, Bitmap>();
    HashMap<Integer, Bitmap> animationImagesIWClassic = new HashMap<Integer, Bitmap>();

    /**
     * Number of one-second heroSwapTimer ticks between automatic hero changes.
     */
    int SECONDS_BETWEEN_HERO_UPDATES = 5;
    /**
     * The three one-second timers of afterResume. Each reposts itself only while its field is
     * non-null and destroyed is false. onPause stops them by removing pending posts and setting
     * the fields to null.
     */
    private Runnable bonusTimer;
    private Runnable heroSwapTimer;
    private Runnable instantWinCountdownTimer;

    /**
     * Fades the center content in and the loading spinner out over 500 ms, once per resume. Both
     * the instant-win countdown and the first hero-dot fit call it, and whichever runs first does
     * the work.
     */
    private void fadeInCenterContentOnce() {
        if (!fadedInCenterContent) {
            fadedInCenterContent = true;
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500);
            fadeIn.setFillAfter(true);
            findViewById(R.id.center_content_holder).setVisibility(View.VISIBLE);
            // setAnimation starts the fade when the view next draws, not at once.
            findViewById(R.id.center_content_holder).setAnimation(fadeIn);
            // The spinner fade has no fill-after, so the spinner would come back at full opacity
            // when the fade ends. onAnimationEnd prevents that by setting it to GONE.
            Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(500);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Setting GONE after the fade keeps the spinner from reappearing.
                    findViewById(R.id.loading_center_content_progress).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            findViewById(R.id.loading_center_content_progress).setAnimation(fadeOut);
        }
    }

    @Override
    public void reloadActivity() {
        // The lobby is reloaded by restarting it; see resetLobby.
        resetLobby();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sounds load on a separate thread so onStart does not wait for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initSounds(null);
            }
        }).start();
    }

    @Override
    public void logPageView() {
        Tracker mTracker = ((SpinToWinSlots) getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStop() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
        // The lobby is marked visited only when the app is not heading to the daily bonus; see
        // goingToDailyBonus.
        if (!goingToDailyBonus) {
            SharedPreferences prefs = SpinToWinSlots.APP.getAppPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_KEY_VISITED_LOBBY_YET, true);
            editor.apply();
        }
        super.onStop();
    }


    /**
     * Rebuilds the entries meter from scratch as a left cell, middle cells and a right cell. Each
     * cell is an inflated layout whose tag holds its text view, so sneakUpdateEntriesCounter can
     * rewrite digits later without a rebuild. The left cell takes the leading digit only when
     * there are more than five digits, blanks pad the middle, and the last digit sits in the right
     * cell, which gives six cells for one to six digits. Example: 1234 gives blank, blank, 1, 2,
     * 3, 4; 1234567 gives 1, 2, 3, 4, 5, 6, 7.
     */
    private void layOutEntriesCounter(long entriesCountInt) {
        String entriesCount = entriesCountInt + "";
        if (topBarMetersLayoutScale != 0) {
            int i = 0;
            LinearLayout entriesMeterHolder = (LinearLayout) findViewById(R.id.lobby_entries_holder);
            entriesMeterHolder.removeAllViews();
            LayoutInflater inflater = getLayoutInflater();
            RelativeLayout left = (RelativeLayout) inflater.inflate(R.layout.entries_counter_left, entriesMeterHolder, false);
            left.setTag(left.findViewById(R.id.entries_counter_left_text));
            // With six digits or more, the first digit goes into the left cell and i moves past
            // it.
            if (entriesCount.length() > 5) {
                ((AutoResizeTextView) left.findViewById(R.id.entries_counter_left_text)).setText(String.valueOf(entriesCount.charAt(i)));
                i++;
            }
            entriesMeterHolder.addView(left);
            ImageView image = (ImageView) left.findViewById(R.id.entries_counter_left_background);
            // Every cell uses the left cell's scaled height so the row lines up; each width is
            // that cell's own intrinsic width times the scale.
            int sharedHeight = (int) (image.getDrawable().getIntrinsicHeight() * topBarMetersLayoutScale);
            image.getLayoutParams().height = sharedHeight;
            image.getLayoutParams().width = (int) (image.getDrawable().getIntrinsicWidth() * topBarMetersLayoutScale);
            image.requestLayout();
            // When fewer than five digits remain for the middle and right cells, empty middle
            // cells pad them to five. For 1234 that is 5 − 4 = 1 blank.
            if (entriesCount.length() - i < 5) {
                int blanksCount = 5 - (entriesCount.length() - i);
                for (int q = 0; q < blanksCount; q++) {
                    RelativeLayout middle = (RelativeLayout) inflater.inflate(R.layout.entries_counter_middle, entriesMeterHolder, false);
                    middle.setTag(middle.findViewById(R.id.entries_counter_middle_text));
                    entriesMeterHolder.addView(middle);
                    ImageView image1 = (ImageView) middle.findViewById(R.id.entries_counter_middle_background);
                    image1.getLayoutParams().height = sharedHeight;
                    image1.getLayoutParams().width = (int) (image1.getDrawable().getIntrinsicWidth() * topBarMetersLayoutScale);
                    image1.requestLayout();
                }
            }
            // All remaining digits but the last go into middle cells. The loop leaves i on the
            // last digit, which goes into the right cell.
            for (; i < entriesCount.length() - 1; i++) {
                RelativeLayout middle = (RelativeLayout) inflater.inflate(R.layout.entries_counter_middle, entriesMeterHolder, false);
                middle.setTag(middle.findViewById(R.id.entries_counter_middle_text));
                ((AutoResizeTextView) middle.findViewById(R.id.entries_counter_middle_text)).setText(String.valueOf(entriesCount.charAt(i)));
                entriesMeterHolder.addView(middle);
                ImageView image1 = (ImageView) middle.findViewById(R.id.entries_counter_middle_background);
                image1.getLayoutParams().height = sharedHeight;
                image1.getLayoutParams().width = (int) (image1.getDrawable().getIntrinsicWidth() * topBarMetersLayoutScale);
                image1.requestLayout();
            }

            RelativeLayout right = (RelativeLayout) inflater.inflate(R.layout.entries_counter_right, entriesMeterHolder, false);
            right.setTag(right.findViewById(R.id.entries_counter_right_text));
            ((AutoResizeTextView) right.findViewById(R.id.entries_counter_right_text)).setText(String.valueOf(entriesCount.charAt(i)));
            entriesMeterHolder.addView(right);
            ImageView image1 = (ImageView) right.findViewById(R.id.entries_counter_right_background);
            image1.getLayoutParams().height = sharedHeight;
            image1.getLayoutParams().width = (int) (image1.getDrawable().getIntrinsicWidth() * topBarMetersLayoutScale);
            image1.requestLayout();

            // If the holder has a layout transition, it is removed 750 ms after this rebuild, so
            // later rebuilds appear without the transition animation.
            if (entriesMeterHolder.getLayoutTransition() != null) {
                entriesMeterHolder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        entriesMeterHolder.setLayoutTransition(null);
                    }
                }, 750);
            }
        }
    }

    boolean didFitHeroes = false;

    /**
     * Plays the lobby track bundled in raw resources, looping at half volume, after releasing any
     * player already held.
     */
    private void playDefaultLobbyMusic() {
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        musicPlayer = MediaPlayer.create(this, R.raw.lobby);
        musicPlayer.setLooping(true);
        musicPlayer.setVolume(.5f, .5f);
        musicPlayer.start();
    }

    /**
     * Runs on the main thread after each onResume. It starts or reattaches the lobby loader,
     * starts the music, fills the user label and the entries meter, creates the three one-second
     * timers and posts their first ticks, and then asks the server for update values with the
     * entry or return event.
     */
    private void afterResume() {
        final LobbyActivity activity = this;

        // initLoader with id 0 reuses the loader across resumes, so onLoadFinished can fire again
        // with the same result. The heroDots size check and the guard in showLobbyData keep the
        // dots and the grid from being built twice.
        getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<LobbyLoader.Result>() {

            @Override
            public Loader<LobbyLoader.Result> onCreateLoader(int i, Bundle bundle) {
                return new LobbyLoader(LobbyActivity.this);
            }

            @Override
            public void onLoadFinished(Loader<LobbyLoader.Result> loader, final LobbyLoader.Result result) {

                if (result != null) {
                    lobbyLoaderResult = result;
                    lobbyHeros = result.lobbyHeroImages;

                    final int numberOfHeros = lobbyHeros.size();
                    // Dots are built only from the first delivered result.
                    if (heroDots.size() == 0) {
                        final LinearLayout dotsHolder = (LinearLayout) findViewById(R.id.lobby_hero_dots_holder);
                        for (int i = 0; i < numberOfHeros; i++) {
                            ImageView iv = new ImageView(activity);

                            Picasso.with(getApplicationContext()).load(R.drawable.hero_inactive).into(iv);

                            // Each dot is 15 dp square.
                            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
                            // Left margin in dp is 45 + 16 per dot + 8 per hero fewer than seven.
                            // The 8-dp shift is half the 16-dp step, so the row's midpoint stays
                            // at 93 dp whatever the hero count. With 5 heroes the dots start at 61
                            // dp and end at 125 dp.
                            int dpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45 + (i * 16) + ((7 - numberOfHeros) * 8), metrics);
                            // All dots share one top margin of 205 dp.
                            int dpy = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 205, metrics);

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp, dp);

                            params.setMargins(dpx, dpy, 0, 0);

                            iv.setLayoutParams(params);

                            dotsHolder.addView(iv);
                            heroDots.add(iv);

                            final int finalIndex = i;

                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A tapped dot jumps to that hero and, because it is user
                                    // input, ends automatic rotation; see setHero.
                                    setHero(finalIndex, true);
                                }
                            });
                        }
                    }

                    // The grid starts at hero 0, and showLobbyData does nothing after its first
                    // call.
                    showLobbyData(result.data, 0, result.gameImages);

                } else {
                    // With a null result only a log line is written; the dots and the grid wait
                    // for a later result.
                    Log.e(TAG, "Lobby loader result was null");
                }

            }

            @Override
            public void onLoaderReset(Loader<LobbyLoader.Result> loader) {

            }
        });

        SharedPreferences prefs = SpinToWinSlots.APP.getAppPreferences();
        // Music plays only when the sound-effects preference is on (the default) and the activity
        // has an intent.
        if (prefs.getBoolean(Initialize.PREF_KEY_SOUND_EFFECTS, true) && getIntent() != null) {
            musicPlayer = new MediaPlayer();
            // Path on external storage where the downloader service is asked to save the server's
            // lobby track.
            String filepath = Environment.getExternalStorageDirectory() + "/slotsdownloaded/" + Initialize.get(true).getData().getClientSettings().getLobbyBackgroundMusic() + ".aac";
            // The same key goes to FileDownloaderService. When the preferences contain it, the
            // track plays from the local path; otherwise the track is downloaded for a later
            // visit.
            String preferenceKey = "PREF_KEY_INCOMPLETE_DOWNLOADED_" + Initialize.get(true).getData().getClientSettings().getLobbyBackgroundMusic();
            if (prefs.contains(preferenceKey)) {
                Log.d(TAG, "playing lobby music from local directory");
                try {
                    musicPlayer.setDataSource(filepath);
                    musicPlayer.setLooping(true);
                    musicPlayer.setVolume(.5f, .5f);
                    // Preparation is asynchronous, and playback starts in onPrepared.
                    musicPlayer.prepareAsync();
                    musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            musicPlayer.start();
                        }
                    });
                } catch (IOException e) {
                    // If the local file cannot be opened, the bundled track plays instead.
                    IOUtils.log(TAG, "failed playing lobby music from local directory", e);
                    playDefaultLobbyMusic();
                }
            } else {
                // Server URL of the track: content endpoint, then /sounds/, the track name and
                // .aac.
                String musicSource = Initialize.get(true).getData().getContentEndpoint() + "/sounds/" + Initialize.get(true).getData().getClientSettings().getLobbyBackgroundMusic() + ".aac";
                // The bundled track plays while the download runs. This call also releases the
                // unprepared player created above.
                playDefaultLobbyMusic();
                Intent serviceIntent = new Intent(this, FileDownloaderService.class);
                serviceIntent.putExtra("EXTRA_PREFERENCE_KEY", preferenceKey);
                serviceIntent.putExtra("EXTRA_FILE_URL", musicSource);
                serviceIntent.putExtra("EXTRA_FILE_FILENAME", filepath);
                startService(serviceIntent);
            }
        }

        // This may show a Play Services error dialog or finish the activity; its result is not
        // used here.
        checkPlayServices(this);
        final User user = Initialize.get(true).getUser();
        // The meter is drawn right away. It stays empty if the money background has not been
        // fitted yet, and heroSwapTimer tries again.
        layOutEntriesCounter(user.getNextDrawingEntries());

        // Guests see the guest label with their username. Other users get an HTML label with their
        // username and comma-separated big drawing entries.
        if (user.isGuest()) {
            lobbyUserText.setText(getResources().getString(R.string.lobby_button_user_profile_guest, user.getUsername()));
        } else {
            lobbyUserText.setText(Html.fromHtml(getResources().getString(R.string.lobby_button_user_profile, user.getUsername(), NumberUtils.commaSeparatedNumber(user.getBigDrawingEntries()))));
        }
        // heroSwapTimer repeats this refresh every second, so an image that arrives later is
        // picked up.
        if (user.getUserImage() != null) {
            lobbyUserImage.setImageBitmap(user.getUserImage());
        }

        // Every second, shows the time left until the instant-win game ends as H:MM:SS in the hero
        // timer and the news popup timer. An end time already past is pushed one day ahead in New
        // York time: a daily end at 18:00 seen at 19:30 counts down 22:30:00 to 18:00 the next
        // day. An end more than a day past still gives zero or less, which shows the times-up
        // text.
        instantWinCountdownTimer = new Runnable() {
            @Override
            public void run() {
                Date now = new Date();

                SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd ", Locale.US);
                sdfOut.setTimeZone(TimeZone.getTimeZone("America/New_York"));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));


                // This step only turns the stored end time in milliseconds into a Date.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Initialize.get(true).getInstantGameEndTimeMillis());
                Date expiration = calendar.getTime();

                if (now.after(expiration)) {
                    GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));
                    gc.setTime(expiration);
                    gc.add(Calendar.DATE, 1);
                    expiration = gc.getTime();
                }

                // Seconds left, split into hours with no day limit, minutes and seconds. 3725 s
                // gives 1 hour, (3725 − 3600) / 60 = 2 minutes and 3725 % 60 = 5 seconds, shown as
                // 1:02:05.
                long diff = (expiration.getTime() - now.getTime()) / 1000;
                long countdownTimeHours = (diff) / 3600;
                long countDownTimeMinutes = (diff - 3600 * countdownTimeHours) / 60;
                long countDownTimeSeconds = diff % 60;

                AutoResizeTextView tv = ((AutoResizeTextView) findViewById(R.id.lobby_hero_countdown));
                AutoResizeTextView tvPop = ((AutoResizeTextView) findViewById(R.id.news_popup_iw_timer));
                if (diff > 0) {
                    tv.setText(String.format("%d:%02d:%02d", countdownTimeHours, countDownTimeMinutes, countDownTimeSeconds));
                    tvPop.setText(String.format("%d:%02d:%02d", countdownTimeHours, countDownTimeMinutes, countDownTimeSeconds));
                } else {
                    tv.setText(R.string.lobby_hero_instant_win_times_up);
                    tvPop.setText(R.string.lobby_hero_instant_win_times_up);
                }
                // After the text changes, both auto-resize views are laid out again on the next
                // pass, and the center content is revealed the first time.
                tv.post(new Runnable() {
                    @Override
                    public void run() {
                        tv.requestLayout();
                        tvPop.requestLayout();
                        fadeInCenterContentOnce();
                    }
                });

                // Reposts for the next second; onPause stops this by nulling the field.
                if (instantWinCountdownTimer != null && !destroyed)
                    onlyHandler.postDelayed(instantWinCountdownTimer, 1 * 1000);
            }
        };
        // Every second, refreshes the user image and counts toward the next automatic hero change.
        // On its first two ticks it also pushes the entries meter. It then redraws the level
        // number, percentage, next-level text and progress bar from the current user.
        heroSwapTimer = new Runnable() {
            @Override
            public void run() {
                User user = Initialize.get(true).getUser();
                if (user.getUserImage() != null) {
                    lobbyUserImage.setImageBitmap(user.getUserImage());
                }
                if (lobbyHeros != null) {
                    heroUpdateCount++;
                    // On the fifth tick the next hero is shown, wrapping from the last to the
                    // first; setHero puts the count back to 0.
                    if (heroUpdateCount == SECONDS_BETWEEN_HERO_UPDATES) {
                        int nextHero = currentHeroIndex + 1;
                        if (nextHero == lobbyHeros.size()) {
                            nextHero = 0;
                        }
                        setHero(nextHero, false);
                    }
                } else {
                    // With no hero data yet, the arrows stay hidden.
                    prevButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                }
                // Only the first two ticks touch the meter. The first shows the count at once. The
                // second forces a full layout, which gives the meter another chance if the first
                // tick came before topBarMetersLayoutScale was set.
                if (updatedEntriesCounterInHeroTimer < 2) {
                    updatedEntriesCounterInHeroTimer++;
                    updateEntriesCounterTo(user.getNextDrawingEntries());
                }

                findTextViewById(R.id.lobby_level_number).setText(String.valueOf(user.getLevel()));
                // Fraction complete times 100, truncated: 0.456 shows as 45 in the percentage
                // string.
                findTextViewById(R.id.lobby_level_progress).setText(getResources().getString(R.string.standard_percentage, String.valueOf((int) (user.getPercentLevelComplete() * 100f))));

                // The next level names its new game by id. The id is replaced by the game's
                // display name when a game with that id exists; otherwise the id itself is shown.
                String nextGameTitle = null;
                if (user.getNextLevel() != null) {
                    nextGameTitle = user.getNextLevel().getNewGame();
                    for (Game g : Initialize.get(true).getData().getGames()) {
                        if (g.getId().equals(nextGameTitle)) {
                            nextGameTitle = g.getName();
                            break;
                        }
                    }
                }

                String nextGameDescription = nextGameTitle == null ? "" : getResources().getString(R.string.lobby_level_progress_description_game, nextGameTitle);

                String bonusDescription = "";
                String bonus = "";
                // Unit TOKENS uses the tokens label, SPINS the spins label, and ENTRIES or a null
                // unit the entries label. Any other unit leaves the bonus empty, so no bonus line
                // is added. In all three labelled cases the amount comes from getBonusTokens.
                if (user.getNextLevel() != null) {
                    if (user.getNextLevel().getBonusUnit() != null && user.getNextLevel().getBonusUnit().equalsIgnoreCase("TOKENS")) {
                        bonusDescription = getResources().getString(R.string.bonus_tokens);
                        bonus = NumberUtils.commaSeparatedNumber(theUser().getNextLevel().getBonusTokens());
                    } else if (user.getNextLevel().getBonusUnit() != null && !user.getNextLevel().getBonusUnit().equalsIgnoreCase("ENTRIES")) {
                        if (user.getNextLevel().getBonusUnit() != null && user.getNextLevel().getBonusUnit().equalsIgnoreCase("SPINS")) {
                            bonusDescription = getResources().getString(R.string.bonus_spins);
                            bonus = NumberUtils.commaSeparatedNumber(theUser().getNextLevel().getBonusTokens());
                        }
                    } else {
                        bonusDescription = getResources().getString(R.string.bonus_entries);
                        bonus = NumberUtils.commaSeparatedNumber(theUser().getNextLevel().getBonusTokens());
                    }
                }

                String fullDescription = nextGameDescription;
                // The bonus line is added only when there is an amount to show.
                if (!bonus.equals("")) {
                    fullDescription = fullDescription + "\n" + getResources().getString(R.string.lobby_level_progress_description_bonus, bonusDescription, bonus);
                }

                findTextViewById(R.id.lobby_level_progress_description).setText(fullDescription);

                final ImageView lobbyProgressImage = findImageViewById(R.id.lobby_progress_image);

                lobbyProgressImage.requestLayout();
                // Posted so the parent has been measured. The bar width is the fraction complete
                // times the parent width: a 400 px parent at 0.25 gives newWidth = 300 and a bar
                // of 400 − 300 = 100 px.
                lobbyProgressImage.post(new Runnable() {
                    @Override
                    public void run() {
                        float width = ((View) lobbyProgressImage.getParent()).getWidth();
                        findViewById(R.id.lobby_progress_crop);
                        int newWidth = (int) ((1 - user.getPercentLevelComplete()) * width);
                        try {
                            lobbyProgressImage.getLayoutParams().width = (int) (width - newWidth);
                            // The bar becomes fully opaque on the next layout change after its
                            // width is set.
                            lobbyProgressImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                                    lobbyProgressImage.setAlpha(1);
                                }
                            });
                        } catch (Exception e) {
                            IOUtils.log(TAG, "Exception laying out level progress bar in lobby", e);
                        }
                    }
                });

                if (heroSwapTimer != null && !destroyed)
                    onlyHandler.postDelayed(heroSwapTimer, 1 * 1000);

            }
        };
        // The first tick runs as soon as the handler gets to it.
        onlyHandler.post(heroSwapTimer);

        // Every second, redraws both hourly bonus buttons. Before nextBonusTime they are not
        // clickable, show the countdown over the blue next-bonus background, and have their top
        // margin set to the padding-top dimension. Once the bonus is due, the claim graphic
        // replaces the background and the margin goes back to 0.
        bonusTimer = new Runnable() {
            @Override
            public void run() {
                Date now = new Date();
                if (nextBonusTime.after(now)) {
                    bonusText.setClickable(false);

                    bonusTextSmallHolderEnabled.setVisibility(View.GONE);
                    bonusTextSmallHolderDisabled.setVisibility(View.VISIBLE);
                    // Seconds left, from the millisecond difference divided by 1000.
                    bonusTextSmall.setText(TimeUtils.getCountDownString((nextBonusTime.getTime() - now.getTime()) / 1000));

                    Picasso.with(getApplicationContext()).load(R.drawable.next_bonus).into(findImageViewById(R.id.lobby_next_bonus_background));
                    findImageViewById(R.id.lobby_next_bonus_background).setBackgroundResource(R.drawable.new_button_divider_blue_bg);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bonusTextHolder.getLayoutParams();
                    params.topMargin = (int) getResources().getDimension(R.dimen.lobby_bottom_button_padding_top);

                    String strBonusCountdown = getResources().getString(R.string.next_bonus_format);
                    bonusText.setText(Html.fromHtml(String.format(strBonusCountdown, TimeUtils.getCountDownString((nextBonusTime.getTime() - now.getTime()) / 1000))));
                    findImageViewById(R.id.lobby_next_bonus_foreground).setImageDrawable(null);
                } else {
                    findImageViewById(R.id.lobby_next_bonus_background).setImageDrawable(null);
                    bonusText.setClickable(true);

                    bonusTextSmallHolderEnabled.setVisibility(View.VISIBLE);
                    bonusTextSmallHolderDisabled.setVisibility(View.GONE);

                    // Once the bonus is due, the foreground shows the claim-button graphic named
                    // in the server messages.
                    Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getData().getMessages().getClaimHourlyBonusButton())).into(findImageViewById(R.id.lobby_next_bonus_foreground));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bonusTextHolder.getLayoutParams();
                    params.topMargin = 0;
                }
                // Reposts every second while the field is set and the activity is not destroyed.
                if (bonusTimer != null && !destroyed)
                    onlyHandler.postDelayed(bonusTimer, 1 * 1000);
            }
        };
        onlyHandler.post(bonusTimer);

        onlyHandler.post(instantWinCountdownTimer);

        // The visited flag picks the event: the first lobby visit reports LOBBY_ENTER, later ones
        // LOBBY_RETURN.
        if (!prefs.getBoolean(PREF_KEY_VISITED_LOBBY_YET, false)) {
            doUpdateValues(Constants.UpdateValuesEvents.LOBBY_ENTER);
        } else {
            doUpdateValues(Constants.UpdateValuesEvents.LOBBY_RETURN);
        }


    }

    /**
     * Ticks on which heroSwapTimer has already pushed the entries count; capped at two.
     */
    private int updatedEntriesCounterInHeroTimer = 0;

    /**
     * Forces one full meter layout on the first call after the initial one; see
     * updateEntriesCounterTo.
     */
    private boolean calledOutsideOnce = false;

    /**
     * Set by the first updateEntriesCounterTo call, which draws the count at once.
     */
    private boolean updatedOnce = false;

    /**
     * True from scheduling a climb until the climb ends. Calls made meanwhile neither start a
     * second climb nor change the running climb's target.
     */
    private volatile boolean updatingEntriesCounterTo = false;

    /**
     * Count currently drawn in the meter; the climb raises it step by step toward its target.
     */
    long currentVisibileEntriesCount = 0;

    /**
     * Moves the entries meter toward a new total. The first call, while nothing is shown yet, lays
     * the number out at once. The next call forces one full layout. After 400 ms the count then
     * climbs in steps of one 27th of the gap (rounded down, at least one), one step every 10 ms,
     * and ends exactly on the target. Example: from 1,000 to 1,270 the step is 10, so it takes 27
     * steps, about 270 ms. The climb only goes upward; a target at or below the shown value ends
     * it on the first tick with the display unchanged.
     */
    private void updateEntriesCounterTo(final long newEntriesCount) {

        // Nothing has been shown yet, so the target is drawn at once with no climb.
        if (currentVisibileEntriesCount == 0 && !updatedOnce) {
            currentVisibileEntriesCount = newEntriesCount;
            synchronousUpdateEntriesCounter(UpdateType.LAYOUT, newEntriesCount);
            updatedOnce = true;
        } else {

            // On the second and later calls, the first of them also forces a full layout before
            // any climb.
            if (!calledOutsideOnce) {
                calledOutsideOnce = true;
                synchronousUpdateEntriesCounter(UpdateType.LAYOUT, newEntriesCount);
            }

            if (!updatingEntriesCounterTo) {

                final long inc = Math.max(1L, (newEntriesCount - currentVisibileEntriesCount) / 27);

                final Runnable r = new Runnable() {
                    @Override
                    public void run() {



                        // The climb stops when the target is reached or the activity is destroyed.
                        if (currentVisibileEntriesCount < newEntriesCount && !destroyed) {

                            long previousVisibleEntriesCount = currentVisibileEntriesCount;

                            // The last step lands exactly on the target and never passes it.
                            if (currentVisibileEntriesCount + inc < newEntriesCount) {
                                currentVisibileEntriesCount += inc;
                            } else {
                                currentVisibileEntriesCount = newEntriesCount;
                            }

                            // A step that changes the digit count gets a full rebuild, since the
                            // digits shift between cells and blanks; otherwise only the digit
                            // texts are rewritten in place. A step from 99,990 to 100,017 goes
                            // from five digits to six, so the meter is rebuilt.
                            int beforeLength = String.valueOf(previousVisibleEntriesCount).length();
                            int afterLength = String.valueOf(currentVisibileEntriesCount).length();

                            if (beforeLength == afterLength) {
                                synchronousUpdateEntriesCounter(UpdateType.SNEAK, currentVisibileEntriesCount);
                                onlyHandler.postDelayed(this, 10);
                            } else {
                                synchronousUpdateEntriesCounter(UpdateType.LAYOUT, currentVisibileEntriesCount);
                                onlyHandler.postDelayed(this, 10);
                            }


                        } else {
                            // At the target, the flag is cleared so the next call can start a new
                            // climb.
                            onlyHandler.removeCallbacksAndMessages(this);
                            updatingEntriesCounterTo = false;
                        }
                    }

                };

                // The flag goes up before the first step, which runs after 400 ms.
                updatingEntriesCounterTo = true;
                try {
                    onlyHandler.postDelayed(r, 400);
                } catch (NullPointerException e) {
                    Log.d(TAG, "null pointer exception updating entries counter", e);
                }

            }
        }
    }

    /**
     * Serializes meter redraws: either a full rebuild or an in-place digit rewrite.
     */
    private synchronized void synchronousUpdateEntriesCounter(UpdateType updateType, long entriesCount) {
        if (updateType == UpdateType.LAYOUT) {
            layOutEntriesCounter(entriesCount);
        } else if (updateType == UpdateType.SNEAK) {
            sneakUpdateEntriesCounter(entriesCount);
        }
    }

    /**
     * LAYOUT rebuilds the meter's cells; SNEAK only rewrites the digits in the cells already
     * there.
     */
    private enum UpdateType {SNEAK, LAYOUT}

    /**
     * Rewrites the digits in the existing cells, placing them as layOutEntriesCounter does. Child
     * 0 gets the leading digit when there are more than five digits and is blanked otherwise;
     * blank middle cells follow, then the middle digits, and the last digit goes into the last
     * cell reached. For 1234 the six cells read blank, blank, 1, 2, 3, 4. It relies on the meter
     * already holding as many cells as this count needs, and any exception is logged with the user
     * id.
     */
    private void sneakUpdateEntriesCounter(long entriesCount) {
        try {
            String entriesCountString = String.valueOf(entriesCount);
            int i = 0;
            int iv = 0;
            if (entriesCountString.length() > 5) {
                ((AutoResizeTextView) entriesMeterHolder.getChildAt(0).getTag()).setText(String.valueOf(entriesCountString.charAt(0)));
                i++;
            } else {
                ((AutoResizeTextView) entriesMeterHolder.getChildAt(0).getTag()).setText("");
            }
            // iv is the child index. The left cell is done, so the next child is 1.
            iv++;
            if (entriesCountString.length() - i < 5) {
                int blanksCount = 5 - (entriesCountString.length() - i);
                for (int q = 0; q < blanksCount; q++) {
                    ((AutoResizeTextView) entriesMeterHolder.getChildAt(q + 1).getTag()).setText("");
                    iv++;
                }
            }
            // Middle digits fill the cells after the blanks, one child per digit.
            for (; i < entriesCountString.length() - 1; i++) {
                ((AutoResizeTextView) entriesMeterHolder.getChildAt(iv).getTag()).setText(String.valueOf(entriesCountString.charAt(i)));
                iv++;
            }
            ((AutoResizeTextView) entriesMeterHolder.getChildAt(iv).getTag()).setText(String.valueOf(entriesCountString.charAt(entriesCountString.length() - 1)));
        } catch (Exception e) {
            IOUtils.log(TAG, "Problem with sneakUpdateEntriesCounter(int) UUID:" + Initialize.get(true).getUserId(), e);
        }
    }

    /**
     * Asks the server for update values on a background thread, reporting the given event, and
     * acts on the answer. A daily bonus in the answer switches to DailyBonusActivity. Otherwise a
     * lobby or initialization popup is shown, and a popup that awards something gets a follow-up
     * that flies tickets or coins and raises the matching counter. A null answer does nothing.
     */
    private void doUpdateValues(final Constants.UpdateValuesEvents event) {
        new AsyncTask<Object, Void, Void>() {

            @Override
            protected Void doInBackground(Object... objects) {

                // A PROMO_CODE query parameter on the launch URI is redeemed. Then the intent's
                // data is cleared, so later calls, such as the one after a popup closes, do not
                // redeem it again.
                if (getIntent().getData() != null && getIntent().getData().getQueryParameter("PROMO_CODE") != null) {
                    String code = getIntent().getData().getQueryParameter("PROMO_CODE");
                    Promo.redeemPromo(LobbyActivity.this, code);
                    getIntent().setData(null);
                }

                final UpdateValues updateValues = UpdateValues.updateValues(LobbyActivity.this, event.toString());

                if (updateValues != null) {
                    // Stored before unlocking so unlockGamesWhenPopulated sees it. If the grid is
                    // not built yet, showLobbyData runs the unlock when it finishes.
                    mUpdateValues = updateValues;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With the staging preference set, a toast shows whether the answer
                            // carried a popup and, if so, its image name.
                            if (SpinToWinSlots.APP.getAppPreferences().getBoolean("PREF_KEY_WANTS_STAGING", false)) {
                                if (updateValues.getLobbyPopup() == null) {
                                    Toast.makeText(LobbyActivity.this, "Got response with null ad", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(LobbyActivity.this, "Got ad with image " + updateValues.getLobbyPopup().getImageName(), Toast.LENGTH_SHORT).show();
                                }
                            }
                            unlockGamesWhenPopulated();
                        }
                    });

                    DailyBonus bonusData = updateValues.getDailyBonus();
                    if (bonusData != null) {
                        // The award amounts are stored on the shared initialization data;
                        // afterCreate in the next lobby instance animates them and clears them.
                        Initialize.get(true).getData().setBonusEntriesToAward(bonusData.getNewUserBonusEntries());
                        Initialize.get(true).getData().setBonusTokensToAward(bonusData.getNewUserBonusTokens());
                        List<Integer> spinsList = bonusData.getBonusSpins();
                        // Boxed list turned into int[] for the intent extra; an empty list gives
                        // an empty array.
                        int[] spins = ArrayUtils.toPrimitive(spinsList.toArray(new Integer[spinsList.size()]));

                        // Set before switching so onStop leaves the visited flag alone.
                        goingToDailyBonus = true;
                        ArrayList<Integer> flags = new ArrayList<Integer>();
                        flags.add(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Every daily bonus value travels as an extra, passed as key and value
                        // pairs, with CLEAR_TOP as the only flag.
                        switchActivityFlag(DailyBonusActivity.class, flags, "SPINS", spins, "BONUS_SPIN_VALUE", bonusData.getBonusSpinValue(), "DAY_BONUS",
                                bonusData.getDayBonus(), "FRIEND_MULTIPLIED", bonusData.getFriendMultiplier(), "DAY_NUMBER", bonusData.getDayNumber(),
                                "DAY_NUMBER_STRING", bonusData.getDayNumberString(), "NUMBER_FRIENDS", bonusData.getNumberFriends(),
                                "TOTAL_FRIEND_BONUS", bonusData.getTotalFriendBonus(), "OVERALL_BONUS_TOTAL", bonusData.getOverallBonusTotal(),
                                "IS_MAX", bonusData.isMax(), "NEW_USER_BONUS_IMAGE_NAME", bonusData.getNewUserBonusImageName(), "NEW_USER_BONUS_ENTRIES",
                                bonusData.getNewUserBonusEntries(), "NEW_USER_BONUS_TOKENS", bonusData.getNewUserBonusTokens(), "NEW_USER_ANIMATIONS",
                                bonusData.getNewUserAnimations().toArray(new PopupAnimation[bonusData.getNewUserAnimations().size()]));

                    } else if (updateValues.getLobbyPopup() != null || updateValues.getData().getInitializationPopup() != null) {
                        // A lobby popup takes precedence over an initialization popup when both
                        // exist.
                        final LobbyPopup pop = updateValues.getLobbyPopup() == null ? updateValues.getData().getInitializationPopup() : updateValues.getLobbyPopup();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Popups that award tokens or entries get a follow-up. Entries
                                // take precedence when both are positive: tickets fly and the
                                // entries meter rises. Otherwise coins fly and the token counter
                                // climbs.
                                if (pop.getBonusTokens() > 0 || pop.getBonusEntries() > 0) {
                                    displayPopUp(pop, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (pop.getBonusEntries() > 0) {
                                                animateBonus(AnimatableBonusType.ENTRIES, false);
                                                updateEntriesCounterTo(Initialize.get(true).getUser().getNextDrawingEntries());
                                            } else {
                                                animateBonus(AnimatableBonusType.TOKENS, false);
                                                updateCounterTo(Initialize.get(true).getUser().getTokens(), R.id.lobby_token_counter);
                                            }
                                        }
                                    }, 1000);
                                } else {
                                    // Popups without an award are shown with no follow-up.
                                    displayPopUp(pop);
                                }
                            }
                        });
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Counts instant-win frames that failed to load, so animateIWReceiveFrame still starts once
     * loaded plus failed frames cover the list.
     */
    int animationImagesIWFailures = 0;

    /**
     * Classic counterpart of animationImagesIWFailures, used by animateIWClassicReceiveFrame.
     */
    int animationImagesIWClassicFailures = 0;

    /**
     * Registers for in-app messages, clears the fade guard, and starts the offer-wall SDK for this
     * user. It then hands off to afterResume, or goes back to LaunchActivity when there is no
     * initialization data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppboyInAppMessageManager.getInstance().registerInAppMessageManager(this);
        Appboy.getInstance(this).requestInAppMessageRefresh();
        fadedInCenterContent = false;

        Fyber.with("YOUR_FYBER_APP_ID", this)
                .withUserId(Initialize.get(true).getUserId())
                .withSecurityToken("YOUR_FYBER_SECURITY_TOKEN")
                .start();

        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            // The thread only posts afterResume back to the main thread, so afterResume runs after
            // onResume returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            afterResume();
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void stealClick(View v) {
        //do nothing
    }

    /**
     * After the news popup closes, waits 200 ms plus the longest non-intro animation of that
     * popup, then asks for update values again, which may bring the next popup. With outro
     * animations of 1.5 s and 0.8 s and a 3 s intro, the wait is 200 + 1500 = 1700 ms.
     */
    @Override
    public void dismissNewsPopup(View v) {
        super.dismissNewsPopup(v);
        int delayMillis = 200;
        int extraDelayMillis = 0;
        if (getLastDisplayedPopup() != null && getLastDisplayedPopup().getAnimations() != null) {
            for (PopupAnimation anim : getLastDisplayedPopup().getAnimations()) {
                if (anim.isIntro()) {
                    continue;
                } else {
                    extraDelayMillis = Math.max((int) (anim.getAnimationDurationSeconds() * 1000), extraDelayMillis);
                }
            }
        }
        delayMillis = delayMillis + extraDelayMillis;
        onlyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!SpinToWinSlots.APP.getAppPreferences().getBoolean(PREF_KEY_VISITED_LOBBY_YET, false)) {
                    doUpdateValues(Constants.UpdateValuesEvents.LOBBY_ENTER);
                } else {
                    doUpdateValues(Constants.UpdateValuesEvents.LOBBY_RETURN);
                }
            }
        }, delayMillis);
    }

    @Override
    public void dismissWallPopup(View v) {
        findViewById(R.id.lobby_game_wall_popup_holder).setVisibility(View.GONE);
    }

    /**
     * Unlocks the tiles of games the server lists as unlocked. It needs both the server answer and
     * the built grid, so both doUpdateValues and showLobbyData call it, and whichever finishes
     * second does the work. Listed ids without a tile are skipped.
     */
    private void unlockGamesWhenPopulated() {
        if (mUpdateValues != null && mUpdateValues.getUser() != null && !gameToGameButtonMap.isEmpty()) {
            for (String gameId : mUpdateValues.getUser().getUnlockedGames()) {
                Game g = null;
                for (String peekGameId : gameToGameButtonMap.keySet()) {
                    if (peekGameId.equals(gameId)) {
                        g = Initialize.get(true).getGameForGameId(peekGameId);
                        break;
                    }
                }
                if (g != null)
                    unlockGame(g);
            }
        }
    }

    /**
     * Stops the three timers: removes pending posts, then nulls the fields so a tick already
     * running does not repost. The music is stopped and released, and afterResume builds fresh
     * timers on the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (onlyHandler != null) {
            onlyHandler.removeCallbacks(bonusTimer);
            onlyHandler.removeCallbacks(heroSwapTimer);
            onlyHandler.removeCallbacks(instantWinCountdownTimer);
        }

        heroSwapTimer = null;
        bonusTimer = null;
        instantWinCountdownTimer = null;

        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Back closes, in this order, the news popup, the purchase wall or the tips. If none of them
     * is up, it finishes the activity and ends the process.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.news_popup_holder).getVisibility() == View.VISIBLE) {
            dismissNewsPopup(null);
        } else if (findViewById(R.id.lobby_game_wall_popup_holder).getVisibility() == View.VISIBLE) {
            dismissWallPopup(null);
            // Pending flashing ticks are removed so the closed wall stops fading.
            onlyHandler.removeCallbacks(unlockWallTimerAction);
        } else if (tipUp) {
            hideTips(null);
        } else {
            finish();
            System.exit(0);
        }

    }

    /**
     * Offer-wall callback. An available wall is started for a result, with the request code that
     * TokenFreeActivity gives for its ad format; no ad or an error is only logged.
     */
    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onAdAvailable(Intent intent) {
            AdFormat adFormat = AdFormat.fromIntent(intent);
            startActivityForResult(intent, TokenFreeActivity.getRequestCode(adFormat));
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            Log.d(TAG, "No ads available for the ad format: " + adFormat);
        }

        @Override
        public void onRequestError(RequestError requestError) {
            Log.d(TAG, "something went wrong with the request: " + requestError.getDescription());
        }
    };

    /**
     * With the wall setting off, opens the free tokens screen. With it on, a free-tiles position
     * string containing m shows the NativeX wall placement and fetches the next one; otherwise a
     * Fyber offer wall is requested with close-on-redirect.
     */
    public void openFreeTokens(View v) {
        if (!Initialize.get(true).getData().getClientSettings().isLobbyFreeShowWall()) {
            switchActivity(TokenFreeActivity.class);
        } else {

            if (Initialize.get(true).getData().getMessages().getFreeTilesPositions().contains("m")) {

                MonetizationManager.showReadyAd(LobbyActivity.this, TokenFreeActivity.NATIVE_X_PLACEMENT_WALL, TokenFreeActivity.onAdEventV2Listener);
                MonetizationManager.fetchAd(LobbyActivity.this, TokenFreeActivity.NATIVE_X_PLACEMENT_WALL, TokenFreeActivity.onAdEventV2Listener);

            } else {
                OfferWallRequester.create(requestCallback).closeOnRedirect(true).request(LobbyActivity.this);
            }

        }
    }

    /**
     * View-argument form of onBackPressed, for layout click handlers.
     */
    public void onBackPressed(View v) {
        onBackPressed();
    }

    /**
     * Flies 20 coin or ticket images along a curve to a counter. The path starts at the claim
     * button when dailyBonusOrigin is set, otherwise at the screen center. It ends at a point
     * derived from the token counter or entries meter, in coordinates relative to the animation
     * frame.
     */
    protected void animateBonus(AnimatableBonusType bonusType, boolean dailyBonusOrigin) {

        if (bonusAnimationPathPoints == null) {
            AnimatorPath path = new AnimatorPath();

            int[] animFrameLoc = new int[2];
            // The frame is made visible before its location is read.
            bonusAnimationFrame.setVisibility(View.VISIBLE);
            bonusAnimationFrame.getLocationInWindow(animFrameLoc);
            int[] tokenLoc = new int[2];
            if (bonusType.equals(AnimatableBonusType.TOKENS)) {
                numberOfTokens.getLocationInWindow(tokenLoc);
            } else if (bonusType.equals(AnimatableBonusType.ENTRIES)) {
                findViewById(R.id.lobby_entries_holder).getLocationInWindow(tokenLoc);
            }

            // Window coordinates are made relative to the animation frame, where the images are
            // drawn.
            tokenLoc[0] = tokenLoc[0] - animFrameLoc[0];
            tokenLoc[1] = tokenLoc[1] - animFrameLoc[1];
            int tokenX = tokenLoc[0] + numberOfTokens.getWidth() / 2;
            int tokenY = tokenLoc[1] + numberOfTokens.getHeight() / 2;

            int[] claimLoc = new int[2];
            if (dailyBonusOrigin) {
                // In small-button mode the path starts at the center of the hourly countdown;
                // otherwise it starts a quarter of the way into the wide bonus text. Both start at
                // the top edge.
                if (showSmallHourlyBonusButton) {
                    bonusTextSmall.getLocationInWindow(claimLoc);
                } else {
                    bonusText.getLocationInWindow(claimLoc);
                }
                claimLoc[0] = claimLoc[0] - animFrameLoc[0];
                claimLoc[1] = claimLoc[1] - animFrameLoc[1];
            } else {
                DisplayMetrics metrics = DisplayUtils.getMetrics(this);
                claimLoc[0] = metrics.widthPixels / 2;
                claimLoc[1] = metrics.heightPixels / 2;
            }
            int claimX = dailyBonusOrigin ? (showSmallHourlyBonusButton ? claimLoc[0] + bonusTextSmall.getWidth() / 2 : claimLoc[0] + bonusText.getWidth() / 4) : claimLoc[0];

            int claimY = claimLoc[1];

            path.moveTo(claimX, claimY);

            // Two control points sit one third and two thirds of the way, each shifted 100 px
            // right, so the curve bows right. From (500, 1000) to (100, 100) they come out at
            // (466, 700) and (333, 400).
            int cp1X = ((int) (claimX - ((claimX - tokenX) / 3f))) + 100;
            int cp1Y = (int) (claimY - ((claimY - tokenY) / 3f));
            int cp2X = ((int) (claimX - ((claimX - tokenX) / 1.5f))) + 100;
            int cp2Y = (int) (claimY - ((claimY - tokenY) / 1.5f));

            path.curveTo(cp1X, cp1Y,
                    cp2X, cp2Y,
                    tokenX, tokenY
            );

            // The curve is turned into points once; every AnimatableImageView gets the same points
            // along with its index.
            bonusAnimationPathPoints = path.getPoints().toArray();

        }

        // The 20 images are created once, with the icon for the bonus type of that first call, and
        // later calls reuse them.
        if (bonusAnimationFrame.getChildCount() == 0) {
            for (int i = 0; i < 20; i++) {
                AnimatableImageView iv = new AnimatableImageView(this, i, bonusAnimationPathPoints);

                if (bonusType.equals(AnimatableBonusType.TOKENS)) {
                    Picasso.with(getApplicationContext()).load(R.drawable.small_token).into(iv);
                } else if (bonusType.equals(AnimatableBonusType.ENTRIES)) {
                    Picasso.with(getApplicationContext()).load(R.drawable.animate_icon_ticket_lobby).into(iv);
                }

                iv.setScaleType(ImageView.ScaleType.MATRIX);

                // Each image stays hidden until startBonusAnimation runs.
                iv.setVisibility(View.GONE);
                bonusAnimationFrame.addView(iv);

            }
        }
        // Every image is started on every call.
        for (int i = 0; i < bonusAnimationFrame.getChildCount(); i++) {
            ((AnimatableImageView) bonusAnimationFrame.getChildAt(i)).startBonusAnimation();
        }
    }

    @Override
    public void showTokenPurchase(View v) {
        switchActivity(TokenPurchaseActivity.class, TokenPurchaseActivity.BUNDLE_KEY_SENDER, TokenPurchaseActivity.Senders.LOBBY);
    }

    /**
     * Reads the display metrics, inflates the layout and finds the views. It then posts
     * afterCreate to the main thread, or LaunchActivity when initialization data is missing. The
     * random icon animation and the token background frames also start here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The inherited switchWhenReady hook is set to restart the lobby.
        switchWhenReady = new Runnable() {
            @Override
            public void run() {
                resetLobby();
            }
        };
        // An inflation failure of any kind, out-of-memory included, triggers panicRestart and
        // skips the rest of onCreate.
        try {
            setContentView(R.layout.activity_lobby);
        } catch (Throwable e) {
            Log.e(TAG, "Error building layout (OOM?) let's give up", e);
            panicRestart();
            return;
        }
        backgroundImage = (ImageView) findViewById(R.id.lobby_background_image);
        numberOfTokens = (TextView) findViewById(R.id.lobby_token_counter);
        bonusText = (TextView) findViewById(R.id.lobby_next_bonus_text);
        bonusTextHolder = (RelativeLayout) findViewById(R.id.lobby_next_bonus_text_holder);
        bonusTextHolderSmallButtons = (LinearLayout) findViewById(R.id.lobby_bonus_and_free_holder);

        bonusTextSmall = (TextView) findViewById(R.id.lobby_hourly_bonus_countdown);
        bonusTextSmallHolderEnabled = (RelativeLayout) findViewById(R.id.lobby_hourly_bonus_button_enabled);
        bonusTextSmallHolderDisabled = (LinearLayout) findViewById(R.id.lobby_hourly_bonus_button_disabled);
        bonusAnimationFrame = (FrameLayout) findViewById(R.id.lobby_bonus_animation_frame);
        prevButton = (ImageView) findViewById(R.id.lobby_previous_button);
        nextButton = (ImageView) findViewById(R.id.lobby_next_button);
        heroFrameLayout = (RelativeLayout) findViewById(R.id.lobby_hero_frame);
        lobbyUserImage = (ImageView) findViewById(R.id.lobby_facebook_image);
        lobbyUserText = (TextView) findViewById(R.id.lobby_user_text);
        entriesMeterHolder = (LinearLayout) findViewById(R.id.lobby_entries_holder);

        // The thread only posts back to the main thread, so afterCreate runs after onCreate
        // returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Initialize.get(true) == null) {
                            switchActivity(LaunchActivity.class);
                        } else {
                            afterCreate();
                        }
                    }
                });
            }
        }).start();

        // This starts before the grid exists; its first tries fail and are retried every 5 s until
        // tiles are in place.
        animateRandomLobbyGameIcon();

        // Any throwable here, for example from missing initialization data, finishes the activity
        // and ends the process.
        try {
            animateTokensBackground();
        } catch (Throwable e) {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Saved state is not restored; the lobby restarts instead.
        resetLobby();
    }

    /**
     * Hides all three tips and the overlay that closes them.
     */
    public void hideTips(View v) {
        findViewById(R.id.lobby_hiw_popup_holder).setVisibility(View.GONE);
        findViewById(R.id.lobby_winner_popup_holder).setVisibility(View.GONE);
        findViewById(R.id.lobby_gift_popup_holder).setVisibility(View.GONE);
        findViewById(R.id.lobby_hide_tips).setVisibility(View.GONE);
        tipUp = false;
    }

    /**
     * Second half of setup, run on the main thread once initialization data exists. It sets the
     * bonus time, push registration, billing, the background with sparkles and parallax, the three
     * top buttons, the top-bar scale, tips, hero arrows and the bottom-row mode. It also plays any
     * bonus left pending by the daily bonus screen.
     */
    public void afterCreate() {
        dismissReInitialize();

        final User user = Initialize.get(true).getUser();

        setHelpshiftIdentifiers();

        // Seconds to the next bonus become an absolute time: 1800 s gives now plus 1,800,000 ms.
        nextBonusTime = new Date(System.currentTimeMillis() + user.getNextHourlyBonusInSeconds() * 1000);

        // Registration runs off the main thread because fetching the token blocks. The ID is sent
        // only when neither notification opt-out is set and it is non-empty.
        if (checkPlayServices(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Kept in regid; an empty result is not sent.
                    regid = getRegistrationId(LobbyActivity.this);
                    if (!user.isAccountNotificationOptOut() && !user.isDailyDrawingNotificationOptOut()) {
                        if (!regid.isEmpty()) {
                            sendRegistrationIdToBackend(LobbyActivity.this, true, regid);
                        }
                    }
                }
            }).start();
        }

        // Billing setup starts here. Before opening the wall, a locked tile checks iabSetup and
        // iabFailed.
        iabInit();

        // The background is 5% wider than the screen, which leaves room for the parallax scroll.
        backgroundImage.getLayoutParams().width = (int) (metrics.widthPixels * 1.05f);

        com.squareup.picasso.Callback bgCallback = new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                backgroundImage.post(new Runnable() {
                    @Override
                    public void run() {
                        if (findImageViewById(R.id.lobby_background_image_sparkles) != null) {
                            // The sparkle overlay takes the background's layout parameters so the
                            // two stay aligned.
                            findImageViewById(R.id.lobby_background_image_sparkles).setLayoutParams(backgroundImage.getLayoutParams());
                            final View centerContentHolder = findViewById(R.id.center_content_holder);
                            final HorizontalScrollView backgroundScroller = (HorizontalScrollView) findViewById(R.id.lobby_background_scroller);
                            centerContentHolder.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                                @Override
                                public void onScrollChanged() {
                                    // Parallax: the game grid's scroll fraction (scrollX over
                                    // content width minus view width) moves the background one
                                    // tenth as far across its max scroll amount. Halfway along the
                                    // grid with a 200 px max scroll amount gives 0.5 × 200 / 10 =
                                    // 10 px.
                                    float scrollPercentage = centerContentHolder.getScrollX() / (float) (((HorizontalScrollView) centerContentHolder).getChildAt(0).getWidth() - centerContentHolder.getWidth());
                                    backgroundScroller.setScrollX((int) ((backgroundScroller.getMaxScrollAmount() * scrollPercentage) / 10f));
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onError() {

            }
        };

        // The background image comes from the content endpoint; the parallax is hooked up only
        // after it loads.
        Picasso.with(getApplicationContext()).load(Client.getImageURL(Initialize.get(true).getData().getContentEndpoint(), Initialize.get(true).getData().getBackgroundImages().getBackground())).into(backgroundImage, bgCallback);

        int idx;
        idx = 0;
        // Sparkle frames load in parallel, keyed by list position, and each loaded or failed frame
        // checks whether the set is complete.
        for (String url : Initialize.get(true).getData().getLobbyBackgroundAnimationImages()) {
            final int finalIdx = idx;
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    animationImagesBackgroundSparkles.put(finalIdx, bitmap);
                    animateBackgroundSparklesReceiveFrame();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    animateBackgroundSparklesReceiveFrame();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Picasso holds targets only weakly, so this list keeps them reachable until they
            // fire.
            targetsHardRefList.add(target);
            Picasso.with(getApplicationContext()).load(Client.getImageURL(Initialize.get(true).getData().getContentEndpoint(), url)).into(target);
            idx++;
        }

        // Registered users do not see the entries lock.
        if (!Initialize.get(true).getUser().isGuest()) {
            try {
                findViewById(R.id.lobby_entries_lock).setVisibility(View.GONE);
            } catch (Exception e) {
                IOUtils.log(TAG, e);
            }
        }

        // setPressableStates gets three runnables for each top button: the normal background, the
        // pressed background, and the click action, which plays the button sound first.
        final View myAccountHolder = findViewById(R.id.lobby_open_my_account_holder);
        final ImageView myAccountBackground = findImageViewById(R.id.lobby_open_my_account_background);
        myAccountBackground.setBackgroundResource(R.drawable.new_button_divider_blue_bg);
        if (myAccountHolder != null) {
            IOUtils.setPressableStates(this, myAccountHolder, new Runnable() {
                @Override
                public void run() {
                    myAccountBackground.setBackgroundResource(R.drawable.new_button_divider_blue_bg);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    myAccountBackground.setBackgroundResource(R.drawable.new_button_divider_blue_bg_hit);
                }

            }, new Runnable() {
                @Override
                public void run() {
                    Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.all_buttons));
                    openMyAccount(null);
                }
            });
        }

        final View facebookHolder = findViewById(R.id.lobby_facebook_holder);
        final ImageView facebookBackground = findImageViewById(R.id.lobby_facebook_background);
        facebookBackground.setBackgroundResource(R.drawable.new_button_divider_blue_bg);
        if (facebookHolder != null) {
            IOUtils.setPressableStates(this, facebookHolder, new Runnable() {
                @Override
                public void run() {
                    facebookBackground.setBackgroundResource(R.drawable.new_button_divider_blue_bg);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    facebookBackground.setBackgroundResource(R.drawable.new_button_divider_blue_bg_hit);
                }

            }, new Runnable() {
                @Override
                public void run() {
                    Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.all_buttons));
                    // Guests go to the Facebook login screen; registered users go to their
                    // friends.
                    if (Initialize.get(true).getUser().isGuest()) {
                        facebookLogin(null);
                    } else {
                        switchActivity(FriendsActivity.class);
                    }
                }
            });
        }

        final View settingsHolder = findViewById(R.id.lobby_settings_holder);
        final ImageView settingsBackground = findImageViewById(R.id.lobby_settings_background);
        // The settings icon is the server graphic tools_setting_icon.
        Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getData().getGraphicById("tools_setting_icon"))).into(findImageViewById(R.id.lobby_settings_icon));
        settingsBackground.setBackgroundResource(R.drawable.new_button_divider_blue_bg);
        if (settingsHolder != null) {
            IOUtils.setPressableStates(this, settingsHolder, new Runnable() {
                @Override
                public void run() {
                    settingsBackground.setBackgroundResource(R.drawable.new_button_divider_blue_bg);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    settingsBackground.setBackgroundResource(R.drawable.new_button_divider_blue_bg_hit);
                }

            }, new Runnable() {
                @Override
                public void run() {
                    Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.all_buttons));
                    openSettings(null);
                }
            });
        }

        final SharedPreferences prefs = SpinToWinSlots.APP.getAppPreferences();
        // Posted so the money background has its size. Fitting it yields topBarMetersLayoutScale,
        // which the entries meter depends on. The progress background is sized at 1% above that
        // scale, and both parents become visible only after sizing. A failure here triggers
        // panicRestart.
        findImageViewById(R.id.lobby_money_background).post(new Runnable() {
            @Override
            public void run() {
                try {
                    topBarMetersLayoutScale = LayoutUtils.fitImageViewToContainer(findImageViewById(R.id.lobby_money_background));
                    findImageViewById(R.id.lobby_money_background).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((View) findImageViewById(R.id.lobby_money_background).getParent()).setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                IOUtils.log(TAG, e);
                            }
                        }
                    });
                    float topBarMetersLayoutScaleRaw = topBarMetersLayoutScale * 1.01f;

                    final ImageView image = findImageViewById(R.id.lobby_progress_background);
                    image.getLayoutParams().height = (int) (image.getDrawable().getIntrinsicHeight() * topBarMetersLayoutScaleRaw);
                    image.getLayoutParams().width = (int) (image.getDrawable().getIntrinsicWidth() * topBarMetersLayoutScaleRaw);
                    image.post(new Runnable() {
                        @Override
                        public void run() {
                            ((View) image.getParent()).setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "Exception resizing coins background", e);
                    panicRestart();
                }
            }
        });
        // The how-it-works tip shows before the first game is played, the winner tip when there
        // are unclaimed prizes, and the gift tip when there are unclaimed gifts. Each tip is
        // fitted after layout before it shows, and any of them sets tipUp and shows the overlay
        // that closes them.
        if (prefs.getBoolean("FIRST_TIME_PLAYING_SLOTS", true)) {
            tipUp = true;
            findImageViewById(R.id.lobby_tip_howitworks).post(new Runnable() {
                @Override
                public void run() {
                    LayoutUtils.fitImageViewToContainer(findImageViewById(R.id.lobby_tip_howitworks));
                    findViewById(R.id.lobby_hiw_popup_holder).setVisibility(View.VISIBLE);
                }
            });
        } else {
            findViewById(R.id.lobby_hiw_popup_holder).setVisibility(View.GONE);
        }
        if (Initialize.get(true).getUser().getUnclaimedPrizes().size() > 0) {
            tipUp = true;
            findImageViewById(R.id.lobby_tip_winner).post(new Runnable() {
                @Override
                public void run() {
                    LayoutUtils.fitImageViewToContainer(findImageViewById(R.id.lobby_tip_winner));
                    findViewById(R.id.lobby_winner_popup_holder).setVisibility(View.VISIBLE);
                }
            });
        } else {
            findViewById(R.id.lobby_winner_popup_holder).setVisibility(View.GONE);
        }
        if (Initialize.get(true).getUser().isHasUnclaimedGifts()) {
            tipUp = true;
            findImageViewById(R.id.lobby_tip_gift).post(new Runnable() {
                @Override
                public void run() {
                    LayoutUtils.fitImageViewToContainer(findImageViewById(R.id.lobby_tip_gift));
                    findViewById(R.id.lobby_gift_popup_holder).setVisibility(View.VISIBLE);
                }
            });
        } else {
            findViewById(R.id.lobby_gift_popup_holder).setVisibility(View.GONE);
        }
        if (!tipUp) {
            findViewById(R.id.lobby_hide_tips).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lobby_hide_tips).setVisibility(View.VISIBLE);
        }
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first hero; as user input, it also ends automatic rotation.
                setHero(Math.max(currentHeroIndex - 1, 0), true);

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the last hero; lobbyHeros must already be loaded.
                setHero(Math.min(currentHeroIndex + 1, lobbyHeros.size() - 1), true);
            }
        });

        findViewById(R.id.lobby_free_tokens_button_image).post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitImageViewToContainer(findImageViewById(R.id.lobby_free_tokens_button_image));
            }
        });
        findViewById(R.id.lobby_hourly_bonus_button_image).post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitImageViewToContainer(findImageViewById(R.id.lobby_hourly_bonus_button_image));
            }
        });

        // When the free tab is shown and allowed in the lobby, the bottom row uses two small
        // buttons and the free-tokens button bobs every 10 s. Otherwise the wide bonus button is
        // shown.
        if (shouldShowFreeTab() && Initialize.get(true).getData().getClientSettings().isAllowFreeButtonInLobby()) {
            showSmallHourlyBonusButton = true;
            bonusTextHolderSmallButtons.setVisibility(View.VISIBLE);
            bonusTextHolder.setVisibility(View.GONE);
            final View button = findViewById(R.id.lobby_free_tokens_button);

            // Posted so the button height is known when the bob size is worked out.
            button.post(new Runnable() {
                @Override
                public void run() {
                    Runnable lookAtMeAnimationRunnable = new Runnable() {
                        @Override
                        public void run() {
                            //prevent stragglers when activity has changed
                            boolean shouldAnimate = !destroyed && (getIntent() != null);
                            if (shouldAnimate) {
                                // The bob height is a fifth of the button, so 20 px for a 100 px
                                // button. The button rises over 200 ms, returns by 400 ms, rises
                                // again by 600 ms, then bounces back over one second.
                                int moveHeight = button.getHeight() / 5;
                                int upTimeMillis = 200;
                                AnimationSet animationSet = new AnimationSet(false);
                                Animation translateUp = new TranslateAnimation(0, 0, 0, -moveHeight);
                                translateUp.setDuration(upTimeMillis);
                                translateUp.setInterpolator(new DecelerateInterpolator());
                                translateUp.setFillAfter(true);
                                animationSet.addAnimation(translateUp);
                                Animation translateDown = new TranslateAnimation(0, 0, 0, moveHeight);
                                translateDown.setDuration(upTimeMillis);
                                translateDown.setInterpolator(new AccelerateInterpolator());
                                translateDown.setFillAfter(true);
                                translateDown.setStartOffset(upTimeMillis);
                                animationSet.addAnimation(translateDown);
                                Animation translateUp2 = new TranslateAnimation(0, 0, 0, -moveHeight);
                                translateUp2.setDuration(upTimeMillis);
                                translateUp2.setInterpolator(new DecelerateInterpolator());
                                translateUp2.setFillAfter(true);
                                translateUp2.setStartOffset(400);
                                animationSet.addAnimation(translateUp2);
                                Animation backDown = new TranslateAnimation(0, 0, 0, moveHeight);
                                backDown.setDuration(1000);
                                backDown.setStartOffset(600);
                                backDown.setInterpolator(new BounceInterpolator());
                                animationSet.addAnimation(backDown);
                                animationSet.setFillAfter(false);
                                button.startAnimation(animationSet);
                                // Repeats every 10 s while the activity is not destroyed and has
                                // an intent.
                                onlyHandler.postDelayed(this, 10 * 1000);
                            }
                        }
                    };
                    // The first bob comes 10 s after layout.
                    onlyHandler.postDelayed(lookAtMeAnimationRunnable, 10 * 1000);
                }
            });

        } else {
            showSmallHourlyBonusButton = false;
            bonusTextHolderSmallButtons.setVisibility(View.GONE);
            bonusTextHolder.setVisibility(View.VISIBLE);
        }

        // The NativeX wall is fetched in advance when the free tiles include m, so openFreeTokens
        // can show it ready.
        if (Initialize.get(true).getData().getMessages().getFreeTilesPositions().contains("m")) {
            MonetizationManager.fetchAd(this, TokenFreeActivity.NATIVE_X_PLACEMENT_WALL, TokenFreeActivity.onAdEventV2Listener);
        }

        // Entries awarded by the daily bonus screen fly in once; the amount is cleared so the next
        // afterCreate does not replay it.
        if (Initialize.get(true).getData().getBonusEntriesToAward() > 0) {

            animateBonus(AnimatableBonusType.ENTRIES, false);

            Initialize.get(true).getData().setBonusEntriesToAward(0);

        }

        if (Initialize.get(true).getData().getBonusTokensToAward() > 0) {

            // The counter first shows the total without the award, then climbs to the full total
            // 1.1 s later while coins fly. With 5,000 tokens and 500 awarded it shows 4,500, then
            // rises to 5,000.
            numberOfTokens.setText(NumberFormat.getIntegerInstance().format(user.getTokens() - Initialize.get(true).getData().getBonusTokensToAward()));
            updateCounterTo(user.getTokens() - Initialize.get(true).getData().getBonusTokensToAward(), R.id.lobby_token_counter);

            onlyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    updateCounterTo(user.getTokens(), R.id.lobby_token_counter);

                }
            }, 1100);

            animateBonus(AnimatableBonusType.TOKENS, false);

            Initialize.get(true).getData().setBonusTokensToAward(0);

        } else {

            numberOfTokens.setText(NumberFormat.getIntegerInstance().format(user.getTokens()));

        }

    }

    /**
     * Builds the looping sparkle animation once every listed frame is in the map. Each frame lasts
     * 62 ms and the last is held for 7 s, so 10 frames give 558 ms of motion and a 7 s pause. The
     * map is cleared afterwards.
     */
    private void animateBackgroundSparklesReceiveFrame() {
        if (!destroyed && !isFinishing() && animationImagesBackgroundSparkles.size() >= Initialize.get(true).getData().getLobbyBackgroundAnimationImages().size()) {
            int duration = 62;
            AnimationDrawable animation = new AnimationDrawable();
            int i = 0;
            SortedSet<Integer> keys = new TreeSet<Integer>(animationImagesBackgroundSparkles.keySet());
            for (Integer key : keys) {
                i++;
                BitmapDrawable frame = new BitmapDrawable(getResources(), animationImagesBackgroundSparkles.get(key));
                // i counts frames in key order, so the frame whose count equals the map size is
                // the last one.
                if (i == animationImagesBackgroundSparkles.size()) {
                    animation.addFrame(frame, 7000);
                } else {
                    animation.addFrame(frame, duration);
                }
            }
            animationImagesBackgroundSparkles.clear();
            findImageViewById(R.id.lobby_background_image_sparkles).setImageDrawable(animation);
            animation.setOneShot(false);
            animation.start();
        }

    }

    public void openHowItWorks(View v) {
        switchActivity(HowItWorksActivity.class, HowItWorksActivity.BUNDLE_KEY_SENDER, HowItWorksActivity.Senders.LOBBY);
    }

    private void resetBottomButtonPadding(View view) {
        view.setPadding(
                (int) getResources().getDimension(R.dimen.lobby_bottom_button_text_padding),
                (int) getResources().getDimension(R.dimen.lobby_bottom_button_text_padding),
                (int) getResources().getDimension(R.dimen.lobby_bottom_button_text_padding),
                (int) getResources().getDimension(R.dimen.lobby_bottom_button_text_padding));
    }

    /**
     * Shows hero i: swaps the active dot, loads the hero image, and sets the overlays and click
     * action for the hero's action. User input nulls heroSwapTimer, which ends that timer's
     * one-second loop at its next tick, level and progress refresh included, until afterResume
     * builds a new one.
     */
    private void setHero(int i, boolean isUserInput) {

        if (isUserInput) {
            heroSwapTimer = null;
        }

        // Dots exist only after the loader has delivered; before that, nothing changes.
        if (currentHeroIndex < heroDots.size()) {

            // The previous dot goes back to inactive and the swap count restarts before the index
            // moves.
            Picasso.with(getApplicationContext()).load(R.drawable.hero_inactive).into(heroDots.get(currentHeroIndex));
            heroUpdateCount = 0;
            currentHeroIndex = i;

            final LinearLayout dotsHolder = (LinearLayout) findViewById(R.id.lobby_hero_dots_holder);
            final ImageView lobbyHeroImage = findImageViewById(R.id.lobby_hero_image);

            final ImageView hero = heroDots.get(currentHeroIndex);

            if (hero != null) {

                Picasso.with(getApplicationContext()).load(R.drawable.hero_active).into(hero, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                        // For the first active dot only: after the dot, the hero image and the dot
                        // holder have each had a layout pass, all dots are fitted to their height,
                        // the center content fades in, and the instant-win holder is laid out
                        // again.
                        if (!didFitHeroes) {
                            didFitHeroes = true;
                            hero.post(new Runnable() {
                                @Override
                                public void run() {
                                    lobbyHeroImage.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dotsHolder.post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    for (ImageView iv : heroDots)
                                                        LayoutUtils.fitImageViewToContainerHeight(iv);

                                                    fadeInCenterContentOnce();

                                                    if (findViewById(R.id.lobby_hero_instant_win_single_holder) != null) {
                                                        findViewById(R.id.lobby_hero_instant_win_single_holder).requestLayout();
                                                        findViewById(R.id.lobby_hero_instant_win_single_holder).forceLayout();
                                                    }

                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });

            }

            // The same index picks the hero from the initialization data.
            currentHero = Initialize.get(true).getData().getLobbyHeros().get(i);
            if (lobbyHeroImage != null) {
                com.squareup.picasso.Callback heroCallback = new com.squareup.picasso.Callback() {


                    @Override
                    public void onSuccess() {
                        // Once the image arrives, it is fitted to the height and the frame width
                        // is recorded. The arrows are fitted and shown, with prev hidden on the
                        // first hero and next on the last, and the three overlay holders are
                        // stretched to their parents.
                        lobbyHeroImage.post(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    LayoutUtils.fitImageViewToContainerHeight(lobbyHeroImage);
                                    lobbyHeroImage.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                lobbyHeroWidth = ((View) lobbyHeroImage.getParent()).getWidth();
                                            } catch (Exception e) {
                                                IOUtils.log(TAG, e);
                                            }
                                        }
                                    });
                                    prevButton.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LayoutUtils.fitImageViewToContainerHeight(prevButton);
                                        }
                                    });
                                    nextButton.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LayoutUtils.fitImageViewToContainerHeight(nextButton);
                                        }
                                    });
                                    prevButton.setVisibility(View.VISIBLE);
                                    nextButton.setVisibility(View.VISIBLE);
                                    if (currentHeroIndex == 0) {
                                        prevButton.setVisibility(View.INVISIBLE);
                                    }
                                    if (currentHeroIndex == lobbyHeros.size() - 1) {
                                        nextButton.setVisibility(View.INVISIBLE);
                                    }

                                    findViewById(R.id.lobby_hero_stuff_holder).post(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (findViewById(R.id.lobby_hero_stuff_holder) != null) {

                                                // The holder takes its parent's measured size so it
                                                // covers the whole hero frame.
                                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.lobby_hero_stuff_holder).getLayoutParams();
                                                params.width = ((RelativeLayout) findViewById(R.id.lobby_hero_stuff_holder).getParent()).getWidth();
                                                params.height = ((RelativeLayout) findViewById(R.id.lobby_hero_stuff_holder).getParent()).getHeight();
                                                findViewById(R.id.lobby_hero_stuff_holder).setLayoutParams(params);

                                            }
                                        }
                                    });

                                    findViewById(R.id.lobby_hero_instant_win_single_holder).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (findViewById(R.id.lobby_hero_instant_win_single_holder) != null) {

                                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.lobby_hero_instant_win_single_holder).getLayoutParams();
                                                params.width = ((RelativeLayout) findViewById(R.id.lobby_hero_instant_win_single_holder).getParent()).getWidth();
                                                params.height = ((RelativeLayout) findViewById(R.id.lobby_hero_instant_win_single_holder).getParent()).getHeight();
                                                findViewById(R.id.lobby_hero_instant_win_single_holder).setLayoutParams(params);

                                            }
                                        }
                                    });
                                    findViewById(R.id.lobby_hero_instant_win_dual_holder).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (findViewById(R.id.lobby_hero_instant_win_dual_holder) != null) {

                                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.lobby_hero_instant_win_dual_holder).getLayoutParams();
                                                params.width = ((RelativeLayout) findViewById(R.id.lobby_hero_instant_win_dual_holder).getParent()).getWidth();
                                                params.height = ((RelativeLayout) findViewById(R.id.lobby_hero_instant_win_dual_holder).getParent()).getHeight();
                                                findViewById(R.id.lobby_hero_instant_win_dual_holder).setLayoutParams(params);

                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Log.e(TAG, "error setting hero", e);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {

                    }
                };

                // noPlaceholder keeps the previous hero on screen until the new image replaces it,
                // and noFade makes the swap without a fade.
                Picasso.with(getApplicationContext()).load(getImageUrl(currentHero.getImageName())).noFade().noPlaceholder().into(lobbyHeroImage, heroCallback);
            }

            // The single and classic instant-win overlays follow the hero's action. The dual
            // overlay shows only for the both-games action, and its two click areas are cleared
            // otherwise.
            if (currentHero.getAction().equals(LobbyHero.Actions.INSTANTWINGAME)) {
                findViewById(R.id.lobby_instant_win_hero).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.lobby_instant_win_hero).setVisibility(View.INVISIBLE);
            }

            if (currentHero.getAction().equals(LobbyHero.Actions.INSTANTWINCLASSICGAME)) {
                findViewById(R.id.lobby_instant_win_classic_hero).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.lobby_instant_win_classic_hero).setVisibility(View.INVISIBLE);
            }

            if (currentHero.getAction().equals(LobbyHero.Actions.INSTANTWINGAMEBOTH)) {
                findViewById(R.id.lobby_hero_instant_win_dual_holder).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.lobby_hero_instant_win_dual_holder).setVisibility(View.INVISIBLE);
                findViewById(R.id.lobby_instant_win_hero_dual).setOnClickListener(null);
                findViewById(R.id.lobby_instant_win_classic_hero_dual).setOnClickListener(null);
            }

            // The hero area's click is set by action. Game actions open the game named by the
            // argument; instant-win actions look up the current instant-win game among all games
            // when tapped.
            View lobbyHeroClickable = findViewById(R.id.lobby_hero_stuff_clickable);
            if (currentHero.getAction().equals(LobbyHero.Actions.HOWITWORKS)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchActivity(HowItWorksActivity.class, HowItWorksActivity.BUNDLE_KEY_SENDER, HowItWorksActivity.Senders.LOBBY);
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.GAME)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The hero's action argument is the game id.
                        possiblyShowAGame(currentHero.getActionArgument());
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.FBREG)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        registerFacebook();
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.APPSTORE)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppStore();
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.CONTACTUS)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Support.showConversation(LobbyActivity.this);
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.INFO)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchActivity(SettingsActivity.class);
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.FAQS)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Support.showFAQs(LobbyActivity.this);
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.ACCOUNT)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchActivity(MyAccountActivity.class);
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.TRANSACTIONS)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchActivity(TransactionsActivity.class);
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.ENTRIES)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchActivity(MyEntriesActivity.class);
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.LEADERBOARD)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchActivity(LeaderboardActivity.class);
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.GIFTS)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Initialize.get(true).getUser().isGuest()) {
                            // Guests are sent to the Facebook connect screen first.
                            switchActivity(SecondFacebookLoginActivity.class, SecondFacebookLoginActivity.BUNDLE_KEY_TYPE, SecondFacebookLoginActivity.FacebookLoginTypes.CONNECT_FRIENDS);
                        } else {
                            switchActivity(GiftsActivity.class);
                        }
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.FRIENDS)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Initialize.get(true).getUser().isGuest()) {
                            switchActivity(SecondFacebookLoginActivity.class, SecondFacebookLoginActivity.BUNDLE_KEY_TYPE, SecondFacebookLoginActivity.FacebookLoginTypes.CONNECT_FRIENDS);
                        } else {
                            switchActivity(FriendsActivity.class);
                        }
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.LEGAL)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchActivity(LegalStuffActivity.class);
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.IAPPURCHASE)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        generalIABPurchase(currentHero.getActionArgument());
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.IAP)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTokenPurchase(null);
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.INSTANTWINGAME)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (Game game : Initialize.get(true).getData().getGames()) {
                            // The instant-win game id is read at tap time, so a change after the
                            // hero was set is picked up.
                            if (game.getId().equals(Initialize.get(true).getInstantWinnerGame())) {
                                possiblyShowAGame(game.getId());
                                break;
                            }
                        }
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.INSTANTWINCLASSICGAME)) {
                lobbyHeroClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (Game game : Initialize.get(true).getData().getGames()) {
                            if (game.getId().equals(Initialize.get(true).getInstantWinnerClassicGame())) {
                                possiblyShowAGame(game.getId());
                                break;
                            }
                        }
                    }
                });
            } else if (currentHero.getAction().equals(LobbyHero.Actions.INSTANTWINGAMEBOTH)) {
                // The both-games hero clears the shared click and wires its two halves to the two
                // instant-win games.
                lobbyHeroClickable.setOnClickListener(null);
                findViewById(R.id.lobby_instant_win_hero_dual).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (Game game : Initialize.get(true).getData().getGames()) {
                            if (game.getId().equals(Initialize.get(true).getInstantWinnerGame())) {
                                possiblyShowAGame(game.getId());
                                break;
                            }
                        }
                    }
                });
                findViewById(R.id.lobby_instant_win_classic_hero_dual).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (Game game : Initialize.get(true).getData().getGames()) {
                            if (game.getId().equals(Initialize.get(true).getInstantWinnerClassicGame())) {
                                possiblyShowAGame(game.getId());
                                break;
                            }
                        }
                    }
                });
            }

            // The countdown shows only for heroes whose countdown has a type;
            // instantWinCountdownTimer fills in its text.
            if (currentHero.getCountDown() != null && currentHero.getCountDown().getType() != null) {
                findViewById(R.id.lobby_hero_countdown).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.lobby_hero_countdown).setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Clears the frame maps and unbinds the drawables of the whole layout before the base class
     * tears down.
     */
    @Override
    protected void onDestroy() {
        recycleAnimationBitmaps();
        unbindDrawables(findViewById(R.id.lobby_top_level_layout));
        super.onDestroy();
    }

    /**
     * Empties the frame maps so they no longer reference downloaded bitmaps.
     */
    private void recycleAnimationBitmaps() {

        animationImagesAnimateTokensBackground.clear();

        animationImagesBackgroundSparkles.clear();

        animationImagesIW.clear();

        if (iconAnimationImages != null)
            iconAnimationImages.clear();

    }

    /**
     * Claims the hourly bonus when it is due; taps before nextBonusTime do nothing. The claim and
     * the new next-bonus time run in the background. Afterwards, only while bonusTimer is set,
     * that timer reruns at once to redraw the buttons, coins fly from the claim button, the claim
     * sound plays and the token counter climbs.
     */
    public void claimBonus(View v) {
        Date now = new Date();
        if (!nextBonusTime.after(now)) {
            AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {

                @Override
                protected Void doInBackground(Object... unused) {

                    ClaimBonus.claimHourlyBonus(SpinToWinSlots.APP);

                    final User user = Initialize.get(true).getUser();

                    // The next bonus time comes from the refreshed user: 3600 s ahead gives now
                    // plus 3,600,000 ms.
                    nextBonusTime = new Date(System.currentTimeMillis() + user.getNextHourlyBonusInSeconds() * 1000);

                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    // After onPause has stopped the timers, this is skipped; the new bonus time
                    // still applies to the next timer.
                    if (bonusTimer != null) {
                        onlyHandler.removeCallbacks(bonusTimer);
                        onlyHandler.post(bonusTimer);
                        animateBonus(AnimatableBonusType.TOKENS, true);
                        Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.claimbonus));
                        updateCounterTo(Initialize.get(true).getUser().getTokens(), R.id.lobby_token_counter);
                    }

                }
            };
            task.execute();
        }
    }

    private void peekLevelRequired(ViewGroup holder) {
        final View levelBadge = holder.findViewById(R.id.lobby_game_min_level_holder);
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500);
        fadeOut.setStartOffset(2000);
        fadeOut.setFillAfter(true);
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                levelBadge.setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                levelBadge.setAlpha(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        levelBadge.startAnimation(animation);
    }


    /**
     * Restarts the lobby as a new LobbyActivity with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void resetLobby() {
        ArrayList<Integer> flags = new ArrayList<Integer>();
        flags.add(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switchActivityFlag(LobbyActivity.class, flags);
    }

    /**
     * Opens the purchase wall for a locked game. Both wall images load, and once both have
     * finished, the holder fades in, the images are fitted and the flashing timer starts 2.5 s
     * later. Nothing happens while the buy dialog is up or the activity is finishing.
     */
    private void showIABGame(final Game g) {
        currentWallGame = g;
        if (!iabPurchaseChoiceShowing && !isFinishing()) {
            iabPurchaseWallShowing = true;
            com.squareup.picasso.Callback wallCallback = new com.squareup.picasso.Callback() {

                // One callback serves both loads. Errors count like successes so the wall still
                // opens, and completed keeps it from opening twice.
                int itemsToLoad = 2;
                volatile int itemsLoaded = 0;

                boolean completed = false;

                @Override
                public void onSuccess() {
                    itemsLoaded++;
                    attemptComplete();
                }

                @Override
                public void onError() {
                    itemsLoaded++;
                    attemptComplete();
                }

                private void attemptComplete() {
                    // The wall opens only when both images have finished loading.
                    if (itemsLoaded >= itemsToLoad && !completed) {
                        completed = true;

                        final View popHolder = findViewById(R.id.lobby_game_wall_popup_holder);
                        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                        fadeIn.setDuration(500);
                        fadeIn.setFillAfter(true);
                        fadeIn.setFillBefore(true);
                        final AnimationSet animation = new AnimationSet(true);
                        animation.addAnimation(fadeIn);
                        popHolder.startAnimation(animation);
                        // The holder stays invisible until the main image is fitted below, so the
                        // wall does not show before it is sized.
                        popHolder.setVisibility(View.INVISIBLE);
                        final ImageView wallImage = findImageViewById(R.id.lobby_wall_popup);
                        final ImageView wallImage2 = findImageViewById(R.id.lobby_wall_popup2);
                        wallImage2.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LayoutUtils.fitImageViewToContainer(wallImage2);
                                } catch (Exception e) {
                                    Log.e(TAG, "Exception fitting wall image to container", e);
                                    wallIndex = 0;
                                    onlyHandler.postDelayed(unlockWallTimerAction, 2500);
                                }
                            }
                        });
                        wallImage.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LayoutUtils.fitImageViewToContainer(wallImage);
                                    wallImage.startAnimation(animation);
                                    findViewById(R.id.lobby_game_wall_popup_holder).setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    Log.e(TAG, "Exception fitting wall image to container", e);
                                } finally {
                                    // Whether or not the fit worked, flashing starts 2.5 s later
                                    // from phase 0.
                                    wallIndex = 0;
                                    onlyHandler.postDelayed(unlockWallTimerAction, 2500);
                                }
                            }
                        });
                    }
                }
            };
            Picasso.with(getApplicationContext()).load(Client.getImageURL(Initialize.get(true).getData().getContentEndpoint(), g.getImageUrls().getWallImage1())).into(findImageViewById(R.id.lobby_wall_popup), wallCallback);
            Picasso.with(getApplicationContext()).load(Client.getImageURL(Initialize.get(true).getData().getContentEndpoint(), g.getImageUrls().getWallImage2())).into(findImageViewById(R.id.lobby_wall_popup2), wallCallback);
        }
    }

    /**
     * Phase of the wall flashing: 0 means the next tick fades the second image in, 1 means it
     * fades it out.
     */
    private int wallIndex = 0;

    // alternately fades the second wall image in and out
    private Runnable unlockWallTimerAction = new Runnable() {
        // Runs every 4.5 s with a 500 ms fade that holds its end state. Back and the buy dialog
        // remove it, and it stops reposting once the activity is destroyed.
        public void run() {
            Animation anim;


            if (wallIndex == 0) {
                wallIndex = 1;
                anim = new AlphaAnimation(0.0f, 1.0f);
            } else {
                wallIndex = 0;
                anim = new AlphaAnimation(1.0f, 0.0f);
            }

            anim.setDuration(500);
            anim.setFillAfter(true);

            // The second image is made visible before each fade so the first fade-in can show it.
            findViewById(R.id.lobby_wall_popup2).setVisibility(View.VISIBLE);
            findViewById(R.id.lobby_wall_popup2).startAnimation(anim);

            if (!destroyed)
                onlyHandler.postDelayed(this, 4500);

        }
    };

    /**
     * Buy dialog for the wall game. No thanks or cancel closes the wall. Purchase and rent each
     * consume the matching SKU first, then start the purchase flow with the SKU in lower case,
     * request code 10001 and the user id as payload. A success unlocks the tile, fetches PURCHASE
     * update values, shows any popup and then restarts the lobby.
     */
    @Override
    public void unlockWallPress(View v) {

        final Game g = currentWallGame;

        // Keeps showIABGame from reopening the wall while the dialog is up; every button and
        // cancel clear it.
        iabPurchaseChoiceShowing = true;

        // Flashing stops while the dialog is up.
        onlyHandler.removeCallbacks(unlockWallTimerAction);

        new AlertDialog.Builder(this).setTitle(R.string.title_dialog_iab_game)
                .setMessage(R.string.dialog_message_iab_game)
                .setNeutralButton(R.string.dialog_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        iabPurchaseChoiceShowing = false;
                        dismissWallPopup(null);
                    }
                })
                .setPositiveButton(R.string.dialog_purchase, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        iabPurchaseChoiceShowing = false;

                        dismissWallPopup(null);

                        // flagEndAsync may throw IllegalStateException; it is logged and the
                        // purchase continues.
                        try {
                            iabHelper.flagEndAsync();
                        } catch (IllegalStateException e) {
                            Log.e(TAG, "IAB buygame error", e);
                        }

                        // The purchase flow starts from the runnable that consumeSKU is given.
                        iabHelper.consumeSKU(LobbyActivity.this, g.getBuyIAP().toLowerCase(), new Runnable() {
                            @Override
                            public void run() {

                                iabHelper.launchPurchaseFlow(LobbyActivity.this, g.getBuyIAP().toLowerCase(), 10001,
                                        new IabHelper.OnIabPurchaseFinishedListener() {
                                            @Override
                                            public void onIabPurchaseFinished(final IabResult result, Purchase info) {

                                                if (result.isSuccess()) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            unlockGame(g);
                                                        }
                                                    });
                                                    // The PURCHASE event fetches fresh values after the
                                                    // buy. A lobby popup, or else an initialization
                                                    // popup, is shown before the restart; with neither,
                                                    // the lobby restarts straight away.
                                                    final UpdateValues updateValues = UpdateValues.updateValues(LobbyActivity.this, "PURCHASE");
                                                    if (updateValues != null && updateValues.getLobbyPopup() != null) {
                                                        displayPopUp(updateValues.getLobbyPopup(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                resetLobby();
                                                            }
                                                        }, 1000);
                                                    } else if (updateValues != null && updateValues.getData().getInitializationPopup() != null) {
                                                        displayPopUp(updateValues.getData().getInitializationPopup(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                resetLobby();
                                                            }
                                                        }, 1000);
                                                    } else {
                                                        resetLobby();
                                                    }

                                                } else {
                                                    // Response code 7 is handled like success here: the
                                                    // tile unlocks, with no update request or restart.
                                                    if (result.getResponse() == 7) {
                                                        unlockGame(g);
                                                    } else {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Parenthesized detail is stripped from the first (
                                                                // to the last ), so "Purchase failed (response: 6)"
                                                                // shows as "Purchase failed ".
                                                                Toast.makeText(LobbyActivity.this, "Error purchasing: " + result.getMessage().replaceAll("\\(+.*\\)+", ""), Toast.LENGTH_LONG).show();
                                                                Log.e(TAG, "Error purchasing: " + result.getMessage());
                                                            }
                                                        });
                                                        resetLobby();
                                                    }

                                                }
                                            }
                                        }, Initialize.get(true).getUserId());
                            }
                        });
                    }

                })

                .setNegativeButton(R.string.dialog_rent, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iabPurchaseChoiceShowing = false;
                        try {
                            iabHelper.flagEndAsync();
                        } catch (IllegalStateException e) {
                            Log.e(TAG, "IAB rent error", e);
                        }

                        // Rent mirrors purchase with the rent SKU, except that the wall is not
                        // closed first and every failure restarts the lobby.
                        iabHelper.consumeSKU(LobbyActivity.this, g.getRentIAP().toLowerCase(), new Runnable() {
                            @Override
                            public void run() {

                                iabHelper.launchPurchaseFlow(LobbyActivity.this, g.getRentIAP().toLowerCase(), 10001,
                                        new IabHelper.OnIabPurchaseFinishedListener() {

                                            @Override
                                            public void onIabPurchaseFinished(final IabResult result, Purchase info) {

                                                if (result.isSuccess()) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            unlockGame(g);
                                                        }
                                                    });

                                                    final UpdateValues updateValues = UpdateValues.updateValues(LobbyActivity.this, "PURCHASE");
                                                    if (updateValues != null && updateValues.getLobbyPopup() != null) {
                                                        displayPopUp(updateValues.getLobbyPopup(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                resetLobby();
                                                            }
                                                        }, 1000);
                                                    } else if (updateValues != null && updateValues.getData().getInitializationPopup() != null) {
                                                        displayPopUp(updateValues.getData().getInitializationPopup(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                resetLobby();
                                                            }
                                                        }, 1000);
                                                    } else {
                                                        resetLobby();
                                                    }
                                                } else {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(LobbyActivity.this, "Error purchasing: " + result.getMessage().replaceAll("\\(+.*\\)+", ""), Toast.LENGTH_LONG).show();
                                                            Log.e(TAG, "Error purchasing: " + result.getMessage());
                                                            resetLobby();
                                                        }
                                                    });

                                                }
                                            }
                                        }, Initialize.get(true).getUserId());

                            }
                        });
                    }

                })

                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        iabPurchaseChoiceShowing = false;
                        dismissWallPopup(null);
                    }
                }).show();

    }

    /**
     * Marks the game unlocked in the initialization data, makes its tile open the game, and hides
     * the padlock on the main thread. For a game without a tile, only the exception is logged.
     */
    private void unlockGame(final Game game) {

        Initialize.get(true).getGameForGameId(game.getId()).setUnlocked(true);

        try {
            // allowPlayable replaces the locked tile's shake click with an open-game click.
            allowPlayable(gameToGameButtonMap.get(game.getId()), game);
        } catch (Exception e) {
            Log.e(TAG, "exception unlocking game", e);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // icon2 is the padlock image.
                    gameToGameButtonMap.get(game.getId()).findViewById(R.id.icon2).setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    Log.e(TAG, "exception unlocking game", e);
                }
            }
        });
    }

    /**
     * Wires a tile to open its game. Ordinary games open the first-time screen on the very first
     * play and the loading screen after that. Instant-win games ask guests to register first, and
     * "not now" still opens the game. Registered users go to the first-time screen or the
     * instant-win screen.
     */
    private void allowPlayable(ViewGroup fl, final Game g) {

        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anything other than the two instant-win games opens the usual way.
                if (!g.getId().equals(Initialize.get(true).getInstantWinnerGame()) && !g.getId().equals(Initialize.get(true).getInstantWinnerClassicGame())) {
                    SharedPreferences prefs = SpinToWinSlots.APP.getAppPreferences();
                    // The same preference decides the how-it-works tip in afterCreate; opening any
                    // game for the first time clears it.
                    if (prefs.getBoolean("FIRST_TIME_PLAYING_SLOTS", true)) {
                        prefs.edit().putBoolean("FIRST_TIME_PLAYING_SLOTS", false).apply();
                        switchActivity(FirstTimeInterstitialActivity.class, "EXTRA_GAME_ID", g.getId(), "EXTRA_LOADING_IMAGE_URL", g.getImageUrls().getLoadingImage());
                    } else {
                        switchActivity(LoadingScreenActivity.class, "EXTRA_GAME_ID", g.getId(), "EXTRA_LOADING_IMAGE_URL", g.getImageUrls().getLoadingImage());
                    }
                } else if (theUser().isGuest()) {

                    final View iwFacebookRegHolder = findViewById(R.id.lobby_instant_win_fbreg_holder);

                    findViewById(R.id.lobby_fb_iw_not_now_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isFinishing()) {
                                SharedPreferences prefs = SpinToWinSlots.APP.getAppPreferences();
                                if (prefs.getBoolean("FIRST_TIME_PLAYING_SLOTS", true)) {
                                    prefs.edit().putBoolean("FIRST_TIME_PLAYING_SLOTS", false).apply();
                                    switchActivity(FirstTimeInterstitialActivity.class, "EXTRA_GAME_ID", g.getId(), "EXTRA_LOADING_IMAGE_URL", g.getImageUrls().getLoadingImage());
                                } else {
                                    switchActivity(LoadingScreenActivity.class, "EXTRA_GAME_ID", g.getId(), "EXTRA_LOADING_IMAGE_URL", g.getImageUrls().getLoadingImage());
                                }
                            }
                        }
                    });

                    findViewById(R.id.lobby_fb_iw_ok_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            facebookLogin(view);
                        }
                    });

                    // The popup stays hidden until its image is fitted, then shows. The image
                    // depends on which instant-win game was tapped.
                    final ImageView bk = (ImageView) findViewById(R.id.lobby_fb_iw_popup_main_image);
                    iwFacebookRegHolder.setVisibility(View.INVISIBLE);

                    String s;
                    if (g.getId().equals(Initialize.get(true).getInstantWinnerGame())) {
                        s = getImageUrl(Initialize.get(true).getData().getGraphicById("iwUnregisteredImage"));
                    } else {
                        s = getImageUrl(Initialize.get(true).getData().getGraphicById("iwClassicUnregisteredImage"));
                    }
                    Picasso.with(getApplicationContext()).load(s).into(bk, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            bk.post(new Runnable() {
                                @Override
                                public void run() {
                                    LayoutUtils.fitImageViewToContainer(bk);
                                    findViewById(R.id.lobby_fb_iw_not_now_button).requestLayout();
                                    iwFacebookRegHolder.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else {

                    SharedPreferences prefs = SpinToWinSlots.APP.getAppPreferences();
                    if (prefs.getBoolean("FIRST_TIME_PLAYING_SLOTS", true)) {
                        prefs.edit().putBoolean("FIRST_TIME_PLAYING_SLOTS", false).apply();
                        switchActivity(FirstTimeInterstitialActivity.class, "EXTRA_GAME_ID", g.getId(), "EXTRA_LOADING_IMAGE_URL", g.getImageUrls().getLoadingImage());
                    } else {
                        switchActivity(InstantWinInterstitialActivity.class, "EXTRA_GAME_ID", g.getId(), "EXTRA_LOADING_IMAGE_URL", g.getImageUrls().getLoadingImage());
                    }
                }
            }
        });
    }

    /**
     * Maps an ad tile's action to its destination, as the hero actions do. WEB opens the in-app
     * web view with the argument as URL and the extra as title. WEBEXTERNAL hands the URL to the
     * system with ACTION_VIEW. IAPPURCHASE lower-cases the SKU with the US locale. Actions with no
     * case do nothing.
     */
    private void addClickListenerToLobbyGameAd(View view, final LobbyGameAd ad) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String geturl;
                switch (ad.getAction()) {
                    case GAME:
                        possiblyShowAGame(ad.getActionArgument());
                        break;

                    case INSTANTWINGAME:
                        // Opens the current instant-win game by its id.
                        possiblyShowAGame(getIWGame().getId());
                        break;

                    case INSTANTWINCLASSICGAME:
                        possiblyShowAGame(getIWClassicGame().getId());
                        break;

                    case IAP:
                        showTokenPurchase(null);
                        break;

                    case IAPPURCHASE:
                        generalIABPurchase(ad.getActionArgument().toLowerCase(Locale.US));
                        break;

                    case WEB:
                        switchActivity(HotSpotWebViewActivity.class, HotSpotWebViewActivity.BUNDLE_KEY_HOTSPOT_URL, ad.getActionArgument(), HotSpotWebViewActivity.BUNDLE_KEY_HOTSPOT_TITLE, ad.getActionArgumentExtra());
                        break;

                    case WEBEXTERNAL:
                        geturl = ad.getActionArgument();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(geturl));
                        startActivity(i);
                        break;

                    case FBREG:
                        registerFacebook();
                        break;

                    case APPSTORE:
                        openAppStore();
                        break;

                    case HOWITWORKS:
                        switchActivity(HowItWorksActivity.class, HowItWorksActivity.BUNDLE_KEY_SENDER, HowItWorksActivity.Senders.LOBBY);
                        break;

                    case CONTACTUS:
                        Support.showConversation(LobbyActivity.this);
                        break;

                    case INFO:
                        switchActivity(SettingsActivity.class);
                        break;

                    case FAQS:
                        Support.showFAQs(LobbyActivity.this);
                        break;

                    case ACCOUNT:
                        switchActivity(MyAccountActivity.class);
                        break;

                    case TRANSACTIONS:
                        switchActivity(TransactionsActivity.class);
                        break;

                    case ENTRIES:
                        switchActivity(MyEntriesActivity.class);
                        break;

                    case LEADERBOARD:
                        switchActivity(LeaderboardActivity.class);
                        break;

                    case GIFTS:
                        if (Initialize.get(true).getUser().isGuest()) {
                            switchActivity(SecondFacebookLoginActivity.class, SecondFacebookLoginActivity.BUNDLE_KEY_TYPE, SecondFacebookLoginActivity.FacebookLoginTypes.CONNECT_FRIENDS);
                        } else {
                            switchActivity(GiftsActivity.class);
                        }
                        break;

                    case FRIENDS:
                        if (Initialize.get(true).getUser().isGuest()) {
                            switchActivity(SecondFacebookLoginActivity.class, SecondFacebookLoginActivity.BUNDLE_KEY_TYPE, SecondFacebookLoginActivity.FacebookLoginTypes.CONNECT_FRIENDS);
                        } else {
                            switchActivity(FriendsActivity.class);
                        }
                        break;

                    case LEGAL:
                        switchActivity(LegalStuffActivity.class);
                        break;
                }
            }
        });
    }

    /**
     * Makes showLobbyData build the grid only once per activity.
     */
    private boolean shownLobbyData = false;

    /**
     * Builds the two-row game grid once: regular games, then NEW ads, a divider, classic games and
     * CLASSIC ads, filling each column top then bottom. Tiles are half the grid height tall; game
     * tiles are 1.1 times as wide, ad tiles square. Locked games shake and offer the purchase
     * wall, and playable ones open. The instant-win games also supply the hero, popup and snipe
     * images.
     */
    private void showLobbyData(InitializationData data, int heroIndex, final Map<String, String> gameImages) {

        if (!shownLobbyData) {

            shownLobbyData = true;

            setHero(heroIndex, false);

            final LobbyActivity context = this;
            final LayoutInflater inflater = LayoutInflater.from(this);

            final List<LobbyGameAd> lobbyGameAds = Initialize.get(true).getData().getLobbyGameAds();

            final GridLayout gr = new GridLayout(context);
            gr.setClipChildren(false);

            // Two tiles per column, plus slack, plus one more column when the classic count is
            // odd. 9 games, 3 of them classic, and 2 ads give (9 + 2 + 2) / 2 = 6, plus 1 = 7.
            gr.setColumnCount((data.getGames().size() + lobbyGameAds.size() + 2) / 2);

            final List<Game> games = data.getGames();
            int classicCount = 0;
            for (Game game : games) {
                if (game.isClassic()) classicCount++;
            }
            if (classicCount % 2 == 1) {
                gr.setColumnCount(gr.getColumnCount() + 1);
            }

            gr.setRowCount(2);
            gr.setClipChildren(false);

            final ViewGroup frame = (ViewGroup) findViewById(R.id.lobby_game_wrapper);
            frame.addView(gr);
            // Posted so the grid has a height to size the tiles from.
            gr.post(new Runnable() {

                // Next free cell: x is the column, y the row (0 or 1).
                int x, y;

                @Override
                public void run() {

                    x = 0;
                    y = 0;
                    try {
                        int adIndex = 0;
                        // Collections.sort is stable, so regular games come first and classic
                        // games last, each group keeping its list order.
                        Collections.sort(games, new Comparator<Game>() {
                            @Override
                            public int compare(Game lhs, Game rhs) {
                                return lhs.isClassic() && !rhs.isClassic() ? 1 : (!lhs.isClassic() && rhs.isClassic()) ? -1 : 0;
                            }
                        });

                        Game lastGame = null;

                        int count = 0;

                        // NEW ads sort before CLASSIC ones; other pairs keep their order.
                        Collections.sort(lobbyGameAds, new Comparator<LobbyGameAd>() {
                            @Override
                            public int compare(LobbyGameAd lhs, LobbyGameAd rhs) {
                                return lhs.getGameType().equals("CLASSIC") && rhs.getGameType().equals("NEW") ? 1 : (lhs.getGameType().equals("NEW") && rhs.getGameType().equals("CLASSIC")) ? -1 : 0;
                            }
                        });
                        int extraXTranslation = 0;

                        for (final Game game : games) {

                            count++;

                            if (lastGame != null) {

                                // At the switch from regular to classic games, the NEW ads at the
                                // front of the ad list are placed first.
                                if (game.isClassic() && !lastGame.isClassic() && lobbyGameAds.size() > 0) {
                                    while (adIndex < lobbyGameAds.size() && lobbyGameAds.get(adIndex).getGameType().equals("NEW")) {


                                        final ViewGroup fl = (ViewGroup) inflater.inflate(R.layout.lobby_game, gr, false);

                                        // Ad tiles have no padlock and no instant-win snipes.
                                        fl.findViewById(R.id.icon2).setVisibility(View.INVISIBLE);
                                        fl.findViewById(R.id.instant_win_snipe).setVisibility(View.INVISIBLE);
                                        fl.findViewById(R.id.instant_win_classic_snipe).setVisibility(View.INVISIBLE);

                                        final ImageView iv1 = (ImageView) fl.findViewById(R.id.icon1);

                                        System.out.println(lobbyGameAds.get(adIndex).getImageName());
                                        Picasso.with(getApplicationContext()).load(getImageUrl(lobbyGameAds.get(adIndex).getImageName())).into(iv1, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                complete();
                                            }

                                            @Override
                                            public void onError() {
                                                complete();
                                            }

                                            private void complete() {
                                                fl.post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        iv1.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    LayoutUtils.fitImageViewToContainer(iv1);
                                                                } catch (Exception e) {
                                                                    IOUtils.log(TAG, e);
                                                                }
                                                            }
                                                        });

                                                    }
                                                });
                                            }
                                        });

                                        // Ad tiles are square, with each side half the grid
                                        // height.
                                        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(y), GridLayout.spec(x));
                                        lp.height = gr.getHeight() / 2;
                                        lp.width = lp.height;

                                        gr.addView(fl, lp);

                                        fl.setTranslationX(extraXTranslation);

                                        addClickListenerToLobbyGameAd(fl, lobbyGameAds.get(adIndex));

                                        y++;
                                        if (y == 2) {
                                            y = 0;
                                            x = x + 1;
                                        }

                                        adIndex++;

                                    }

                                    // If only the top of the current column is filled, placement
                                    // skips to the next column so the classic section starts at
                                    // the top.
                                    if (y == 1) {
                                        y = 0;
                                        x = x + 1;
                                    }

                                }

                                // The divider spans both rows, is half a tile wide, and takes a
                                // column of its own.
                                if (game.isClassic() && !lastGame.isClassic()) {
                                    classicSeparator = new ImageView(context);
                                    GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(y, 2), GridLayout.spec(x));
                                    lp.height = gr.getHeight() / 2;
                                    lp.width = lp.height / 2;

                                    gr.addView(classicSeparator, lp);
                                    x = x + 1;

                                    Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getData().getGraphicById("classic_game_divider"))).into(classicSeparator, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            LayoutUtils.fitImageViewToContainer(classicSeparator);
                                        }

                                        @Override
                                        public void onError() {

                                        }
                                    });
                                }

                            }
                            lastGame = game;

                            final ViewGroup fl = (ViewGroup) inflater.inflate(R.layout.lobby_game, gr, false);

                            // Every tile gets the padlock image; the visibility set below decides
                            // whether it shows.
                            Picasso.with(getApplicationContext()).load(R.drawable.game_lock).into(((ImageView) fl.findViewById(R.id.icon2)));

                            fl.setClipChildren(false);

                            // The tile is registered before wiring so unlockGame can find it
                            // later.
                            gameToGameButtonMap.put(game.getId(), fl);

                            final ImageView iv = (ImageView) fl.findViewById(R.id.icon1);
                            final ImageView lockView = (ImageView) fl.findViewById(R.id.icon2);

                            // The padlock shows only when the game is not unlocked and needs a
                            // higher level than the user has.
                            lockView.setVisibility(!game.isUnlocked() && game.getLevel() > theUser().getLevel() ? View.VISIBLE : View.GONE);
                            AutoResizeTextView tv = (AutoResizeTextView) fl.findViewById(R.id.lobby_game_min_level);
                            tv.setText(String.valueOf(game.getLevel()));

                            int lockViewWidth = (int) getResources().getDimension(R.dimen.lobby_game_icon_width);
                            int lockViewHeight = (int) getResources().getDimension(R.dimen.lobby_game_icon_height);


                            // Shake for locked tiles: ±7° about the tile center, 50 ms per swing,
                            // 2000 / 100 = 20 repeats in reverse mode, so 21 swings lasting about
                            // 1.05 s.
                            final RotateAnimation anim = new RotateAnimation(-7f, 7f, lockViewWidth / 2, lockViewHeight / 2);
                            long duration = 50;
                            int repeatCount = (int) (2000 / (2 * duration));
                            anim.setRepeatCount(repeatCount);
                            anim.setRepeatMode(Animation.REVERSE);
                            anim.setDuration(duration);
                            anim.setInterpolator(new LinearInterpolator());

                            final Game g = game;

                            // Locked tiles get the shake and the wall; the rest open their game.
                            if (!game.isUnlocked() && game.getLevel() > theUser().getLevel()) {

                                fl.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // cancel and reset let a quick second tap restart the
                                        // shake from the beginning.
                                        anim.cancel();
                                        anim.reset();
                                        lockView.startAnimation(anim);
                                        Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.padlock));
                                        // After 500 ms of shaking, the wall opens if billing is
                                        // set up and has not failed; otherwise a billing error
                                        // shows.
                                        onlyHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (iabSetup && !iabFailed)
                                                    showIABGame(g);
                                                else
                                                    ErrorMessages.showIABError(LobbyActivity.this);
                                            }
                                        }, 500);
                                    }
                                });
                            } else {
                                allowPlayable(fl, g);
                            }

                            String gameImageURL = game.getImageUrls().getMainIcon();

                                // Game tiles are half the grid height tall and 1.1 times as wide.
                                GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(y), GridLayout.spec(x));
                                lp.height = gr.getHeight() / 2;
                                lp.width = (int) (lp.height * 1.10f);
                                gr.addView(fl, lp);
                                fl.setTranslationX(extraXTranslation);
                                Picasso.with(getApplicationContext()).load(getImageUrl(gameImageURL)).into(iv, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        complete();
                                    }

                                    @Override
                                    public void onError() {
                                        complete();
                                    }

                                    private void complete() {
                                        fl.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                iv.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            LayoutUtils.fitImageViewToContainer(iv);
                                                            iv.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        gameIconWidth = ((View) iv.getParent()).getWidth();
                                                                    } catch (Exception e) {
                                                                        IOUtils.log(TAG, e);
                                                                    }
                                                                }
                                                            });
                                                        } catch (Exception e) {
                                                            IOUtils.log(TAG, e);
                                                        }
                                                    }
                                                });

                                            }
                                        });
                                    }
                                });

                                final Initialize init = Initialize.get(true);

                                // The instant-win game's image, looked up in gameImages by its
                                // main icon URL, fills the hero, dual hero and popup icons. Its
                                // tile gets the looping snipe animation once the frames load.
                                if (game.getId().equals(init.getInstantWinnerGame())) {
                                    Picasso.with(getApplicationContext()).load(getImageUrl(gameImages.get(gameImageURL))).into(findImageViewById(R.id.lobby_instant_win_hero));
                                    Picasso.with(getApplicationContext()).load(getImageUrl(gameImages.get(gameImageURL))).into(findImageViewById(R.id.lobby_instant_win_hero_dual));
                                    Picasso.with(getApplicationContext()).load(getImageUrl(gameImages.get(gameImageURL))).into(findImageViewById(R.id.news_popup_iw_icon));
                                    // Kept so animateIWReceiveFrame can find this tile's snipe.
                                    iwViewGroup = fl;
                                    int idx = 0;
                                    animationImagesIWFailures = 0;
                                    // The failure count is reset before a new round of loads.
                                    for (String url : Initialize.get(true).getData().getInstantWinAnimationImages()) {
                                        Log.d(TAG, "URL IS " + getImageUrl(url));
                                        final int finalIdx = idx;
                                        Target target = new Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                animationImagesIW.put(finalIdx, bitmap);
                                                animateIWReceiveFrame();
                                            }

                                            @Override
                                            public void onBitmapFailed(Drawable errorDrawable) {
                                                animationImagesIWFailures++;
                                                animateIWReceiveFrame();
                                            }

                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                                            }
                                        };
                                        targetsHardRefList.add(target);
                                        Picasso.with(getApplicationContext()).load(Client.getImageURL(Initialize.get(true).getData().getContentEndpoint(), url)).into(target);
                                        idx++;
                                    }
                                } else if (game.getId().equals(init.getInstantWinnerClassicGame())) {
                                    Picasso.with(getApplicationContext()).load(getImageUrl(gameImages.get(gameImageURL))).into(findImageViewById(R.id.lobby_instant_win_classic_hero));
                                    Picasso.with(getApplicationContext()).load(getImageUrl(gameImages.get(gameImageURL))).into(findImageViewById(R.id.news_popup_iw_classic_icon));
                                    Picasso.with(getApplicationContext()).load(getImageUrl(gameImages.get(gameImageURL))).into(findImageViewById(R.id.lobby_instant_win_classic_hero_dual));
                                    iwClassicViewGroup = fl;
                                    int idx = 0;
                                    animationImagesIWClassicFailures = 0;
                                    for (String url : Initialize.get(true).getData().getInstantWinClassicAnimationImages()) {
                                        Log.d(TAG, "URL classic IS " + getImageUrl(url));
                                        final int finalIdx = idx;
                                        Target target = new Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                animationImagesIWClassic.put(finalIdx, bitmap);
                                                animateIWClassicReceiveFrame();
                                            }

                                            @Override
                                            public void onBitmapFailed(Drawable errorDrawable) {
                                                animationImagesIWClassicFailures++;
                                                animateIWClassicReceiveFrame();
                                            }

                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                                            }
                                        };
                                        targetsHardRefList.add(target);
                                        System.out.println("url is : " + getImageUrl(url));
                                        Picasso.with(getApplicationContext()).load(getImageUrl(url)).into(target);
                                        idx++;
                                    }
                                } else {
                                    fl.findViewById(R.id.instant_win_snipe).setVisibility(View.INVISIBLE);
                                    fl.findViewById(R.id.instant_win_classic_snipe).setVisibility(View.INVISIBLE);
                                }

                                // Moves to the next cell: after the bottom row, to the top of the
                                // next column.
                                y++;
                                if (y == 2) {
                                    y = 0;
                                    x = x + 1;
                                }
                                // After the last game, the CLASSIC ads from the current ad
                                // position follow.
                                if (count == games.size()) {
                                    while (adIndex < lobbyGameAds.size() && lobbyGameAds.get(adIndex).getGameType().equals("CLASSIC")) {


                                        final ViewGroup fl1 = (ViewGroup) inflater.inflate(R.layout.lobby_game, gr, false);

                                        fl1.findViewById(R.id.icon2).setVisibility(View.INVISIBLE);
                                        fl1.findViewById(R.id.instant_win_snipe).setVisibility(View.INVISIBLE);
                                        fl1.findViewById(R.id.instant_win_classic_snipe).setVisibility(View.INVISIBLE);

                                        final ImageView iv1 = (ImageView) fl1.findViewById(R.id.icon1);

                                        System.out.println(lobbyGameAds.get(adIndex).getImageName());
                                        Picasso.with(getApplicationContext()).load(getImageUrl(lobbyGameAds.get(adIndex).getImageName())).into(iv1, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                complete();
                                            }

                                            @Override
                                            public void onError() {
                                                complete();
                                            }

                                            private void complete() {
                                                fl1.post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        iv1.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    LayoutUtils.fitImageViewToContainer(iv1);
                                                                } catch (Exception e) {
                                                                    IOUtils.log(TAG, e);
                                                                }
                                                            }
                                                        });

                                                    }
                                                });
                                            }
                                        });

                                        GridLayout.LayoutParams lp1 = new GridLayout.LayoutParams(GridLayout.spec(y), GridLayout.spec(x));
                                        lp1.height = gr.getHeight() / 2;
                                        lp1.width = lp1.height;

                                        gr.addView(fl1, lp1);

                                        fl1.setTranslationX(extraXTranslation);

                                        addClickListenerToLobbyGameAd(fl1, lobbyGameAds.get(adIndex));

                                        y++;
                                        if (y == 2) {
                                            y = 0;
                                            x = x + 1;
                                        }

                                        adIndex++;

                                    }
                                }

                        }
                        // Now that the grid is built, unlocks that arrived earlier can be applied.
                        unlockGamesWhenPopulated();

                    } catch (Error e) {
                        // An Error while building, such as running out of memory, triggers
                        // panicRestart.
                        IOUtils.log(TAG, "Error inflating (OOM? check model numbers and consider blacklist)", e);
                        panicRestart();
                    }
                }
            });
        }
    }

    /**
     * Builds the looping instant-win snipe animation once loaded plus failed frames cover the
     * list. Each loaded frame lasts 62 ms and the last is held for 5 s; failed frames are simply
     * left out. The map is cleared afterwards.
     */
    private void animateIWReceiveFrame() {
        if (!destroyed && !isFinishing() && animationImagesIW.size() + animationImagesIWFailures >= Initialize.get(true).getData().getInstantWinAnimationImages().size()) {
            int duration = 62;
            AnimationDrawable animation = new AnimationDrawable();
            int i = 0;
            SortedSet<Integer> keys = new TreeSet<Integer>(animationImagesIW.keySet());
            for (Integer key : keys) {
                i++;
                BitmapDrawable frame = new BitmapDrawable(getResources(), animationImagesIW.get(key));
                // The last frame in key order gets 5 s.
                if (i == animationImagesIW.size()) {
                    animation.addFrame(frame, 5000);
                } else {
                    animation.addFrame(frame, duration);
                }
            }
            animationImagesIW.clear();
            ((ImageView) iwViewGroup.findViewById(R.id.instant_win_snipe)).setImageDrawable(animation);
            animation.setOneShot(false);
            animation.start();
        }

    }

    /**
     * Classic counterpart of animateIWReceiveFrame, drawn on the classic instant-win tile.
     */
    private void animateIWClassicReceiveFrame() {
        if (!destroyed && !isFinishing() && animationImagesIWClassic.size() + animationImagesIWClassicFailures >= Initialize.get(true).getData().getInstantWinClassicAnimationImages().size()) {
            int duration = 62;
            AnimationDrawable animation = new AnimationDrawable();
            int i = 0;
            SortedSet<Integer> keys = new TreeSet<Integer>(animationImagesIWClassic.keySet());
            for (Integer key : keys) {
                i++;
                BitmapDrawable frame = new BitmapDrawable(getResources(), animationImagesIWClassic.get(key));
                if (i == animationImagesIWClassic.size()) {
                    animation.addFrame(frame, 5000);
                } else {
                    animation.addFrame(frame, duration);
                }
            }
            animationImagesIWClassic.clear();
            ((ImageView) iwClassicViewGroup.findViewById(R.id.instant_win_classic_snipe)).setImageDrawable(animation);
            animation.setOneShot(false);
            animation.start();
        }
    }


    public void goToClaimPrizeActivity(View v) {
        switchActivity(ClaimPrizeActivity.class);
    }

    public void goToMyGiftsActivity(View v) {
        switchActivity(GiftsActivity.class);
    }

    /**
     * Number of token-background frames expected, set before loading starts.
     */
    int itemsToLoadAnimateTokensBackground = 0;

    /**
     * Once the expected frames are loaded, plays them in a loop: frame 0 held for 3 s, then every
     * frame in order at 62 ms, frame 0 included again. The map is cleared afterwards.
     */
    private void animateTokensBackgroundReceiveFrame() {
        if (!destroyed && !isFinishing() && animationImagesAnimateTokensBackground.size() >= itemsToLoadAnimateTokensBackground) {
            int duration = 62;
            AnimationDrawable animation = new AnimationDrawable();
            animation.addFrame(new BitmapDrawable(getResources(), animationImagesAnimateTokensBackground.get(0)), 3000);
            SortedSet<Integer> keys = new TreeSet<Integer>(animationImagesAnimateTokensBackground.keySet());
            for (Integer key : keys) {
                BitmapDrawable frame = new BitmapDrawable(getResources(), animationImagesAnimateTokensBackground.get(key));
                animation.addFrame(frame, duration);
            }
            animationImagesAnimateTokensBackground.clear();
            findImageViewById(R.id.lobby_money_background).setImageDrawable(animation);
            animation.setOneShot(false);
            animation.start();
        }
    }

    final HashMap<Integer, Bitmap> animationImagesAnimateTokensBackground = new HashMap<Integer, Bitmap>();

    /**
     * Loads the token-holder background frames named in the server messages. Each arrival or
     * failure calls animateTokensBackgroundReceiveFrame, and frames are keyed by list position.
     */
    private void animateTokensBackground() {
        itemsToLoadAnimateTokensBackground = Initialize.get(true).getData().getMessages().getTokensHolderBackgroundAnimations().size();
        int idx = 0;
        for (String url : Initialize.get(true).getData().getMessages().getTokensHolderBackgroundAnimations()) {
            final int finalIdx = idx;
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    animationImagesAnimateTokensBackground.put(finalIdx, bitmap);
                    animateTokensBackgroundReceiveFrame();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    animateTokensBackgroundReceiveFrame();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            targetsHardRefList.add(target);
            Picasso.with(getApplicationContext()).load(Client.getImageURL(Initialize.get(true).getData().getContentEndpoint(), url)).into(target);
            idx++;
        }
    }

    /**
     * List index of the game whose icon was last animated; -1 before the first.
     */
    private int lastAnimatedIndex = -1;

    /**
     * Frames expected for the current icon animation: the URL count less the first two.
     */
    int itemsToLoadAnimateRandomLobbyGameIcon = 0;

    /**
     * Plays the chosen icon's frames once, at 62 ms each, when all have arrived; an empty set is
     * never played. They play on the tile of the game at lastAnimatedIndex in the game list.
     */
    private void animateRandomLobbyGameIconReceiveFrame() {
        if (!destroyed && !isFinishing() && iconAnimationImages.size() >= itemsToLoadAnimateRandomLobbyGameIcon && iconAnimationImages.size() > 0) {
            int duration = 62;
            AnimationDrawable animation = new AnimationDrawable();
            SortedSet<Integer> keys = new TreeSet<Integer>(iconAnimationImages.keySet());
            for (Integer key : keys) {
                BitmapDrawable frame = new BitmapDrawable(getResources(), iconAnimationImages.get(key));
                animation.addFrame(frame, duration);
            }
            iconAnimationImages.clear();
            ((ImageView) gameToGameButtonMap.get(Initialize.get(true).getData().getGames().get(lastAnimatedIndex).getId())
                    .findViewById(R.id.icon1))
                    .setImageDrawable(animation);
            animation.setOneShot(true);
            animation.start();
        }
    }

    /**
     * Frames of the current icon animation; each attempt replaces it with a new map.
     */
    private HashMap<Integer, Bitmap> iconAnimationImages;

    /**
     * Every 5 s, picks a random game whose tile is not clipped and differs from the last one, and
     * loads that game's animated icon frames. Any exception, such as the grid not existing yet or
     * no such game turning up in 100 picks (a single game, say), only delays the next try by 5 s.
     * Attempts stop once destroyed or without an intent.
     */
    private void animateRandomLobbyGameIcon() {
        Log.e(TAG, "animating random game icon");
        if (!destroyed && getIntent() != null) {
            try {
                Random random = new Random();
                int size = Initialize.get(true).getData().getGames().size();
                // Picks are redrawn while the tile is clipped or the pick repeats the last
                // animated game.
                int gameIndexAttempt = random.nextInt(size);
                int picks = 1;
                while (LayoutUtils.isViewClipped(gameToGameButtonMap.get(Initialize.get(true).getData().getGames().get(gameIndexAttempt).getId())) || gameIndexAttempt == lastAnimatedIndex) {
                    if (picks++ == 100) {
                        throw new IllegalStateException("No other game tile shows");
                    }
                    gameIndexAttempt = random.nextInt(size);
                }
                final int gameIndex = gameIndexAttempt;
                // Recorded before loading so the frame builder targets this game's tile.
                lastAnimatedIndex = gameIndex;
                // A fresh map for this round; frames loaded in this round land here.
                iconAnimationImages = new HashMap<Integer, Bitmap>();
                Game g = Initialize.get(true).getData().getGames().get(gameIndex);
                // The first two animated-icon URLs are skipped, and URL i becomes frame i − 2, so
                // 12 URLs give frames 0 to 9.
                itemsToLoadAnimateRandomLobbyGameIcon = g.getImageUrls().getAnimatedIconImages().size() - 2;
                for (int i = 2; i < g.getImageUrls().getAnimatedIconImages().size(); i++) {
                    final int finalI = i;
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Keyed i − 2 so frames start at 0.
                            iconAnimationImages.put(finalI - 2, bitmap);
                            animateRandomLobbyGameIconReceiveFrame();
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            animateRandomLobbyGameIconReceiveFrame();
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };
                    targetsHardRefList.add(target);
                    Picasso.with(getApplicationContext()).load(Client.getImageURL(Initialize.get(true).getData().getContentEndpoint(), g.getImageUrls().getAnimatedIconImages().get(i))).into(target);
                }
                // The next attempt is scheduled 5 s later whatever the frame loads do.
                onlyHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateRandomLobbyGameIcon();
                    }
                }, 5000);
            } catch (Exception e2) {
                Log.e(TAG, "Error trying to animate game icon in lobby", e2);
                onlyHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateRandomLobbyGameIcon();
                    }
                }, 5000);
            }
        }
    }


    public void openSettings(View v) {
        switchActivity(SettingsActivity.class);
    }

    public void openMyAccount(View v) {
        switchActivity(MyAccountActivity.class);
    }

    public void openMyEntries(View v) {
        switchActivity(MyEntriesActivity.class);
    }

    /**
     * Guests register through the second Facebook login screen in connect-friends mode.
     */
    public void facebookLogin(View v) {
        switchActivity(SecondFacebookLoginActivity.class, SecondFacebookLoginActivity.BUNDLE_KEY_TYPE, SecondFacebookLoginActivity.FacebookLoginTypes.CONNECT_FRIENDS);
    }

    /**
     * Toggles the level progress panel and the overlay that closes it, with the popup sound either
     * way.
     */
    public void toggleShowLevelProgress(View v) {
        View holder = findViewById(R.id.lobby_level_progress_holder);
        if (holder.getVisibility() == View.VISIBLE) {
            holder.setVisibility(View.GONE);
            Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.popup));
            findViewById(R.id.lobby_hide_level_progress).setVisibility(View.GONE);
        } else {
            holder.setVisibility(View.VISIBLE);
            Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.popup));
            findViewById(R.id.lobby_hide_level_progress).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the panel without a sound; does nothing if it is already hidden.
     */
    public void hideLevelProgress(View v) {
        View holder = findViewById(R.id.lobby_level_progress_holder);
        if (holder.getVisibility() == View.VISIBLE) {
            holder.setVisibility(View.GONE);
            findViewById(R.id.lobby_hide_level_progress).setVisibility(View.GONE);
        }
    }

    /**
     * Which counter animateBonus flies to, and which icon it uses.
     */
    private enum AnimatableBonusType {TOKENS, ENTRIES}

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display the Play Services error dialog when the error is
     * recoverable, otherwise finish the activity.
     */
    public static boolean checkPlayServices(Activity context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Recoverable errors show the dialog; other errors finish the calling activity.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, context,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                context.finish();
            }
            // Returns false in both failure cases, including when the dialog is shown.
            return false;
        }
        return true;
    }

    /**
     * Gets the push registration token from the InstanceID service.
     *
     * @return registration ID, or the stored one (empty string if none) when
     * the token request fails.
     */
    public static String getRegistrationId(Context context) {
        String registrationId;
        InstanceID instanceID = InstanceID.getInstance(context);
        try {
            // Requests a token for the sender id in the gcm_defaultSenderId string with scope GCM.
            // The call blocks, so afterCreate makes it on a background thread.
            registrationId = instanceID.getToken(context.getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
        } catch (IOException e) {
            e.printStackTrace();
            SharedPreferences prefs = SpinToWinSlots.APP.getAppPreferences();
            // Falls back to the stored registration_id, or to an empty string, which afterCreate
            // does not send.
            registrationId = prefs.getString("registration_id", "");
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Missing package info ends in a RuntimeException.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the ID for push messages or unsubscribes from them, and
     * optionally uploads it together with the user's notification settings.
     */
    public static void sendRegistrationIdToBackend(final Context context, boolean upload, final String regid) {

        // The daily drawing opt-out decides the push subscription: without it, the ID is
        // registered and the user subscribed; with it, the user is unsubscribed and nothing is
        // registered.
        if (!Initialize.get(true).getUser().isDailyDrawingNotificationOptOut()) {
            Appboy.getInstance(context).registerAppboyPushMessages(regid);
            Appboy.getInstance(context).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.SUBSCRIBED);
            System.out.println("regid " + regid);
        } else {
            Appboy.getInstance(context).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.UNSUBSCRIBED);
        }

        // Asks the SDK to send the change right away.
        Appboy.getInstance(context).requestImmediateDataFlush();


        // With upload set, both opt-out flags and the ID go to the server on a new thread; this is
        // skipped when initialization data is gone.
        if (upload) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (Initialize.get(true) != null) {
                        final User user = Initialize.get(true).getUser();
                        ChangeSettings.changeSettings(context, user.isAccountNotificationOptOut(), user.isDailyDrawingNotificationOptOut(), regid);
                    }
                }
            }).start();

        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     */
    private void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = SpinToWinSlots.APP.getAppPreferences();
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

}
