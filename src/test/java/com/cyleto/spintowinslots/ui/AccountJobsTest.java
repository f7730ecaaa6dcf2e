/*
 * Checks the My Account, My Entries and Transactions screens as the lobby opens them. Each
 * player's server record is set up first, and the app is then initialized as that player. The
 * static helpers are shared: init stores the id and runs Initialize.create, open builds a screen
 * from key, value extras, fromLobby runs one lobby handler and follows the screen it starts, and
 * transaction builds a server-side row. Tests edit the UserState before init because the screens
 * show the User cached at init. A change made later, such as clearing guest, needs another init.
 */
package com.cyleto.spintowinslots.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.StandInTestCase;
import com.cyleto.spintowinslots.model.initialize.Initialize;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.function.Consumer;

import stubserver.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 11: My Account, My Entries and Transactions, each opened by the lobby's handlers
 * (the lobby is not built; see fromLobby), against the stand-in server.
 */
public class AccountJobsTest extends StandInTestCase {

    // ----- helpers, also used by SocialJobsTest -----

    /** Makes the app start as this player, as LaunchActivity does: Initialize.create for the stored user id. */
    static StandInServer.UserState init(StandInServer.UserState u) throws Exception {
        // The id must be stored before create, which reads it to load this player instead of
        // making a new guest.
        SpinToWinSlots.APP.getAppPreferences().edit().putString("_user_id_", u.userid).commit();
        Initialize.create(SpinToWinSlots.APP);
        return u;
    }

