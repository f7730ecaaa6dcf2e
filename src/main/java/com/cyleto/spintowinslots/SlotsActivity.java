/*
 * Gives every screen the same plumbing. Navigation turns key and value pairs into intent extras,
 * starts the next screen, finishes the current one and reports the move from a worker thread. The
 * static maps of sound sample ids and counter values are keyed by resource or view id, so they
 * outlive any one screen. onlyHandler carries all delayed UI work here: counter steps, popup
 * hiding and callbacks, the wall timer. onDestroy clears it together with the Picasso targets and
 * the billing helper. Billing needs iabInit before generalIABPurchase, and Facebook login needs
 * registerFacebook before switchWhenReady can run.
 */
package com.cyleto.spintowinslots;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.spintowinslots.http.Client;
import com.cyleto.spintowinslots.model.apis.Facebook;
import com.cyleto.spintowinslots.model.apis.NextPopup;
import com.cyleto.spintowinslots.model.apis.PopupClicked;
import com.cyleto.spintowinslots.model.apis.Social;
import com.cyleto.spintowinslots.model.apis.TrackTransition;
import com.cyleto.spintowinslots.model.apis.UpdateValues;
import com.cyleto.spintowinslots.model.common.LobbyPopup;
import com.cyleto.spintowinslots.model.common.User;
import com.cyleto.spintowinslots.model.initialize.Game;
import com.cyleto.spintowinslots.model.initialize.HotSpot;
import com.cyleto.spintowinslots.model.initialize.InAppPurchaseItem;
import com.cyleto.spintowinslots.model.initialize.InitializationData;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.initialize.PopupAnimation;
import com.cyleto.spintowinslots.ui.DailyBonusActivity;
import com.cyleto.spintowinslots.ui.FirstTimeInterstitialActivity;
import com.cyleto.spintowinslots.ui.HowItWorksActivity;
import com.cyleto.spintowinslots.ui.InstantWinInterstitialActivity;
import com.cyleto.spintowinslots.ui.LoadingScreenActivity;
import com.cyleto.spintowinslots.ui.LobbyActivity;
import com.cyleto.spintowinslots.ui.MyAccountActivity;
import com.cyleto.spintowinslots.ui.MyEntriesActivity;
import com.cyleto.spintowinslots.ui.SettingsActivity;
import com.cyleto.spintowinslots.ui.TokenPurchaseActivity;
import com.cyleto.spintowinslots.ui.util.ErrorMessages;
import com.cyleto.spintowinslots.util.DisplayUtils;
import com.cyleto.spintowinslots.util.IOUtils;
import com.cyleto.spintowinslots.util.NumberUtils;
import com.cyleto.spintowinslots.util.iap.IabHelper;
import com.cyleto.spintowinslots.util.iap.IabResult;
import com.cyleto.spintowinslots.util.iap.Inventory;
import com.cyleto.spintowinslots.util.iap.Purchase;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.helpshift.support.Support;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of every screen. It holds what the screens share: navigation with extras, the one main
 * thread Handler, typed view lookups, news popups, counters and particle animations, sounds,
 * in-app billing and Facebook login. Screens are not stacked: switching starts the next screen
 * and finishes this one, so each screen names its own back target.
 */
public abstract class SlotsActivity extends AppCompatActivity {

    //--------------------------------------------------------------------------
    //  Constants
    //--------------------------------------------------------------------------

    private static final String TAG = "SlotsActivity";
    /**
     * Given to launchPurchaseFlow and matched in onActivityResult; only results with this code are
     * handed to iabHelper.
     */
    private static final int IAB_REQUEST_CODE = 10001;
    /**
     * Handed to the IabHelper constructor in iabInit.
     */
    private static final String IAB_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
    /**
     * In milliseconds; the delay the no-argument panicRestart uses before the launch screen alarm
     * fires.
     */
    private static final long PANIC_RESTART_DELAY = 500;

    /** The SoundPool effects; lobby and fireworks play through MediaPlayer instead. */
    private static final int[] SOUND_EFFECTS = {R.raw.all_buttons, R.raw.claimbonus, R.raw.dailybonustokens,
            R.raw.dailybonuswheel, R.raw.freespins, R.raw.jackpot, R.raw.levelup, R.raw.padlock, R.raw.popup,
            R.raw.slotlaunch, R.raw.slotspin, R.raw.sparkle, R.raw.spinbutton, R.raw.wheelclick, R.raw.win};

    //--------------------------------------------------------------------------
    //  Shared state
    //--------------------------------------------------------------------------

    /** R.raw ids (and the slot machine's negative ids) to SoundPool sample ids; filled off the UI thread. */
    public static Map<Integer, Integer> rawIDToSampleIDMap = new ConcurrentHashMap<Integer, Integer>();

    /** The value each animated counter shows, by TextView id. Created on first use. */
    public static Map<Integer, CounterState> counterStates = new ConcurrentHashMap<Integer, CounterState>();

    /**
     * One per counter view id. generation goes up on every updateCounterTo call, so the step
     * runnables of an older count see a different number and stop. The map is static, so a later
     * screen that uses the same view id starts from the value shown before instead of parsing its
     * own text.
     */
    public static class CounterState {
        public long currentDisplayed;
        long target;
        int generation;

        public CounterState() {
        }
    }

    //--------------------------------------------------------------------------
    //  Members
    //--------------------------------------------------------------------------

