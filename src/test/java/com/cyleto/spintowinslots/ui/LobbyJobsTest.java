/*
 * Drives the lobby and the screens around it, such as the daily bonus and launch link, as a user
 * would against the test server, under Robolectric, reading displayed text, visibility and started
 * intents. enter() sets the visited-lobby preference and loads Initialize for a new guest. lobby()
 * builds a LobbyActivity, records its controller, and waits for three game tiles, the update
 * values and three hero dots; closeScreens() destroys every recorded controller after each test
 * and clears the server's instant-win game. Several tests edit the shared Initialize data or app
 * preferences in place before building a screen, which reads them on creation. Timed behaviour is
 * advanced with idle(ms), and waitUntil polls for results that arrive from the server later.
 */
package com.cyleto.spintowinslots.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.StandInTestCase;
import com.cyleto.spintowinslots.model.initialize.Game;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.initialize.LobbyGameAd;
import com.cyleto.spintowinslots.model.initialize.LobbyHero;
import com.cyleto.spintowinslots.model.initialize.PopupAnimation;
import com.cyleto.spintowinslots.util.iap.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lobby's jobs, driven as a user drives them, against the stand-in game server. The screen is a
 * landscape phone's: on a narrow one the hero covers it and no game tile shows.
 */
public class LobbyJobsTest extends StandInTestCase {

    /**
     * Every controller a test builds, whether through lobby() or directly; each must be added here
     * to be destroyed after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set by enter(); used to queue popups for this guest on the server.
     */
    private String userId;

    /** The system destroys the screens a test leaves behind, so their timers stop. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            // Torn down in lifecycle order, so each screen's pause and stop handlers run before
            // destroy.
            c.pause().stop().destroy();
        }
        // Only two tests set an instant-win game; clearing it keeps it from leaking into the next
        // test.
        server.setInstantWinGame(null);
    }

    /** Fetches the app's data as LaunchActivity does, for a new guest who has (or has not yet) seen the lobby. */
    private void enter(boolean visitedLobby) throws Exception {
        // commit() writes synchronously, so the lobby built afterwards reads the new value.
        SpinToWinSlots.APP.getAppPreferences().edit().putBoolean(LobbyActivity.PREF_KEY_VISITED_LOBBY_YET, visitedLobby).commit();
        Initialize.create(SpinToWinSlots.APP);
        userId = Initialize.get(true).getUserId();
    }

    /** Opens the lobby with the intent that LaunchActivity (or the daily bonus) sends, and waits for its grid and update_values. */
    private LobbyActivity lobby(Intent intent) {
        // A null intent is allowed and gives a plain start.
        ActivityController<LobbyActivity> c = Robolectric.buildActivity(LobbyActivity.class, intent);
        screens.add(c);
        final LobbyActivity lobby = c.setup().get();
        // The counts match the server's three games and three heroes; update values arrive from
        // the server after creation.
        waitUntil("the lobby to fill", () -> lobby.gameToGameButtonMap.size() == 3 && lobby.mUpdateValues != null && lobby.heroDots.size() == 3);
        return lobby;
    }

