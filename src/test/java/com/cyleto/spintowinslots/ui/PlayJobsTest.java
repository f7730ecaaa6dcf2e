/*
 * Drives the slot-machine screens through Robolectric the way a player reaches them from the
 * lobby, with the Choreographer paused so frames and animations advance only as the tests move the
 * main looper's clock. Screens are opened through open, which records each controller so
 * closeScreens can destroy whatever is left. next follows the intent one screen started into the
 * next screen and ends the one it replaces if that one finished. await polls a condition while
 * moving the main looper 50 ms per step, and tap, press and spin build on it. Before each action,
 * server's setNextSpin, setDown and setInstantWinGame choose how the next requests are answered,
 * and the tests compare the screens with the transactions, spin counts and events the server
 * records per user.
 */
package com.cyleto.spintowinslots.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.StandInTestCase;
import com.cyleto.spintowinslots.model.Root;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.IOUtils;
import com.cyleto.spintowinslots.util.NumberUtils;
import com.cyleto.spintowinslots.widget.SlotMachineView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import stubserver.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Playing a game as the lobby opens it: interstitials, loading, spins, bonus game, level-up, paytable. */
public class PlayJobsTest extends StandInTestCase {

    /**
     * Every controller opened by open, in opening order; next drops the ones it destroys, and the
     * level-up test takes the last entry as the slot's controller.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Set before each test so that await, press and idleFor alone decide how far animations and
     * reel frames have got.
     */
    @Before
    public void pacedFrames() {
        // frames are drawn only as the clock moves
        ShadowChoreographer.setPaused(true);
    }

    /** The system destroys the screens a test leaves behind, so their timers stop. */
    @After
    public void closeScreens() {
        // Pause, stop, destroy follows the lifecycle order a resumed activity goes through;
        // screens that next already ended were removed from the list, so none goes through it
        // twice.
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        // Resets the instant-win game a test may have chosen so it cannot shape the game list of a
        // later test.
        server.setInstantWinGame(null);
    }

    /**
     * The controller is recorded before setup, and setup runs create through resume and makes the
     * activity visible, so the returned screen is live and any work its onCreate posted waits on
     * the main looper.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        screens.add(c);
        return c.setup().get();
    }

    /** Opens the screen that the given one started last; the system then ends the one that finished. */
    private <T extends Activity> T next(Activity from, Class<T> expected) {
        // The new screen is opened before the old one is torn down, the order the platform follows
        // when one activity replaces another.
        T next = open(expected, started(from, expected));
        for (ActivityController<?> c : screens) {
            // Only a screen that called finish is destroyed here; one that stays behind keeps its
            // controller in screens until closeScreens.
            if (c.get() == from && from.isFinishing()) {
                c.pause().stop().destroy();
                screens.remove(c);
                // Leaving the loop right after remove keeps the for-each from advancing its
                // iterator over the changed ArrayList, which would throw
                // ConcurrentModificationException.
                break;
            }
        }
        return next;
    }

    /** Runs the app, its clock going 50 ms a step, until the condition holds; fails after 60 s. */
    static void await(String what, Callable<Boolean> condition) {
        // Each pass checks the condition before moving the clock, so a condition that already
        // holds returns at once; otherwise the loop sleeps a little and runs the next 50 ms of the
        // main looper.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) { // the reels time their spin by this clock
            // Any exception from the condition, such as a NullPointerException or
            // ClassCastException while a view is not there yet, counts as not met, so await fails
            // only by timing out.
            try {
                // Boolean.TRUE.equals treats a null result as false instead of unboxing it.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(5); // the server and the image loader work on threads of their own
            } catch (Exception e) {
                // not yet
            }
            // Runs every task on the main looper that falls due in the next 50 ms of the app's
            // clock, delayed Runnables and frame callbacks included; it runs even after a thrown
            // condition, so the app keeps moving.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        // Reached only when the deadline passed without the condition returning true; the message
        // names what was awaited.
        fail("timed out waiting for " + what);
    }

