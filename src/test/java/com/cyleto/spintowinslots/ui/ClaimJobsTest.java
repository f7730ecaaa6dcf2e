/*
 * Follows a won prize through the claim screens: the claim screen, payment type, age verification,
 * the address form, confirmation, and the share overlay that ends at the lobby. Every test that
 * claims first calls winner, which adds one unclaimed prize to a new server player and initializes
 * the app as that player, so the screens read it from the cached user. Screens are built directly
 * with open or reached with follow from the one before. Results are checked through the server's
 * event list, read by events under the server's lock, and through the cached user's tokens and
 * prizes. The last tests cover the confetti and screens restored without loaded data.
 */
package com.cyleto.spintowinslots.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.StandInTestCase;
import com.cyleto.spintowinslots.model.initialize.Initialize;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: claiming a won prize, from the lobby's prize tip or a spin, as coins, check or PayPal. */
public class ClaimJobsTest extends StandInTestCase {

    /**
     * Form fields and their error labels are parallel arrays in one order: name, address, city,
     * state, zip, email. Index i of one belongs with index i of the other.
     */
    private static final int[] FIELDS = {R.id.form_first_last_name, R.id.form_address, R.id.form_city, R.id.form_state,
            R.id.form_zipcode, R.id.form_email};
    private static final int[] ERRORS = {R.id.error_name, R.id.error_address, R.id.error_city, R.id.error_state,
            R.id.error_zipcode, R.id.error_email};

    /** A new player on the server with one unclaimed prize, as whom the app then initializes. */
    private static StandInServer.UserState winner(String type, int cash, int tokens) throws Exception {
        StandInServer.UserState u = server.user(null);
        Map<String, Object> prize = new LinkedHashMap<>();
        // The prize id is built from the user id, so each winner's prize is distinct and can be
        // written out in assertions.
        prize.put("prizeId", "p-" + u.userid);
        prize.put("type", type);
        // cashValue drives the dollar label, so 500 shows as $500.00, and tokenValue the coin
        // alternative, so 10000 shows as 10,000.
        prize.put("cashValue", cash);
        prize.put("tokenValue", tokens);
        // One day remaining is shown in the singular on the payment screen.
        prize.put("daysRemaining", 1);
        prize.put("drawingDate", 1500033600L); // noon of Fri Jul 14, 2017 (UTC)
        prize.put("desc", type + " prize");
        prize.put("viewed", false);
        u.unclaimedPrizes.add(prize);
        // The id goes into preferences before create, so the app loads this winner.
        SpinToWinSlots.APP.getAppPreferences().edit().putString("_user_id_", u.userid).commit();
        Initialize.create(SpinToWinSlots.APP);
        return u;
    }