    /** The number the entries meter shows, read from its cells. */
    private static String meter(LobbyActivity lobby) {
        // Concatenates the text of every TextView in every cell; for example, cells showing "2"
        // and "0" read as "20".
        StringBuilder s = new StringBuilder();
        ViewGroup holder = (ViewGroup) lobby.findViewById(R.id.lobby_entries_holder);
        for (int i = 0; i < holder.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) holder.getChildAt(i);
            for (int j = 0; j < cell.getChildCount(); j++) {
                if (cell.getChildAt(j) instanceof TextView) s.append(((TextView) cell.getChildAt(j)).getText());
            }
        }
        return s.toString();
    }

    /** A finger on the screen where the view is: it reaches the view only where the view shows. */
    private static void touch(LobbyActivity lobby, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre of the view in window coordinates.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = lobby.getWindow().getDecorView();
        // Sent to the decor view, not the target, so whichever view is on top at that point
        // receives it; a covered view gets nothing, unlike with performClick.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the tasks the tap posted.
        idle(0);
    }

    private static boolean shown(View root, int id) {
        // INVISIBLE and GONE both count as not shown.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void lobbyShowsTheUserAndTheServersChainOfPopups() throws Exception {
        // Set before enter(), so the lobby marks game1 with the instant-win snipe.
        server.setInstantWinGame("game1");
        enter(true);
        // Two popups queued for this user, taken in order: one worth 250 tokens, then one worth 20
        // entries.
        server.popup(userId, "popups/tokens", 250, 0);
        server.popup(userId, "popups/entries", 0, 20);
        final LobbyActivity lobby = lobby(null);

        assertEquals(server.lastUser().username, lobby.lobbyUserText.getText().toString());
        waitUntil("the level and entries meter", () -> "1".equals(lobby.findTextViewById(R.id.lobby_level_number).getText().toString())
                && "0".equals(meter(lobby)));
        assertEquals("0%", lobby.findTextViewById(R.id.lobby_level_progress).getText().toString());
        // game1 (level 1, today's instant-win game) plays, game2 and game3 are locked by level
        assertFalse(shown(lobby.gameToGameButtonMap.get("game1"), R.id.icon2));
        assertTrue(shown(lobby.gameToGameButtonMap.get("game1"), R.id.instant_win_snipe));
        assertFalse(shown(lobby.gameToGameButtonMap.get("game2"), R.id.instant_win_snipe));
        assertTrue(shown(lobby.gameToGameButtonMap.get("game2"), R.id.icon2) && shown(lobby.gameToGameButtonMap.get("game3"), R.id.icon2));
        assertEquals(5, ((ViewGroup) ((ViewGroup) lobby.findViewById(R.id.lobby_game_wrapper)).getChildAt(0)).getChildCount()); // + ad, divider
        assertTrue(lobby.tipUp && shown(lobby, R.id.lobby_hiw_popup_holder) && shown(lobby, R.id.lobby_gift_popup_holder));
        assertTrue(lobby.musicPlayer.isPlaying());

        idle(1100); // the meter's second layout, before any award

        // The first popup came with update_values; back closes it, and the next update_values brings the second
        waitUntil("the first popup", () -> shown(lobby, R.id.news_popup_holder));
        assertEquals("popups/tokens", lobby.getLastDisplayedPopup().getImageName());
        lobby.onBackPressed();
        // 10,000 starting tokens plus 250 shows as "10,250", with a grouping separator.
        waitUntil("its tokens to count up", () -> "10,250".equals(lobby.numberOfTokens.getText().toString()));
        waitUntil("the second popup", () -> shown(lobby, R.id.news_popup_holder) && lobby.getLastDisplayedPopup().getImageName().equals("popups/entries"));
        // Closing it animates its 20 entries into the meter, one by one (digit by digit once the digit count stays)
        lobby.findViewById(R.id.news_popup_holder).performClick();
        waitUntil("the entries to count up", () -> "20".equals(meter(lobby)) && !shown(lobby, R.id.news_popup_holder));
        // Each shown popup is removed on the server, so none remain.
        assertTrue(server.lastUser().popups.isEmpty());

        // The tips open what they tell of
        lobby.findViewById(R.id.lobby_hiw_popup_holder).performClick();
        // started() takes the next started intent and checks its target class.
        assertEquals(HowItWorksActivity.Senders.LOBBY, started(lobby, HowItWorksActivity.class).getSerializableExtra("BUNDLE_KEY_SENDER"));
        lobby.findViewById(R.id.lobby_gift_popup_holder).performClick();
        started(lobby, GiftsActivity.class);
    }

    @Test
    public void hourlyBonusIsClaimedOnlyWhenTheCountdownHasRunDown() throws Exception {
        enter(true);
        SpinToWinSlots.APP.getAppPreferences().edit().putInt("PREF_KEY_TOKEN_PURCHASE_VISITS_COUNT", 3).commit(); // the small buttons
        final LobbyActivity lobby = lobby(null);
        assertEquals("10,000", lobby.numberOfTokens.getText().toString());
        waitUntil("the bonus to be due", () -> lobby.bonusText.isClickable() && shown(lobby, R.id.lobby_hourly_bonus_button_enabled));
        lobby.findViewById(R.id.lobby_hourly_bonus_button_enabled).performClick();
        // 10,000 plus the hourly bonus shows as "11,000"; the next line checks the same sum on the
        // server.
        waitUntil("the bonus tokens", () -> "11,000".equals(lobby.numberOfTokens.getText().toString()));
        assertEquals(StandInServer.START_TOKENS + StandInServer.HOURLY_BONUS, server.lastUser().tokens);
        // Accepts 01:00:00 as well as 00:59:ss, since the first tick can come within the first
        // second after the claim.
        waitUntil("the countdown", () -> !lobby.bonusText.isClickable()
                && lobby.bonusText.getText().toString().matches("Next bonus in (00:59:\\d\\d|01:00:00)"));
        assertTrue(shown(lobby, R.id.lobby_hourly_bonus_button_disabled) && !shown(lobby, R.id.lobby_hourly_bonus_button_enabled));
        assertTrue(text(lobby, R.id.lobby_hourly_bonus_countdown).matches("00:59:\\d\\d|01:00:00"));

        // A tap before the hour is up claims nothing
        final long t = System.currentTimeMillis();
        // Called directly while the bonus text is not clickable; the real second below gives any
        // request time to land before both totals are checked unchanged.
        lobby.claimBonus(lobby.bonusText);
        waitUntil("a second", () -> System.currentTimeMillis() > t + 1000);
        assertEquals(StandInServer.START_TOKENS + StandInServer.HOURLY_BONUS, server.lastUser().tokens);
        assertEquals("11,000", lobby.numberOfTokens.getText().toString());

        // The hour is up: the small Bonus button is back
        lobby.nextBonusTime = new Date();
        waitUntil("the bonus to be due again", () -> lobby.bonusText.isClickable());
        assertTrue(shown(lobby, R.id.lobby_hourly_bonus_button_enabled) && !shown(lobby, R.id.lobby_hourly_bonus_button_disabled));
    }

    @Test
    public void dailyBonusSpinsTheWheelAndReturnsToTheLobbyWithTheNewTotal() throws Exception {
        // The server offers the daily bonus, and enter(false) makes this a guest's first lobby
        // visit.
        server.setDailyBonus(true);
        enter(false);
        // Built without lobby(), which would wait for the grid; this lobby starts the bonus screen
        // instead.
        ActivityController<LobbyActivity> c = Robolectric.buildActivity(LobbyActivity.class);
        screens.add(c);
        final LobbyActivity lobby = c.setup().get();
        waitUntil("the daily bonus", () -> shadowOf(lobby).peekNextStartedActivity() != null);

        final DailyBonusActivity bonus = follow(lobby, DailyBonusActivity.class);
        // Destroyed here and removed from screens, so closeScreens does not tear it down a second
        // time.
        c.pause().stop().destroy();
        screens.remove(c);
        Intent extras = bonus.getIntent();
        long total = extras.getLongExtra("OVERALL_BONUS_TOTAL", 0);
        int[] spins = extras.getIntArrayExtra("SPINS");
        // Tokens are credited on the server by the time the bonus screen opens, before the wheel
        // spins.
        assertEquals(StandInServer.START_TOKENS + total, server.lastUser().tokens);
        // "%,d" groups digits as the screen does; for example, 1650 becomes "1,650".
        assertEquals(String.format("%,d", total), bonus.findTextViewById(R.id.daily_bonus_final_total).getText().toString());
        assertEquals(String.format("%,d", extras.getIntExtra("NUMBER_FRIENDS", -1)), bonus.findTextViewById(R.id.daily_bonus_friends_count).getText().toString());
        assertEquals(String.format("%,d", extras.getLongExtra("DAY_BONUS", -1)), bonus.findTextViewById(R.id.daily_bonus_return_bonus).getText().toString()); // day 1's bonus

        idle(1700); // the wheel slides in; a tap spins it
        bonus.findViewById(R.id.daily_spin_button).performClick();
        idle(4000);
        // Ten full turns, 3600°, plus 20° per wheel position; position 3 would give 3660°.
        assertEquals(spins[0] * 20 + 3600, bonus.findViewById(R.id.wheel_spinner).getRotation(), 0.01);
        assertEquals(String.format("%,d", extras.getLongExtra("BONUS_SPIN_VALUE", -1)), bonus.findTextViewById(R.id.prizewheel_result).getText().toString());
        idle(1100);
        assertTrue(shown(bonus, R.id.daily_bonus_overlay_holder));

        bonus.endBonus(null);
        // The intent endBonus started is used to build the returned lobby, which lobby() then
        // waits to fill.
        final LobbyActivity back = lobby(started(bonus, LobbyActivity.class));
        waitUntil("the new total", () -> String.format("%,d", StandInServer.START_TOKENS + total).equals(back.numberOfTokens.getText().toString()));
        assertNull(shadowOf(back).peekNextStartedActivity()); // once a day

        // The next day the returning player (LOBBY_RETURN) gets the wheel again, a day further on
        server.lastUser().lastDailyBonus--;
        // Marks the lobby as already visited for this next start.
        SpinToWinSlots.APP.getAppPreferences().edit().putBoolean(LobbyActivity.PREF_KEY_VISITED_LOBBY_YET, true).commit();
        ActivityController<LobbyActivity> nextDay = Robolectric.buildActivity(LobbyActivity.class);
        screens.add(nextDay);
        final LobbyActivity again = nextDay.setup().get();
        waitUntil("the next day's bonus", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(2, started(again, DailyBonusActivity.class).getIntExtra("DAY_NUMBER", 0));
    }

    @Test
    public void dailyBonusShowsANewPlayersGiftFirstAndSpinsToEachPosition() throws Exception {
        // Loads data without enter(), so the visited-lobby preference is not written here.
        Initialize.create(SpinToWinSlots.APP);
        // The intent is built by hand with two spins, at positions 3 and 7; the new player's gift
        // carries no animations.
        Intent fromLobby = new Intent(SpinToWinSlots.APP, DailyBonusActivity.class).putExtra("SPINS", new int[]{3, 7})
                .putExtra("BONUS_SPIN_VALUE", 150L).putExtra("OVERALL_BONUS_TOTAL", 1650L).putExtra("NEW_USER_BONUS_IMAGE_NAME", "popups/welcome")
                .putExtra("NEW_USER_BONUS_TOKENS", 1000L).putExtra("NEW_USER_ANIMATIONS", new PopupAnimation[0]);
        ActivityController<DailyBonusActivity> c = Robolectric.buildActivity(DailyBonusActivity.class, fromLobby);
        screens.add(c);
        DailyBonusActivity bonus = c.setup().get();
        View wheel = bonus.findViewById(R.id.wheel_spinner);
        idle(6000);
        assertTrue(shown(bonus, R.id.news_popup_holder)); // the wheel waits for the gift to be closed
        // Still at 0° after six seconds, because the gift popup is open.
        assertEquals(0, wheel.getRotation(), 0.01);
        bonus.findViewById(R.id.news_popup_holder).performClick();
        idle(1000 + DailyBonusActivity.EXPLOSION_ANIMATION_DURATION + 1600 + 3000 + 4000); // the gift's tokens burst, the wheel slides in and spins by itself
        // 3 × 20 + 3600 = 3660° after the first spin.
        assertEquals(3 * 20 + 3600, wheel.getRotation(), 0.01);
        assertFalse(shown(bonus, R.id.daily_bonus_overlay_holder));
        idle(3000 + 4000); // and again, on from where it stopped
        // 7 × 20 + 3600 = 3740°, the same formula as the first spin, applied to the second
        // position.
        assertEquals(7 * 20 + 3600, wheel.getRotation(), 0.01);
        idle(1100);
        assertTrue(shown(bonus, R.id.daily_bonus_overlay_holder));
    }

    @Test
    public void heroAndAdActionsOpenTheirScreens() throws Exception {
        enter(true);
        final LobbyActivity lobby = lobby(null);
        View hero = lobby.findViewById(R.id.lobby_hero_stuff_clickable);
        ViewGroup grid = (ViewGroup) ((ViewGroup) lobby.findViewById(R.id.lobby_game_wrapper)).getChildAt(0);
        View ad = null;
        // The ad is taken as a ViewGroup child of the grid that is no game tile; if several match,
        // the last one wins.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof ViewGroup && !lobby.gameToGameButtonMap.containsValue(grid.getChildAt(i))) ad = grid.getChildAt(i);
        }

        LobbyHero heroData = Initialize.get(true).getData().getLobbyHeros().get(0);
        LobbyGameAd adData = Initialize.get(true).getData().getLobbyGameAds().get(0);
        // The server's heroes, each shown by a tap on its dot: how it works, the store, and a game named by its argument
        touch(lobby, lobby.heroDots.get(0));
        hero.performClick();
        assertEquals(HowItWorksActivity.Senders.LOBBY, started(lobby, HowItWorksActivity.class).getSerializableExtra("BUNDLE_KEY_SENDER"));
        touch(lobby, lobby.heroDots.get(1));
        // The hero shown is the same object as the server data's second hero.
        assertSame(Initialize.get(true).getData().getLobbyHeros().get(1), lobby.currentHero);
        hero.performClick();
        started(lobby, TokenPurchaseActivity.class);
        touch(lobby, lobby.heroDots.get(2));
        assertSame(Initialize.get(true).getData().getLobbyHeros().get(2), lobby.currentHero);
        hero.performClick();
        // The third hero opens game1, named by its action argument, through the first-time
        // interstitial.
        assertEquals("game1", started(lobby, FirstTimeInterstitialActivity.class).getStringExtra("EXTRA_GAME_ID"));
        // The server's ad: a web page with its title
        ad.performClick();
        Intent web = started(lobby, HotSpotWebViewActivity.class);
        // Clicking the ad puts its action argument and title into the intent as extras.
        assertEquals(server.getBaseUrl() + "/content/ads/offer.html", web.getStringExtra("BUNDLE_KEY_HOTSPOT_URL"));
        assertEquals("Offer", web.getStringExtra("BUNDLE_KEY_HOTSPOT_TITLE"));
        adData.setAction(LobbyGameAd.Actions.HOWITWORKS); // back from it returns to the lobby
        ad.performClick();
        assertEquals(HowItWorksActivity.Senders.LOBBY, started(lobby, HowItWorksActivity.class).getSerializableExtra("BUNDLE_KEY_SENDER"));

        // Every other kind, as a hero and as an ad
        Object[][] kinds = {{"INFO", SettingsActivity.class}, {"ACCOUNT", MyAccountActivity.class},
                {"TRANSACTIONS", TransactionsActivity.class}, {"ENTRIES", MyEntriesActivity.class},
                {"LEADERBOARD", LeaderboardActivity.class}, {"GIFTS", SecondFacebookLoginActivity.class},
                {"FRIENDS", SecondFacebookLoginActivity.class}, {"LEGAL", LegalStuffActivity.class},
                {"IAP", TokenPurchaseActivity.class}, {"GAME", LoadingScreenActivity.class},
                {"CONTACTUS", com.helpshift.support.activities.ParentActivity.class},
                {"FAQS", com.helpshift.support.activities.ParentActivity.class}};
        // Only the GAME kind uses this argument; the others ignore it.
        heroData.setActionArgument("game1");
        adData.setActionArgument("game1");
        // For each kind, hero 0 is reselected, given the action and clicked, then the ad gets the
        // same action; started() consumes each start so the next wait sees a fresh one.
        for (Object[] kind : kinds) {
            heroData.setAction(LobbyHero.Actions.valueOf((String) kind[0]));
            lobby.heroDots.get(0).performClick();
            hero.performClick();
            waitUntil(kind[0] + " as a hero", () -> shadowOf(lobby).peekNextStartedActivity() != null); // help opens a moment later
            started(lobby, (Class<?>) kind[1]);
            adData.setAction(LobbyGameAd.Actions.valueOf((String) kind[0]));
            ad.performClick();
            waitUntil(kind[0] + " as an ad", () -> shadowOf(lobby).peekNextStartedActivity() != null);
            started(lobby, (Class<?>) kind[1]);
        }
        adData.setAction(LobbyGameAd.Actions.WEBEXTERNAL);
        adData.setActionArgument(server.getBaseUrl() + "/content/ads/offer.html");
        ad.performClick();
        Intent browser = shadowOf(lobby).getNextStartedActivity();
        // An external web ad sends an implicit VIEW intent with the address as data.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.getBaseUrl() + "/content/ads/offer.html", browser.getDataString());
        heroData.setAction(LobbyHero.Actions.APPSTORE);
        lobby.heroDots.get(0).performClick();
        hero.performClick();
        // The store hero opens a market URI for this app's package.
        assertEquals("market://details?id=com.cyleto.spintowinslots", shadowOf(lobby).getNextStartedActivity().getDataString());
        // Buying the item named (in any case) credits it and reloads the lobby
        IabHelper.setStoreBackend(server::purchase);
        IabHelper.setNextPurchaseResult(true);
        heroData.setAction(LobbyHero.Actions.IAPPURCHASE);
        heroData.setActionArgument("TOKENS_2");
        lobby.heroDots.get(0).performClick();
        hero.performClick();
        waitUntil("the purchase", () -> shadowOf(lobby).peekNextStartedActivity() != null);
        started(lobby, LobbyActivity.class);
        // "TOKENS_2" credits 5,500: 10,000 becomes 15,500 on the server.
        assertEquals(StandInServer.START_TOKENS + 5500, server.lastUser().tokens);

        // Facebook registration, in a lobby that is still up, links the guest to Facebook and rebuilds the lobby
        heroData.setAction(LobbyHero.Actions.FBREG);
        // A second lobby is opened and recorded; the first remains in screens.
        final LobbyActivity again = lobby(null);
        again.heroDots.get(0).performClick();
        again.findViewById(R.id.lobby_hero_stuff_clickable).performClick();
        // Waits for both the server account to be no longer a guest and a screen to be started.
        waitUntil("the Facebook account", () -> !server.lastUser().guest && shadowOf(again).peekNextStartedActivity() != null);
        started(again, LobbyActivity.class);
    }

    @Test
    public void gameIconsPlayOnTheirOwnTilesAndASingleGameLobbyGoesOn() throws Exception {
        enter(true);
        final LobbyActivity lobby = lobby(null);
        // The classic game's tile stands after the ad and the divider in the grid; every 5 s a random game's icon plays
        ImageView classic = (ImageView) lobby.gameToGameButtonMap.get("game2").findViewById(R.id.icon1);
        // Stops as soon as the icon animates, after at most 15 rounds, or 75 s of looper time.
        for (int pick = 0; pick < 15 && !(classic.getDrawable() instanceof AnimationDrawable); pick++) {
            idle(5000);
            Thread.sleep(300); // its frames load
        }
        idle(0);
        assertTrue(classic.getDrawable() instanceof AnimationDrawable);

        // With a single game the next pick finds no other tile, and the lobby waits for the one after
        List<Game> games = Initialize.get(true).getData().getGames();
        // Clears every game but the first from the shared data, so the next lobby builds one tile.
        games.subList(1, games.size()).clear();
        // Built directly because lobby() waits for three tiles.
        ActivityController<LobbyActivity> c = Robolectric.buildActivity(LobbyActivity.class);
        screens.add(c);
        final LobbyActivity one = c.setup().get();
        waitUntil("the single tile", () -> one.gameToGameButtonMap.size() == 1);
        idle(5000);
        Thread.sleep(300);
        // A second round is needed: the assertion counts on the pick after the first.
        idle(5000);
        assertTrue(((ImageView) one.gameToGameButtonMap.get("game1").findViewById(R.id.icon1)).getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void launchLinkRedeemsItsPromoCodeBeforeUpdateValues() throws Exception {
        enter(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("spintowinslots://launch?PROMO_CODE=FREE5000")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolved through the package manager, so the manifest's intent filter for the custom
        // scheme is what routes the link.
        ActivityInfo app = SpinToWinSlots.APP.getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(LaunchActivity.class.getName(), app.name);
        // setClassName makes the link explicit to the resolved activity while keeping its data and
        // category.
        ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class, link.setClassName(app.packageName, app.name));
        screens.add(c);
        final LaunchActivity launch = c.setup().get();
        waitUntil("the launch screen to move on", () -> shadowOf(launch).peekNextStartedActivity() != null);
        LobbyActivity lobby = lobby(started(launch, LobbyActivity.class));
        assertEquals(StandInServer.START_TOKENS + 5000, server.lastUser().tokens);
        // The update values already hold 15,000, so the code was redeemed before they were
        // fetched.
        assertEquals(StandInServer.START_TOKENS + 5000, lobby.mUpdateValues.getUser().getTokens());
        assertNull(lobby.getIntent().getData()); // redeemed once
    }

    @Test
    public void topBarButtonsTilesAndBack() throws Exception {
        server.setInstantWinGame("game1");
        enter(true);
        SpinToWinSlots.APP.getAppPreferences().edit().putInt("PREF_KEY_TOKEN_PURCHASE_VISITS_COUNT", 3).commit(); // FREE shows
        final LobbyActivity lobby = lobby(null);
        // The tappable area is the parent of the progress background.
        View progress = (View) lobby.findViewById(R.id.lobby_progress_background).getParent();
        progress.performClick();
        assertTrue(shown(lobby, R.id.lobby_level_progress_holder));
        // The progress description names a game, "Cherry Classic".
        assertTrue(lobby.findTextViewById(R.id.lobby_level_progress_description).getText().toString().contains("Cherry Classic"));
        progress.performClick();
        assertFalse(shown(lobby, R.id.lobby_level_progress_holder));

        // Back closes the tips; a locked tile shakes and offers its game for sale, and back closes that wall
        assertTrue(lobby.tipUp);
        // Back closes the tips first; the lobby does not finish.
        lobby.onBackPressed();
        assertFalse(lobby.tipUp || shown(lobby, R.id.lobby_hiw_popup_holder) || shown(lobby, R.id.lobby_gift_popup_holder));
        // game3 is locked by level, so a tap offers it for sale instead of playing it.
        lobby.gameToGameButtonMap.get("game3").performClick();
        waitUntil("the purchase wall", () -> shown(lobby, R.id.lobby_game_wall_popup_holder));
        lobby.onBackPressed();
        // Back closes the wall without finishing the lobby.
        assertFalse(shown(lobby, R.id.lobby_game_wall_popup_holder) || lobby.isFinishing());
        // A guest tapping the instant-win game is asked to connect Facebook; "not now" still plays it
        lobby.gameToGameButtonMap.get("game1").performClick();
        waitUntil("the Facebook offer", () -> shown(lobby, R.id.lobby_instant_win_fbreg_holder));
        lobby.findViewById(R.id.lobby_fb_iw_not_now_button).performClick();
        assertEquals("game1", started(lobby, FirstTimeInterstitialActivity.class).getStringExtra("EXTRA_GAME_ID"));

        tap(lobby.findViewById(R.id.lobby_open_my_account_holder));
        started(lobby, MyAccountActivity.class);
        tap(lobby.findViewById(R.id.lobby_facebook_holder)); // a guest is offered Facebook
        assertEquals(SecondFacebookLoginActivity.FacebookLoginTypes.CONNECT_FRIENDS,
                started(lobby, SecondFacebookLoginActivity.class).getSerializableExtra("BUNDLE_KEY_TYPE"));
        tap(lobby.findViewById(R.id.lobby_settings_holder));
        started(lobby, SettingsActivity.class);
        ((View) lobby.numberOfTokens.getParent()).performClick();
        assertEquals(TokenPurchaseActivity.Senders.LOBBY, started(lobby, TokenPurchaseActivity.class).getSerializableExtra("BUNDLE_KEY_SENDER"));
        ((View) lobby.findViewById(R.id.lobby_entries_holder).getParent()).performClick();
        started(lobby, MyEntriesActivity.class);
        // Shown because the visit count was set to 3 above.
        lobby.findViewById(R.id.lobby_free_tokens_button).performClick();
        started(lobby, TokenFreeActivity.class);
    }
}
