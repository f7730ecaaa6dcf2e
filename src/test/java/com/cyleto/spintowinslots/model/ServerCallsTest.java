/*
 * Drives each model-layer server call against StandInServer and checks both sides of the result:
 * the User cached by Initialize.get(true) and the server's own UserState for that player. Most
 * tests start with init, which creates a guest through Initialize.create and returns the matching
 * server record, so client and server token counts can be compared after each call. Before a call,
 * the server is steered with setDailyBonus, setNextSpin, purchase and setDown. Calls run in the
 * order a player would make them, and later assertions depend on the balances earlier calls left.
 * The last tests check that Messages JSON lacking the video reward still round-trips, and how the
 * calls behave while the server is down.
 */
package com.cyleto.spintowinslots.model;

import android.content.Context;
import android.provider.Settings;

import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.StandInTestCase;
import com.cyleto.spintowinslots.model.apis.*;
import com.cyleto.spintowinslots.model.common.User;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.initialize.Messages;
import com.cyleto.spintowinslots.model.initialize.SocialData;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

import java.util.Date;
import java.util.List;

import stubserver.StandInServer;

import static org.junit.Assert.*;

/** Each server call the screens make, through the app's own model classes, against the stand-in server. */
public class ServerCallsTest extends StandInTestCase {

    /**
     * The application singleton is the Context for every model call, and its preferences hold the
     * user id that the first test reads back.
     */
    private final Context app = SpinToWinSlots.APP;

    /** Initializes a new guest, as LaunchActivity does; returns the server's state of that user. */
    private StandInServer.UserState init() throws Exception {
        // create must run first, because the lookup below needs the user id that create leaves in
        // the cached Initialize.
        Initialize.create(app);
        return server.user(Initialize.get(true).getUser().getUserid());
    }

    /**
     * Reads the cached user again on every call instead of holding one, so an assertion sees the
     * User that the latest model call left in Initialize.
     */
    private static User user() {
        return Initialize.get(true).getUser();
    }

    /**
     * Builds a spin request as the slot screen does, with bet and line count as strings and the
     * last spin timestamp as epoch milliseconds. The third argument is 10000 plus the minimum spin
     * time in milliseconds: a minimum of 2 seconds gives 12000. The int cast comes after
     * multiplying by 1000, so 1.2345 seconds becomes 1234.
     */
    private SpinData spin(String gameId, int bet, int lines) { // as SlotMachineView.SpinDataRetriever
        return new SpinData().getStandardWithParams(app, false, 10000 + (int) (Initialize.get(true).getData()
                .getMessages().getSpinMinimumTimeSeconds() * 1000), gameId, "" + bet, "" + lines,
                Long.toString(user().getLastSpinTimestamp().getTime()));
    }

    @Test
    public void initializeCreatesGuestAndRemembersId() throws Exception {
        StandInServer.UserState u = init();
        Initialize init = Initialize.get(true);
        assertTrue(init.getUser().isGuest());
        assertEquals(StandInServer.START_TOKENS, init.getUser().getTokens());
        assertEquals(3, init.getData().getGames().size());
        assertNotNull(init.getGameForGameId("game2"));
        // The id is persisted so a later launch can ask for the same user, which the next test
        // relies on.
        assertEquals(u.userid, SpinToWinSlots.APP.getAppPreferences().getString(Root.PREF_KEY_USER_ID, null));
        assertEquals(Initialize.getDeviceId(app), u.deviceId);
    }

    @Test
    public void initializeWithStoredUserIdReturnsThatUser() throws Exception {
        // The server record is prepared and the id stored before create, so create must load that
        // player rather than make a new guest.
        server.user("u-stored").tokens = 4321;
        SpinToWinSlots.APP.getAppPreferences().edit().putString(Root.PREF_KEY_USER_ID, "u-stored").commit();
        Initialize.create(app);
        assertEquals("u-stored", user().getUserid());
        assertEquals(4321, user().getTokens());
    }

