/*
 * Exercises the social screens (Facebook login, friends, gifts and the leaderboard) under
 * Robolectric against the `server` field inherited from StandInTestCase. Before each test, the
 * shared OkHttp client held in Client's `sClient` field gets a GraphPictures interceptor, so
 * profile-picture requests to the Graph host are served from that server. Each test seeds a
 * server-side `UserState` and starts the app as that user through `init`. It reaches a screen with
 * `fromLobby`, `open` or `follow` from AccountJobsTest and drives its buttons. It polls with
 * `waitUntil` until background loads land, then asserts on views, on server records and on the
 * Intents that Robolectric's shadows record.
 */
package com.cyleto.spintowinslots.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.StandInTestCase;
import com.cyleto.spintowinslots.http.Client;
import com.cyleto.spintowinslots.model.common.User;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import stubserver.StandInServer;

import static com.cyleto.spintowinslots.ui.AccountJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 12: Facebook connect, friends, gifts and leaderboards through the Facebook stand-in and the
 * stand-in server. Screens the lobby opens come from its own handlers (AccountJobsTest.fromLobby).
 */
public class SocialJobsTest extends StandInTestCase {

    /** Profile pictures, which the app fetches from the Graph API, come from the stand-in server. */
    static class GraphPictures implements Interceptor {
        /**
         * Only requests to the Graph host are rewritten. A request whose path is /123/picture
         * becomes `server.getBaseUrl()` + "/content/facebook/123/picture.png", because `getPath`
         * keeps the leading slash.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Requests to any other host, including the app's own server calls, go on unchanged.
            if (!"graph.facebook.com".equals(chain.request().url().getHost())) {
                return chain.proceed(chain.request());
            }
            String picture = server.getBaseUrl() + "/content/facebook" + chain.request().url().getPath() + ".png";
            // `newBuilder` keeps the method and headers of the original request and swaps only the
            // URL before handing it on down the chain.
            return chain.proceed(chain.request().newBuilder().url(new java.net.URL(picture)).build());
        }
    }

    @Before
    public void picturesFromTheStandIn() throws Exception {
        // `Client.get` runs before the field is read, so the reflective read below comes after
        // that call has set up the client.
        Client.get(false);
        // `getDeclaredField` plus `setAccessible` reach the static field directly, and `get(null)`
        // reads it without an instance.
        Field shared = Client.class.getDeclaredField("sClient");
        shared.setAccessible(true);
        // In OkHttp 2, `interceptors()` is the client's own mutable list, so adding to it changes
        // the shared client in place.
        List<Interceptor> interceptors = ((OkHttpClient) shared.get(null)).interceptors();
        // The static client outlives each test, so this returns early once an earlier test has
        // added GraphPictures; without the check every test would stack another copy onto the
        // chain.
        for (Interceptor i : interceptors) {
            if (i instanceof GraphPictures) {
                return;
            }
        }
        interceptors.add(new GraphPictures());
    }

    private static void waitForNextScreen(Activity from) {
        // `peekNextStartedActivity` leaves the Intent queued, so `started` or `follow` can still
        // check and take it afterwards.
        waitUntil("a screen after " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /** The stand-in user linked on the server and in the app, with the Graph picture as avatar. */
    private static void assertConnected(StandInServer.UserState u) {
        // The server record must carry the `facebookId`, name and email constants from
        // LoginManager and GraphRequest.
        assertFalse(u.guest);
        assertEquals(LoginManager.STAND_IN_USER_ID, u.facebookId);
        assertEquals(GraphRequest.STAND_IN_NAME, u.username);
        assertEquals(GraphRequest.STAND_IN_EMAIL, u.email);
        // The app-side user from Initialize is checked too, so the connect must have updated what
        // the app holds and not only the server.
        User user = Initialize.get(true).getUser();
        assertFalse(user.isGuest());
        assertEquals(GraphRequest.STAND_IN_NAME, user.getUsername());
        assertNotNull(user.getUserImage());
    }

    // ----- Facebook connect -----

