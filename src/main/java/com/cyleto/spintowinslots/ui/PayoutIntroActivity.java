/*
 * Shows a game's intro image as the first payout page. onCreate loads the bar background and looks
 * up the game by the id extra. A posted task then fits the holder and loads the intro image, and
 * the holder is made visible once that load succeeds or fails. nextPayout moves on to the combo
 * page and carries the "bitmaps" extra forward, while back always returns to the slot machine.
 */
package com.cyleto.spintowinslots.ui;

import android.os.Bundle;
import android.util.Log;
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
import com.cyleto.spintowinslots.util.IOUtils;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PayoutIntroActivity extends SlotsActivity {
	private static final String TAG = "PayoutIntroActivity";
	Game game;
	
	@Override
	public void logPageView() {
		// Get tracker.
		Tracker t = ((SpinToWinSlots) getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	@Override
	public void onBackPressed() {
		// Back skips the payout pages and reopens the slot machine with the intro song suppressed.
		returnToSlotMachine(null);
	}
	
	public void returnToSlotMachine(View view) {
		switchActivity(SlotMachineActivity.class, SlotMachineActivity.EXTRA_GAME_ID, game.getId(), SlotMachineActivity.EXTRA_SUPRESS_INTRO_SONG, true);
	}
	
	public void nextPayout(View view) {
		switchActivity(PayoutActivity.class, "bitmaps", getIntent().getSerializableExtra("bitmaps"), SlotMachineActivity.EXTRA_GAME_ID,game.getId());
		overridePendingTransition(R.animator.slide_out_rtl, R.animator.slide_in_rtl);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payout_intro);
		ImageView backgroundImage = findImageViewById(R.id.payout_background);
		// A failed background load is only logged, so the rest of the page still builds.
		try {
			Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getData().getBackgroundImages().getBar_background())).into(backgroundImage);
		}
		catch (Exception e) {
			IOUtils.log(TAG, e);
		}
		
		
		game = Initialize.get(true).getGameForGameId(getIntent().getStringExtra(SlotMachineActivity.EXTRA_GAME_ID));
		
		final View holder = findViewById(R.id.main_holder);
		
		// Posted so the fit runs after the holder is laid out; the intro image starts loading only
		// after that fit.
		holder.post(new Runnable() {

			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(holder);
				
				Picasso.with(getApplicationContext()).load(Client.getImageURL(game.getIntro())).into(findImageViewById(R.id.payout_intro_image), new Callback() {

					@Override
					public void onSuccess() {
						complete();
					}

					@Override
					public void onError() {
						Log.e(TAG, "Error loading image: " + Client.getImageURL(game.getIntro()));
						complete();
					}

					// Both callbacks end here, so the holder is shown even when the image fails; a
					// failure while fitting is logged and does not stop it.
					private void complete() {
						try {
							LayoutUtils.fitImageViewToContainer(findImageViewById(R.id.payout_intro_image));
						}
						catch (Exception e) {
							IOUtils.log(TAG, "Exception fitting payout_intro_image to container (because it was null?)", e);
						}

						holder.setVisibility(View.VISIBLE);
					}
					
				});
			}
			
		});
	}
	
	

}