    @Test
    public void updateValuesGivesDailyBonusOnceAndCreditsPurchases() throws Exception {
        // The daily bonus is switched on before init, so the first LOBBY_ENTER update carries it.
        server.setDailyBonus(true);
        StandInServer.UserState u = init();
        UpdateValues enter = UpdateValues.updateValues(app, "LOBBY_ENTER");
        assertNotNull(enter.getData());
        assertTrue(enter.getDailyBonus().getBonusSpins().size() > 0);
        // The client and server balances must both include the bonus total the server reported.
        long tokens = StandInServer.START_TOKENS + enter.getDailyBonus().getOverallBonusTotal();
        assertEquals(tokens, user().getTokens());
        assertEquals(tokens, u.tokens);
        // A second LOBBY_ENTER gets no bonus object at all, not an empty one.
        assertNull(UpdateValues.updateValues(app, "LOBBY_ENTER").getDailyBonus());
        // purchase credits the account on the server side only; the client learns of the 1000
        // tokens through the PURCHASE update.
        server.purchase(u.userid, "tokens_1");
        UpdateValues purchase = UpdateValues.updateValues(app, "PURCHASE");
        assertNull(purchase.getDailyBonus());
        assertEquals(tokens + 1000, user().getTokens());
    }

    @Test
    public void hourlyBonusIsClaimedOnceUntilCountdownRunsDown() throws Exception {
        StandInServer.UserState u = init();
        ClaimBonus.claimHourlyBonus(app);
        long tokens = StandInServer.START_TOKENS + StandInServer.HOURLY_BONUS;
        assertEquals(tokens, user().getTokens());
        // The countdown is only asserted above 3500 seconds, which leaves room for time passing
        // during the claim.
        assertTrue(user().getNextHourlyBonusInSeconds() > 3500);
        // A second claim while the countdown runs must change neither the cached balance nor the
        // server's.
        ClaimBonus.claimHourlyBonus(app);
        assertEquals(tokens, user().getTokens());
        assertEquals(tokens, u.tokens);
    }

    @Test
    public void gameDataAndSpins() throws Exception {
        StandInServer.UserState u = init();
        GameData game = new GameData().getStandardWithParams(app, true, "game1"); // as SlotMachineActivity
        assertEquals(5, game.data.reels.length);
        for (String reel : game.data.reels) assertTrue(reel.length() >= 4);
        // An unknown game id yields null rather than an exception.
        assertNull(new GameData().getStandardWithParams(app, true, "nogame"));
        // setNextSpin fixes the server's next outcome, so each spin below has a known kind of
        // result.
        server.setNextSpin("win");
        SpinData win = spin("game1", 1, 30);
        assertEquals(5, win.data.result.reelIndices.length);
        assertTrue(win.data.result.totalPayout > 0);
        // A spin costs bet times lines: 1 x 30 = 30 is taken and the payout added. The lose spin
        // below costs 2 x 10 = 20.
        long tokens = StandInServer.START_TOKENS - 30 + win.data.result.totalPayout;
        assertEquals(tokens, user().getTokens());
        assertEquals(tokens, u.tokens);
        // The cached last-spin time must equal the server's, since the next spin sends it back.
        assertEquals(u.lastSpinTimestamp, user().getLastSpinTimestamp().getTime());
        server.setNextSpin("lose");
        SpinData lose = spin("game1", 2, 10);
        assertEquals(0, lose.data.result.totalPayout);
        assertEquals(0, lose.data.result.payouts.length);
        assertEquals(tokens - 20, user().getTokens());
        server.setNextSpin("bonus");
        SpinData bonus = spin("game1", 1, 30);
        assertEquals(3, bonus.data.result.bonusValues.length);
        server.setNextSpin("levelup");
        SpinData levelUp = spin("game1", 1, 30);
        assertEquals(2, levelUp.getLevelUp().getLevel());
        assertEquals("game2", levelUp.getLevelUp().getNewGame());
        assertEquals(2, user().getLevel());
        assertTrue(user().getUnlockedGames().contains("game2"));
        // After the level-up spin, only agreement between client and server is checked, not an
        // exact balance.
        assertEquals(u.tokens, user().getTokens());
    }