    /** A finger on the view, held for a while, then lifted. */
    static void press(View v, long millis) {
        // Both events carry the same down time, as one gesture does; the up event's time is read
        // after idleFor, so it lies millis later and the view can measure the hold from the
        // difference.
        long down = SystemClock.uptimeMillis();
        // The point (1, 1) lies inside any view wider and taller than one pixel; meta state 0
        // means no modifier keys.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Running the looper during the hold lets the view's own delayed callbacks, such as a
        // long-press check, fire while the finger is still down; press(spinButton, 1000) in the
        // autospin test depends on this.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Unlike the base's tap, the finger stays down for 50 ms of the app's clock, which the slot's buttons time. */
    protected static void tap(View v) {
        // 50 ms is well under ViewConfiguration's default long-press timeout of 500 ms, so the
        // gesture reads as a tap.
        press(v, 50);
    }

    /** The symbol a reel shows in a row (0 top .. 2 bottom). */
    static String symbol(SlotMachineActivity slot, int reel, int row) {
        // Reads the symbol name the reel tags onto each tile view rather than its drawable; the
        // tests count reels 0 to 4 from the left.
        return (String) ((SlotMachineView) slot.findViewById(R.id.slot_machine)).getTile(reel, row).getTag(R.id.view_key_reel_icon_symbol);
    }

    /** The intent the lobby's tile of a game sends to the given screen. */
    static Intent fromLobby(Class<? extends Activity> screen, String gameId) {
        // The loading-image URL is looked up in the initialized game list, so Initialize.create
        // has to run before this or the game is not found.
        return new Intent(SpinToWinSlots.APP, screen).putExtra("EXTRA_GAME_ID", gameId).putExtra("EXTRA_LOADING_IMAGE_URL",
                Initialize.get(true).getGameForGameId(gameId).getImageUrls().getLoadingImage());
    }

    /** Waits for the loading screen to unpack the game and open its slot machine, then for the reels. */
    private SlotMachineActivity load(LoadingScreenActivity loading) {
        // The loading screen starts nothing until it is done with the game, so the first started
        // intent marks the end of unpacking; next then opens it as the slot machine.
        await("the game to be unpacked", () -> shadowOf(loading).peekNextStartedActivity() != null);
        SlotMachineActivity slot = next(loading, SlotMachineActivity.class);
        // Waiting on the child count keeps tests from reading tiles before SlotMachineView has
        // built its reels.
        await("the reels", () -> ((ViewGroup) slot.findViewById(R.id.slot_machine)).getChildCount() > 5); // 5 reels and the frame
        return slot;
    }

    /** Initializes as LaunchActivity does, then opens a game as its lobby tile does after the first game. */
    private SlotMachineActivity openSlot(String gameId) throws Exception {
        // Initialize.create loads the game list that fromLobby reads for the loading image.
        Initialize.create(SpinToWinSlots.APP);
        return load(open(LoadingScreenActivity.class, fromLobby(LoadingScreenActivity.class, gameId)));
    }

    /** Spins with a tap on the spin button and waits until the reels have stopped on the server's result. */
    static void spin(SlotMachineActivity slot) {
        // The old result is kept so the wait can tell a new result by identity; on the first spin
        // it is null, which the second check excludes.
        Object before = slot.lastResult;
        tap(slot.findViewById(R.id.slot_spin_button));
        // A refused tap, as with the high-bet tip, leaves spinning false, so this fails at once
        // instead of waiting 60 s.
        assertTrue("a spin started", slot.spinning);
        await("the reels to stop", () -> slot.lastResult != before && slot.lastResult != null);
    }

    /** Makes the server's next spin lose, and passes the condition on. */
    static boolean losing(boolean condition) {
        // Called inside await conditions, so every poll re-arms the server with a losing spin and
        // each automatic spin loses whenever it is requested.
        server.setNextSpin("lose");
        return condition;
    }

    static <T extends DialogFragment> T dialog(SlotMachineActivity slot, String tag) {
        // Returns null while no fragment carries the tag, which await conditions use to wait for a
        // dialog to open or to close; a wrong T only fails, with ClassCastException, where the
        // caller assigns the result.
        @SuppressWarnings("unchecked") T f = (T) slot.getSupportFragmentManager().findFragmentByTag(tag);
        return f;
    }

    static long amountOf(StandInServer.UserState u, String code) {
        // Adds the amount of each transaction whose code matches, zero when none does; spins are
        // booked as negative amounts, so one spin at $1 on 30 lines sums to -30 for SPIN.
        long sum = 0;
        for (Map<String, Object> t : u.transactions) {
            if (t.get("code").equals(code)) {
                sum += ((Number) t.get("amount")).longValue();
            }
        }
        return sum;
    }

    @Test
    public void firstGameFromTheLobbyShowsFirstTimePagesThenLoadsAndSpinsToAWin() throws Exception {
        Initialize.create(SpinToWinSlots.APP); // as LaunchActivity does, for a player who has seen the lobby before
        // Marking the lobby visited means the tile click goes the way it does for a returning
        // player, straight to the first-time pages.
        SpinToWinSlots.APP.getAppPreferences().edit().putBoolean(LobbyActivity.PREF_KEY_VISITED_LOBBY_YET, true).commit();
        LobbyActivity lobby = open(LobbyActivity.class, new Intent(SpinToWinSlots.APP, LobbyActivity.class));
        // The lobby builds its tiles after opening, so the click waits until all three exist.
        await("the game tiles", () -> lobby.gameToGameButtonMap.size() == 3);
        lobby.gameToGameButtonMap.get("game1").performClick();
        FirstTimeInterstitialActivity first = next(lobby, FirstTimeInterstitialActivity.class);
        View page = first.findViewById(R.id.first_time_image);
        // counter starts at 1 on the first page; two taps take it past the last page.
        assertEquals(1, first.counter); // the first page shows; each tap the next, the last tap goes on
        page.performClick();
        assertEquals(2, first.counter);
        page.performClick();
        // The second tap ends the pages and starts the loading screen, which load follows through
        // unpacking into the slot.
        SlotMachineActivity slot = load(next(first, LoadingScreenActivity.class));

        // the unpacked art: backgrounds, title and an icon on every reel tile
        await("the art", () -> ((ImageView) slot.findViewById(R.id.background)).getDrawable() != null
                && ((ImageView) slot.findViewById(R.id.slot_machine_title)).getDrawable() != null
                && ((ImageView) slot.findViewById(R.id.slot_machine_background)).getDrawable() != null
                && ((SlotMachineView) slot.findViewById(R.id.slot_machine)).getTile(4, 2).getDrawable() != null);
        assertTrue(Initialize.get(true).getGameForGameId("game1").hasBonus()); // the gamedata's reels hold a bonus symbol
        // A fresh slot starts at the lowest bet step and on all 30 lines.
        assertEquals("$1", text(slot, R.id.bet_amount));
        assertEquals("30", text(slot, R.id.lines_amount));

        // The outcome is set before the tap so the request the tap sends gets the winning result.
        server.setNextSpin("win");
        spin(slot);
        StandInServer.UserState u = server.lastUser();
        // -30 is $1 times 30 lines, taken as one SPIN transaction.
        assertEquals(-30, amountOf(u, "SPIN")); // the bet and lines shown went to the server
        for (int reel = 0; reel < 5; reel++) {
            assertEquals("A", symbol(slot, reel, 1)); // the server's stops: its win puts A across the middle row
        }
        long win = slot.lastResult.totalPayout;
        // The payout the app shows must equal what the server booked as WIN.
        assertEquals(amountOf(u, "WIN"), win);
        assertTrue(shown(slot, R.id.slot_machine_win_box));
        assertEquals("$" + win, text(slot, R.id.total_win));
        // total_win shows the bare number and the message groups digits, so a win of 1234 would
        // read $1234 and $1,234.
        assertEquals("$" + NumberUtils.commaSeparatedNumber(win), text(slot, R.id.slot_machine_win_message_amount));
        int line = slot.lastResult.payouts[0].payline;
        // The first payout's payline picks the line image; its alpha rises from 0 as the line is
        // drawn in.
        await("the winning payline", () -> slot.lineImages[line].getAlpha() > 0);
        // The counter counts up to the new balance over several frames, hence the wait instead of
        // an assert.
        await("the tokens won", () -> text(slot, R.id.slot_token_counter).equals(NumberUtils.commaSeparatedNumber(u.tokens)));
        // spinning clears only once the win has been presented.
        await("the spin button again", () -> !slot.spinning);
    }

    @Test
    public void instantWinGameShowsItsInterstitialAndAnInstantWinOpensThePrizeClaim() throws Exception {
        // Chosen before Initialize.create so the game data the app loads already marks game1 for
        // instant wins.
        server.setInstantWinGame("game1");
        Initialize.create(SpinToWinSlots.APP);
        FirstTimeInterstitialActivity first = open(FirstTimeInterstitialActivity.class, fromLobby(FirstTimeInterstitialActivity.class, "game1"));
        // skip(null) runs the skip button's handler with no view.
        first.skip(null);
        InstantWinInterstitialActivity iw = next(first, InstantWinInterstitialActivity.class);
        // The interstitial moves on by itself after a delay, which await reaches by advancing the
        // clock.
        await("the interstitial to time out", () -> shadowOf(iw).peekNextStartedActivity() != null);
        SlotMachineActivity slot = load(next(iw, LoadingScreenActivity.class));

        slot.findViewById(R.id.decrement_lines).performClick(); // lines are fixed in an instant-win game
        assertEquals("30", text(slot, R.id.lines_amount));
        server.setNextSpin("instantwin");
        spin(slot);
        // A cash value of 10 shows as $10.00 on the claim screen.
        assertEquals(10, slot.lastResult.instantWinner.cashValue);
        await("the prize claim", () -> shadowOf(slot).peekNextStartedActivity() != null);
        ClaimPrizeActivity claim = next(slot, ClaimPrizeActivity.class);
        // RETURN_ACTIVITY tells the claim screen where to go back to.
        assertEquals("SLOT", claim.getIntent().getStringExtra(BaseClaimPrizeActivity.RETURN_ACTIVITY));
        assertEquals("$10.00", text(claim, R.id.prize_amount_label));
    }

    @Test
    public void aGameThatCannotBeHadReturnsToTheLobby() throws Exception {
        Initialize.create(SpinToWinSlots.APP);
        // With the server down the game zip cannot be fetched, so the loading screen's only way on
        // is the lobby.
        server.setDown(true); // no zip
        LoadingScreenActivity loading = open(LoadingScreenActivity.class, fromLobby(LoadingScreenActivity.class, "game2"));
        await("the way back", () -> shadowOf(loading).peekNextStartedActivity() != null);
        started(loading, LobbyActivity.class);

        server.setDown(false);
        LoadingScreenActivity again = open(LoadingScreenActivity.class, fromLobby(LoadingScreenActivity.class, "game2"));
        await("the game to be unpacked", () -> shadowOf(again).peekNextStartedActivity() != null);
        // Going down after unpacking but before the slot opens makes the slot's own game-data
        // request fail, the second path back to the lobby.
        server.setDown(true); // no game data
        SlotMachineActivity slot = next(again, SlotMachineActivity.class);
        await("the way back", () -> shadowOf(slot).peekNextStartedActivity() != null);
        started(slot, LobbyActivity.class);
    }

    @Test
    public void betAndLinesStayWithinTheUsersLimitsAndMaxBetSpinsAtTheTop() throws Exception {
        SlotMachineActivity slot = openSlot("game1");
        View betUp = slot.findViewById(R.id.increment_bet), betDown = slot.findViewById(R.id.decrement_bet);
        View linesUp = slot.findViewById(R.id.increment_lines), linesDown = slot.findViewById(R.id.decrement_lines);
        // Each click moves one bet step up; $25 appears twice because a click at the user's top
        // leaves the bet where it is.
        for (String bet : new String[]{"$2", "$5", "$10", "$25", "$25"}) { // bet_steps up to the user's maxBet
            betUp.performClick();
            assertEquals(bet, text(slot, R.id.bet_amount));
        }
        // Five clicks down from $25 pass $10, $5, $2 and $1, and the fifth stays at the floor.
        for (int i = 0; i < 5; i++) {
            betDown.performClick();
        }
        assertEquals("$1", text(slot, R.id.bet_amount));
        // The lines are already at the top, so this click changes nothing.
        linesUp.performClick();
        assertEquals("30", text(slot, R.id.lines_amount)); // the user's maxLines
        // Thirty clicks would take 30 lines to 0, but the count stops at 1.
        for (int i = 0; i < 30; i++) {
            linesDown.performClick();
        }
        assertEquals("1", text(slot, R.id.lines_amount));
        linesUp.performClick();
        assertEquals("2", text(slot, R.id.lines_amount));
        // Total bet is $1 times 2 lines.
        assertEquals("$2", text(slot, R.id.total_bet));

        Object before = slot.lastResult;
        // One tap raises bet and lines to the top and spins; the result arrives later, hence the
        // await below.
        tap(slot.findViewById(R.id.max_bet_button_background));
        assertEquals("$25", text(slot, R.id.bet_amount));
        assertEquals("30", text(slot, R.id.lines_amount));
        await("the max bet spin", () -> slot.lastResult != before);
        // -750 is $25 times 30 lines; no earlier setting was spun, so this is the only SPIN.
        assertEquals(-750, amountOf(server.lastUser(), "SPIN"));
    }

    @Test
    public void oldLayoutAutospinsFromItsMenuAndOnALongPressUntilCancelled() throws Exception {
        Initialize.create(SpinToWinSlots.APP);
        // Turning the flag off after Initialize.create and before the loading screen opens makes
        // the slot use the old layout.
        Initialize.get(true).getData().setUseNewSlotFormat(false);
        SlotMachineActivity slot = load(open(LoadingScreenActivity.class, fromLobby(LoadingScreenActivity.class, "game1")));
        await("the art", () -> ((ImageView) slot.findViewById(R.id.background)).getDrawable() != null
                && ((SlotMachineView) slot.findViewById(R.id.slot_machine)).getTile(0, 0).getDrawable() != null);
        StandInServer.UserState u = server.lastUser();
        View spinButton = slot.findViewById(R.id.slot_spin_button);

        // every spin loses here: won free spins would take over the spin button (a tap pauses them)
        tap(slot.findViewById(R.id.slot_machine_auto_spin_button));
        assertTrue(shown(slot, R.id.autospin_frame_layout));
        server.setNextSpin("lose");
        // The first automatic spin is set to lose before the 25-spin option starts the run.
        tap(slot.findViewById(R.id.auto_spin_25));
        assertFalse(shown(slot, R.id.autospin_frame_layout));
        await("two automatic spins", () -> losing(u.totalSpins >= 2));
        tap(spinButton); // cancels
        // The count drops to 0 at once, but a spin already requested still runs to its end.
        assertEquals(0, slot.autospinCount);
        await("the last spin to end", () -> !slot.spinning);
        long spins = u.totalSpins;
        // Five seconds of the app's clock with no new request show the autospin has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(spins, u.totalSpins);

        server.setNextSpin("lose");
        press(spinButton, 1000); // a long press spins until a tap
        // -1 marks autospin without a count, running until the next tap.
        assertEquals(-1, slot.autospinCount);
        await("a spin", () -> losing(u.totalSpins > spins));
        tap(spinButton);
        assertEquals(0, slot.autospinCount);
        await("the last spin to end", () -> !slot.spinning);
    }

    /** The spin button's touch handling (a tap spins, a long press autospins) on a plain image inside a layout. */
    @Test
    public void aPressableWithALongPressTakesTheTouchAndComesBackUpWhenDraggedOff() {
        // Measuring and laying out the parent at 100 x 100 gives the touch dispatch real bounds,
        // so (50, 50) lands inside the image.
        FrameLayout parent = new FrameLayout(SpinToWinSlots.APP);
        ImageView image = new ImageView(SpinToWinSlots.APP); // not clickable
        parent.addView(image, new FrameLayout.LayoutParams(100, 100));
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 100);
        // A one-element array lets the lambdas change the look.
        final String[] look = {"up"};
        final List<String> actions = new ArrayList<>();
        // The callbacks set the up look, set the pressed look, record a tap and record a long
        // press.
        IOUtils.setPressableStates(SpinToWinSlots.APP, image, () -> look[0] = "up", () -> look[0] = "pressed",
                () -> actions.add("tap"), () -> actions.add("long press"));

        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        assertEquals("pressed", look[0]);
        // A lift after 50 ms restores the up look and records a tap.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals("up", look[0]);
        assertEquals("[tap]", actions.toString());

        t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // The image is not clickable yet receives the move and up events, so the listener
        // setPressableStates installs claims the gesture on down; (400, 400) is outside the 100 x
        // 100 image, which turns the look back up, and the lift there adds no action.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 400, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, 400, 0));
        assertEquals("up", look[0]);
        assertEquals("[tap]", actions.toString());
    }

