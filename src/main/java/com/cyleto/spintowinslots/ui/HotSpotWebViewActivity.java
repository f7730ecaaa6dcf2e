/*
 * Shows a web page in an in-app WebView under a title, with both the URL and the title passed in
 * the launching intent's extras. onCreate sends the user to the launch screen when there is no
 * initialize data; otherwise afterCreate fits the layout, configures the WebView and loads the
 * URL. Back always returns to the lobby.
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
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;

public class HotSpotWebViewActivity extends SlotsActivity {

    private static final String TAG = "HotSpotWebViewActivity";

    /**
     * Intent extra keys read by afterCreate; the caller supplies both strings.
     */
    public static final String BUNDLE_KEY_HOTSPOT_URL = "BUNDLE_KEY_HOTSPOT_URL";
    public static final String BUNDLE_KEY_HOTSPOT_TITLE = "BUNDLE_KEY_HOTSPOT_TITLE";

    @Override
    public void onBackPressed() {
        switchActivity(LobbyActivity.class);
    }

    /**
     * This overload takes a View, so a layout click handler can use the same back navigation.
     */
    public void onBackPressed(View v) {
        onBackPressed();
    }

    @Override
    public void logPageView() {
        Tracker t = ((SpinToWinSlots) getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void afterCreate() {
        dismissReInitialize();
        final View mainHolder = findViewById(R.id.main_holder);
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });
        WebView hotspotWebView = (WebView) findViewById(R.id.hotspot_web_view);
        // Overview mode together with a wide viewport zooms the page out to fit the view's width.
        hotspotWebView.getSettings().setLoadWithOverviewMode(true);
        hotspotWebView.getSettings().setUseWideViewPort(true);
        hotspotWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links followed inside the page load in this WebView instead of being handed to
                // another app.
                view.loadUrl(url);
                return false;
            }
        });

        ((AutoResizeTextView) findViewById(R.id.hotspot_title)).setText(getIntent().getStringExtra(BUNDLE_KEY_HOTSPOT_TITLE));

        hotspotWebView.loadUrl(getIntent().getStringExtra(BUNDLE_KEY_HOTSPOT_URL));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotspot_webview);

        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }
    }
}