    @Test
    public void newGuestConnectsFacebookOnFirstVisit() throws Exception {
        // With no other setup, the first screen launch starts must be FacebookLoginActivity for
        // `follow` to pass.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitForNextScreen(launch);
        FacebookLoginActivity login = follow(launch, FacebookLoginActivity.class);
        // The server record is looked up by the id the app got at initialisation; it is still a
        // guest before the login.
        StandInServer.UserState u = server.user(Initialize.get(true).getUser().getUserid());
        assertTrue(u.guest);
        login.facebookLogin(null);
        shadowOf(Looper.getMainLooper()).idle(); // the login and the Graph answer; details and friends then load on their own thread
        // Polls `isFriendsLoaded` every 10 ms for at most 20 seconds. When the limit passes it
        // falls through without failing, and the asserts after it report the problem.
        for (long end = System.currentTimeMillis() + 20000; !login.isFriendsLoaded() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        waitForNextScreen(login);
        started(login, LobbyActivity.class);
        assertConnected(u);
        // Lets a full second pass after the first lobby start, so that a second start triggered by
        // a late friends load would be queued by the time of the check below.
        final long t = System.currentTimeMillis();
        waitUntil("a second", () -> System.currentTimeMillis() > t + 1000);
        assertNull(shadowOf(login).peekNextStartedActivity()); // the lobby opens once
    }

    @Test
    public void guestConnectsFromMyAccountAndSeesTheAccountUnlocked() throws Exception {
        // The user connects later from My Account instead of on first launch.
        StandInServer.UserState u = init(server.user(null));
        MyAccountActivity account = fromLobby(MyAccountActivity.class, l -> l.openMyAccount(null));
        account.openFacebookLogin(null);
        SecondFacebookLoginActivity login = follow(account, SecondFacebookLoginActivity.class);
        login.facebookLogin(null);
        waitForNextScreen(login);
        started(login, LobbyActivity.class);
        assertConnected(u);

        // My Account is reopened from a fresh lobby so the screen is built for the connected user,
        // not from the instance opened while still a guest.
        account = fromLobby(MyAccountActivity.class, l -> l.openMyAccount(null));
        assertNotNull(account.findImageViewById(R.id.my_account_avatar).getDrawable());
        assertEquals(GraphRequest.STAND_IN_NAME, text(account, R.id.my_account_user_name));
        // Once connected, the Facebook button is hidden.
        assertEquals(View.GONE, account.findViewById(R.id.my_account_facebook_login_button).getVisibility());
    }

    @Test
    public void facebookScreensSkipToTheLobbyAndGoBackWhereTheyCameFrom() throws Exception {
        StandInServer.UserState u = init(server.user(null));
        // from the lobby (no sender): skip and back both go to the lobby
        SecondFacebookLoginActivity second = fromLobby(SecondFacebookLoginActivity.class, l -> l.facebookLogin(null));
        // With no sender, `skipLogin` and system back both lead to the lobby; each `started` call
        // checks the next queued Intent.
        second.skipLogin(null);
        started(second, LobbyActivity.class);
        second.onBackPressed();
        started(second, LobbyActivity.class);
        // from My Entries: back returns there
        MyEntriesActivity entries = fromLobby(MyEntriesActivity.class, l -> l.openMyEntries(null));
        entries.openFacebookLogin(null);
        second = follow(entries, SecondFacebookLoginActivity.class);
        // The View-taking `onBackPressed(null)` overload is the on-screen back button, unlike the
        // system back used above.
        second.onBackPressed(null);
        started(second, MyEntriesActivity.class);

        // The first login screen also sends back to the screen named in the sender extra. Without
        // any extra, its skip goes to the lobby.
        FacebookLoginActivity first = open(FacebookLoginActivity.class, FacebookLoginActivity.BUNDLE_KEY_SENDER,
                FacebookLoginActivity.Senders.MY_ENTRIES);
        first.onBackPressed();
        started(first, MyEntriesActivity.class);
        first = open(FacebookLoginActivity.class);
        first.skipLogin(null);
        started(first, LobbyActivity.class);
        // Neither skip nor back changed the account, so the server record is still a guest.
        assertTrue(u.guest);
    }

    // ----- Friends -----

    @Test
    public void friendsListSendsGiftsToOneAndAllAndInvitesByEmail() throws Exception {
        StandInServer.UserState u = server.user(null);
        // Marked non-guest on the server before `init`, so the app starts with an account that is
        // not a guest.
        u.guest = false;
        init(u);
        MyAccountActivity account = fromLobby(MyAccountActivity.class, l -> l.openMyAccount(null));
        tap(account.findViewById(R.id.my_account_my_friends_button));
        FriendsActivity friends = follow(account, FriendsActivity.class);
        waitUntil("the friends", () -> friends.adapter != null);
        assertEquals(View.VISIBLE, friends.findViewById(R.id.friends_invite_top).getVisibility());
        // The default server user has two friends, so the adapter has the "gift all" row plus two
        // rows.
        assertEquals(3, friends.adapter.getCount()); // the "gift all" row, then the two friends
        ListView list = friends.friendsList;
        assertEquals(View.VISIBLE, friends.adapter.getView(0, null, list).findViewById(R.id.friend_row_all).getVisibility());
        View ann = friends.adapter.getView(1, null, list);
        assertEquals("Ann Friend", shown(ann, R.id.friend_name));
        assertEquals("Level 4", shown(ann, R.id.friend_level));
        assertEquals(View.VISIBLE, ann.findViewById(R.id.friend_send_gift_holder).getVisibility());

        ann.findViewById(R.id.friend_send_gift_holder).performClick();
        waitUntil("the gift to Ann", () -> ann.findViewById(R.id.friend_sent_gift_holder).getVisibility() == View.VISIBLE);
        // A sent gift shows up on the friend's record as `StandInServer.GIFT` under the sender's
        // id. Checking that `giftSentDay` has no entry for "u-friend-2" proves the single-row send
        // reached only Ann.
        assertEquals(Long.valueOf(StandInServer.GIFT), server.user("u-friend-1").giftsFrom.get(u.userid));
        assertFalse(u.giftSentDay.containsKey("u-friend-2"));

        friends.adapter.getView(0, null, list).findViewById(R.id.friend_row_all).performClick();
        // Item 2 switching to "unavailable" is the sign that the gift-all answer has arrived.
        waitUntil("the gift to all", () -> "unavailable".equals(friends.adapter.getItem(2).getGiftStatus()));
        assertEquals(Long.valueOf(StandInServer.GIFT), server.user("u-friend-2").giftsFrom.get(u.userid));
        // `getView` with a null convertView builds a fresh row from the updated item, so the
        // visible sent-gift holder reflects the new data.
        assertEquals(View.VISIBLE, friends.adapter.getView(2, null, list).findViewById(R.id.friend_sent_gift_holder).getVisibility());

        friends.addFriends(null);
        // `started` with null returns the queued Intent without checking its target class.
        Intent chooser = started(friends, null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Join me", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("<b>Play with me</b>", mail.getStringExtra(Intent.EXTRA_HTML_TEXT));
        // The HTML body goes in `EXTRA_HTML_TEXT`, and `EXTRA_TEXT` carries the same text without
        // tags.
        assertEquals("Play with me", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void friendsPopupsCloseBeforeBackAndButtonsOpenGiftsAndLeaderboard() throws Exception {
        StandInServer.UserState u = server.user(null);
        // An empty friends list gives the empty state: no invite bar and a hint row instead of
        // "gift all".
        u.friends.clear();
        init(u);
        FriendsActivity friends = open(FriendsActivity.class);
        // The invite bar is already hidden before the friends load finishes.
        assertEquals(View.GONE, friends.findViewById(R.id.friends_invite_top).getVisibility());
        waitUntil("the friends", () -> friends.adapter != null);
        View hint = friends.adapter.getView(0, null, friends.friendsList); // no friends: the hint, not the "gift all" row
        assertEquals(View.VISIBLE, hint.findViewById(R.id.friend_row_hint).getVisibility());
        assertEquals(View.GONE, hint.findViewById(R.id.friend_row_all).getVisibility());
        View popup = friends.findViewById(R.id.friend_popup_holder);
        friends.showPopupTokenBonus(null);
        waitUntil("the token bonus popup", () -> popup.getVisibility() == View.VISIBLE);
        // With a popup open, system back only closes it and starts no screen.
        friends.onBackPressed();
        assertEquals(View.GONE, popup.getVisibility());
        assertNull(shadowOf(friends).peekNextStartedActivity());
        friends.showPopupActive(null);
        waitUntil("the inactive friend popup", () -> popup.getVisibility() == View.VISIBLE);
        // Tapping the popup's holder also dismisses it.
        friends.findViewById(R.id.friend_popup_holder).performClick();
        assertEquals(View.GONE, popup.getVisibility());

        friends.openGifts(null);
        started(friends, GiftsActivity.class);
        friends.openLeaderboard(null);
        started(friends, LeaderboardActivity.class);
        // With no popup open, back leaves for My Account.
        friends.onBackPressed();
        started(friends, MyAccountActivity.class);
    }

    @Test
    public void friendsWithoutAnAnswerGoToTheLobby() throws Exception {
        init(server.user(null));
        // With the server down, the friends screen cannot load and falls back to the lobby.
        server.setDown(true);
        FriendsActivity friends = open(FriendsActivity.class);
        waitForNextScreen(friends);
        started(friends, LobbyActivity.class);
    }

    // ----- Gifts -----

    @Test
    public void giftsShowWhatFriendsSentAndAcceptAddsTheTokens() throws Exception {
        StandInServer.UserState u = server.user(null);
        u.giftsFrom.put("u-friend-2", 250L); // Ann's 100 is there for every new player
        u.guest = false;
        init(u);
        MyAccountActivity account = fromLobby(MyAccountActivity.class, l -> l.openMyAccount(null));
        tap(account.findViewById(R.id.my_account_my_gifts_button));
        GiftsActivity gifts = follow(account, GiftsActivity.class);
        LinearLayout rows = (LinearLayout) gifts.findViewById(R.id.gifts_list_layout);
        waitUntil("the gifts", () -> rows.getChildCount() == 2);
        // The total is 100 + 250 = 350. The per-gift figure is 350 / 2 = 175, an average that
        // matches neither gift.
        assertEquals("You have 2 gifts of 175 tokens each: 350 tokens in all!", text(gifts, R.id.gifts_has_gifts_message));
        // Rows list Ann's 100 first, then the 250 from "u-friend-2".
        assertEquals("Ann Friend", shown(rows.getChildAt(0), R.id.friend_name));
        assertEquals("250 tokens", shown(rows.getChildAt(1), R.id.friend_gift));
        assertEquals(View.GONE, gifts.findViewById(R.id.gifts_no_gifts_layout).getVisibility());

        tap(gifts.findViewById(R.id.gifts_has_gifts_accept));
        waitUntil("the gifts accepted", () -> gifts.findViewById(R.id.gifts_no_gifts_layout).getVisibility() == View.VISIBLE);
        assertEquals("You received 350 tokens!", text(gifts, R.id.gift_label));
        assertEquals(View.VISIBLE, gifts.findViewById(R.id.gifts_explanation_popup_button_holder).getVisibility());
        // Accepting adds 350 both on the server and in the app's copy of the user, and empties
        // `giftsFrom`.
        assertEquals(StandInServer.START_TOKENS + 350, u.tokens);
        assertEquals(StandInServer.START_TOKENS + 350, Initialize.get(true).getUser().getTokens());
        assertTrue(u.giftsFrom.isEmpty());
    }

    @Test
    public void noGiftsShowTheMessageAndButtonsOpenFriendsInviteAndLeaderboard() throws Exception {
        StandInServer.UserState u = server.user(null);
        u.giftsFrom.clear();
        init(u);
        GiftsActivity gifts = fromLobby(GiftsActivity.class, l -> l.goToMyGiftsActivity(null));
        // A non-null `data` marks that the gifts answer has arrived, so the empty state can be
        // checked.
        waitUntil("the answer", () -> gifts.data != null);
        assertEquals(View.VISIBLE, gifts.findViewById(R.id.gifts_no_gifts_layout).getVisibility());
        assertEquals(View.GONE, gifts.findViewById(R.id.gifts_has_gifts_accept_holder).getVisibility());
        assertEquals("No gifts yet", text(gifts, R.id.gifts_friend_received_message));
        // `assertNotEquals` accepts either GONE or INVISIBLE for the explanation button.
        assertNotEquals(View.VISIBLE, gifts.findViewById(R.id.gifts_explanation_popup_button_holder).getVisibility());

        gifts.showPopupGifts(null);
        waitUntil("the gifts popup", () -> gifts.findViewById(R.id.gifts_popup_holder).getVisibility() == View.VISIBLE);
        gifts.hidePopup(null);
        assertEquals(View.GONE, gifts.findViewById(R.id.gifts_popup_holder).getVisibility());
        tap(gifts.findViewById(R.id.gifts_invite_friends_button));
        // Invite opens a share chooser like the friends screen's.
        assertEquals(Intent.ACTION_CHOOSER, started(gifts, null).getAction());
        tap(gifts.findViewById(R.id.gifts_send_gifts_button));
        started(gifts, FriendsActivity.class);
        gifts.openLeaderboard(null);
        started(gifts, LeaderboardActivity.class);
        // Back from gifts goes to My Account.
        gifts.onBackPressed();
        started(gifts, MyAccountActivity.class);
    }

    // ----- Leaderboard -----

    @Test
    public void leaderboardTogglesEachFetchTheirRanking() throws Exception {
        // `sortBy` is static and outlives each screen, so it is reset to make the starting labels
        // "Global|Daily|Spins" whatever an earlier test left.
        LeaderboardActivity.sortBy = "spins";
        StandInServer.UserState u = server.user(null);
        long now = System.currentTimeMillis();
        // Two spins today and a 500-token win 3 × 24 × 3,600,000 = 259,200,000 ms ago give daily
        // spins 2, daily winnings 0 and weekly winnings 500.
        u.transactions.add(transaction(now, "Spin", 0, "SPIN"));
        u.transactions.add(transaction(now, "Spin", 0, "SPIN"));
        u.transactions.add(transaction(now - 3 * 24 * 3600000L, "Win", 500, "WIN"));
        init(u);
        FriendsActivity friends = open(FriendsActivity.class);
        friends.openLeaderboard(null);
        LeaderboardActivity board = follow(friends, LeaderboardActivity.class);
        waitUntil("the global ranking", () -> board.leaderboardArrayAdapter != null);
        assertEquals("Global|Daily|Spins", buttons(board));
        // The global ranking holds other players too, so only a lower bound is checked.
        assertTrue(board.leaderboardArrayAdapter.getCount() >= 3);

        // friends, daily, spins: the player's 2 spins of today lead
        board.scopeButton.performClick();
        View first = top(board, "My Friends|Daily|Spins");
        assertEquals(u.username, shown(first, R.id.leaderboard_row_name));
        assertEquals("2 spins", shown(first, R.id.leaderboard_row_total_spins));
        // The top row shows a badge in place of its place number.
        assertEquals(View.VISIBLE, first.findViewById(R.id.leaderboard_row_badge).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.leaderboard_row_place_number).getVisibility());
        // won today: nothing yet
        board.sortButton.performClick();
        assertEquals("0 tokens", shown(top(board, "My Friends|Daily|Amount Won"), R.id.leaderboard_row_total_spins));
        // won this week: the win of three days ago
        board.dateButton.performClick();
        first = top(board, "My Friends|Weekly|Amount Won");
        assertEquals(u.username, shown(first, R.id.leaderboard_row_name));
        assertEquals("500 tokens", shown(first, R.id.leaderboard_row_total_spins));
        assertEquals("Level 1", shown(first, R.id.leaderboard_row_level));

        board.openGifts(null);
        started(board, GiftsActivity.class);
        // `returnToLobby` here lands on My Account, and back goes to FriendsActivity, the screen
        // the board was opened from.
        board.returnToLobby(null);
        started(board, MyAccountActivity.class);
        board.onBackPressed();
        started(board, FriendsActivity.class);
    }

    @Test
    public void leaderboardWithoutAnAnswerShowsTheHintRow() throws Exception {
        init(server.user(null));
        server.setDown(true);
        LeaderboardActivity board = open(LeaderboardActivity.class);
        waitUntil("the leaderboard", () -> board.leaderboardArrayAdapter != null);
        // With no answer the adapter holds a single hint row, with the populated row hidden.
        assertEquals(1, board.leaderboardArrayAdapter.getCount());
        View hint = board.leaderboardArrayAdapter.getView(0, null, board.leaderboardList);
        assertEquals(View.VISIBLE, hint.findViewById(R.id.leaderboard_hint_row).getVisibility());
        assertEquals(View.GONE, hint.findViewById(R.id.leaderboard_populated_row).getVisibility());
    }

    private static String buttons(LeaderboardActivity board) {
        // Joins the three button labels in scope, date, sort order, as in "Global|Daily|Spins".
        return board.scopeButton.getText() + "|" + board.dateButton.getText() + "|" + board.sortButton.getText();
    }

    /** Waits for the ranking the toggle fetched (a new adapter), checks the buttons, returns the top row. */
    private static View top(LeaderboardActivity board, String expectedButtons) {
        // Labels change at once on a click, but the ranking arrives later as a new adapter, so the
        // old reference is kept and compared by identity. A friends ranking has exactly three
        // rows: the player and two friends.
        final Object before = board.leaderboardArrayAdapter;
        assertEquals(expectedButtons, buttons(board));
        waitUntil("the ranking for " + expectedButtons, () -> board.leaderboardArrayAdapter != before);
        assertEquals(3, board.leaderboardArrayAdapter.getCount());
        return board.leaderboardArrayAdapter.getView(0, null, board.leaderboardList);
    }

    private static String shown(View v, int id) {
        // Fails with a ClassCastException if the id is not a TextView in that row.
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }
}