    protected Handler onlyHandler = new Handler(Looper.getMainLooper());
    /**
     * Set at the start of onDestroy. displayPopUp and the counter steps check it, so work queued
     * from other threads does nothing once the screen is gone.
     */
    protected boolean destroyed = false;
    /** Picasso holds Targets weakly; these keep them alive until the activity goes. */
    protected List<Target> targetsHardRefList = new ArrayList<Target>();
    /** Run after each Facebook step; it checks isDetailsLogged() and isFriendsLoaded() itself. */
    protected Runnable switchWhenReady;
    /**
     * Created in onCreate and null before it.
     */
    protected AppEventsLogger appEventsLogger;

    /**
     * Null until iabInit runs; onActivityResult and onDestroy check for that.
     */
    protected IabHelper iabHelper;
    /**
     * generalIABPurchase goes ahead only with iabSetup true and iabFailed false. iabFailed is set
     * by a failed setup or a failed inventory query, and nothing here clears it.
     */
    protected boolean iabSetup = false;
    protected boolean iabFailed = false;
    /**
     * Neither flag is read in this class; dismissWallPopup clears the wall flag.
     */
    protected boolean iabPurchaseChoiceShowing = false;
    protected boolean iabPurchaseWallShowing = false;
    /**
     * The game whose buy SKU unlockWallPress purchases; if it is null, pressing unlock only closes
     * the wall.
     */
    protected Game currentWallGame;
    /**
     * Removed from onlyHandler when the wall is dismissed.
     */
    protected Runnable unlockWallTimerAction;

    /**
     * popupIsDisplaying guards closePopup, so a second dismiss is ignored. popupHasDisplayed is
     * set on the first show and is not cleared here.
     */
    protected boolean popupIsDisplaying = false;
    protected boolean popupHasDisplayed = false;
    /**
     * Used by closePopup to pick the outro animations of the popup that is on screen.
     */
    private LobbyPopup lastDisplayedPopup;
    /**
     * The displayPopUp callback and its delay. Only dismissNewsPopup(View) uses them, and
     * closePopup clears the callback so it runs at most once.
     */
    private Runnable popupOnDismissed;
    private long popupOnDismissedDelay;

    /**
     * Created in onCreate, and onActivityResult uses it without a null check.
     */
    private CallbackManager callbackManager;
    /**
     * Volatile because the Facebook worker thread writes these flags while the UI thread reads
     * them.
     */
    private volatile boolean detailsLogged = false;
    private volatile boolean friendsLoaded = false;

    /** Set before onCreate by some screens, so it must not be created there. */
    private int[] disableableElements = new int[0];

    //--------------------------------------------------------------------------
    //  Hooks
    //--------------------------------------------------------------------------

    /** Sends the screen view to Google Analytics; called from onStart. */
    public abstract void logPageView();

    /** Builds the screen once Initialize is available. Screens call it from onCreate. */
    public void afterCreate() {
    }

    /** Restarts the screen with its own intent, after a purchase for example. */
    public void reloadActivity() {
        // Copying the current intent keeps its extras and data, so the fresh screen is built the
        // same way.
        switchActivityIntent(new Intent(getIntent()));
    }

    public void returnToLobby(View v) {
        // v is unused, so these can serve directly as XML onClick handlers.
        switchActivity(LobbyActivity.class);
    }

    public void showTokenPurchase(View v) {
        switchActivity(TokenPurchaseActivity.class);
    }

    /** onClick sink of overlays, so taps do not reach the views below. */
    public void stealClick(View v) {
    }

    /** Called with the inventory once billing is set up; off the UI thread. */
    public void reactToIabInitSuccess(Inventory inventory) {
    }

    /**
     * Screens restart at LaunchActivity when Initialize is gone, so no re-initialize overlay is up
     * by the time afterCreate runs and there is nothing to hide.
     */
    public void dismissReInitialize() {
    }

    //--------------------------------------------------------------------------
    //  Life-cycle
    //--------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any activity result arrives, because every result is passed to it.
        callbackManager = CallbackManager.Factory.create();
        appEventsLogger = AppEventsLogger.newLogger(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each onStart, so coming back to a screen counts as another view.
        logPageView();
    }

    /** Billing results go to the helper and every result to Facebook's callbackManager. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // iabHelper is null on screens that never called iabInit.
        if (requestCode == IAB_REQUEST_CODE && iabHelper != null) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
        // Every result, billing results included, also reaches Facebook's callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Set first, so a runnable that is already running on the UI thread sees the flag.
        destroyed = true;
        // With a null token this removes everything posted through this Handler: counter steps,
        // popup hiding, delayed dismiss callbacks and the wall timer.
        onlyHandler.removeCallbacksAndMessages(null);
        for (Target target : targetsHardRefList) { // a load finishing later must not reach the views that are gone
            Picasso.with(this).cancelRequest(target);
        }
        targetsHardRefList.clear();
        // Released last, just before the framework's own teardown.
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        super.onDestroy();
    }

    //--------------------------------------------------------------------------
    //  Navigation
    //--------------------------------------------------------------------------

    /**
     * Opens target with extras given as key, value pairs; each value goes in by its runtime type.
     * May be called from any thread.
     */
    public void switchActivity(Class<?> target, Object... keyValuePairs) {
        // No flags, so switchActivity and switchActivityFlag build the intent the same way.
        switchActivityFlag(target, new ArrayList<Integer>(), keyValuePairs);
    }

