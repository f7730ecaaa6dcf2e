/*
 * Shows an image for a game before the game's loading screen. The image comes from the Initialize
 * data and depends on two things: whether the user is a guest, and whether the intent's
 * EXTRA_GAME_ID equals the instant winner game. After Picasso loads the image and the view is
 * fitted to its container, goToSlots is queued on onlyHandler to run after the configured timeout.
 * onDestroy sets a flag and clears that handler, so the delayed jump is dropped once the screen is
 * gone. Back goes to the lobby rather than to the previous screen.
 */
package com.cyleto.spintowinslots.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.squareup.picasso.Picasso;

public class InstantWinInterstitialActivity extends SlotsActivity {
    private static final String TAG = InstantWinInterstitialActivity.class.getSimpleName();

    /**
     * Left empty here because onCreate does all of this screen's setup itself.
     */
    public void afterCreate() {

    }

    @Override
    public void onBackPressed() {
        // Passes null because no view triggered the return.
        returnToLobby(null);
    }

    @Override
    public void logPageView() {
        // Get tracker.
        Tracker t = ((SpinToWinSlots) getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
        // The screen name is the class's simple name, so hits are reported as
        // InstantWinInterstitialActivity.
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Set in onDestroy and checked by the delayed runnable, so goToSlots is skipped after the
     * activity has been destroyed.
     */
    private boolean destroyed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_win_interstitial);

        // Everything below reads the Initialize data, so without it the launch screen is opened
        // instead.
        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
            // The return keeps every Initialize lookup below from running when the data is null.
            return;
        }

        // Get the appropriate image for the page.
        String image;
        // Two tests pick one of four graphics: guest or connected, and matching or other game. For
        // example, a guest whose game id matches gets iwUnregisteredImage, and a connected user
        // with a different id gets iwClassicConnectedImage.
        if (Initialize.get(true).getUser().isGuest()) {
            // equals is called on the extra, so the intent is expected to carry EXTRA_GAME_ID.
            if (getIntent().getStringExtra("EXTRA_GAME_ID").equals(Initialize.get(true).getInstantWinnerGame())) {
                image = getImageUrl(Initialize.get(true).getData().getGraphicById("iwUnregisteredImage"));
            }
            else {
                image = getImageUrl(Initialize.get(true).getData().getGraphicById("iwClassicUnregisteredImage"));
            }
        } else {
            if (getIntent().getStringExtra("EXTRA_GAME_ID").equals(Initialize.get(true).getInstantWinnerGame())) {
                image = getImageUrl(Initialize.get(true).getData().getGraphicById("iwConnectedImage"));
            } else {
                image = getImageUrl(Initialize.get(true).getData().getGraphicById("iwClassicConnectedImage"));
            }
        }
        // Load the image.
        Picasso.with(getApplicationContext())
                .load(image)
                .into(findImageViewById(R.id.main_image));
        final View holder = findViewById(R.id.main_image);
        // Posting defers the fit until the view is attached and measured, when its size can be
        // read.
        holder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(holder);
            }
        });

        // Launch the slots after a few seconds.
        onlyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay is the configured seconds times 1000, so a value of 3 waits 3000 ms.
                if (!destroyed) {
                    goToSlots(null);
                }
            }
        }, Initialize.get(true).getData().getInstantWinInterstitialTimeoutSeconds() * 1000);


    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // A null token removes every pending callback and message, including the queued goToSlots.
        onlyHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                // The settings item is consumed and nothing happens.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void goToSlots(View view) {
        // The game id and loading image URL are forwarded unchanged from this intent. The view is
        // unused, so the timer can call this with null.
        switchActivity(LoadingScreenActivity.class,
                "EXTRA_GAME_ID", getIntent().getStringExtra("EXTRA_GAME_ID"),
                "EXTRA_LOADING_IMAGE_URL", getIntent().getStringExtra("EXTRA_LOADING_IMAGE_URL"));
    }
}
