/*
 * Drives the app's screens under Robolectric through the ways of paying through billing (token
 * packs, a locked game, an extra daily spin, the slot's coin offer) and through the free-token
 * screen. It checks both what the screens show and what the test server records for the user. Each
 * test calls init() to register a guest and bind user to that guest's server record, then opens
 * screens with open() or next(); these record every controller so closeScreens can tear them down.
 * A purchase flow is refused unless setNextPurchaseResult(true) was called just before it, because
 * each flow clears that flag. Asynchronous outcomes are awaited with waitUntil.
 */
package com.cyleto.spintowinslots.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.StandInTestCase;
import com.cyleto.spintowinslots.model.apis.NativeX;
import com.cyleto.spintowinslots.model.apis.UpdateValues;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.iap.IabHelper;
import com.fyber.ads.AdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: buying tokens, games and spins through billing, and earning free tokens. */
public class TokenJobsTest extends StandInTestCase {

    /**
     * The server's opening balance for a new guest. Every balance check is written as START plus
     * what was credited, e.g. START + 1000 after the first pack.
     */
    private static final long START = StandInServer.START_TOKENS;
    /**
     * Holds the controllers built by open(), which are torn down after each test. A test that must
     * leave a screen alive removes it from this list, as the slot test does.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The server's record for the guest made by init(), read directly to see what the server
     * credited, apart from the app's cached user. It is null until init() runs.
     */
    private StandInServer.UserState user;

    @Before
    public void storeAndSounds() {
        // IabHelper keeps these hooks in static fields, so they outlive a test.
        // withoutBillingPurchasesShowTheBillingError turns billing off, and this line turns it
        // back on before every test.
        IabHelper.setBillingAvailable(true);
        // Paid purchases are credited only through this hook; with no hook set, user.tokens would
        // stay at START even after a paid purchase.
        IabHelper.setStoreBackend(server::purchase); // the store's servers credit the game server's player named in the payload
        // The default tiles for tests that don't look at them; freeTokensTilesVideosAndOffers and
        // fyberVideoRewardsThroughFyber set their own before init().
        server.setFreeTiles("v");
    }

    /** The system destroys the screens a test leaves behind, so their timers stop. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
    }

    /** Fetches the app's data for a new guest as LaunchActivity does. */
    private void init() throws Exception {
        // commit() writes synchronously, so the flag is stored before Initialize runs; apply()
        // could leave the write pending.
        SpinToWinSlots.APP.getAppPreferences().edit().putBoolean(LobbyActivity.PREF_KEY_VISITED_LOBBY_YET, true).commit();
        // This must come first: get(true) returns the data fetched here.
        Initialize.create(SpinToWinSlots.APP);
        // The user id is the guest the server just made, so user points at the same record the
        // app's purchases change.
        user = server.user(Initialize.get(true).getUserId());
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        screens.add(c);
        // setup() drives create, start and resume and makes the screen visible, so its views can
        // be clicked at once.
        return c.setup().get();
    }

