/*
 * Runs the loading screen shown before a slot game opens. onCreate reads the game id and image URL
 * from the intent extras, starts a 3 s minimum timer, loads the background and game images with
 * Picasso, and cycles seven tab drawables every 500 ms. tryCompleteBackgroundsLoading counts the
 * image callbacks, and on the second one it shows the marquee and starts a GameLoader; a worker
 * thread then fetches the game zip and unpacks it into the cache. endWhenReady opens
 * SlotMachineActivity only when both loadedGame and timesUp are true, so whichever finishes last
 * triggers it. Missing Initialize data or a missing zip sends the user to LobbyActivity instead.
 */
package com.cyleto.spintowinslots.ui;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.http.Client;
import com.cyleto.spintowinslots.model.initialize.Game;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.ui.loader.GameLoader;
import com.cyleto.spintowinslots.util.IOUtils;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.zip.ZipInputStream;

public class LoadingScreenActivity extends SlotsActivity {

    private final static String TAG = "LoadingScreenActivity";
    /**
     * Comes from EXTRA_GAME_ID, is passed to GameLoader and SlotMachineActivity, and stays null
     * when there are no extras.
     */
    String gameId;
    Runnable lightTimer;
    ImageView lightView;
    ImageView tabView;
    Long startTime;
    /**
     * These two flags gate endWhenReady, and both are only set on the UI thread.
     */
    boolean loadedGame = false;
    boolean timesUp = false;
    /**
     * Counts finished image loads; success and error both count, so a failed image never stalls
     * the screen.
     */
    int completions = 0;
    /**
     * Index into tabResources, kept in the range 0 to 6.
     */
    int lightCount = 0;

    public String getGameId() {
        return gameId;
    }

    @Override
    public void logPageView() {
        // Reports a screen view with TAG as the screen name.
        Tracker t = ((SpinToWinSlots)getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void afterCreate() {

    }


    public void tryCompleteBackgroundsLoading() {
        this.completions++;
        // For example, the background succeeds and the count becomes 1, so nothing happens; the
        // game image then fails, the count becomes 2, and the loader starts.
        if (completions >= 2) {
            findViewById(R.id.loading_screen_marquee_holder).setVisibility(View.VISIBLE);
            final ImageView iv = findImageViewById(R.id.loading_screen_game_image);

            // Posted so that the fit runs after layout, and it is skipped when no drawable with a
            // positive width was loaded.
            iv.post(new Runnable() {
                public void run() {

                	if (iv.getDrawable() != null && iv.getDrawable().getIntrinsicWidth() > 0) {
                        LayoutUtils.fitImageViewToContainer(iv);
                    }
                }
            });
            iv.setVisibility(View.VISIBLE);

            // initLoader with id 1 reuses an existing loader with that id instead of starting a
            // second one.
            getLoaderManager().initLoader(1, null, new android.app.LoaderManager.LoaderCallbacks<Game>() {
                @Override
                public Loader<Game> onCreateLoader(int id, Bundle args) {
                    return new GameLoader(LoadingScreenActivity.this, gameId);
                }

                @Override
                public void onLoadFinished(Loader<Game> loader, Game game) {
                    Log.i("LOADER", "Loader is finished");
                    final Game g = game;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Deletes any previously unpacked game first, so that its files cannot
                            // mix with the new one.
                            File unpackDir = new File(getCacheDir(), "unpackedgame");
                            IOUtils.deleteFile(unpackDir);
                            ZipInputStream zis = Client.getCachedGame(g.getGameZipUrl());
                            // Without the zip, the game cannot start, so the user is sent back to
                            // the lobby from this worker thread.
                            if (zis == null) {
                                //Unable to get the game for some reason, go back.
                                IOUtils.log(TAG, new Exception("ZipInputStream was null"));
                                switchActivity(LobbyActivity.class);
                            } else {
                                IOUtils.unpackZip(unpackDir, zis);
                                // The flag and the check run on the UI thread, the same thread as
                                // the 3 s timer, so the two paths cannot interleave.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        loadedGame = true;
                                        endWhenReady();
                                    }
                                });
                            }
                        }
                    }).start();
                }

                @Override
                public void onLoaderReset(Loader<Game> loader) {

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_loading_screen);
        } catch (Exception e) {
            Log.e(TAG, "Exception trying to load laodingscreen xml", e);
            // Restarts after failing to inflate the layout.
            panicRestart(700);
        }


        // Sets the minimum display time: a game that loads sooner still waits for timesUp.
        onlyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timesUp = true;

                endWhenReady();

            }
        }, 3000);

        startTime = System.currentTimeMillis();


        String imageURL = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gameId = extras.getString("EXTRA_GAME_ID");
            imageURL = extras.getString("EXTRA_LOADING_IMAGE_URL");
        }

        // The background URL comes from Initialize data; without that data, it goes straight to
        // the lobby.
        if (Initialize.get(true) != null) {
            ImageView backIv = findImageViewById(R.id.loading_screen_background);
            final ImageView iv = findImageViewById(R.id.loading_screen_game_image);
            String backgroundImageURL = Initialize.get(true).getData().getBackgroundImages().getBackground();

            Picasso.with(getApplicationContext()).load(getImageUrl(backgroundImageURL)).into(backIv, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    tryCompleteBackgroundsLoading();
                }

                @Override
                public void onError() {
                    tryCompleteBackgroundsLoading();
                }
            });
            // Without a game image, the second completion is counted directly so that the count
            // still reaches 2.
            if (imageURL != null) {
                Picasso.with(getApplicationContext()).load(getImageUrl(imageURL)).into(iv, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        tryCompleteBackgroundsLoading();
                    }

                    @Override
                    public void onError() {
                        tryCompleteBackgroundsLoading();
                    }
                });
            } else {
                tryCompleteBackgroundsLoading();
            }

            lightView = (ImageView) findViewById(R.id.loading_screen_lights);
            tabView = (ImageView) findViewById(R.id.loading_screen_tab);
            final int[] tabResources = {R.drawable.loading_tabs_1, R.drawable.loading_tabs_2, R.drawable.loading_tabs_3, R.drawable.loading_tabs_4, R.drawable.loading_tabs_5, R.drawable.loading_tabs_6, R.drawable.loading_tabs_7};

            lightTimer = new Runnable() {
                @Override
                public void run() {

                    // Uses a post-increment, so when lightCount is 6 it shows the seventh tab,
                    // becomes 7 and is reset to 0, and the frames cycle through 1 to 7.
                    Picasso.with(getApplicationContext()).load(tabResources[lightCount++]).noPlaceholder().noFade().into(tabView);
                    if (lightCount == 7) {
                        lightCount = 0;
                    }
                    // Reschedules itself every 500 ms until the activity is finishing or the
                    // destroyed flag is set.
                    if (!isFinishing() && !destroyed) {
                        onlyHandler.postDelayed(lightTimer, 500);
                    }
                }
            };

            onlyHandler.post(lightTimer);

        } else {
            switchActivity(LobbyActivity.class);
        }
    }

    private void endWhenReady() {
        // Both conditions are required, so the call made second, either from the timer or the
        // unpack, performs the switch.
        if (loadedGame && timesUp) {
            switchActivity(SlotMachineActivity.class, SlotMachineActivity.EXTRA_GAME_ID, gameId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.loading_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