    /** Opens a screen with the intent SlotsActivity.switchActivity sends for these key, value pairs. */
    static <T extends Activity> T open(Class<T> screen, Object... extras) {
        Intent intent = new Intent(SpinToWinSlots.APP, screen);
        // Extras alternate key, value. Keys must be Strings and values Serializable, and an odd
        // count throws on the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
        }
        // setup takes the screen through create, start and resume, so its views are laid out when
        // it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The screen one of the lobby's own handlers opens. The lobby is not built: under Robolectric that
     * takes over a minute, and these handlers need none of it.
     */
    static <T extends Activity> T fromLobby(Class<T> screen, Consumer<LobbyActivity> handler) {
        // get without setup means the lobby's onCreate never runs, so a handler passed here must
        // not rely on the lobby's views.
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).get();
        handler.accept(lobby);
        return follow(lobby, screen);
    }

    static Map<String, Object> transaction(long time, String description, long amount, String code) {
        // A LinkedHashMap keeps the keys in the order put; unit is left empty on every row built
        // here.
        Map<String, Object> t = new java.util.LinkedHashMap<>();
        t.put("timestamp", time);
        t.put("description", description);
        t.put("amount", amount);
        t.put("code", code);
        t.put("unit", "");
        return t;
    }

    // ----- My Account -----

    @Test
    public void myAccountShowsStandingEntriesAndCountdownsAndLocksForGuests() throws Exception {
        // server.user(null) gives a fresh player, filled in before init so the screen reads these
        // values.
        StandInServer.UserState u = server.user(null);
        u.level = 3;
        u.totalTokensWon = 12345;
        u.biggestTokenWin = 2500;
        u.nextDrawingEntries = 1200;
        u.bigDrawingEntries = 34000;
        // GregorianCalendar months are zero-based, so month 2 is the third month, and the screen
        // shows it as 3 in month/day/year order.
        u.dateJoined = new GregorianCalendar(2024, 2, 5, 12, 0).getTimeInMillis();
        init(u);

        MyAccountActivity account = fromLobby(MyAccountActivity.class, l -> l.openMyAccount(null));
        assertEquals("3", text(account, R.id.my_account_level_value));
        assertEquals(u.username, text(account, R.id.my_account_user_name));
        // Counts are shown with grouping separators: 12345 becomes 12,345.
        assertEquals("12,345", text(account, R.id.my_account_total_tokens));
        assertEquals("2,500", text(account, R.id.my_account_biggest_token));
        assertEquals("3/5/2024", text(account, R.id.my_account_date_joined));
        assertEquals("1,200", text(account, R.id.my_account_next_drawing_entries));
        assertEquals("34,000", text(account, R.id.my_account_big_drawing_entries));
        // the daily drawing is at the next midnight: under a day, shown as hh:mm:ss, counting down
        String countdown = text(account, R.id.my_account_countdown_timer);
        assertTrue(countdown, countdown.matches("\\d\\d:\\d\\d:\\d\\d") && !countdown.equals("00:00:00"));
        assertFalse(text(account, R.id.my_account_grand_countdown_timer).isEmpty());
        final MyAccountActivity shown = account;
        // Zero-padded hh:mm:ss strings compare in the same order as the times they show, so a
        // smaller string means the countdown went down; for example 05:00:00 sorts before
        // 05:00:01.
        waitUntil("the countdown to go down", () -> text(shown, R.id.my_account_countdown_timer).compareTo(countdown) < 0);
        // guests see the locks and the login button
        assertEquals(View.VISIBLE, account.findViewById(R.id.my_account_facebook_login_button).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.my_account_lock1).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.my_account_lock2).getVisibility());

        // a registered player sees neither
        u.guest = false;
        // Clearing guest on the server needs a fresh init, since the screen reads the cached user.
        init(u);
        account = fromLobby(MyAccountActivity.class, l -> l.openMyAccount(null));
        assertEquals(View.GONE, account.findViewById(R.id.my_account_facebook_login_button).getVisibility());
        // The locks become INVISIBLE and keep their space, while the login button is GONE.
        assertEquals(View.INVISIBLE, account.findViewById(R.id.my_account_lock1).getVisibility());
        assertEquals(View.INVISIBLE, account.findViewById(R.id.my_account_lock2).getVisibility());
    }

    @Test
    public void myAccountButtonsOpenFriendsTransactionsGiftsHowItWorksAndFacebook() throws Exception {
        init(server.user(null));
        MyAccountActivity account = fromLobby(MyAccountActivity.class, l -> l.openMyAccount(null));
        tap(account.findViewById(R.id.my_account_my_friends_button));
        // Each button's started screen is checked before the next one is tapped.
        started(account, FriendsActivity.class);
        tap(account.findViewById(R.id.my_account_transactions_button));
        started(account, TransactionsActivity.class);
        tap(account.findViewById(R.id.my_account_my_gifts_button));
        started(account, GiftsActivity.class);
        account.openHowItWorks(null);
        assertEquals(HowItWorksActivity.Senders.MY_ACCOUNT,
                started(account, HowItWorksActivity.class).getSerializableExtra("BUNDLE_KEY_SENDER"));
        account.findViewById(R.id.my_account_facebook_login_button).performClick();
        Intent facebook = started(account, SecondFacebookLoginActivity.class);
        assertEquals(SecondFacebookLoginActivity.FacebookLoginTypes.UNLOCK, facebook.getSerializableExtra("BUNDLE_KEY_TYPE"));
        assertEquals(FacebookLoginActivity.Senders.MY_ENTRIES, facebook.getSerializableExtra("BUNDLE_KEY_SENDER"));
        // Back leads to the lobby, not to any screen the buttons opened.
        account.onBackPressed();
        started(account, LobbyActivity.class);
    }

    @Test
    public void myAccountPopupsShowOneAtATime() throws Exception {
        init(server.user(null));
        MyAccountActivity account = fromLobby(MyAccountActivity.class, l -> l.openMyAccount(null));
        View hider = account.findViewById(R.id.my_account_popup_hider);
        // Opening a popup shows the shared hider behind it, and opening another closes the first.
        account.levelView.performClick();
        assertEquals(View.VISIBLE, account.levelPopup.getVisibility());
        assertEquals(View.VISIBLE, hider.getVisibility());
        account.dailyPopupTouch.performClick();
        assertEquals(View.VISIBLE, account.dailyPopup.getVisibility());
        assertEquals(View.GONE, account.levelPopup.getVisibility());
        account.yearlyPopupTouch.performClick();
        assertEquals(View.VISIBLE, account.yearlyPopup.getVisibility());
        assertEquals(View.GONE, account.dailyPopup.getVisibility());
        // Tapping the open popup's own touch target again closes both it and the hider.
        account.yearlyPopupTouch.performClick();
        assertEquals(View.GONE, account.yearlyPopup.getVisibility());
        assertEquals(View.GONE, hider.getVisibility());
        account.dailyPopupTouch.performClick();
        // A tap on the hider closes whichever popup is open.
        hider.performClick();
        assertEquals(View.GONE, account.dailyPopup.getVisibility());
        assertEquals(View.GONE, hider.getVisibility());
    }

    // ----- My Entries -----

    @Test
    public void myEntriesShowsEntriesCountdownsAndItsButtons() throws Exception {
        StandInServer.UserState u = server.user(null);
        u.nextDrawingEntries = 75;
        u.bigDrawingEntries = 1075;
        init(u);
        MyEntriesActivity entries = fromLobby(MyEntriesActivity.class, l -> l.openMyEntries(null));
        assertEquals("75", text(entries, R.id.my_entries_next_drawing_entries));
        // 75 has no separator, while 1075 gets one.
        assertEquals("1,075", text(entries, R.id.my_entries_big_drawing_entries));
        assertTrue(text(entries, R.id.my_entries_countdown_timer).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertFalse(text(entries, R.id.my_entries_grand_countdown_timer).isEmpty());
        assertEquals(View.VISIBLE, entries.facebookLoginButton.getVisibility());
        // no sweeps popup from the server: the info tap shows nothing
        entries.findViewById(R.id.my_entries_sweeps_info).performClick();
        // The server sends no sweeps popup, so the info tap leaves no last displayed popup.
        assertNull(entries.getLastDisplayedPopup());

        entries.openHowItWorks(null);
        assertEquals(HowItWorksActivity.Senders.MY_ENTRIES,
                started(entries, HowItWorksActivity.class).getSerializableExtra("BUNDLE_KEY_SENDER"));
        entries.openMyAccount(null);
        started(entries, MyAccountActivity.class);
        entries.facebookLoginButton.performClick();
        assertEquals(SecondFacebookLoginActivity.FacebookLoginTypes.UNLOCK,
                started(entries, SecondFacebookLoginActivity.class).getSerializableExtra("BUNDLE_KEY_TYPE"));
        entries.onBackPressed();
        started(entries, LobbyActivity.class);

        u.guest = false;
        init(u);
        // After init as a registered player, a newly opened My Entries hides the login button.
        assertEquals(View.GONE, fromLobby(MyEntriesActivity.class, l -> l.openMyEntries(null)).facebookLoginButton.getVisibility());
    }

    // ----- Transactions -----

    @Test
    public void transactionsShowOneDayFromTheServerAndStepByDay() throws Exception {
        StandInServer.UserState u = server.user(null);
        // day is 86,400,000 ms. The third row is dated a day earlier, so it appears only after
        // stepping back.
        long now = System.currentTimeMillis(), day = 24 * 3600000L;
        // Amount and code decide the amount cell: -25 with DRAWINGENTRIES shows as 25 ENTRIES, and
        // 0 with GIFTSENT as an empty cell.
        u.transactions.add(transaction(now, "Drawing entries", -25, "DRAWINGENTRIES"));
        u.transactions.add(transaction(now, "Gift sent", 0, "GIFTSENT"));
        u.transactions.add(transaction(now - day, "Hourly bonus", 1000, "HOURLYBONUS"));
        init(u);
        MyAccountActivity account = fromLobby(MyAccountActivity.class, l -> l.openMyAccount(null));
        tap(account.findViewById(R.id.my_account_transactions_button));
        TransactionsActivity transactions = follow(account, TransactionsActivity.class);
        LinearLayout table = (LinearLayout) transactions.findViewById(R.id.transactions_table);

        // The table fills asynchronously, so the test waits for four children; rows 1 to 3 then
        // hold today's three transactions.
        waitUntil("today's transactions", () -> table.getChildCount() == 4);
        assertEquals(TransactionsActivity.longFormat.format(new Date()), text(transactions, R.id.transaction_date));
        // The welcome row is stamped at dateJoined and shows 10000 COINS, although it is not among
        // u.transactions.
        assertEquals(TransactionsActivity.timeFormat.format(new Date(u.dateJoined)) + "|Welcome tokens|10000 COINS", row(table, 1));
        assertEquals(TransactionsActivity.timeFormat.format(new Date(now)) + "|Drawing entries|25 ENTRIES", row(table, 2));
        assertTrue(row(table, 3).endsWith("|Gift sent|"));
        assertTrue(transactions.findViewById(R.id.transaction_previous).isEnabled());

        // Previous changes the date label at once, while the rows arrive later: two children, one
        // of them the hourly bonus.
        transactions.findViewById(R.id.transaction_previous).performClick();
        assertEquals(TransactionsActivity.longFormat.format(new Date(now - day)), text(transactions, R.id.transaction_date));
        waitUntil("yesterday's transactions", () -> table.getChildCount() == 2);
        assertTrue(row(table, 1).endsWith("|Hourly bonus|1000 COINS"));
        // Next returns to today and reloads its three rows.
        transactions.findViewById(R.id.transaction_next).performClick();
        waitUntil("today's transactions again", () -> table.getChildCount() == 4);

        transactions.onBackPressed();
        started(transactions, MyAccountActivity.class);
    }

    @Test
    public void transactionsWithoutAnAnswerReturnToMyAccount() throws Exception {
        init(server.user(null));
        // The server is down before the screen opens, so no answer arrives and the screen sends
        // the player back to My Account.
        server.setDown(true);
        TransactionsActivity transactions = open(TransactionsActivity.class);
        waitUntil("the way back to My Account", () -> shadowOf(transactions).peekNextStartedActivity() != null);
        started(transactions, MyAccountActivity.class);
    }

    private static String row(LinearLayout table, int index) {
        // Each cell is cast to TextView, so a row with another kind of child would throw
        // ClassCastException.
        LinearLayout row = (LinearLayout) table.getChildAt(index);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Cells are joined with |, so an empty last cell leaves a trailing |, as the gift row
            // shows.
            s.append(i > 0 ? "|" : "").append(((TextView) row.getChildAt(i)).getText());
        }
        return s.toString();
    }
}