    @Test
    public void aBetAboveTheTokensShowsTheHighBetTipAndIsAudited() throws Exception {
        // 20 tokens are fewer than the smallest default total bet of 30, $1 times 30 lines.
        server.user("u-short").tokens = 20;
        SpinToWinSlots.APP.getAppPreferences().edit().putString(Root.PREF_KEY_USER_ID, "u-short").commit();
        SlotMachineActivity slot = openSlot("game1");
        tap(slot.findViewById(R.id.slot_spin_button)); // 1 x 30 lines > 20 tokens
        // The refused spin never starts.
        assertFalse(slot.spinning);
        assertTrue(shown(slot, R.id.slot_machine_highbet_tip));
        StandInServer.UserState u = server.user("u-short");
        await("the audit event", () -> u.events.toString().contains("OVERBET"));
        // message holds the 30-token bet and amount the 20 tokens shown.
        assertTrue(u.events.toString(), u.events.contains("audit {type=OVERBET, message=30, amount=20}")); // the bet against the tokens shown
        assertEquals(0, u.totalSpins);
        // hideHighBetTip(null) runs the tip's close handler with no view.
        slot.hideHighBetTip(null);
        assertFalse(shown(slot, R.id.slot_machine_highbet_tip));
    }

    @Test
    public void freeSpinsRunByThemselvesAndATapPausesAndResumesThem() throws Exception {
        SlotMachineActivity slot = openSlot("game1");
        server.setNextSpin("freespins");
        spin(slot);
        assertTrue(slot.lastResult.freeSpins >= 5); // 5 for three free-spin symbols in view
        StandInServer.UserState u = server.lastUser();
        // totalSpins includes the spin that won the free spins, so 3 means two free spins ran
        // without a tap.
        await("two free spins without a tap", () -> u.totalSpins >= 3);
        slot.findViewById(R.id.increment_bet).performClick();
        assertEquals("$1", text(slot, R.id.bet_amount)); // free spins keep their own bet
        View spinButton = slot.findViewById(R.id.slot_spin_button);
        // The tap pauses the free spins; a spin already running still finishes.
        tap(spinButton);
        assertTrue(slot.freeSpinPause);
        await("the running spin to end", () -> !slot.spinning);
        long spins = u.totalSpins;
        // Ten seconds of the app's clock with no new spin show that the pause holds.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(spins, u.totalSpins);
        tap(spinButton);
        await("the free spins to go on", () -> u.totalSpins > spins);
        // Only the paid spin that won the free spins costs tokens: 30 at $1 on 30 lines.
        assertEquals(0, amountOf(u, "FREESPIN")); // they cost nothing
        assertEquals(-30, amountOf(u, "SPIN"));
    }

