/*
 * Exercises the settings screen and the information screens it leads to under Robolectric,
 * checking which intent each tap starts, what the server records and which drawable each toggle
 * shows. Most tests call initialize() so Initialize holds data and a user, build a screen with
 * open() or settings(), act on its views, and read the next started intent with next(). The first
 * test reaches settings through startLobby() and follow(), which are inherited from
 * StandInTestCase. Toggle state is read from the resource id its background drawable was created
 * from. Server-side saves are awaited by waiting for the latest dialog to close.
 */
package com.cyleto.spintowinslots.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.Sounds;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.StandInTestCase;
import com.cyleto.spintowinslots.model.initialize.InitializationData;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.initialize.LobbyGameAd;
import com.cyleto.spintowinslots.model.initialize.Messages;

import java.util.ArrayList;

import stubserver.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings and the information screens it leads to, against the stand-in game server. Settings is
 * reached from the lobby once; other tests build each screen from the intent the app sends to it.
 */
public class InfoJobsTest extends StandInTestCase {

    /**
     * Activity class of the help library; the FAQ and contact-us taps from settings are both
     * expected to start it rather than the app's own FAQActivity or ContactUsActivity.
     */
    private static final String HELPSHIFT = "com.helpshift.support.activities.ParentActivity";

    /**
     * Runs before every test; with the check on, starting an activity that resolves to nothing
     * throws, so a wrong target fails the test instead of being quietly recorded.
     */
    @Before
    public void onlyDeclaredScreens() {
        // As on a phone, a screen the manifest does not declare cannot be opened
        shadowOf(SpinToWinSlots.APP).checkActivities(true);
    }

    /** Loads the app's data as LaunchActivity does; the user's state on the stand-in server. */
    private static StandInServer.UserState initialize() throws Exception {
        // Fills the process-wide Initialize state; the user id is read from it only after this
        // call.
        Initialize.create(SpinToWinSlots.APP);
        // Tests read fields of the returned state after a click to see what the server recorded
        // for this user.
        return server.user(Initialize.get(true).getUserId());
    }

    private static InitializationData data() {
        // Tests change the returned messages in place, and screens built afterwards show the
        // changed values.
        return Initialize.get(true).getData();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass replaces any component already in the intent, so callers pass only extras.
        // setup() runs the lifecycle through resume, so views exist and are laid out before the
        // test touches them.
        return Robolectric.buildActivity(screen, intent.setClass(SpinToWinSlots.APP, screen)).setup().get();
    }

    /** Settings as the lobby's settings button opens it. */
    private static SettingsActivity settings() {
        return open(SettingsActivity.class, new Intent());
    }