    @Test
    public void instantWinPrizeIsClaimedAsTokensOrByCheck() throws Exception {
        StandInServer.UserState u = init();
        server.setNextSpin("instantwin");
        SpinData spin = spin("game1", 1, 1);
        String prizeId = spin.data.result.instantWinner.prizeId;
        // The instant win's prize id must show up first in the cached user's unclaimed list.
        assertEquals(prizeId, user().getUnclaimedPrizes().get(0).prizeId);
        long tokens = user().getTokens();
        // A TOKENS claim needs no address, so six empty fields are sent; the prize leaves the list
        // and 10000 tokens are added.
        SubmitPrizeInfo.claimPrize(app, prizeId, "TOKENS", new String[]{"", "", "", "", "", ""});
        assertTrue(user().getUnclaimedPrizes().isEmpty());
        assertEquals(tokens + 10000, user().getTokens());
        server.setNextSpin("instantwin");
        prizeId = spin("game1", 1, 1).data.result.instantWinner.prizeId;
        tokens = user().getTokens();
        // A CHECK claim adds no tokens. The address fields go to the server, whose event at index
        // 1 must contain the name and address as sent.
        SubmitPrizeInfo.claimPrize(app, prizeId, "CHECK", new String[]{"Jane Doe", "1 Main St", "Austin", "TX", "78701", "j@x.com"});
        assertTrue(u.unclaimedPrizes.isEmpty());
        assertEquals(tokens, user().getTokens());
        assertTrue(u.events.get(1), u.events.get(1).contains("name=Jane Doe, address=1 Main St"));
    }

    @Test
    public void friendsGiftsAndLeaderboard() throws Exception {
        StandInServer.UserState u = init();
        // The assertions require every new player to start with two friends, the first offering
        // GIFT.
        List<SocialData.Friend> friends = Social.getFriends(app).getData();
        assertEquals(2, friends.size());
        assertEquals("available", friends.get(0).getGiftStatus());
        assertEquals(StandInServer.GIFT, friends.get(0).getGiftFrom());
        // Gifting one friend records GIFT under the sender in that friend's giftsFrom map and
        // leaves the other friend alone.
        Social.giftFriend(app, friends.get(0).getFriendUserId());
        assertEquals(StandInServer.GIFT, (long) server.user("u-friend-1").giftsFrom.get(u.userid));
        assertNull(server.user("u-friend-2").giftsFrom.get(u.userid));
        // Gifting everyone again leaves the first friend's entry at GIFT rather than doubling it,
        // because the map holds one amount per sender.
        Social.giftAllFriends(app);
        assertEquals(StandInServer.GIFT, (long) server.user("u-friend-1").giftsFrom.get(u.userid));
        assertEquals(StandInServer.GIFT, (long) server.user("u-friend-2").giftsFrom.get(u.userid));
        assertEquals("sent", Social.getFriends(app).getData().get(1).getGiftStatus());
        assertTrue(user().isHasUnclaimedGifts());
        // Redeeming adds the one received gift to the balance, clears the unclaimed flag and
        // resets that friend's giftFrom to 0.
        Social.redeemGifts(app);
        assertFalse(user().isHasUnclaimedGifts());
        assertEquals(StandInServer.START_TOKENS + StandInServer.GIFT, user().getTokens());
        assertEquals(0, Social.getFriends(app).getData().get(0).getGiftFrom());
        // The daily spins board of friends holds the player and both friends, with the player at
        // position 1.
        List<Social.LeaderboardEntry> board = Social.getLeaderboard(app, "friends", "daily", "spins").getData();
        assertEquals(3, board.size());
        assertEquals(1, board.get(0).getPosition());
        assertEquals(u.userid, board.get(0).getUserId());
    }

    @Test
    public void settingsFacebookVideoAndPromoChangeTheUser() throws Exception {
        // ANDROID_ID is written before any call, so the server can record it for this player.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        StandInServer.UserState u = init();
        // The asserts map the first flag to account notifications and the second to daily drawing
        // notifications.
        ChangeSettings.changeSettings(app, true, false, "push-1");
        assertTrue(user().isAccountNotificationOptOut());
        assertFalse(user().isDailyDrawingNotificationOptOut());
        assertEquals("push-1", u.pushToken);
        assertEquals("a1b2c3d4", u.androidId);
        Facebook.setFacebookId("12345", "Jane Doe", "jane@example.com", app);
        // Linking Facebook ends guest status and passes the email on to the server.
        assertFalse(user().isGuest());
        assertEquals("Jane Doe", user().getUsername());
        assertEquals("12345", user().getFacebookName());
        assertEquals("jane@example.com", u.email);
        FuseVideos.requestVideoWatchedReward(app);
        assertEquals(StandInServer.START_TOKENS + StandInServer.VIDEO_REWARD, user().getTokens());
        // A code counts once: the repeat and the unknown code add nothing, so the balance holds
        // one 5000.
        Promo.redeemPromo(app, "FREE5000");
        Promo.redeemPromo(app, "FREE5000");
        Promo.redeemPromo(app, "NOSUCHCODE");
        assertEquals(StandInServer.START_TOKENS + StandInServer.VIDEO_REWARD + 5000, u.tokens);
        assertEquals(u.tokens, user().getTokens());
    }

