/*
 * Shows the first-time images one at a time before a game opens. Each call to goToSlots loads the
 * next image, and once all have been shown it forwards the EXTRA_GAME_ID and
 * EXTRA_LOADING_IMAGE_URL extras. They go to InstantWinInterstitialActivity when the game id
 * equals the instant-winner game, and to LoadingScreenActivity otherwise. skip, and the back
 * button through skip, jump straight to that destination.
 */
package com.cyleto.spintowinslots.ui;

import android.os.Bundle;
import android.view.Menu;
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

public class FirstTimeInterstitialActivity extends SlotsActivity {

	private static final String TAG = "FirstTimeInterstitialActivity";

	/**
	 * Index of the next first-time image to load. goToSlots advances it after reading it.
	 */
	int counter = 0;

	@Override
	public void onBackPressed() {
		skip(null);
	}

	@Override
	public void logPageView() {
		Tracker t = ((SpinToWinSlots) getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Dismisses re-initialization and posts a resize of the image view so it runs after layout. It
	 * then calls goToSlots(null) to show the first image.
	 */
	public void afterCreate() {
		dismissReInitialize();

		findViewById(R.id.first_time_image).post(new Runnable() {

			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(findViewById(R.id.first_time_image));
			}

		});

		goToSlots(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_time_interstitial);

		if (Initialize.get(true) == null) {
			switchActivity(LaunchActivity.class);
		} else {
			afterCreate();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_instant_win_interstitial, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void goToSlots(View v) {
		// With 3 images, the calls from afterCreate and the next two taps load indexes 0, 1 and 2,
		// and the fourth call switches activity. With an empty list, the very first call from
		// afterCreate switches immediately.
		if (counter < Initialize.get(true).getData().getFirstTimeImages().size()) {
			Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getData().getFirstTimeImages().get(counter++)))
					.into(findImageViewById(R.id.first_time_image));
		} else {

			// EXTRA_GAME_ID must be present, because equals is called on the returned string.
			if (getIntent().getStringExtra("EXTRA_GAME_ID").equals(Initialize.get(true).getInstantWinnerGame())) {
				switchActivity(InstantWinInterstitialActivity.class, "EXTRA_GAME_ID", getIntent().getStringExtra("EXTRA_GAME_ID"), "EXTRA_LOADING_IMAGE_URL",
						getIntent().getStringExtra("EXTRA_LOADING_IMAGE_URL"));
			} else {
				switchActivity(LoadingScreenActivity.class, "EXTRA_GAME_ID", getIntent().getStringExtra("EXTRA_GAME_ID"), "EXTRA_LOADING_IMAGE_URL",
						getIntent().getStringExtra("EXTRA_LOADING_IMAGE_URL"));
			}
		}
	}

	public void skip(View v) {
		// Uses the same routing as goToSlots once its images run out, whatever counter currently
		// is.
		if (getIntent().getStringExtra("EXTRA_GAME_ID").equals(Initialize.get(true).getInstantWinnerGame())) {
			switchActivity(InstantWinInterstitialActivity.class, "EXTRA_GAME_ID", getIntent().getStringExtra("EXTRA_GAME_ID"), "EXTRA_LOADING_IMAGE_URL",
					getIntent().getStringExtra("EXTRA_LOADING_IMAGE_URL"));
		} else {
			switchActivity(LoadingScreenActivity.class, "EXTRA_GAME_ID", getIntent().getStringExtra("EXTRA_GAME_ID"), "EXTRA_LOADING_IMAGE_URL",
					getIntent().getStringExtra("EXTRA_LOADING_IMAGE_URL"));
		}
	}
}
