package com.cyleto.spintowinslots.ui;

import android.widget.TextView;

import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.StandInTestCase;

import org.junit.Test;

/**
 * The app's host here (the README's start command, not part of the test suite): starts the stand-in
 * game server and runs the app under Robolectric from LaunchActivity to the lobby, then prints what
 * the lobby shows.
 */
public class AppHost extends StandInTestCase {

    @Test
    public void start() {
        final LobbyActivity lobby = startLobby();
        final TextView tokens = lobby.findTextViewById(R.id.lobby_token_counter);
        waitUntil("the lobby to show the games", () -> !lobby.gameToGameButtonMap.isEmpty() && tokens.getText().length() > 0);
        System.out.println("Lobby of user " + lobby.theUser().getUserid() + " (server " + server.getBaseUrl() + ")");
        System.out.println("Tokens: " + tokens.getText());
        System.out.println("Games: " + lobby.gameToGameButtonMap.keySet());
    }
}