    /** Builds a claim screen as the one before it starts it, with extras as key, value pairs. */
    private static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(SpinToWinSlots.APP, screen);
        // Unlike the helper in AccountJobsTest, this one takes String extras only.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String events(StandInServer.UserState u, String name) {
        StringBuilder found = new StringBuilder();
        // The lock keeps the server from changing the list while it is read.
        synchronized (server) {
            // Matching on the name plus a space keeps longer event names that start with it out.
            // Each hit ends in a newline, and no hit gives an empty string.
            for (String e : u.events) if (e.startsWith(name + " ")) found.append(e).append('\n');
        }
        return found.toString();
    }

    /** Sets the date picker to the given years before today, plus days, and presses continue. */
    private static void enterBirthDate(AgeVerificationActivity age, int yearsAgo, int days) {
        // Calendar does the date arithmetic, so going back 13 years and forward one day rolls over
        // months and years. The zero-based month goes straight into DatePicker.updateDate, which
        // also takes it zero-based.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -yearsAgo);
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) age.findViewById(R.id.age_verification_birthdatedw)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        age.findViewById(R.id.age_verification_continue_button_holder).performClick();
        // The age check answers by starting the next screen, either too young or the address form.
        waitUntil("the age check", () -> shadowOf(age).peekNextStartedActivity() != null);
    }

    /** The share overlay after a claim: share reports the click, posts through Facebook and goes home. */
    private static void share(Activity claimed, StandInServer.UserState u) {
        waitUntil("the share overlay", () -> claimed.findViewById(R.id.completed_facebook_post_holder).getVisibility() == View.VISIBLE);
        // By the time the overlay shows, the claim has completed and the cached unclaimed list is
        // empty.
        assertTrue(Initialize.get(true).getUser().getUnclaimedPrizes().isEmpty());
        press(claimed.findViewById(R.id.completed_facebook_post_holder), "Share");
        waitUntil("the post", () -> shadowOf(claimed).peekNextStartedActivity() != null);
        follow(claimed, LobbyActivity.class);
        // The share click is reported asynchronously, so the test waits for the event instead of
        // reading it at once.
        waitUntil("the share report", () -> events(u, "popupClicked").contains("WINNERFB"));
    }

    @Test
    public void drawingPrizeFromLobbyTip() throws Exception {
        winner("DAILY", 500, 0);
        // The visited flag is set before setup, which reads it while the lobby starts.
        SpinToWinSlots.APP.getAppPreferences().edit().putBoolean(LobbyActivity.PREF_KEY_VISITED_LOBBY_YET, true).commit();
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
        waitUntil("the prize tip", () -> lobby.findViewById(R.id.lobby_winner_popup_holder).getVisibility() == View.VISIBLE);
        lobby.findViewById(R.id.lobby_winner_popup_holder).performClick();
        ClaimPrizeActivity claim = follow(lobby, ClaimPrizeActivity.class);
        assertEquals("$500.00", text(claim, R.id.prize_amount_label));
        press(claim.findViewById(R.id.claim_prize_button), "Claim");
        PrizePaymentTypeActivity payment = follow(claim, PrizePaymentTypeActivity.class);
        assertEquals("Drawing date: Fri Jul 14, 2017", text(payment, R.id.payment_date_label));
        assertEquals("You have 1 day remaining to claim your prize:", text(payment, R.id.payment_deadline_label));
        press(payment.findViewById(R.id.main_holder), "Check");
        AgeVerificationActivity age = follow(payment, AgeVerificationActivity.class);
        assertEquals("CHECK", age.getIntent().getStringExtra("PAYMENTTYPE"));
        // Back from payment type returns to the claim screen, whose Later button goes to the
        // lobby.
        payment.onBackPressed();
        ClaimPrizeActivity again = follow(payment, ClaimPrizeActivity.class);
        press(again.findViewById(R.id.claim_prize_button), "Later");
        follow(again, LobbyActivity.class);
    }

    @Test
    public void instantPrizeAsCoinsIsClaimedAtOnce() throws Exception {
        StandInServer.UserState u = winner("INSTANT", 10, 10000);
        // RETURN_ACTIVITY SLOT with a game id makes Later go back to that slot machine with the
        // same game.
        ClaimPrizeActivity claim = open(ClaimPrizeActivity.class, "_game_id_", "game1", "RETURN_ACTIVITY", "SLOT"); // as a spin's instant win opens it
        assertEquals("$10.00", text(claim, R.id.prize_amount_label));
        press(claim.findViewById(R.id.claim_prize_button), "Later");
        Intent back = shadowOf(claim).getNextStartedActivity();
        assertEquals(SlotMachineActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("game1", back.getStringExtra("_game_id_"));
        PrizePaymentTypeActivity payment = open(PrizePaymentTypeActivity.class, "RETURN_ACTIVITY", "SLOT", "_game_id_", "game1");
        // For an instant prize the check option shows the coin value, 10000 grouped as 10,000.
        assertEquals("10,000", text(payment, R.id.payment_check_amount));
        assertTrue(text(payment, R.id.payment_paypal_amount).contains("10"));
        press(payment.findViewById(R.id.main_holder), "Check");
        // Pressing Check twice must still send one claim. Splitting a single newline-ended event
        // gives one element, since trailing empty strings are dropped, and its paymentType is
        // TOKENS.
        press(payment.findViewById(R.id.main_holder), "Check");
        waitUntil("the claim", () -> Initialize.get(true).getUser().getTokens() == StandInServer.START_TOKENS + 10000);
        assertEquals(1, events(u, "submitPrize").split("\n").length);
        assertTrue(events(u, "submitPrize").contains("paymentType=TOKENS"));
        // A coins claim starts no further screen; it finishes on this screen's overlay.
        assertNull(shadowOf(payment).peekNextStartedActivity());
        waitUntil("the share overlay", () -> payment.findViewById(R.id.completed_facebook_post_holder).getVisibility() == View.VISIBLE);
        press(payment.findViewById(R.id.completed_facebook_post_holder), "Done");
        follow(payment, LobbyActivity.class);
        // Done, unlike Share, reports no popup click.
        assertEquals("", events(u, "popupClicked"));
    }

    @Test
    public void takingCashNeedsAgeThirteen() throws Exception {
        StandInServer.UserState u = winner("INSTANT", 10, 10000);
        PrizePaymentTypeActivity payment = open(PrizePaymentTypeActivity.class);
        press(payment.findViewById(R.id.main_holder), "PayPal");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Asking for cash on an instant prize first offers the coins, 10000 formatted as 10,000.
        assertEquals("Take 10,000 coins instead?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling the main looper runs the work the neutral button posted before the next screen is
        // looked for.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AgeVerificationActivity age = follow(payment, AgeVerificationActivity.class);
        // A birth date one day short of 13 years fails the check.
        enterBirthDate(age, 13, 1); // 13 tomorrow
        TooYoungActivity tooYoung = follow(age, TooYoungActivity.class);
        assertEquals("", events(u, "submitPrize"));
        // No claim is sent, and the prize stays unclaimed.
        assertEquals(1, Initialize.get(true).getUser().getUnclaimedPrizes().size());
        tooYoung.goToRules(null);
        follow(tooYoung, LegalStuffActivity.class);
        tooYoung.onBackPressed();
        // Back from the too-young screen returns to payment type.
        follow(tooYoung, PrizePaymentTypeActivity.class);
    }

    @Test
    public void paypalClaimWithAddress() throws Exception {
        StandInServer.UserState u = winner("DAILY", 500, 0);
        AgeVerificationActivity age = open(AgeVerificationActivity.class, "PAYMENTTYPE", "PAYPAL");
        // Exactly 13 years before today passes, so the age boundary is inclusive.
        enterBirthDate(age, 13, 0); // 13 today
        GetAddressActivity form = follow(age, GetAddressActivity.class);
        assertEquals("$500.00", text(form, R.id.get_address_prize_amount));
        assertEquals("PayPal Email Address", ((EditText) form.findViewById(R.id.form_email)).getHint().toString());
        String[] address = {"Ann Winner", "1 Main St", "Austin", "TX", "78701", "ann@example.com"};
        // Only indices 0, 2 and 4 are filled: name, city and zip.
        for (int i = 0; i < 6; i += 2) ((EditText) form.findViewById(FIELDS[i])).setText(address[i]);
        press(form.findViewById(R.id.main_holder), "Next");
        assertNull(shadowOf(form).peekNextStartedActivity());
        assertEquals(View.VISIBLE, form.findViewById(R.id.error_message).getVisibility());
        // Each error label follows its own field: filled even indices show GONE and empty odd ones
        // VISIBLE, and the form starts no screen.
        for (int i = 0; i < 6; i++) assertEquals(i % 2 == 0 ? View.GONE : View.VISIBLE, form.findViewById(ERRORS[i]).getVisibility());
        for (int i = 1; i < 6; i += 2) ((EditText) form.findViewById(FIELDS[i])).setText(address[i]);
        press(form.findViewById(R.id.main_holder), "Next");
        ConfirmPaymentActivity confirm = follow(form, ConfirmPaymentActivity.class);
        // The confirm text drops the cents, so 500 shows as $500, followed by the address lines
        // and the email.
        assertEquals("$500 via PayPal\n\nAnn Winner\n1 Main St\nAustin, TX 78701\n\nann@example.com", text(confirm, R.id.confirm_prize_info));
        press(confirm.findViewById(R.id.main_holder), "Back");
        GetAddressActivity edit = follow(confirm, GetAddressActivity.class);
        // Back keeps all six entries in the form, so only the edited address changes below.
        for (int i = 0; i < 6; i++) assertEquals(address[i], ((EditText) edit.findViewById(FIELDS[i])).getText().toString());
        ((EditText) edit.findViewById(FIELDS[1])).setText("2 Oak Ave");
        press(edit.findViewById(R.id.main_holder), "Next");
        confirm = follow(edit, ConfirmPaymentActivity.class);
        confirm.findViewById(R.id.confirm_payment_submit_button_holder).performClick();
        // Two taps on submit must send one claim, carrying the edited address and paymentType
        // PAYPAL.
        confirm.findViewById(R.id.confirm_payment_submit_button_holder).performClick();
        waitUntil("the claim", () -> !events(u, "submitPrize").isEmpty());
        assertEquals("submitPrize {prizeId=p-" + u.userid + ", name=Ann Winner, address=2 Oak Ave, city=Austin, state=TX, zip=78701,"
                + " email=ann@example.com, paymentType=PAYPAL}\n", events(u, "submitPrize"));
        share(confirm, u);
        // After the share, the server's prize list is empty as well.
        assertTrue(u.unclaimedPrizes.isEmpty());
    }

    @Test
    public void prizeCongratsSharesTheWin() throws Exception {
        StandInServer.UserState u = winner("DAILY", 500, 0);
        PrizeCongratsActivity congrats = open(PrizeCongratsActivity.class);
        // Sharing from the congratulations screen takes the same post and report path as after a
        // claim.
        press(congrats.findViewById(R.id.main_holder), "Share");
        waitUntil("the post", () -> shadowOf(congrats).peekNextStartedActivity() != null);
        follow(congrats, LobbyActivity.class);
        waitUntil("the share report", () -> events(u, "popupClicked").contains("WINNERFB"));
    }

    @Test
    @Config(qualifiers = "+xhdpi") // two pixels to a dp
    public void claimScreenPlaysFireworksAndDropsConfettiOnTheScreenWhileShown() throws Exception {
        ShadowChoreographer.setPaused(true); // frames are drawn only as the clock moves
        winner("INSTANT", 10, 10000);
        ActivityController<ClaimPrizeActivity> c = Robolectric.buildActivity(ClaimPrizeActivity.class).setup();
        assertTrue(c.get().fireworksMusicPlayer.isPlaying()); // the created player's prepared event starts it
        ViewGroup frame = (ViewGroup) c.get().findViewById(R.id.claim_prize_animation_frame);
        // Children present before any confetti falls; every child past this count is a falling
        // piece.
        int fixed = frame.getChildCount();
        DisplayMetrics screen = c.get().getResources().getDisplayMetrics();
        long start = SystemClock.uptimeMillis();
        waitUntil("a second of confetti", () -> SystemClock.uptimeMillis() > start + 1000);
        assertTrue(frame.getChildCount() > fixed + 10);
        for (int i = fixed; i < frame.getChildCount(); i++) {
            View piece = frame.getChildAt(i);
            ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) piece.getLayoutParams();
            float x = at.leftMargin + piece.getTranslationX();
            // At xhdpi 20 dp is 40 px, so each piece's left edge must stay within the screen width
            // plus 40 px.
            assertTrue(x + " px", x < screen.widthPixels + 20 * screen.density); // a piece drifts up to 20 dp sideways
        }
        c.pause();
        // Six paused seconds let every piece land and be removed, and none is added meanwhile.
        idle(6000); // the pieces land and no more fall while the screen is away
        assertEquals(fixed, frame.getChildCount());
        c.resume();
        idle(1000);
        // Resuming starts the fall again within a second.
        assertTrue(frame.getChildCount() > fixed);
        c.pause(); // no confetti for the tests after this one
    }

    @Test
    public void instantWinAndPrizeScreensRestoredWithoutTheAppsDataGoToLaunch() {
        // As after the process died: the app's data is not loaded
        started(open(InstantWinInterstitialActivity.class, "EXTRA_GAME_ID", "game1"), LaunchActivity.class);
        // Both screens need Initialize's data; with none loaded in this test, each sends the
        // player to LaunchActivity.
        started(open(PrizeCongratsActivity.class), LaunchActivity.class);
    }
}
