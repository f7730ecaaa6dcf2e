package com.cyleto.spintowinslots;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.ProgressBar;

import com.cyleto.spintowinslots.model.apis.Promo;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.loader.InitializeLoader;
import com.cyleto.spintowinslots.ui.FacebookLoginActivity;
import com.cyleto.spintowinslots.ui.LobbyActivity;
import com.cyleto.spintowinslots.util.IOUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Start screen, and where every screen returns when Initialize is gone. Initialize.create runs on
 * a worker thread while InitializeLoader waits for the data and its image preload, reporting the
 * progress. When the server cannot be reached a retry is offered. A guest's first visit goes on to
 * the Facebook offer, any other to the lobby, which gets the launch intent's data (a PROMO_CODE
 * deep link).
 */
public class LaunchActivity extends SlotsActivity {

    private static final String TAG = "LaunchActivity";

    private boolean routed = false;
    private int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        // Progress codes: 1 request sent, 10 answer parsed, then the preloaded image share, which
        // starts again from 0, so the bar only moves forward.
        final ResultReceiver progressReceiver = new ResultReceiver(null) { // called back on the sender's thread
            @Override
            protected void onReceiveResult(final int resultCode, Bundle resultData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress = Math.max(progress, resultCode);
                        ((ProgressBar) findViewById(R.id.launch_progress)).setProgress(progress);
                        findTextViewById(R.id.launch_status).setText("Loading " + progress + "%");
                    }
                });
            }
        };
        getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Initialize>() {
            @Override
            public Loader<Initialize> onCreateLoader(int id, Bundle args) {
                return new InitializeLoader(LaunchActivity.this, progressReceiver);
            }

            @Override
            public void onLoadFinished(Loader<Initialize> loader, Initialize result) {
                if (result != null) {
                    route();
                }
            }

            @Override
            public void onLoaderReset(Loader<Initialize> loader) {
            }
        });

        if (Initialize.get(true) == null) {
            createInitialize();
        }
    }

    public void retryLaunch(View v) {
        createInitialize();
    }

    /**
     * Fetches the initialization data. On failure the retry button shows. Otherwise the loader
     * wakes once the preload is done; should nothing wake it (nothing to preload), the screen moves
     * on after the server's load screen limit anyway.
     */
    private void createInitialize() {
        findViewById(R.id.launch_retry).setVisibility(View.GONE);
        findTextViewById(R.id.launch_status).setText("Connecting...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Initialize.create(getApplicationContext());
                } catch (Exception e) {
                    IOUtils.log(TAG, "Initialize failed", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findTextViewById(R.id.launch_status).setText("Cannot reach the server.");
                            findViewById(R.id.launch_retry).setVisibility(View.VISIBLE);
                        }
                    });
                    return;
                }
                long maxSeconds = Initialize.get(true).getData().getClientSettings().getInitialLoadScreenMaxSeconds();
                onlyHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        route();
                    }
                }, (maxSeconds > 0 ? maxSeconds : 30) * 1000 + 1000);
            }
        }).start();
    }

    private void route() {
        if (routed || isFinishing()) {
            return;
        }
        routed = true;
        final Uri data = getIntent().getData();
        final String promoCode = data == null ? null : data.getQueryParameter("PROMO_CODE");
        boolean firstVisit = theUser() != null && theUser().isGuest()
                && !SpinToWinSlots.APP.getAppPreferences().getBoolean(LobbyActivity.PREF_KEY_VISITED_LOBBY_YET, false);
        if (firstVisit) {
            // The Facebook offer does not hand data on, so the code is redeemed here
            if (promoCode != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Promo.redeemPromoInit(getApplicationContext(), promoCode);
                    }
                }).start();
            }
            switchActivity(FacebookLoginActivity.class);
        } else {
            switchActivityIntent(new Intent(this, LobbyActivity.class).setData(data));
        }
    }

    @Override
    public void logPageView() {
        Tracker t = ((SpinToWinSlots) getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
