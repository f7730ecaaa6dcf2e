/*
 * Menu of legal documents, reached from settings. When Initialize data exists, it loads the bar
 * background, fits the main holder and wires four image buttons through
 * IOUtils.setPressableTintState. Each button's runnable opens LegalWebviewActivity with RULES,
 * TERMS, PRIVACY or EULA stored under BUNDLE_KEY_LEGAL_SECTION. Back, whether from the system or a
 * view, returns to SettingsActivity.
 */
package com.cyleto.spintowinslots.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.IOUtils;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.squareup.picasso.Picasso;

public class LegalStuffActivity extends SlotsActivity {
    private static final String TAG = LegalStuffActivity.class.getSimpleName();

    @Override
    public void onBackPressed() {
        switchActivity(SettingsActivity.class);
    }

    /**
     * Takes a View so a view click can trigger the same navigation as the system back action.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    @Override
    public void logPageView() {
        // Get tracker.
        Tracker t = ((SpinToWinSlots) getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void afterCreate() {
        dismissReInitialize();

        ImageView backgroundImage= findImageViewById(R.id.legal_background);
        // Same bar_background source as the leaderboard, resolved through getImageUrl.
        String url = Initialize.get(true).getData().getBackgroundImages().getBar_background();
        Picasso.with(getApplicationContext()).load(getImageUrl(url)).into(backgroundImage);
        final View mainHolder = findViewById(R.id.main_holder);
        mainHolder.post(new Runnable() {
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });

        // Each runnable passes null to its open method because no view is involved.
        IOUtils.setPressableTintState(this, findImageViewById(R.id.legal_sweepstakes_button_background), new Runnable() {
            @Override
            public void run() { openRules(null); }
        });
        IOUtils.setPressableTintState(this, findImageViewById(R.id.legal_terms_button_background), new Runnable() {
            @Override
            public void run() { openTerms(null); }
        });
        IOUtils.setPressableTintState(this, findImageViewById(R.id.legal_privacy_button_background), new Runnable() {
            @Override
            public void run() { openPrivacy(null); }
        });
        IOUtils.setPressableTintState(this, findImageViewById(R.id.legal_eula_button_background), new Runnable() {
            @Override
            public void run() { openEULA(null); }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_stuff);

        // If the user is not initialized switchActivity back to the launch screen.
        if (Initialize.get(true) == null) {
            // afterCreate is skipped here, so the buttons are not wired when Initialize data is
            // missing.
            switchActivity(LaunchActivity.class);
        }
        else {
            afterCreate();
        }
    }

    public void openRules(View view) {
        // The enum travels as a serializable extra, and LegalWebviewActivity switches on it to
        // choose a URL.
        switchActivity(LegalWebviewActivity.class,
                LegalWebviewActivity.BUNDLE_KEY_LEGAL_SECTION, LegalWebviewActivity.LegalSection.RULES);
    }

    public void openTerms(View view) {
        switchActivity(LegalWebviewActivity.class,
                LegalWebviewActivity.BUNDLE_KEY_LEGAL_SECTION, LegalWebviewActivity.LegalSection.TERMS);
    }

    public void openPrivacy(View view) {
        switchActivity(LegalWebviewActivity.class,
                LegalWebviewActivity.BUNDLE_KEY_LEGAL_SECTION, LegalWebviewActivity.LegalSection.PRIVACY);
    }

    public void openEULA(View view) {
        switchActivity(LegalWebviewActivity.class,
                LegalWebviewActivity.BUNDLE_KEY_LEGAL_SECTION, LegalWebviewActivity.LegalSection.EULA);
    }
}
