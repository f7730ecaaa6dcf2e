package com.cyleto.spintowinslots;

import android.app.Activity;
import android.content.Intent;
import android.animation.ValueAnimator;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.util.reflector.ForType;

import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.ui.LobbyActivity;
import com.cyleto.spintowinslots.util.DisplayUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Runs the app under Robolectric against the stand-in game server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = StandInTestCase.EndlessAnimator.class) // a phone held the way the game is played
public abstract class StandInTestCase {

    protected static StandInServer server;

    /** Robolectric repeats an endless animation only once; the reels spin endlessly until the server's answer stops them. */
    @Implements(ValueAnimator.class)
    public static class EndlessAnimator extends ShadowValueAnimator {
        @RealObject
        private ValueAnimator animator;

        @Implementation
        @Override
        protected void setRepeatCount(int count) {
            reflector(Direct.class, animator).setRepeatCount(count);
        }

        @ForType(ValueAnimator.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            void setRepeatCount(int count);
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = StandInServer.start(0);
        }
    }

    @Before
    public void pointAppAtServer() throws Exception {
        // Each test starts as a new process would: the app's data and preload counts of an earlier test are gone
        for (String name : new String[]{"sInitializedUser", "itemsToFetch", "fetchedItems", "loadedAllItems", "preloadFinished"}) {
            final Field f = Initialize.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == boolean.class ? (Object) false : null);
        }
        final Field screen = DisplayUtils.class.getDeclaredField("metrics"); // and the screen's size, which a test's qualifiers may change
        screen.setAccessible(true);
        screen.set(null, null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0)); // the sounds play, an hour each: a looping one adds no completions
        server.setDown(false);
        server.setDailyBonus(false);
        SpinToWinSlots.APP.getAppPreferences().edit()
                .putBoolean("PREF_KEY_WANTS_STAGING", true)
                .putBoolean("PREF_KEY_WANTS_LOCAL", true)
                .putString("PREF_KEY_LOCAL_SERVER", server.getBaseUrl())
                .commit();
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds; fails after 20 seconds. */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        final long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                // not yet
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Builds and sets up the screen that the given one started last, checking that it is the expected one. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        final Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The intent started next from the screen, checked to open the expected one (null: any, e.g. a chooser). */
    protected static Intent started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        if (expected != null) {
            assertEquals(expected.getName(), next.getComponent().getClassName());
        }
        return next;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A finger down and up on the view, as the buttons that react to touches need. */
    protected static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Clicks the button with that word in the views under root. */
    protected static void press(View root, String word) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(word, 1, found.size());
        found.get(0).performClick();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Starts the app as a returning user starts it: LaunchActivity, then the lobby that it opens. */
    protected static LobbyActivity startLobby() {
        SpinToWinSlots.APP.getAppPreferences().edit().putBoolean(LobbyActivity.PREF_KEY_VISITED_LOBBY_YET, true).commit();
        final Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitUntil("the launch screen to move on", () -> shadowOf(launch).peekNextStartedActivity() != null);
        return follow(launch, LobbyActivity.class);
    }
}