    public void switchActivityFlag(Class<?> target, ArrayList<Integer> flags, Object... keyValuePairs) {
        Intent intent = new Intent(this, target);
        for (Integer flag : flags) {
            intent.addFlags(flag);
        }
        // Pairs are read two at a time. An odd trailing key has no value and is skipped, so ("A",
        // "x", "B") sets only A.
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            // Keys must be Strings; any other key throws ClassCastException here.
            String key = (String) keyValuePairs[i];
            Object value = keyValuePairs[i + 1];
            // The branches go by runtime type. An Integer is stored as an int and a Long as a
            // long, so the receiver must read it with the matching getter: 5 passed as an Integer
            // is not found by getLongExtra. Any other value must be Serializable, or the cast
            // below throws.
            if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof String[]) {
                intent.putExtra(key, (String[]) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Integer) {
                intent.putExtra(key, ((Integer) value).intValue());
            } else if (value instanceof Long) {
                intent.putExtra(key, ((Long) value).longValue());
            } else if (value instanceof int[]) {
                intent.putExtra(key, (int[]) value);
            } else {
                // Enums, maps, PopupAnimation[] and null
                intent.putExtra(key, (Serializable) value);
            }
        }
        // Extras and flags are complete before the intent is started.
        switchActivityIntent(intent);
    }

    /** Starts the intent, finishes this screen and reports the change to the server. */
    protected void switchActivityIntent(final Intent intent) {
        // Both names end up as simple class names. A short class name can be ".ui.LobbyActivity"
        // or fully qualified; the substring after the last '.' gives "LobbyActivity" in either
        // case. An intent with no component gives "", and lastIndexOf returns -1, so it stays "".
        final String from = getClass().getSimpleName();
        final String to = intent.getComponent() == null ? "" : intent.getComponent().getShortClassName();
        // Recorded on a worker thread that nothing waits for, so the switch is not held up by the
        // report.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TrackTransition.recordTransition(getApplicationContext(), from, to.substring(to.lastIndexOf('.') + 1));
            }
        }).start();
        // The next screen is started before this one finishes, and finishing leaves no back stack,
        // which is why each screen names its own back target.
        startActivity(intent);
        finish();
    }

    public void panicRestart() {
        panicRestart(PANIC_RESTART_DELAY);
    }

    /** Schedules the launch screen delayMillis from now and ends the process. */
    public void panicRestart(long delayMillis) {
        Intent intent = new Intent(getApplicationContext(), LaunchActivity.class);
        // NEW_TASK with CLEAR_TASK makes the launch screen the root of a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_CANCEL_CURRENT replaces any earlier pending restart with request code 0, so
        // repeated panics schedule one launch.
        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device. With the default delay the launch
        // fires about 500 ms after this call.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delayMillis, pending);
        finish();
        // Ending the process throws away all static state, the maps above included, so the restart
        // rebuilds everything through LaunchActivity.
        System.exit(0);
    }

    //--------------------------------------------------------------------------
    //  Views and utilities
    //--------------------------------------------------------------------------

    public ImageView findImageViewById(int id) {
        // These return null when the id is not in the layout, and throw ClassCastException when
        // the view has another type.
        return (ImageView) findViewById(id);
    }

    public TextView findTextViewById(int id) {
        return (TextView) findViewById(id);
    }

    public Button findButtonById(int id) {
        return (Button) findViewById(id);
    }

    public EditText findEditTextViewById(int id) {
        return (EditText) findViewById(id);
    }

    public static String getImageUrl(String imageName) {
        return Client.getImageURL(imageName);
    }

    public int getPixelsInDPs(float dps) {
        return DisplayUtils.getPixelsInDPs(dps, this);
    }

    public static int getPixelsInDPs(float dps, Activity activity) {
        return DisplayUtils.getPixelsInDPs(dps, activity);
    }

    /** Every descendant of root whose tag equals tag. */
    public ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        // Depth first: the matching descendants of a child group are added before the group
        // itself, and root's own tag is never checked.
        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }
            // Calling equals on tag makes untagged children simply not match; tag itself must not
            // be null.
            if (tag.equals(child.getTag())) {
                views.add(child);
            }
        }
        return views;
    }

    /** Drops drawable callbacks and child views below root so the screen's bitmaps can be freed. */
    public void unbindDrawables(View root) {
        // Null roots are ignored, so it is safe to pass a findViewById result directly.
        if (root == null) {
            return;
        }
        if (root.getBackground() != null) {
            root.getBackground().setCallback(null);
        }
        if (root instanceof ImageView && ((ImageView) root).getDrawable() != null) {
            ((ImageView) root).getDrawable().setCallback(null);
        }
        // AdapterViews are left alone because removeAllViews throws UnsupportedOperationException
        // on them; their children are not unbound either.
        if (root instanceof ViewGroup && !(root instanceof android.widget.AdapterView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are unbound before they are removed, while they can still be reached.
                unbindDrawables(((ViewGroup) root).getChildAt(i));
            }
            ((ViewGroup) root).removeAllViews();
        }
    }

    /** The views uiDisable and uiEnable switch. */
    public void setDisableableElements(int... viewIds) {
        // The array is stored as passed, so uiDisable and uiEnable look up these ids every time
        // they run.
        disableableElements = viewIds;
    }

    public void uiDisable() {
        setElementsEnabled(false);
    }

    public void uiEnable() {
        setElementsEnabled(true);
    }

    private void setElementsEnabled(boolean enabled) {
        // Ids not in the current layout are skipped. A disabled view is neither enabled nor
        // clickable and is drawn at half opacity.
        for (int id : disableableElements) {
            View v = findViewById(id);
            if (v != null) {
                v.setEnabled(enabled);
                v.setClickable(enabled);
                v.setAlpha(enabled ? 1f : .5f);
            }
        }
    }

    public User theUser() {
        // Depends on Initialize; LaunchActivity checks theUser() for null before reading it.
        return Initialize.get(true).getUser();
    }

    //--------------------------------------------------------------------------
    //  Lobby actions
    //--------------------------------------------------------------------------

    /**
     * Opens a game the user may play, by the same route as a lobby tile: the first-time tutorial on
     * the very first game, the instant-win splash for instant-win games, else the loading screen.
     * Unknown and level-locked games are ignored.
     */
    public void possiblyShowAGame(String gameId) {
        Game g = Initialize.get(true).getGameForGameId(gameId);
        // A game passes if it is unlocked or its level is not above the user's. A level 5 locked
        // game is ignored for a level 3 user and opens for a level 5 user.
        if (g == null || (!g.isUnlocked() && g.getLevel() > theUser().getLevel())) {
            return;
        }
        // Compared by reference with the objects getGameForGameId returns for the two instant-win
        // ids.
        Class<?> target = g == getIWGame() || g == getIWClassicGame() ? InstantWinInterstitialActivity.class : LoadingScreenActivity.class;
        // The flag flips on the first game opened, whichever it is, and the tutorial then replaces
        // even the instant-win splash.
        if (SpinToWinSlots.APP.getAppPreferences().getBoolean("FIRST_TIME_PLAYING_SLOTS", true)) {
            SpinToWinSlots.APP.getAppPreferences().edit().putBoolean("FIRST_TIME_PLAYING_SLOTS", false).apply();
            target = FirstTimeInterstitialActivity.class;
        }
        // The target screen receives the game id and the loading image URL as String extras.
        switchActivity(target, "EXTRA_GAME_ID", g.getId(), "EXTRA_LOADING_IMAGE_URL", g.getImageUrls().getLoadingImage());
    }

    public Game getIWGame() {
        return Initialize.get(true).getGameForGameId(Initialize.get(true).getInstantWinnerGame());
    }

    public Game getIWClassicGame() {
        return Initialize.get(true).getGameForGameId(Initialize.get(true).getInstantWinnerClassicGame());
    }

    /** The app's store page, in the Play Store app or else in the browser. */
    public void openAppStore() {
        try {
            // The market scheme opens the store app. When no app handles it,
            // ActivityNotFoundException sends the user to the web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    //--------------------------------------------------------------------------
    //  News popups
    //--------------------------------------------------------------------------

    public LobbyPopup getLastDisplayedPopup() {
        return lastDisplayedPopup;
    }

    public void displayPopUp(LobbyPopup popup) {
        // No dismiss callback and no delay.
        displayPopUp(popup, null, 0);
    }

    /**
     * Shows the popup in the news_popup include and plays its intro animations. onDismissed runs
     * delayMillis after the popup has closed. May be called from any thread.
     */
    public void displayPopUp(final LobbyPopup popup, final Runnable onDismissed, final long delayMillis) {
        // All view work happens on the UI thread, which is why worker threads such as the
        // next-popup request may call this directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View holder = findViewById(R.id.news_popup_holder);
                // Screens whose layout has no news_popup include ignore popups.
                if (holder == null || destroyed) {
                    return;
                }
                // State is stored before the animations start, so a dismiss during the intro finds
                // the popup and its callback.
                lastDisplayedPopup = popup;
                popupOnDismissed = onDismissed;
                popupOnDismissedDelay = delayMillis;
                popupIsDisplaying = true;
                popupHasDisplayed = true;

                String color = Initialize.get(true).getData().getClientSettings().getPopupBackgroundColor();
                if (color != null) {
                    // For "#336699", Color.parseColor gives 0xFF336699; the mask leaves 0x00336699
                    // and the OR gives 0xB3336699, with alpha 179 of 255.
                    try {
                        // The server's colour dims the screen behind the popup, at 70% opacity
                        holder.setBackgroundColor(Color.parseColor(color) & 0x00FFFFFF | 0xB3000000);
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "Bad popup background color " + color);
                    }
                }
                // A tap on the dimmed area dismisses with the stored callback.
                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissNewsPopup(v);
                    }
                });
                // Hot spots carry no geometry: the image does the first one's action, the
                // instant-win icons their own.
                final List<HotSpot> spots = popup.getHotspots();
                findViewById(R.id.news_popup_image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no hot spots the image passes null, which hotSpotPressed treats
                        // like CLOSE.
                        hotSpotPressed(popup, spots == null || spots.isEmpty() ? null : spots.get(0));
                    }
                });
                // Each icon shows only when the popup has a hot spot with that action and the game
                // exists.
                showInstantWinIcon(popup, R.id.news_popup_iw_icon, "INSTANTWINGAME", getIWGame());
                showInstantWinIcon(popup, R.id.news_popup_iw_classic_icon, "INSTANTWINCLASSICGAME", getIWClassicGame());
                // The countdown view is hidden when the popup's countdown is zero or less.
                findViewById(R.id.news_popup_iw_timer).setVisibility(popup.getCountdown() > 0 ? View.VISIBLE : View.GONE);

                Picasso.with(getApplicationContext()).load(getImageUrl(popup.getImageName())).into(findImageViewById(R.id.news_popup_image));
                holder.setVisibility(View.VISIBLE);
                // The intro runs on news_popup_hotspots, not on the holder, so the dimmed
                // background appears at once.
                animatePopup(popup, true);
                // If initSounds has not run, the lookup gives null, and that null is what
                // tryPlaySound receives.
                Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.popup));
            }
        });
    }

    private void showInstantWinIcon(final LobbyPopup popup, int viewId, final String action, Game game) {
        ImageView icon = findImageViewById(viewId);
        if (!popup.hasHotSpotWithActionValue(action) || game == null) {
            icon.setVisibility(View.GONE);
            return;
        }
        icon.setVisibility(View.VISIBLE);
        Picasso.with(getApplicationContext()).load(getImageUrl(game.getImageUrls().getMainIcon())).into(icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hot spot is looked up again at tap time by its action value.
                hotSpotPressed(popup, popup.getHotSpotWithActionValue(action));
            }
        });
    }

    /**
     * Reports the press, closes the popup and does the action. CLOSE (or no hot spot) closes it the
     * usual way. Actions with no screen of their own ask the server for the next popup.
     */
    private void hotSpotPressed(final LobbyPopup popup, HotSpot spot) {
        final String action = spot == null ? null : spot.getAction();
        // This is the only path that runs the callback given to displayPopUp.
        if (action == null || action.equals("CLOSE")) {
            dismissNewsPopup((View) null);
            return;
        }
        // Any other action closes without that callback, because closePopup is passed null and
        // clears the stored one.
        closePopup(null, 0);
        // The click is reported on a worker thread that nothing waits for.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PopupClicked.popupClicked(getApplicationContext(), popup.getCampaignName(), action, popup.getImageName());
            }
        }).start();
        if (action.equals("IAP")) {
            showTokenPurchase(null);
        } else if (action.equals("FBREG")) {
            registerFacebook();
        } else if (action.equals("APPSTORE")) {
            openAppStore();
        } else if (action.equals("HOWITWORKS")) {
            switchActivity(HowItWorksActivity.class);
        } else if (action.equals("INFO")) {
            switchActivity(SettingsActivity.class);
        } else if (action.equals("ACCOUNT")) {
            switchActivity(MyAccountActivity.class);
        } else if (action.equals("ENTRIES")) {
            switchActivity(MyEntriesActivity.class);
        } else if (action.equals("CONTACTUS")) {
            Support.showConversation(this);
        } else if (action.equals("FAQS")) {
            Support.showFAQs(this);
        } else if (action.equals("INSTANTWINGAME") && getIWGame() != null) {
            possiblyShowAGame(getIWGame().getId());
        } else if (action.equals("INSTANTWINCLASSICGAME") && getIWClassicGame() != null) {
            possiblyShowAGame(getIWClassicGame().getId());
        } else {
            // Unknown actions ask the server for a follow-up popup. A null answer shows nothing,
            // and failures are only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LobbyPopup next = NextPopup.getPopup(getApplicationContext(), popup.getCampaignName(), action);
                        if (next != null) {
                            displayPopUp(next);
                        }
                    } catch (Exception e) {
                        IOUtils.log(TAG, "No next popup for " + action, e);
                    }
                }
            }).start();
        }
    }

    /** Closes the popup (outro animations first) and runs what displayPopUp was given. */
    public void dismissNewsPopup(View v) {
        // popupOnDismissed is read here before closePopup clears it.
        closePopup(popupOnDismissed, popupOnDismissedDelay);
    }

    /** Closes the popup and runs afterDismiss delayMillis later, instead of what displayPopUp was given. */
    public void dismissNewsPopup(Runnable afterDismiss, long delayMillis) {
        closePopup(afterDismiss, delayMillis);
    }

    private void closePopup(Runnable afterDismiss, long delayMillis) {
        final View holder = findViewById(R.id.news_popup_holder);
        // The second of two quick dismisses returns here, and its afterDismiss never runs.
        if (holder == null || !popupIsDisplaying) {
            return;
        }
        popupIsDisplaying = false;
        popupOnDismissed = null;
        // The outro length sets both timers below; a popup without animations gives 0.
        long outroMillis = animatePopup(lastDisplayedPopup, false);
        // The holder is hidden once the outro ends. Clearing the animation removes the fill-after
        // end state, so the next intro starts from the normal position.
        onlyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.setVisibility(View.GONE);
                findViewById(R.id.news_popup_hotspots).clearAnimation();
            }
        }, outroMillis);
        if (afterDismiss != null) {
            // Runs delayMillis after the outro ends; an outro of 0.5 s with a 1000 ms delay runs
            // it after 1500 ms.
            onlyHandler.postDelayed(afterDismiss, outroMillis + delayMillis);
        }
    }

    /** Plays the popup's intro or outro animations together; returns the longest duration. */
    private long animatePopup(LobbyPopup popup, boolean intro) {
        View v = findViewById(R.id.news_popup_hotspots);
        long longest = 0;
        // A popup without animations gets none, and closePopup then hides it at once.
        if (popup.getAnimations() == null) {
            return 0;
        }
        // With false, each child animation keeps the interpolator set below.
        AnimationSet set = new AnimationSet(false);
        for (PopupAnimation anim : popup.getAnimations()) {
            if (anim.isIntro() != intro || anim.getAnimationName() == null) {
                continue;
            }
            Animation a;
            // from and to swap between intro and outro, so one formula covers both. An intro goes
            // from offset or shrunk to in place, and an outro the other way.
            float from = intro ? 1 : 0, to = intro ? 0 : 1;
            if (anim.getAnimationName() == PopupAnimation.AnimationType.ZOOM) {
                // An intro scales from 0 to 1 about the centre, and an outro from 1 to 0.
                a = new ScaleAnimation(to, from, to, from, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            } else if (anim.getAnimationName() == PopupAnimation.AnimationType.ROTATE) {
                // An intro turns from -360 to 0 degrees, and an outro from 0 to 360.
                a = new RotateAnimation(from * -360, to * 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            } else {
                // FLY_IN comes from (and an outro leaves toward) the given direction, a screen away
                String d = anim.getDirection() == null ? "NORTH" : anim.getDirection().name();
                // A direction containing EAST gives dx 1 and one containing WEST gives -1. A name
                // starting NORTH gives dy -1 and one starting SOUTH gives 1. With no direction the
                // popup flies from above, at dx 0 and dy -1.
                float dx = d.contains("EAST") ? 1 : d.contains("WEST") ? -1 : 0;
                float dy = d.startsWith("NORTH") ? -1 : d.startsWith("SOUTH") ? 1 : 0;
                a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, dx * from, Animation.RELATIVE_TO_PARENT, dx * to,
                        Animation.RELATIVE_TO_PARENT, dy * from, Animation.RELATIVE_TO_PARENT, dy * to);
            }
            // Seconds are truncated to whole milliseconds, so 0.35 becomes 350.
            long duration = (long) (anim.getAnimationDurationSeconds() * 1000);
            a.setDuration(duration);
            // The easing sets the timing curve of the move.
            a.setInterpolator(getInterpolator(anim.getEasingType()));
            set.addAnimation(a);
            longest = Math.max(longest, duration);
        }
        // Only the outro holds its end state, keeping the popup gone until the holder is hidden.
        set.setFillAfter(!intro);
        v.startAnimation(set);
        return longest;
    }

    private static Interpolator getInterpolator(PopupAnimation.EasingType easing) {
        if (easing == null) {
            // No easing and any unlisted easing both get accelerate-decelerate.
            return new AccelerateDecelerateInterpolator();
        }
        switch (easing) {
            case ACCELERATE:
                return new AccelerateInterpolator();
            case DECELERATE:
                return new DecelerateInterpolator();
            case BOUNCE:
                return new BounceInterpolator();
            case OVERSHOOT:
                return new OvershootInterpolator();
            default:
                return new AccelerateDecelerateInterpolator();
        }
    }

    //--------------------------------------------------------------------------
    //  Purchase wall and billing
    //--------------------------------------------------------------------------

    public void dismissWallPopup(View v) {
        View holder = findViewById(R.id.lobby_game_wall_popup_holder);
        // Screens without the wall layout only reset the timer and the flag.
        if (holder != null) {
            holder.setVisibility(View.GONE);
        }
        onlyHandler.removeCallbacks(unlockWallTimerAction);
        iabPurchaseWallShowing = false;
    }

    /** Buys the game on the wall. */
    public void unlockWallPress(View v) {
        // The wall closes before the purchase flow starts.
        dismissWallPopup(v);
        if (currentWallGame != null) {
            generalIABPurchase(currentWallGame.getBuyIAP());
        }
    }

    /**
     * Sets up billing. On success iabSetup is set, the inventory of the in-app items is queried off
     * the UI thread and handed to reactToIabInitSuccess; any failure sets iabFailed.
     */
    public void iabInit() {
        // A new helper on each call; the older one is not disposed here.
        iabHelper = new IabHelper(this, IAB_PUBLIC_KEY);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup only sets iabFailed; iabSetup stays false.
                if (!result.isSuccess()) {
                    Log.e(TAG, "IAB setup failed: " + result.getMessage());
                    iabFailed = true;
                    return;
                }
                // iabSetup is true before the inventory query finishes, so a purchase can start
                // while the query is still running.
                iabSetup = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<String> skus = new ArrayList<String>();
                            for (InAppPurchaseItem item : Initialize.get(true).getData().getInAppPurchaseItems()) {
                                // SKUs are lower-cased with Locale.US so the result does not
                                // depend on the device locale, for instance Turkish dotted and
                                // dotless i.
                                skus.add(item.getITunesCode().toLowerCase(Locale.US));
                            }
                            // The inventory is queried on a worker thread, so
                            // reactToIabInitSuccess runs off the UI thread. Any exception,
                            // including a null item list, sets iabFailed.
                            reactToIabInitSuccess(iabHelper.queryInventory(true, skus));
                        } catch (Exception e) {
                            iabFailed = true;
                            IOUtils.log(TAG, "IAB inventory query failed", e);
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Buys any SKU. A success is reported to the server, whose popup is shown before the screen
     * reloads; a failure is shown as a toast.
     */
    public void generalIABPurchase(String sku) {
        if (!iabSetup || iabFailed) {
            ErrorMessages.showIABError(this);
            return;
        }
        // Lower-cased the same way as in iabInit.
        final String SKU = sku.toLowerCase(Locale.US);
        try {
            // An IllegalStateException here is only logged, and the purchase goes on.
            iabHelper.flagEndAsync();
        } catch (IllegalStateException e) {
            Log.e(TAG, "IAB general purchase error", e);
        }
        // The purchase flow is launched from consumeSKU's continuation, so it starts after the
        // consume step.
        iabHelper.consumeSKU(this, SKU, new Runnable() {
            @Override
            public void run() {
                // The user id is the last argument of launchPurchaseFlow.
                iabHelper.launchPurchaseFlow(SlotsActivity.this, SKU, IAB_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(final IabResult result, Purchase info) {
                        // The success paths all end in this reload: after a popup closes, or at
                        // once when there is no popup.
                        Runnable reload = new Runnable() {
                            @Override
                            public void run() {
                                reloadActivity();
                            }
                        };
                        if (result.isSuccess()) {
                            // The server's lobby popup is preferred over its initialization popup.
                            // The reload runs 1000 ms after the user closes that popup.
                            UpdateValues updateValues = UpdateValues.updateValues(SlotsActivity.this, "PURCHASE");
                            if (updateValues != null && updateValues.getLobbyPopup() != null) {
                                displayPopUp(updateValues.getLobbyPopup(), reload, 1000);
                            } else if (updateValues != null && updateValues.getData().getInitializationPopup() != null) {
                                displayPopUp(updateValues.getData().getInitializationPopup(), reload, 1000);
                            } else {
                                runOnUiThread(reload);
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The greedy pattern removes everything from the first '(' to
                                    // the last ')', so "Failed (a) here (b)" is shown as "Failed
                                    // ".
                                    Toast.makeText(SlotsActivity.this, "Error purchasing: " + result.getMessage().replaceAll("\\(+.*\\)+", ""), Toast.LENGTH_LONG).show();
                                    Log.e(TAG, "Error purchasing: " + result.getMessage());
                                }
                            });
                        }
                    }
                }, Initialize.get(true).getUserId());
            }
        });
    }

    /** The free tokens tab shows once the section is on and the store has been visited often enough. */
    public boolean shouldShowFreeTab() {
        InitializationData data = Initialize.get(true).getData();
        // With 3 recorded visits and a threshold of 3 the tab shows. The visit count is read here,
        // not increased.
        return data.isFreeSectionEnabled() && SpinToWinSlots.APP.getAppPreferences()
                .getInt("PREF_KEY_TOKEN_PURCHASE_VISITS_COUNT", 0) >= data.getIapVisitsBeforeFreeScreen();
    }

    //--------------------------------------------------------------------------
    //  Counters and particles
    //--------------------------------------------------------------------------

    /**
     * Counts the TextView up to target in 27 steps 10 ms apart, comma formatted. A lower target is
     * shown at once. A later call takes over from a count in progress.
     */
    public void updateCounterTo(long target, int counterTextViewId) {
        final TextView tv = findTextViewById(counterTextViewId);
        // Screens without this counter view ignore the call.
        if (tv == null) {
            return;
        }
        CounterState state = counterStates.get(counterTextViewId);
        if (state == null) {
            state = new CounterState();
            // On first use the displayed value is taken from the view's digits: "1,250" gives
            // 1250, and text without digits gives 0.
            String shown = tv.getText().toString().replaceAll("[^0-9]", "");
            state.currentDisplayed = shown.length() == 0 ? 0 : Long.parseLong(shown);
            counterStates.put(counterTextViewId, state);
        }
        final CounterState s = state;
        // Increasing the generation stops any count already in progress for this view.
        final int generation = ++s.generation;
        s.target = target;
        // A target at or below the shown value is set at once, without animation.
        if (target <= s.currentDisplayed) {
            s.currentDisplayed = target;
            tv.setText(NumberUtils.commaSeparatedNumber(target));
            return;
        }
        // Integer division sets the tick count. A gap of 2700 gives step 100 and 27 ticks, while a
        // gap of 50 gives step 1 and 50 ticks.
        final long step = Math.max(1, (target - s.currentDisplayed) / 27);
        onlyHandler.post(new Runnable() {
            @Override
            public void run() {
                if (s.generation != generation || destroyed) {
                    return;
                }
                // The last step is clamped to the target, so the count stops on it exactly.
                s.currentDisplayed = Math.min(s.target, s.currentDisplayed + step);
                tv.setText(NumberUtils.commaSeparatedNumber(s.currentDisplayed));
                if (s.currentDisplayed < s.target) {
                    // Each tick reposts itself 10 ms later until the target is reached.
                    onlyHandler.postDelayed(this, 10);
                }
            }
        });
    }

    /**
     * Flies count images of drawableRes one after another from one window position to another
     * (their top left corners), scaling from startScale to endScale.
     */
    public void animateObjects(final FrameLayout container, int count, int fromX, int fromY, int toX, int toY,
                               int drawableRes, float startScale, float endScale) {
        int[] origin = new int[2];
        // The container's window position is subtracted, so window coordinates become margins
        // inside the container.
        container.getLocationInWindow(origin);
        for (int i = 0; i < count; i++) {
            final ImageView iv = new ImageView(this);
            iv.setImageResource(drawableRes);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = fromX - origin[0];
            lp.topMargin = fromY - origin[1];
            container.addView(iv, lp);
            iv.setScaleX(startScale);
            iv.setScaleY(startScale);
            // Each image starts 80 ms after the one before. With count 5 the last starts at 320 ms
            // and lands at 1020 ms, then removes itself.
            iv.animate().translationX(toX - fromX).translationY(toY - fromY).scaleX(endScale).scaleY(endScale)
                    .setStartDelay(i * 80L).setDuration(700).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            container.removeView(iv);
                        }
                    });
        }
    }

    /** The same between the centres of two views. */
    public void animateObjects(FrameLayout container, int count, View from, View to, int drawableRes,
                               float startScale, float endScale) {
        int[] a = new int[2], b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        android.graphics.drawable.Drawable d = getResources().getDrawable(drawableRes);
        // Half the drawable's intrinsic size is subtracted so the image centre, not its corner,
        // sits on the view centre. A 200 px wide view at x 100 with a 60 px drawable gives x 170.
        int w = d.getIntrinsicWidth() / 2, h = d.getIntrinsicHeight() / 2;
        animateObjects(container, count, a[0] + from.getWidth() / 2 - w, a[1] + from.getHeight() / 2 - h,
                b[0] + to.getWidth() / 2 - w, b[1] + to.getHeight() / 2 - h, drawableRes, startScale, endScale);
    }

    /**
     * Bursts 20 sparkles, tokens or tickets from the holder's centre in random directions, each over
     * EXPLOSION_ANIMATION_DURATION after a random delay of up to half that.
     */
    public void animateExplosion(DailyBonusActivity.ExplosionType type, final FrameLayout holder) {
        // Any type other than TOKENS or ENTRIES bursts confetti.
        int drawable = type == DailyBonusActivity.ExplosionType.TOKENS ? R.drawable.big_token
                : type == DailyBonusActivity.ExplosionType.ENTRIES ? R.drawable.animate_icon_ticket : R.drawable.winner_confetti1;
        int size = getPixelsInDPs(48f);
        for (int i = 0; i < 20; i++) {
            final ImageView iv = new ImageView(this);
            iv.setImageResource(drawable);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            // The holder must already be laid out; at width 0 the margin is -size/2.
            lp.leftMargin = (holder.getWidth() - size) / 2;
            lp.topMargin = (holder.getHeight() - size) / 2;
            holder.addView(iv, lp);
            iv.setScaleX(.1f);
            iv.setScaleY(.1f);
            // The angle is random, with sin used for x and cos for y. Each particle travels 300 dp
            // while growing from 0.1 to 1.5 and fading out.
            double angle = Math.random() * Math.PI * 2;
            float distance = getPixelsInDPs(300f);
            // A random start delay of up to half the duration means the whole burst can last up to
            // 1.5 times EXPLOSION_ANIMATION_DURATION.
            iv.animate().translationX((float) Math.sin(angle) * distance).translationY((float) Math.cos(angle) * distance)
                    .scaleX(1.5f).scaleY(1.5f).alpha(0f)
                    .setStartDelay((long) (Math.random() * DailyBonusActivity.EXPLOSION_ANIMATION_DURATION / 2))
                    .setDuration(DailyBonusActivity.EXPLOSION_ANIMATION_DURATION).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            holder.removeView(iv);
                        }
                    });
        }
    }

    //--------------------------------------------------------------------------
    //  Sounds
    //--------------------------------------------------------------------------

    /** Loads the sound effects into the SoundPool once per process, then runs onLoaded. Any thread. */
    public void initSounds(Runnable onLoaded) {
        // The class lock keeps two screens from loading the same effect twice, and the containsKey
        // check makes later calls cheap.
        synchronized (SlotsActivity.class) {
            for (int raw : SOUND_EFFECTS) {
                if (!rawIDToSampleIDMap.containsKey(raw)) {
                    // SoundPool.load returns at once and decodes in the background, so a sample
                    // may not be playable yet when onLoaded runs.
                    rawIDToSampleIDMap.put(raw, Sounds.getInstance(getApplicationContext()).getSoundPool().load(getApplicationContext(), raw, 1));
                }
            }
        }
        if (onLoaded != null) {
            // onLoaded runs on the calling thread.
            onLoaded.run();
        }
    }

    //--------------------------------------------------------------------------
    //  Facebook and Helpshift
    //--------------------------------------------------------------------------

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public boolean isDetailsLogged() {
        return detailsLogged;
    }

    public boolean isFriendsLoaded() {
        return friendsLoaded;
    }

    /**
     * Logs in to Facebook, links the account to the user (details logged), then loads the friends
     * (friends loaded). switchWhenReady runs once on the UI thread, after both steps.
     */
    public void registerFacebook() {
        // Login results come back through onActivityResult, which forwards them to this
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // optString gives "" for a field the Graph response lacks, for example an email
                // that was not granted.
                GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject me, GraphResponse response) {
                        // With no profile, nothing is linked and switchWhenReady is not run.
                        if (me == null) {
                            return;
                        }
                        // Each flag is set only after its call returns, so both are true by the
                        // time switchWhenReady runs.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Facebook.setFacebookId(me.optString("id"), me.optString("name"), me.optString("email"), getApplicationContext());
                                detailsLogged = true;
                                Social.getFriends(getApplicationContext());
                                friendsLoaded = true;
                                runSwitchWhenReady();
                            }
                        }).start();
                    }
                }).executeAsync();
            }

            // Cancel and error leave both flags false and do not run switchWhenReady.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                IOUtils.log(TAG, "Facebook login failed", e);
            }
        });
        // Starts the login; results come back through the callback registered above.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
    }

    /** Skipped once this screen is finishing. */
    private void runSwitchWhenReady() {
        // switchWhenReady is read on the UI thread when the runnable runs, so a screen may set it
        // after calling registerFacebook.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (switchWhenReady != null && !isFinishing()) {
                    switchWhenReady.run();
                }
            }
        });
    }

    public void backgroundLoadFacebookImage(ImageView imageView, String facebookId) {
        // Picasso keeps its own reference to an ImageView target, so unlike Targets these need no
        // entry in targetsHardRefList.
        Picasso.with(getApplicationContext()).load(Facebook.getFacebookPictureURL(facebookId)).into(imageView);
    }

    /** Support conversations are filed under the user's id. */
    public void setHelpshiftIdentifiers() {
        // Uses the id from Initialize, so Initialize must be available when this is called.
        Support.setUserIdentifier(Initialize.get(true).getUserId());
    }
}
