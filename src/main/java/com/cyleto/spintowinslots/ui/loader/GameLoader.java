package com.cyleto.spintowinslots.ui.loader;

import android.content.Context;

import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.http.Client;
import com.cyleto.spintowinslots.model.initialize.Game;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.BaseAsyncTaskLoader;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class GameLoader extends BaseAsyncTaskLoader<Game> {
    String gameId;

    public GameLoader(Context context, String gameId) {
        super(context);
        this.gameId = gameId;
    }

    @Override
    public Game loadResourceInBackground() throws IOException {
        SpinToWinSlots.APP.getAppPreferences();

        // load & fetch the images we are going to display upon loading the game
        String introImageName = "games2016/"+ gameId +"/"+ gameId +"_loading_intro";

        // fetch() only warms Picasso's cache so the intro image shows quickly later; nothing is
        // displayed here.
        Picasso.with(getContext().getApplicationContext())
                .load(Client.getImageURL(introImageName))
                .fetch();

        // store the image name with the gameId for later use
        Initialize.get(true).getGameForGameId(gameId).setIntro(introImageName);

        // load the game zip from the server
        Initialize init = Initialize.get(true);
        String contentEndpoint = Initialize.get(true).getData().getContentEndpoint();
        String gameZipUrl = Client.preloadGame(Client.getGameLoadUrl(contentEndpoint, gameId));

        Game game = init.getGameForGameId(gameId);
        // The zip URL is stored on the shared Game instance, so the returned game and later
        // lookups by gameId both see it.
        game.setGameZipUrl(gameZipUrl);

        return game;
    }
}