    /** Builds the screen that from started last, checking that it is the expected one. */
    private <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each start can be
        // taken only once. The waits elsewhere use peekNextStartedActivity, which leaves the
        // intent in place for this call.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        // An intent without a component would throw a NullPointerException here instead of failing
        // the assertion.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent that was started, so its extras (sender, game
        // id) reach it as they do in the app.
        return open(expected, intent);
    }

    private LobbyActivity lobby(Intent intent) {
        LobbyActivity lobby = open(LobbyActivity.class, intent);
        // The lobby fills asynchronously. Three game buttons plus an update_values answer mark it
        // ready, so tests that tap tiles wait here first.
        waitUntil("the lobby to fill", () -> lobby.gameToGameButtonMap.size() == 3 && lobby.mUpdateValues != null);
        return lobby;
    }

    private static Intent store(TokenPurchaseActivity.Senders sender) {
        // The game id is added only for SLOT_MACHINE. Leaving the store then heads back to that
        // slot, and the tests check that "game1" comes back in the outgoing intent.
        return new Intent(SpinToWinSlots.APP, TokenPurchaseActivity.class).putExtra("BUNDLE_KEY_SENDER", sender)
                .putExtra("_game_id_", sender == TokenPurchaseActivity.Senders.SLOT_MACHINE ? "game1" : null);
    }

    private static String text(View root, int id) {
        // Throws a ClassCastException if the id is not a TextView, and a NullPointerException if
        // root holds no such view.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String text) {
        // Only the latest toast counts, so a matching toast followed by another one would not
        // satisfy this wait.
        waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The store's refusal, as every purchase path shows it. */
    private static final String REFUSED = "Error purchasing: User canceled. ";

    @Test
    public void buyTokensFromTheLobbysCounter() throws Exception {
        init();
        // A null intent lets Robolectric build the lobby as if it were launched with no extras.
        LobbyActivity lobby = lobby(null);
        ((View) lobby.findViewById(R.id.lobby_token_counter).getParent()).performClick();
        TokenPurchaseActivity store = next(lobby, TokenPurchaseActivity.class);
        View row1 = store.findViewById(R.id.token_purchase_row_1), row2 = store.findViewById(R.id.token_purchase_row_2);
        // Prices arrive after the inventory query, and each row shows STAND_IN_PRICE once it is
        // filled. This wait therefore keeps the checks below from reading half-filled rows.
        waitUntil("the store's prices", () -> IabHelper.STAND_IN_PRICE.equals(text(row1, R.id.token_purchase_row_purchase_price)));
        // Row one: a 1,000 base with a 0% bonus gives 1,000.
        assertEquals("1,000 0% 1,000", text(row1, R.id.token_purchase_row_base_tokens) + " " + text(row1, R.id.token_purchase_row_bonus_percent)
                + " " + text(row1, R.id.token_purchase_row_result_tokens));
        // Row two: a 5,000 base plus 10% is 5,500, marked POPULAR; only this row's snipe shows.
        assertEquals("5,000 10% 5,500 POPULAR", text(row2, R.id.token_purchase_row_base_tokens) + " " + text(row2, R.id.token_purchase_row_bonus_percent)
                + " " + text(row2, R.id.token_purchase_row_result_tokens) + " " + text(row2, R.id.token_purchase_row_snipe_text));
        assertEquals(View.INVISIBLE, row1.findViewById(R.id.token_purchase_row_snipe).getVisibility());
        assertEquals(View.VISIBLE, row2.findViewById(R.id.token_purchase_row_snipe).getVisibility());
        View row6 = store.findViewById(R.id.token_purchase_row_6); // every row holds a pack
        // 120,000 plus 75% is 120,000 × 1.75 = 210,000.
        assertEquals("120,000 75% 210,000", text(row6, R.id.token_purchase_row_base_tokens) + " " + text(row6, R.id.token_purchase_row_bonus_percent)
                + " " + text(row6, R.id.token_purchase_row_result_tokens));
        assertEquals(IabHelper.STAND_IN_PRICE, text(row6, R.id.token_purchase_row_purchase_price));
        // storeFromTheSlotOffersOnceThenGoesBackOrToTheFreeTab shows the tab appearing on the
        // fourth visit.
        assertFalse(shown(store, R.id.token_purchase_free_tokens_tab_background)); // first visit

        // The paid flag is still false, so the flow ends with "User canceled." and the server
        // credits nothing.
        row1.findViewById(R.id.token_purchase_row_purchase_price).performClick();
        waitForToast(REFUSED);
        assertEquals(START, user.tokens);

        // This covers only the next flow, because launchPurchaseFlow reads the flag and then
        // clears it.
        IabHelper.setNextPurchaseResult(true);
        // Queues a popup for this user on the server; the purchase's update_values answer brings
        // it to the store.
        server.popup(user.userid, "popups/thanks", 0, 0);
        row1.findViewById(R.id.token_purchase_row_purchase_price).performClick();
        waitUntil("the purchase's popup", () -> shown(store, R.id.news_popup_holder));
        assertEquals("popups/thanks", store.getLastDisplayedPopup().getImageName());
        // Row one's 1,000 tokens, credited on the server through the billing hook set in
        // storeAndSounds.
        assertEquals(START + 1000, user.tokens);
        waitUntil("update_values PURCHASE", () -> Initialize.get(true).getUser().getTokens() == START + 1000); // an older answer may come last
        // Tapping the popup leaves the store for the lobby.
        store.findViewById(R.id.news_popup_holder).performClick();
        waitUntil("the lobby", () -> shadowOf(store).peekNextStartedActivity() != null);
        next(store, LobbyActivity.class);
    }
    @Test
    public void storeFromTheSlotOffersOnceThenGoesBackOrToTheFreeTab() throws Exception {
        init();
        UpdateValues.updateValues(SpinToWinSlots.APP, "LOBBY_ENTER"); // as the lobby did; it brings the no-purchase offer
        // Opened directly with the SLOT_MACHINE sender, so the intent carries "game1".
        TokenPurchaseActivity store = open(TokenPurchaseActivity.class, store(TokenPurchaseActivity.Senders.SLOT_MACHINE));
        assertFalse(shown(store, R.id.token_purchase_free_tokens_tab_background));
        // Back does not leave at once: the store first shows the no-purchase offer that
        // LOBBY_ENTER brought.
        store.onBackPressed();
        waitUntil("the no-purchase offer", () -> shown(store, R.id.news_popup_holder));
        assertEquals("popups/iap_offer", store.getLastDisplayedPopup().getImageName());
        // Tapping the offer leaves for the slot, carrying the game id the store was opened with.
        store.findViewById(R.id.news_popup_holder).performClick();
        waitUntil("the way back", () -> shadowOf(store).peekNextStartedActivity() != null);
        Intent back = shadowOf(store).getNextStartedActivity();
        assertEquals(SlotMachineActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("game1", back.getStringExtra("_game_id_"));

        // From the fourth visit on the FREE tab shows, and back goes there once the offer was seen
        SpinToWinSlots.APP.getAppPreferences().edit().putInt("PREF_KEY_TOKEN_PURCHASE_VISITS_COUNT", 3).commit();
        // With the count at 3, this opening is the fourth, which shows the FREE tab.
        TokenPurchaseActivity again = open(TokenPurchaseActivity.class, store(TokenPurchaseActivity.Senders.SLOT_MACHINE));
        assertTrue(shown(again, R.id.token_purchase_free_tokens_tab_background));
        assertEquals("FREE", text(again.getWindow().getDecorView(), R.id.token_purchase_free_tokens_tab_text));
        again.onBackPressed();
        waitUntil("the no-purchase offer", () -> shown(again, R.id.news_popup_holder));
        // A second back, with the offer already seen, goes to the FREE screen instead of the slot.
        again.onBackPressed();
        TokenFreeActivity free = next(again, TokenFreeActivity.class);
        // The sender is passed on, which is how the FREE screen knows to return to the slot.
        assertEquals(TokenPurchaseActivity.Senders.SLOT_MACHINE, free.getIntent().getSerializableExtra("BUNDLE_KEY_SENDER"));
        free.onBackPressed();
        waitUntil("the way back", () -> shadowOf(free).peekNextStartedActivity() != null);
        assertEquals("game1", shadowOf(free).getNextStartedActivity().getStringExtra("_game_id_"));
        // Each opening adds one: the 3 set above plus this visit gives 4.
        assertEquals(4, SpinToWinSlots.APP.getAppPreferences().getInt("PREF_KEY_TOKEN_PURCHASE_VISITS_COUNT", 0));
    }

    @Test
    public void freeTokensTilesVideosAndOffers() throws Exception {
        server.setFreeTiles("wadmv");
        // Points the NativeX session at the server's /nativex path; the value is set before the
        // session is created.
        SpinToWinSlots.APP.getAppPreferences().edit().putString(NativeX.PREF_KEY_NATIVE_X_SERVER, server.getBaseUrl() + "/nativex").commit();
        NativeX.createSession(SpinToWinSlots.APP); // as the app does when it starts
        init();
        // Clears earlier logs, so the log checks below see only what this screen writes.
        ShadowLog.clear();
        TokenFreeActivity free = open(TokenFreeActivity.class, new Intent(SpinToWinSlots.APP, TokenFreeActivity.class)); // the lobby's FREE
        // The holder has four children, and its third is a group of its own holding the offers, so
        // those tiles are reached by nested index.
        ViewGroup tiles = (ViewGroup) free.findViewById(R.id.free_tokens_buttons_holder), offers = (ViewGroup) tiles.getChildAt(2);
        assertEquals(4, tiles.getChildCount());
        assertEquals(R.id.free_tokens_button_app, tiles.getChildAt(1).getId());
        assertEquals(R.id.free_tokens_button_deals, offers.getChildAt(1).getId());
        assertEquals(R.id.free_tokens_button_more_apps, offers.getChildAt(2).getId());
        assertEquals(R.id.free_tokens_button_videos, tiles.getChildAt(3).getId());
        assertEquals("Earn 100 tokens", text(free.getWindow().getDecorView(), R.id.free_tokens_button_videos_reward));
        View video = tiles.getChildAt(3), app = tiles.getChildAt(1);
        // Tiles start dim and become fully opaque once their content has loaded;
        // fyberVideoRewardsThroughFyber shows one left at 0.1.
        waitUntil("the video and the featured app", () -> video.getAlpha() == 1f && app.getAlpha() == 1f);
        assertEquals("Featured App", text(app, R.id.free_tokens_featured_app_title));
        assertEquals("Earn 250 tokens", text(app, R.id.free_tokens_app_reward));

        video.performClick();
        // Waits on the app's cached balance: START plus VIDEO_REWARD, the 100 tokens the tile
        // promised.
        waitUntil("the video's reward", () -> Initialize.get(true).getUser().getTokens() == START + StandInServer.VIDEO_REWARD);
        AlertDialog reward = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You earned 100 tokens!", ((TextView) reward.findViewById(android.R.id.message)).getText().toString());
        reward.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        tiles.getChildAt(0).performClick(); // reward zone: Fyber's offer wall
        waitUntil("the offer wall", () -> shadowOf(free).peekNextStartedActivityForResult() != null);
        assertEquals(AdActivity.class.getName(), shadowOf(free).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The wall's intent is queued among plain started activities too. Taking it here keeps the
        // featured-app wait below from being met by it.
        shadowOf(free).getNextStartedActivity();
        offers.getChildAt(2).performClick(); // NativeX's more apps
        offers.getChildAt(1).performClick(); // TrialPay's deals
        // The wall is confirmed by a DISPLAYED message from TokenFreeActivity, and the deals by
        // any TrialpayManager log.
        waitUntil("the wall and the deals", () -> ShadowLog.getLogsForTag("TokenFreeActivity").stream().anyMatch(l -> l.msg.contains("DISPLAYED"))
                && !ShadowLog.getLogsForTag("TrialpayManager").isEmpty());
        app.performClick();
        waitUntil("the featured app", () -> shadowOf(free).peekNextStartedActivity() != null);
        // The featured app opens a web page from the server's content path.
        assertEquals(server.getBaseUrl() + "/content/nativex/featured.html", shadowOf(free).getNextStartedActivity().getDataString());
        press(free.getWindow().getDecorView(), "Buy");
        next(free, TokenPurchaseActivity.class);
    }

    @Test
    public void fyberVideoRewardsThroughFyber() throws Exception {
        // No NativeX session is created in this test, unlike in freeTokensTilesVideosAndOffers.
        server.setFreeTiles("ya");
        init();
        TokenFreeActivity free = open(TokenFreeActivity.class, new Intent(SpinToWinSlots.APP, TokenFreeActivity.class));
        View video = free.findViewById(R.id.free_tokens_button_videos);
        video.performClick();
        waitUntil("the video", () -> shadowOf(free).peekNextStartedActivityForResult() != null);
        Intent ad = shadowOf(free).getNextStartedActivityForResult().intent;
        // Runs the ad screen from the intent the video tile started. It is not added to screens,
        // so teardown leaves it alone.
        Robolectric.buildActivity(AdActivity.class, ad).setup();
        waitUntil("the reward message", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("You earned 100 tokens!", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(START, user.tokens); // Fyber credits its rewards itself
        // After the reward, the video tile stays at full alpha.
        assertEquals(1f, video.getAlpha(), 0);
        assertEquals(0.1f, free.findViewById(R.id.free_tokens_button_app).getAlpha(), 0); // no NativeX session, no offer: stays dim
    }

    @Test
    public void lockedGameIsBoughtOrRentedThroughBilling() throws Exception {
        init();
        LobbyActivity lobby = lobby(null);
        ViewGroup tile = lobby.gameToGameButtonMap.get("game3");
        // icon2 shows on the tile while game3 is locked; the unlock wait below checks that it goes
        // away.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.icon2).getVisibility());
        android.app.AlertDialog choice = wallChoice(lobby, tile);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // buy
        // Runs the work the button posted to the main looper, so the purchase flow starts before
        // the wait.
        shadowOf(Looper.getMainLooper()).idle();
        waitForToast(REFUSED);
        assertFalse(user.unlockedGames.contains("game3"));
        // After the refusal, the lobby starts a fresh copy of itself, and the test carries on in
        // that copy.
        waitUntil("the lobby to reload", () -> shadowOf(lobby).peekNextStartedActivity() != null);

        LobbyActivity reloaded = lobby(shadowOf(lobby).getNextStartedActivity());
        ViewGroup tile2 = reloaded.gameToGameButtonMap.get("game3");
        // Paid for the rent flow that follows only.
        IabHelper.setNextPurchaseResult(true);
        wallChoice(reloaded, tile2).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // rent
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the unlock", () -> tile2.findViewById(R.id.icon2).getVisibility() != View.VISIBLE
                && shadowOf(reloaded).peekNextStartedActivity() != null);
        // The unlock is checked in three places: the app's game model, the server's record, and
        // the cached user.
        assertTrue(Initialize.get(true).getGameForGameId("game3").isUnlocked());
        assertTrue(user.unlockedGames.contains("game3"));
        assertTrue(Initialize.get(true).getUser().getUnlockedGames().contains("game3")); // update_values PURCHASE
        tile2.performClick();
        // Tapping the now unlocked tile opens the first-time interstitial rather than the game.
        assertEquals(FirstTimeInterstitialActivity.class.getName(), shadowOf(reloaded).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the locked tile, waits for its purchase wall and presses Unlock; returns the buy / rent dialog. */
    private static android.app.AlertDialog wallChoice(LobbyActivity lobby, View tile) {
        tile.performClick();
        waitUntil("the purchase wall", () -> shown(lobby, R.id.lobby_game_wall_popup_holder));
        press(lobby.findViewById(R.id.lobby_game_wall_popup_holder), "Unlock");
        // The buy/rent choice is a framework android.app.AlertDialog, unlike the support-library
        // dialogs elsewhere; the cast fails if the latest dialog is of another kind.
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the daily bonus as the lobby does and lets its wheel spin by itself until the end screen shows. */
    private DailyBonusActivity wheelSpun(UpdateValues entry) {
        // The bonus spins are unboxed from the update_values answer into the int array that the
        // screen reads as SPINS.
        DailyBonusActivity bonus = open(DailyBonusActivity.class, new Intent(SpinToWinSlots.APP, DailyBonusActivity.class)
                .putExtra("SPINS", entry.getDailyBonus().getBonusSpins().stream().mapToInt(i -> i).toArray()));
        // Moves the main looper's clock 250 ms at a time, for at most 120 steps (30 s of looper
        // time), and stops as soon as the end overlay shows. The assertion after the loop fails if
        // the wheel never finished.
        for (int i = 0; i < 120 && !shown(bonus, R.id.daily_bonus_overlay_holder); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(250, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(shown(bonus, R.id.daily_bonus_overlay_holder));
        return bonus;
    }

    @Test
    public void extraDailySpinIsBought() throws Exception {
        init();
        // This must precede LOBBY_ENTER, so that the answer carries the daily bonus the wheel
        // spins.
        server.setDailyBonus(true);
        UpdateValues entry = UpdateValues.updateValues(SpinToWinSlots.APP, "LOBBY_ENTER");
        DailyBonusActivity bonus = wheelSpun(entry);
        press(bonus.getWindow().getDecorView(), "Spin again");
        waitForToast(REFUSED);
        IabHelper.setNextPurchaseResult(true);
        // Now paid, the extra spin returns to the lobby.
        press(bonus.getWindow().getDecorView(), "Spin again");
        waitUntil("the lobby", () -> shadowOf(bonus).peekNextStartedActivity() != null);
        assertEquals(LobbyActivity.class.getName(), shadowOf(bonus).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(UpdateValues.updateValues(SpinToWinSlots.APP, "LOBBY_RETURN").getDailyBonus()); // as the lobby asks next
    }

    @Test
    public void withoutBillingPurchasesShowTheBillingError() throws Exception {
        // Set before init(), so the app's billing setup fails as it does on a device without the
        // Play Store.
        IabHelper.setBillingAvailable(false);
        init();
        server.setDailyBonus(true);
        UpdateValues entry = UpdateValues.updateValues(SpinToWinSlots.APP, "LOBBY_ENTER");
        DailyBonusActivity bonus = wheelSpun(entry);
        press(bonus.getWindow().getDecorView(), "Spin again");
        // Instead of a toast, the billing error shows as a dialog, and no toast is shown at all.
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The server holds only the wheel's winnings: START plus the bonus total, with nothing
        // bought.
        assertEquals(START + entry.getDailyBonus().getOverallBonusTotal(), user.tokens);
    }
    @Test
    public void slotsCoinOfferIsBoughtThroughBilling() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // the slot's frames only as the clock moves
        init();
        // Opened as the lobby's tile would open it, with the game id and the loading image.
        LoadingScreenActivity loading = open(LoadingScreenActivity.class, new Intent(SpinToWinSlots.APP, LoadingScreenActivity.class)
                .putExtra("EXTRA_GAME_ID", "game1").putExtra("EXTRA_LOADING_IMAGE_URL", "games/game1/loading")); // the lobby's tile
        // The loading screen moves on to the slot by itself.
        waitUntil("the game", () -> shadowOf(loading).peekNextStartedActivity() != null);
        SlotMachineActivity slot = next(loading, SlotMachineActivity.class);
        screens.removeIf(c -> c.get() == slot); // left open: its art is still on the way
        View offer = slot.findViewById(R.id.in_game_ad_right_text);
        assertEquals("5,500\nfor $4.99", text(slot.getWindow().getDecorView(), R.id.in_game_ad_right_text)); // the initialize answer's gameIAP
        offer.performClick();
        // The paid flag is still false, so the offer is refused.
        waitForToast(REFUSED);
        IabHelper.setNextPurchaseResult(true);
        server.popup(user.userid, "popups/thanks", 0, 0);
        offer.performClick();
        waitUntil("the purchase's popup", () -> shown(slot, R.id.news_popup_holder)); // update_values PURCHASE brought it
        slot.findViewById(R.id.news_popup_holder).performClick();
        // Tapping the popup reloads the same slot.
        waitUntil("the slot to reload", () -> shadowOf(slot).peekNextStartedActivity() != null);
        assertEquals("game1", shadowOf(slot).getNextStartedActivity().getStringExtra("_game_id_"));
        // The offer's 5,500 tokens, credited on the server.
        assertEquals(START + 5500, user.tokens);
        waitUntil("update_values PURCHASE", () -> Initialize.get(true).getUser().getTokens() == START + 5500); // an older answer may come last
    }
}