    private static String next(Activity from) {
        // Waits because some screens start the next one only after background work;
        // getNextStartedActivity then consumes the intent, so a second call sees the following
        // start.
        waitUntil("a screen to open", () -> shadowOf(from).peekNextStartedActivity() != null);
        final Intent next = shadowOf(from).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    private static int background(Activity a, int id) {
        // Compares by creating resource id, so a toggle reads as R.drawable.alert_on or alert_off
        // rather than by its pixels.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void waitForSaving() {
        // A null dialog means none has been shown yet, so the wait goes on instead of passing
        // before the save starts.
        waitUntil("the saving dialog to close", () -> {
            final Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !d.isShowing();
        });
    }

    @Test
    public void settingsTurnSoundEffectsAndNotificationsOff() throws Exception {
        final LobbyActivity lobby = startLobby();
        // Looked up after startLobby, which is what leaves a user id in Initialize.
        final StandInServer.UserState user = server.user(Initialize.get(true).getUserId());
        lobby.openSettings(null);
        final SettingsActivity settings = follow(lobby, SettingsActivity.class);
        // The sample map is static on SlotsActivity; once the button sound has a sample id it is
        // loaded, so the later "not played" check shows the setting muted it and not that it was
        // missing.
        waitUntil("the sound effects to load", () -> SlotsActivity.rawIDToSampleIDMap.containsKey(R.raw.all_buttons));
        final ShadowSoundPool sounds = shadowOf(Sounds.getInstance(settings).getSoundPool());
        assertEquals(R.drawable.alert_on, background(settings, R.id.settings_sound_effects));

        settings.findViewById(R.id.settings_sound_effects).performClick();
        assertEquals(R.drawable.alert_off, background(settings, R.id.settings_sound_effects));
        // Forgets every play so far, so the check below covers only the how-it-works tap.
        sounds.clearPlayed();
        tap(settings.findViewById(R.id.settings_how_it_works_button_background));
        assertFalse("a button sound with sound effects off", sounds.wasResourcePlayed(R.raw.all_buttons));
        assertEquals(HowItWorksActivity.class.getName(), next(settings));

        // Kept: the next settings screen shows it off; turned on again, the buttons sound
        final SettingsActivity again = settings();
        assertEquals(R.drawable.alert_off, background(again, R.id.settings_sound_effects));
        // Turns sound effects back on in the new screen before tapping the legal button.
        again.findViewById(R.id.settings_sound_effects).performClick();
        tap(again.findViewById(R.id.settings_legal_stuff_background));
        assertTrue(sounds.wasResourcePlayed(R.raw.all_buttons));

        again.findViewById(R.id.settings_notifications).performClick();
        waitForSaving();
        // The notifications toggle is saved to the server, not only kept on the device.
        assertTrue(user.accountNotificationOptOut);
        assertEquals(R.drawable.alert_off, background(again, R.id.settings_notifications));
        again.findViewById(R.id.settings_daily_prize).performClick();
        waitForSaving();
        // Checks both flags, so saving the daily-prize opt-out must not reset the account opt-out
        // saved just before.
        assertTrue(user.dailyDrawingNotificationOptOut && user.accountNotificationOptOut);
        assertEquals(R.drawable.alert_off, background(again, R.id.settings_daily_prize));
    }

    @Test
    public void notificationSettingUnchangedWhenTheServerIsDown() throws Exception {
        final StandInServer.UserState user = initialize();
        final SettingsActivity settings = settings();
        // Taken down only after the screen has loaded, so only the toggle's save fails.
        server.setDown(true);
        settings.findViewById(R.id.settings_notifications).performClick();
        waitForSaving();
        // After a failed save, neither the server flag nor the toggle drawable changes; the dialog
        // still has to close for waitForSaving to return.
        assertFalse(user.accountNotificationOptOut);
        assertEquals(R.drawable.alert_on, background(settings, R.id.settings_notifications));
    }

    @Test
    public void settingsOpenHelpLegalWinnersAndTheNamedSocialPages() throws Exception {
        initialize();
        final SettingsActivity settings = settings();
        tap(settings.findViewById(R.id.settings_faqs_background));
        assertEquals(HELPSHIFT, next(settings));
        tap(settings.findViewById(R.id.settings_contact_us_background));
        assertEquals(HELPSHIFT, next(settings));
        settings.openWinners(null);
        assertEquals(RecentWinnersActivity.class.getName(), next(settings));
        // Back from settings starts the lobby explicitly; it does not just finish.
        settings.onBackPressed();
        assertEquals(LobbyActivity.class.getName(), next(settings));
        // Before the messages name a Twitter user, its link is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.settings_twitter_link).getVisibility());

        // The social links show when the messages name the pages; without their apps, a browser opens them
        final Messages messages = data().getMessages();
        messages.setFacebookUser("spintowin");
        messages.setTwitterUser("spintowin");
        messages.setYoutubeUser("spintowinchannel");
        messages.setInstagramUser("spintowin_ig");
        // With the manifest check on, an implicit VIEW intent for a web address must resolve to
        // some activity. This registered activity with an http/https filter gives the social links
        // a target.
        final ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(SpinToWinSlots.APP.getPackageManager()).addActivityIfNotPresent(browser);
        final IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(SpinToWinSlots.APP.getPackageManager()).addIntentFilterForActivity(browser, web);
        // A fresh screen, so it reads the messages as changed above.
        final SettingsActivity social = settings();
        final int[] links = {R.id.settings_facebook_link, R.id.settings_twitter_link, R.id.settings_youtube_link, R.id.settings_instagram_link};
        // Expected addresses, in the order of links. The Facebook one is a fixed page address and
        // does not contain the name set above; the Instagram one uses http.
        final String[] pages = {"https://www.facebook.com/pages/Example-Page/000000000000000", "https://twitter.com/spintowin",
                "https://youtube.com/user/spintowinchannel", "http://instagram.com/spintowin_ig"};
        for (int i = 0; i < links.length; i++) {
            assertEquals(View.VISIBLE, social.findViewById(links[i]).getVisibility());
            social.findViewById(links[i]).performClick();
            assertEquals(pages[i], next(social));
        }
    }

    @Test
    public void howItWorksPagesWithDotsAndBackToSettings() throws Exception {
        initialize();
        final SettingsActivity settings = settings();
        settings.openHowItWorks(null);
        final HowItWorksActivity hiw = follow(settings, HowItWorksActivity.class);
        final LinearLayout dots = hiw.findViewById(R.id.hiw_paging_dots_holder);
        // Children 0 and 2 are the page dots and child 1 is the space, which is why assertPage
        // checks dot 2 - activeDot as the other dot.
        assertEquals("two dots and a space between", 3, dots.getChildCount());
        assertPage(hiw, "Spin to earn entries", 0, View.INVISIBLE, View.VISIBLE);
        hiw.next(null);
        assertPage(hiw, "Win prizes", 2, View.VISIBLE, View.INVISIBLE);
        // Next on the last page leaves it where it is.
        hiw.next(null);
        assertPage(hiw, "Win prizes", 2, View.VISIBLE, View.INVISIBLE);
        hiw.previous(null);
        assertPage(hiw, "Spin to earn entries", 0, View.INVISIBLE, View.VISIBLE);
        hiw.onBackPressed();
        assertEquals(SettingsActivity.class.getName(), next(hiw));
    }

    private static void assertPage(HowItWorksActivity hiw, String title, int activeDot, int previous, int next) {
        final ViewGroup dots = hiw.findViewById(R.id.hiw_paging_dots_holder);
        assertEquals(title, ((TextView) hiw.findViewById(R.id.hiw_title)).getText().toString());
        assertEquals(previous, hiw.findViewById(R.id.hiw_previous).getVisibility());
        assertEquals(next, hiw.findViewById(R.id.hiw_next).getVisibility());
        // Polled, because the dot images change after the page does; for page 0 it needs dot 0
        // active and dot 2 inactive.
        waitUntil("the dots to show page " + title, () -> dot(dots, activeDot) == R.drawable.hero_active
                && dot(dots, 2 - activeDot) == R.drawable.hero_inactive);
    }

    private static int dot(ViewGroup dots, int child) {
        final BitmapDrawable d = (BitmapDrawable) ((ImageView) dots.getChildAt(child)).getDrawable();
        // A dot without a drawable reads as 0, which matches no resource id, so the wait goes on.
        return d == null ? 0 : shadowOf(d.getBitmap()).getCreatedFromResId();
    }

    @Test
    public void howItWorksGoesBackToTheScreenThatOpenedIt() throws Exception {
        initialize();
        // Each sender value is paired with the screen that back from how-it-works must start.
        final Object[][] senders = {{HowItWorksActivity.Senders.LOBBY, LobbyActivity.class},
                {HowItWorksActivity.Senders.MY_ACCOUNT, MyAccountActivity.class}, {HowItWorksActivity.Senders.MY_ENTRIES, MyEntriesActivity.class}};
        for (Object[] s : senders) {
            final HowItWorksActivity hiw = open(HowItWorksActivity.class,
                    new Intent().putExtra(HowItWorksActivity.BUNDLE_KEY_SENDER, (HowItWorksActivity.Senders) s[0]));
            hiw.onBackPressed();
            assertEquals(((Class<?>) s[1]).getName(), next(hiw));
        }
    }

    @Test
    public void faqShowsSectionsAndOpensAndClosesEachAnswer() throws Exception {
        initialize();
        final FAQActivity faq = open(FAQActivity.class, new Intent());
        final ViewGroup list = faq.findViewById(R.id.faq_linear_layout);
        final ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Section headers are the direct TextView children of the list; any child that is not
            // a TextView is skipped.
            if (list.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) list.getChildAt(i)).getText().toString());
            }
        }
        assertEquals("[Playing, Prizes]", texts.toString());
        final ArrayList<View> questions = new ArrayList<>();
        list.findViewsWithText(questions, "How do I unlock games?", View.FIND_VIEWS_WITH_TEXT);
        final TextView question = (TextView) questions.get(0);
        // The question's holder also contains the arrow at index 0; the row above that holder has
        // the answer at index 1.
        final ViewGroup row = (ViewGroup) question.getParent().getParent();
        final TextView answer = (TextView) row.getChildAt(1);
        assertEquals("Level up by spinning.", answer.getText().toString());
        assertEquals(View.GONE, answer.getVisibility());
        // Both the question and the arrow toggle the answer between GONE and VISIBLE.
        question.performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        ((ViewGroup) question.getParent()).getChildAt(0).performClick(); // the arrow
        assertEquals(View.GONE, answer.getVisibility());
    }

    @Test
    public void contactUsSendsTheMessageAndReturnsToSettings() throws Exception {
        final StandInServer.UserState user = initialize();
        final ContactUsActivity contact = open(ContactUsActivity.class, new Intent());
        ((TextView) contact.findViewById(R.id.contact_us_subject)).setText("My prize");
        ((TextView) contact.findViewById(R.id.contact_us_message)).setText("Where is my check?");
        contact.sendMessage(null);
        assertEquals(SettingsActivity.class.getName(), next(contact));
        // The server records a sent message as one event string containing the subject and text;
        // the event list is printed if the check fails.
        assertTrue(user.events.toString(), user.events.contains("message {subject=My prize, message=Where is my check?}"));
    }

    @Test
    public void legalMenuLoadsEachDocumentFromTheMessages() throws Exception {
        initialize();
        final SettingsActivity settings = settings();
        tap(settings.findViewById(R.id.settings_legal_stuff_background));
        final LegalStuffActivity legal = follow(settings, LegalStuffActivity.class);
        final Messages m = data().getMessages();
        final int[] buttons = {R.id.legal_sweepstakes_button_background, R.id.legal_terms_button_background,
                R.id.legal_privacy_button_background, R.id.legal_eula_button_background};
        // Addresses come from the server's messages, in the same order as buttons.
        final String[] urls = {m.getRulesURL(), m.getTermsURL(), m.getPrivacyURL(), m.getEulaURL()};
        for (int i = 0; i < buttons.length; i++) {
            tap(legal.findViewById(buttons[i]));
            // follow consumes the start from legal, so the next loop pass sees only its own.
            final LegalWebviewActivity page = follow(legal, LegalWebviewActivity.class);
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.legal_web_view)).getLastLoadedUrl());
            page.onBackPressed();
            assertEquals(LegalStuffActivity.class.getName(), next(page));
        }
        // The EULA address ends in the server's legal content path.
        assertTrue(urls[3].endsWith("/content/legal/eula.html"));
        legal.onBackPressed();
        assertEquals(SettingsActivity.class.getName(), next(legal));
    }

    @Test
    public void lobbyAdOpensItsWebPageWithItsTitle() throws Exception {
        initialize();
        final LobbyGameAd ad = data().getLobbyGameAds().get(0);
        // Builds the intent the lobby sends for this ad: its action argument is the address and
        // its extra argument is the title.
        final HotSpotWebViewActivity web = open(HotSpotWebViewActivity.class, new Intent()
                .putExtra(HotSpotWebViewActivity.BUNDLE_KEY_HOTSPOT_URL, ad.getActionArgument())
                .putExtra(HotSpotWebViewActivity.BUNDLE_KEY_HOTSPOT_TITLE, ad.getActionArgumentExtra()));
        assertEquals("Offer", ((TextView) web.findViewById(R.id.hotspot_title)).getText().toString());
        assertEquals(server.getBaseUrl() + "/content/ads/offer.html",
                shadowOf((WebView) web.findViewById(R.id.hotspot_web_view)).getLastLoadedUrl());
        web.onBackPressed();
        assertEquals(LobbyActivity.class.getName(), next(web));
    }

    @Test
    public void recentWinnersNineToAPageNewestFirst() throws Exception {
        initialize();
        final SettingsActivity settings = settings();
        settings.openWinners(null);
        final RecentWinnersActivity winners = follow(settings, RecentWinnersActivity.class);
        // Nine full cells, then three on the second page: twelve winners in all, with the tenth,
        // "Winner J.", first on page two.
        assertWinners(winners, "Winner A.", 9, View.INVISIBLE, View.VISIBLE);
        winners.nextWinners(null);
        assertWinners(winners, "Winner J.", 3, View.VISIBLE, View.INVISIBLE);
        // Next on the last page changes nothing.
        winners.nextWinners(null);
        assertWinners(winners, "Winner J.", 3, View.VISIBLE, View.INVISIBLE);
        winners.previousWinners(null);
        assertWinners(winners, "Winner A.", 9, View.INVISIBLE, View.VISIBLE);
        winners.onBackPressed();
        assertEquals(SettingsActivity.class.getName(), next(winners));
    }

    private static void assertWinners(RecentWinnersActivity a, String first, int shown, int previous, int next) {
        final int[] cells = {R.id.winner_view1, R.id.winner_view2, R.id.winner_view3, R.id.winner_view4, R.id.winner_view5,
                R.id.winner_view6, R.id.winner_view7, R.id.winner_view8, R.id.winner_view9};
        // The name is found by tag inside the first cell, so only that cell's text is checked for
        // order.
        assertEquals(first, ((TextView) a.findViewById(cells[0]).findViewWithTag("winnername")).getText().toString());
        for (int i = 0; i < cells.length; i++) {
            // Cells past shown are INVISIBLE, not GONE; for example, with shown 3, cells 3 through
            // 8 are INVISIBLE.
            assertEquals("cell " + i, i < shown ? View.VISIBLE : View.INVISIBLE, a.findViewById(cells[i]).getVisibility());
        }
        assertEquals(previous, a.findViewById(R.id.winners_previous).getVisibility());
        assertEquals(next, a.findViewById(R.id.winners_next).getVisibility());
    }
}