    /** The game zip with its bonus positions.txt's font line left out. */
    static byte[] withoutFontLine(byte[] zip) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Each entry is copied under its name into a new zip; only files ending in positions.txt
        // are rewritten, losing the first line that starts with font= and ends in a newline.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)); ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // A fresh entry with only the name lets the output stream work out sizes and
                // checksum for the rewritten content.
                out.putNextEntry(new ZipEntry(e.getName()));
                if (e.getName().endsWith("positions.txt")) out.write(IOUtils.toString(in).replaceFirst("font=.*\n", "").getBytes("UTF-8"));
                else IOUtils.copy(in, out);
            }
        }
        // The archive is complete only after the try block closed the output stream, which writes
        // the central directory, so the bytes are taken here.
        return bytes.toByteArray();
    }

    @Test
    public void bonusGamePicksSpotsOrPicksByItselfAndShowsTheTotal() throws Exception {
        SlotMachineActivity slot = openSlot("game1");
        StandInServer.UserState u = server.lastUser();
        // The one file in the games cache is the zip of the game just loaded.
        File zip = new File(SpinToWinSlots.APP.getCacheDir(), "games").listFiles()[0]; // the game loaded
        byte[] stored = Files.readAllBytes(zip.toPath());
        // The bonus game reads the stored zip again when it opens, so it sees the rewritten
        // positions file.
        Files.write(zip.toPath(), withoutFontLine(stored)); // the values show in the default color
        long totals = 0;
        // One round picks by tapping spots, the other leaves the bonus game to pick by itself.
        for (boolean userPicks : new boolean[]{true, false}) {
            // The winnings booked before this spin, so the win box check can isolate this spin's
            // win.
            long wonBefore = amountOf(u, "WIN") + amountOf(u, "BONUS");
            server.setNextSpin("bonus");
            spin(slot);
            int[] values = slot.lastResult.bonusValues;
            await("the bonus game", () -> dialog(slot, "Bonus Game") != null);
            BonusGameFragment bonus = dialog(slot, "Bonus Game");
            ViewGroup spots = (ViewGroup) bonus.getDialog().findViewById(R.id.bonus_frame_layout);
            await("the spots", () -> spots.getChildCount() == 8);
            if (userPicks) {
                // Three taps, on spots 1, 4 and 6 of the 8.
                for (int i : new int[]{1, 4, 6}) {
                    spots.getChildAt(i).performClick();
                }
            }
            // Without taps, numClicks still reaches 3 as the game picks by itself over time.
            await("three picks", () -> bonus.numClicks == 3);
            // The first three bonus values times the multiplier times the bet; values 2, 3 and 5
            // with multiplier 2 at a bet of 1 would give 20 tokens.
            long total = (long) (values[0] + values[1] + values[2]) * slot.lastResult.bonusGameMultiplier * slot.currentBet;
            await("the end screen", () -> bonus.getDialog().findViewById(R.id.bonus_end_screen_win_amount) != null);
            assertTrue(((TextView) bonus.getDialog().findViewById(R.id.bonus_end_screen_win_amount)).getText().toString()
                    .contains("You won " + NumberUtils.commaSeparatedNumber(total) + " tokens"));
            totals += total;
            await("the bonus game to close", () -> dialog(slot, "Bonus Game") == null && !slot.spinning);
            // back on the slot: the win box shows the spin's whole win, the bonus game's included, and the counter the server's tokens
            assertEquals("$" + (amountOf(u, "WIN") + amountOf(u, "BONUS") - wonBefore), text(slot, R.id.total_win));
            await("the tokens won", () -> text(slot, R.id.slot_token_counter).equals(NumberUtils.commaSeparatedNumber(u.tokens)));
        }
        // The BONUS transactions of both rounds add up to what the two end screens showed.
        assertEquals(totals, amountOf(u, "BONUS")); // the server credited what the end screens showed

        // A stored zip that cannot be read ends the bonus game at once
        Files.write(zip.toPath(), Arrays.copyOf(stored, stored.length / 2));
        server.setNextSpin("bonus");
        spin(slot);
        await("the bonus game", () -> dialog(slot, "Bonus Game") != null);
        // The dialog still opens, then closes, and the slot can spin again.
        await("the bonus game to close", () -> dialog(slot, "Bonus Game") == null && !slot.spinning);
    }

    @Test
    public void levelUpShowsItsRewardAfterTheSpinAndClosesByItself() throws Exception {
        SlotMachineActivity slot = openSlot("game1");
        server.setNextSpin("levelup");
        spin(slot);
        await("the level-up", () -> dialog(slot, "Level Up") != null);
        DialogFragment levelUp = dialog(slot, "Level Up");
        // The new level and the reward text, with its line break, as the dialog shows them.
        assertEquals("2", ((TextView) levelUp.getDialog().findViewById(R.id.level_up_new_level)).getText().toString());
        assertEquals("1,000\nCOINS!", ((TextView) levelUp.getDialog().findViewById(R.id.level_up_bonus_values)).getText().toString());
        assertEquals("2", text(slot, R.id.current_level));
        // openSlot's next added the slot's controller last; assertSame guards that.
        ActivityController<?> c = screens.get(screens.size() - 1);
        assertSame(slot, c.get());
        c.pause().stop(); // the player leaves the app: it closes by itself all the same
        await("the level-up to close", () -> dialog(slot, "Level Up") == null);
        // Resuming again leaves the slot in the state closeScreens expects to pause.
        c.start().resume();
    }

    @Test
    public void connectionIssueShowsWhileTheServerDoesNotAnswer() throws Exception {
        SlotMachineActivity slot = openSlot("game1");
        server.setDown(true);
        tap(slot.findViewById(R.id.slot_spin_button));
        await("the connection issue", () -> shown(slot, R.id.slot_machine_connection_issue_holder)); // 10 s after the reels were due
        // No result has come while the server is down.
        assertNull(slot.lastResult);
        server.setDown(false);
        // Once the server answers again the same spin completes without another tap.
        await("the reels to stop", () -> slot.lastResult != null);
        assertFalse(shown(slot, R.id.slot_machine_connection_issue_holder));
        // A single recorded spin shows the wait did not spend a second one.
        assertEquals(1, server.lastUser().totalSpins);
    }

    @Test
    public void paytablePagesGoBothWaysAndBackToTheSlot() throws Exception {
        SlotMachineActivity slot = openSlot("game1");
        tap(slot.findViewById(R.id.open_info)); // the loading screen gave the game its intro, so the intro page comes first
        PayoutIntroActivity first = next(slot, PayoutIntroActivity.class);
        await("the intro", () -> shown(first, R.id.main_holder));
        // nextPayout(null) runs the page's next button handler with no view; each step ends the
        // page it leaves.
        first.nextPayout(null);
        PayoutActivity payout = next(first, PayoutActivity.class);
        ViewGroup firstCard = (ViewGroup) payout.findViewById(R.id.pay_col_1);
        assertEquals(" = 100", ((TextView) firstCard.findViewById(R.id.payout_5)).getText().toString()); // AAAAA
        assertEquals(" = 5", ((TextView) firstCard.findViewById(R.id.payout_3)).getText().toString());
        payout.nextPayout(null);
        PayoutWildsActivity wilds = next(payout, PayoutWildsActivity.class);
        // The wild symbol's payouts for five, four and three in a row.
        assertEquals("5 = 500\n4 = 100\n3 = 20\n", text(wilds, R.id.wilds_payout_text));
        assertTrue(shown(wilds, R.id.pay_bonus) && shown(wilds, R.id.pay_free));
        wilds.nextPayout(null);
        PayoutPaylinesActivity paylines = next(wilds, PayoutPaylinesActivity.class);
        paylines.nextPayout(null);
        PayoutRulesActivity rules = next(paylines, PayoutRulesActivity.class);
        // The same pages walked back through previousPayout.
        rules.previousPayout(null);
        paylines = next(rules, PayoutPaylinesActivity.class);
        paylines.previousPayout(null);
        wilds = next(paylines, PayoutWildsActivity.class);
        wilds.previousPayout(null);
        payout = next(wilds, PayoutActivity.class);
        payout.previousPayout(null);
        PayoutIntroActivity intro = next(payout, PayoutIntroActivity.class);
        intro.returnToSlotMachine(null);
        Intent back = started(intro, SlotMachineActivity.class);
        // Going back from the paytable asks the slot not to replay its intro song and carries the
        // game's id.
        assertTrue(back.getBooleanExtra(SlotMachineActivity.EXTRA_SUPRESS_INTRO_SONG, false));
        assertEquals("game1", back.getStringExtra(SlotMachineActivity.EXTRA_GAME_ID));
    }

    @Test
    public void gameIntroShowsTheIntroImageAndGoesOnToTheSlot() throws Exception {
        Initialize.create(SpinToWinSlots.APP);
        LoadingScreenActivity loading = open(LoadingScreenActivity.class, fromLobby(LoadingScreenActivity.class, "game2"));
        await("the game to be unpacked", () -> shadowOf(loading).peekNextStartedActivity() != null);
        // game2's data names an intro image, unlike the path the other tests take.
        assertEquals("games2016/game2/game2_loading_intro", Initialize.get(true).getGameForGameId("game2").getIntro());
        // Opened directly with a _game_id_ extra instead of from the loading screen's intent.
        GameIntroActivity intro = open(GameIntroActivity.class, new Intent(SpinToWinSlots.APP, GameIntroActivity.class).putExtra("_game_id_", "game2"));
        ImageView image = intro.findViewById(R.id.main_holder);
        await("the intro image", () -> image.getDrawable() != null);
        image.performClick();
        // A tap on the image goes on to the slot, passing the id under the same key.
        assertEquals("game2", started(intro, SlotMachineActivity.class).getStringExtra("_game_id_"));
    }
}
