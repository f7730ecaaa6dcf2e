/*
 * Shows one legal document in a WebView. The URL comes from the Initialize messages and is chosen
 * by the LegalSection that LegalStuffActivity puts under BUNDLE_KEY_LEGAL_SECTION. All setup
 * happens in afterCreate, which runs only when Initialize data exists. Back returns to
 * LegalStuffActivity.
 */
package com.cyleto.spintowinslots.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.initialize.Messages;
import com.cyleto.spintowinslots.util.LayoutUtils;

import java.io.Serializable;

public class LegalWebviewActivity extends SlotsActivity {
    private static final String TAG = LegalWebviewActivity.class.getSimpleName();
    /**
     * Enums are serializable already, so a value can go into an intent extra and come back through
     * getSerializableExtra.
     */
    public static enum LegalSection implements Serializable {RULES, TERMS, PRIVACY, EULA}

    /**
     * The key shared by the sender and this activity; both must use it for the section to arrive.
     */
    public static final String BUNDLE_KEY_LEGAL_SECTION = "BUNDLE_KEY_LEGAL_SECTION";

    @Override
    public void onBackPressed() {
        switchActivity(LegalStuffActivity.class);
    }

    /**
     * Lets a view click trigger the same navigation as the system back action.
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

        final View mainHolder = findViewById(R.id.main_holder);
        mainHolder.post(new Runnable() {
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });

        // Each section's URL comes from these messages.
        Messages messages = Initialize.get(true).getData().getMessages();

        WebView legalWebView = (WebView) findViewById(R.id.legal_web_view);
        // Overview mode together with a wide viewport zooms the page out so its width fits the
        // view.
        legalWebView.getSettings().setLoadWithOverviewMode(true);
        legalWebView.getSettings().setUseWideViewPort(true);
        // Setting a WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        legalWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        // The intent is expected to carry a LegalSection under this key, and each case loads the
        // matching URL from messages.
        switch ((LegalSection) getIntent().getSerializableExtra(BUNDLE_KEY_LEGAL_SECTION)) {
            case RULES:
                legalWebView.loadUrl(messages.getRulesURL());
                break;
            case TERMS:
                legalWebView.loadUrl(messages.getTermsURL());
                break;
            case PRIVACY:
                legalWebView.loadUrl(messages.getPrivacyURL());
                break;
            case EULA:
                legalWebView.loadUrl(messages.getEulaURL());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_webview);

        // If the user is not initialized switchActivity back to the launch screen.
        if (Initialize.get(true) == null) {
            // afterCreate is skipped, so no page is loaded when Initialize data is missing.
            switchActivity(LaunchActivity.class);
        }
        else {
            afterCreate();
        }
    }
}
