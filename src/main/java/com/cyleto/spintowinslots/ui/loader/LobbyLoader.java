package com.cyleto.spintowinslots.ui.loader;

import android.content.Context;
import android.util.Log;

import com.cyleto.spintowinslots.http.Client;
import com.cyleto.spintowinslots.model.initialize.Game;
import com.cyleto.spintowinslots.model.initialize.InitializationData;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.initialize.LobbyHero;
import com.cyleto.spintowinslots.util.BaseAsyncTaskLoader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * On screen lobby (hero) images are NOT loaded directly, merely
 * we fetch them as they will be displayed in the lobby to
 * make sure they are loaded into the Picasso cache.
 */
public class LobbyLoader extends BaseAsyncTaskLoader<LobbyLoader.Result> {
    private static final String TAG = "LobbyLoader";

    public static class Result {
        public InitializationData data;
        public HashMap<String, String> lobbyHeroImages;
        public Map<String, String> gameImages = new HashMap<>();
    }

    public LobbyLoader(Context context) {
        super(context);
    }

    @Override
    public Result loadResourceInBackground() throws IOException {
        Result result = new Result();

        // get the data
        result.data = Initialize.get(true).getData();

        // get the lobby hero image paths
        result.lobbyHeroImages = new HashMap<>();
        // Each hero image is fetched into Picasso's cache. A failure for one hero is logged and
        // the loop goes on to the next.
        for (LobbyHero lobbyHero : result.data.getLobbyHeros()) {
            String imagePath = lobbyHero.getImageUrl();
            Log.d(TAG, imagePath);
            try {
                // The path is both key and value, so duplicate paths collapse into one entry.
                result.lobbyHeroImages.put(imagePath, imagePath);
                Picasso.with(getContext().getApplicationContext())
                        .load(Client.getImageURL(imagePath))
                        .fetch();
            } catch(Exception e) {
                Log.e(TAG, "Exception loading hero image", e);
            }
        }

        // get the game icon image paths
        for(Game game : result.data.getGames()) {
            // Unlike the hero loop, nothing here is caught, so one failing game icon aborts the
            // whole load.
            String imagePath = game.getImageUrls().getMainIcon();
            result.gameImages.put(imagePath, imagePath);
            Picasso.with(getContext().getApplicationContext())
                    .load(Client.getImageURL(imagePath))
                    .fetch();
        }
        return result;
    }
}
