/*
 * Covers the app's start under Robolectric. A new user reaches the lobby with starting tokens and
 * a button for each unlocked game. While the server is down, the launch screen offers a retry, and
 * the retry then leads to the lobby.
 */
package com.cyleto.spintowinslots.ui;

import android.view.View;
import android.widget.TextView;

import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.StandInTestCase;
import com.cyleto.spintowinslots.model.initialize.Initialize;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start: LaunchActivity initialises with the server and opens the lobby; a retry when the server is down. */
public class StartTest extends StandInTestCase {

    @Test
    public void newUserStartsInTheLobbyWithTokensAndGames() {
        final long start = System.currentTimeMillis();
        final LobbyActivity lobby = startLobby();
        // on as soon as the preload ends, well before the server's load screen limit (30 s)
        assertTrue(System.currentTimeMillis() - start < 10000);
        // The server's load-screen limit is at least 30 s, so the 10 s bound above stays well
        // inside it.
        assertTrue(Initialize.get(true).getData().getClientSettings().getInitialLoadScreenMaxSeconds() >= 30);
        final TextView tokens = lobby.findTextViewById(R.id.lobby_token_counter);
        // Waits until the counter shows 10,000 with its grouping comma and every game the server
        // unlocked has a lobby button.
        waitUntil("the lobby to show tokens and games", () -> "10,000".equals(tokens.getText().toString())
                && lobby.gameToGameButtonMap.keySet().containsAll(server.lastUser().unlockedGames));
        assertEquals(server.lastUser().userid, lobby.theUser().getUserid());
    }

    @Test
    public void launchOffersARetryWhileTheServerIsDown() {
        server.setDown(true);
        // With the visited-lobby preference set beforehand, the screen expected after launch is
        // the lobby.
        SpinToWinSlots.APP.getAppPreferences().edit().putBoolean(LobbyActivity.PREF_KEY_VISITED_LOBBY_YET, true).commit();
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        final View retry = launch.findViewById(R.id.launch_retry);
        waitUntil("the retry button", () -> retry.getVisibility() == View.VISIBLE);
        // Nothing is started while the server is down.
        assertNull(shadowOf(launch).peekNextStartedActivity());

        server.setDown(false);
        retry.performClick();
        // The click hides the retry button and shows the connecting status at once, before any
        // answer.
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("Connecting...", launch.findTextViewById(R.id.launch_status).getText().toString());
        waitUntil("the lobby after the retry", () -> shadowOf(launch).peekNextStartedActivity() != null);
        // Unlike `peek`, `getNextStartedActivity` takes the Intent off the queue.
        assertEquals(LobbyActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }
}