    @Test
    public void transactionsOfTheDay() throws Exception {
        init();
        FuseVideos.requestVideoWatchedReward(app);
        // Transactions are fetched per day. Today holds two rows: the JOIN row for the starting
        // tokens, then the video reward.
        List<GetTransactions.Transaction> rows = GetTransactions.getTransactions(app, new Date());
        assertEquals(2, rows.size());
        assertEquals("JOIN", rows.get(0).getCode());
        assertEquals(StandInServer.START_TOKENS, rows.get(0).getAmount(), 0);
        assertEquals(StandInServer.VIDEO_REWARD, rows.get(1).getAmount(), 0);
        // 86400000 ms is one day, so yesterday's list is empty but not null, unlike the result
        // while the server is down.
        assertTrue(GetTransactions.getTransactions(app, new Date(System.currentTimeMillis() - 86400000L)).isEmpty());
    }

    @Test
    public void reportsReachTheServer() throws Exception {
        StandInServer.UserState u = init();
        // Each report is appended to the server's event list in call order, so the whole list is
        // checked as one string below.
        SendMessage.sendMessage(app, "Hi there", "Tokens & prizes?");
        // The popup answer is null here, yet the button press is still reported.
        assertNull(NextPopup.getPopup(app, "welcome", "CLOSE"));
        ProcessRefund.processRefund(app, "GPA.1 2");
        AuditEvent.recordTransition(app, AuditEvent.Type.OVERBET, "750", "500");
        PopupClicked.popupClicked(app, "WINNERFB", "SHARE", "graphics/facebook share");
        TrackTransition.recordTransition(app, "LobbyActivity", "SettingsActivity");
        assertEquals("[message {subject=Hi there, message=Tokens & prizes?}, buttonPressed {button=CLOSE, campaign=welcome},"
                + " refund {orderId=GPA.1 2}, audit {type=OVERBET, message=750, amount=500},"
                + " popupClicked {campaign=WINNERFB, action=SHARE, image=graphics/facebook share},"
                + " transition {from=LobbyActivity, to=SettingsActivity}]", u.events.toString());
    }

    @Test
    public void messagesWithoutTheVideoRewardGiveNoneAndStillSerialize() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // JSON without fuse_video_reward must still parse, with the reward defaulting to 0.
        Messages messages = mapper.readValue("{\"free_tab_text\":\"Free\"}", Messages.class);
        assertEquals(0, messages.getFuseVideoReward());
        // Writing the object back emits the field with value 0 rather than leaving it out.
        assertTrue(mapper.writeValueAsString(messages).contains("\"fuse_video_reward\":0"));
    }

    @Test
    public void serverDownGivesNullAndKeepsTheCachedUser() throws Exception {
        init();
        User before = user();
        // While the server is down, these calls return null or change nothing instead of throwing;
        // Initialize.create is the exception.
        server.setDown(true);
        assertNull(UpdateValues.updateValues(app, "LOBBY_RETURN"));
        ClaimBonus.claimHourlyBonus(app);
        // assertSame shows the cached User object is kept, not replaced after the failed claim.
        assertSame(before, user());
        assertNull(GetTransactions.getTransactions(app, new Date()));
        assertNull(NextPopup.getPopup(app, "welcome", "CLOSE"));
        try {
            // create must throw, and the catch checks that the previous user survives the failure.
            Initialize.create(app);
            fail("create must throw while the server is down");
        } catch (Exception expected) {
            assertSame(before, user());
        }
    }
}
