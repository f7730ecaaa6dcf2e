/*
 * Pages through how-it-works slides, each an image URL and a title taken from the initialize data,
 * with a row of paging dots that marks the current slide. afterCreate builds the dot row once.
 * onResume and the previous and next handlers call update, which draws the slide at index and
 * lights its dot; previous and next first reset the old dot to inactive. Back returns to the
 * screen named by the sender extra.
 */
package com.cyleto.spintowinslots.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.io.Serializable;

public class HowItWorksActivity extends SlotsActivity {

    private static final String TAG = "HowItWorksActivity";
    /**
     * Key for a Senders value that tells onBackPressed which screen to return to.
     */
    public static final String BUNDLE_KEY_SENDER = "BUNDLE_KEY_SENDER";
    private LinearLayout pagingDotsHolder;
    /**
     * Current slide; previous and next keep it between 0 and the last slide.
     */
    int index = 0;

    public enum Senders implements Serializable {
        MY_ENTRIES,
        LOBBY,
        MY_ACCOUNT
    }

    @Override
    public void onBackPressed() {

        // Without this extra, back goes to SettingsActivity.
        Senders sender = (Senders) getIntent().getSerializableExtra(BUNDLE_KEY_SENDER);

        if (sender != null) {
            if (sender.equals(Senders.MY_ENTRIES)) {
                switchActivity(MyEntriesActivity.class);
            } else if (sender.equals(Senders.LOBBY)) {
                switchActivity(LobbyActivity.class);
            } else if (sender.equals(Senders.MY_ACCOUNT)) {
                switchActivity(MyAccountActivity.class);
            } else {
                switchActivity(SettingsActivity.class);
            }
        } else {
            switchActivity(SettingsActivity.class);
        }
    }

    @Override
    public void logPageView() {
        Tracker t = ((SpinToWinSlots) getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onBackPressed(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_it_works);
        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }
    }

    public void afterCreate() {
        dismissReInitialize();
        final View holder = findViewById(R.id.main_holder);
        holder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(holder);
            }
        });

        ImageView backgroundImage = findImageViewById(R.id.how_it_works_background);
        String url = Initialize.get(true).getData().getBackgroundImages().getBar_background();
        Picasso.with(getApplicationContext()).load(getImageUrl(url)).into(backgroundImage);

        pagingDotsHolder = (LinearLayout) findViewById(R.id.hiw_paging_dots_holder);

        // Children alternate dot, spacer, dot, so slide i's dot is child 2i; no spacer follows the
        // last dot.
        float total = Initialize.get(true).getData().getHiwImages().size();
        // Dots get weight 1/(2+total) and spacers 1/(20+total), with zero width so the weights
        // split the row. For example, 3 slides give dots a weight of 0.2 each and spacers about
        // 0.043, so each dot is over four times as wide as a spacer.
        for (int i = 0; i < total; i++) {
            ImageView dot = new ImageView(this);
            Picasso.with(getApplicationContext()).load(R.drawable.hero_inactive).into(dot);
            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            pagingDotsHolder.addView(dot);
            ((LinearLayout.LayoutParams) dot.getLayoutParams()).weight = 1 / (2 + total);
            ((LinearLayout.LayoutParams) dot.getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams) dot.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
            if (i < Initialize.get(true).getData().getHiwImages().size() - 1) {
                View space = new View(this);
                pagingDotsHolder.addView(space);
                ((LinearLayout.LayoutParams) space.getLayoutParams()).weight = 1 / (20 + total);
                ((LinearLayout.LayoutParams) space.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) space.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // update needs pagingDotsHolder, which afterCreate builds.
        update();
    }

    void update() {
        // Child index of the current dot, skipping spacers: slide 2 uses child 4. Each slide entry
        // holds its image URL at [0] and its title at [1].
        int imageIndex = index * 2;
        Picasso.with(getApplicationContext()).load(R.drawable.hero_active)
                .into((ImageView) pagingDotsHolder.getChildAt(imageIndex));
        ((AutoResizeTextView) findViewById(R.id.hiw_title)).setText(Initialize.get(true).getData().getHiwImages().get(index)[1]);
        Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getData().getHiwImages().get(index)[0]))
                .into(findImageViewById(R.id.hiw_image));
        // Both arrows are shown first, then hidden at the ends: previous on the first slide, next
        // on the last.
        findViewById(R.id.hiw_previous).setVisibility(View.VISIBLE);
        findViewById(R.id.hiw_next).setVisibility(View.VISIBLE);
        if (index <= 0) {
            findViewById(R.id.hiw_previous).setVisibility(View.INVISIBLE);
        }
        if (index >= Initialize.get(true).getData().getHiwImages().size() - 1) {
            findViewById(R.id.hiw_next).setVisibility(View.INVISIBLE);
        }
    }

    public void previous(View v) {
        // The old dot is reset before index moves, because update only lights the new one; index
        // stops at 0.
        int imageIndex = index * 2;
        Picasso.with(getApplicationContext()).load(R.drawable.hero_inactive)
                .into((ImageView) pagingDotsHolder.getChildAt(imageIndex));
        index = Math.max(index - 1,0);
        update();
    }

    public void next(View v) {
        int imageIndex = index * 2;
        Picasso.with(getApplicationContext()).load(R.drawable.hero_inactive)
                .into((ImageView) pagingDotsHolder.getChildAt(imageIndex));
        // Clamped to the last slide, so the dot and slide lookups in update stay in range.
        index = Math.min(index + 1, Initialize.get(true).getData().getHiwImages().size() - 1);
        update();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.how_it_works, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
