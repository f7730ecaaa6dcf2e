/*
 * Shows the paylines page for one game. If Initialize data is present, afterCreate looks up the
 * game by the id extra and loads the bar background and the game icon. The holder becomes visible
 * when the icon load finishes either way, and its size is fitted in a task posted last.
 * previousPayout and nextPayout move to the wilds and rules pages with the "bitmaps" extra passed
 * along, and back returns to the slot machine.
 */
package com.cyleto.spintowinslots.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.http.Client;
import com.cyleto.spintowinslots.model.initialize.Game;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PayoutPaylinesActivity extends SlotsActivity {
	private static final String TAG = "PayoutPaylinesActivity";
	Game game;

	public void afterCreate() {
		dismissReInitialize();
		
		game = Initialize.get(true).getGameForGameId(getIntent().getStringExtra(SlotMachineActivity.EXTRA_GAME_ID));
		
		final View holder = findViewById(R.id.main_holder);
		ImageView backgroundImage = findImageViewById(R.id.payout_paylines_background);
		ImageView icon = findImageViewById(R.id.game_icon);
		
		Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getData().getBackgroundImages().getBar_background())).into(backgroundImage);
		
		// Success and error both call complete, so a failed icon does not leave the page hidden.
		Picasso.with(getApplicationContext()).load(Client.getImageURL(game.getImageUrls().getMainIcon())).into(icon, new Callback() {

			@Override
			public void onSuccess() {
				complete();
			}

			@Override
			public void onError() {
				complete();
			}
			
			private void complete() {
				holder.setVisibility(View.VISIBLE);
			}
			
		});
		
		// Games without an intro have one page fewer, so the extra dot and its spacer are removed.
		if (game.getIntro() == null) {
			findViewById(R.id.payout_extra_dot).setVisibility(View.GONE);
			findViewById(R.id.payout_extra_dot_space).setVisibility(View.GONE);
		}
		
		// KEEP THIS ONE AT THE BOTTOM
		holder.post(new Runnable() {

			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(holder);
				
			}
			
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payout_paylines);
		// Without initialized data there is no game to look up, so the launch screen opens instead
		// of this page.
		if (Initialize.get(true) == null) {
			switchActivity(LaunchActivity.class);
		}
		else {
			afterCreate();
		}
	}
	@Override
	public void logPageView() {
		// Get tracker.
		Tracker t = ((SpinToWinSlots) getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_payout, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without any action; other items go to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onBackPressed() {
		returnToSlotMachine(null);
	}
	
	public void returnToSlotMachine(View view) {
		// Reopens the slot machine for this game with its intro song suppressed.
		switchActivity(SlotMachineActivity.class, SlotMachineActivity.EXTRA_GAME_ID, game.getId(), SlotMachineActivity.EXTRA_SUPRESS_INTRO_SONG, true);
	}
	
	public void previousPayout(View view) {
		switchActivity(PayoutWildsActivity.class, "bitmaps", getIntent().getSerializableExtra("bitmaps"), SlotMachineActivity.EXTRA_GAME_ID, game.getId());
		// Backward moves slide left-to-right and forward moves slide right-to-left, matching the
		// other payout pages.
		overridePendingTransition(R.animator.slide_out_ltr, R.animator.slide_in_ltr);
	}
	
	public void nextPayout(View view) {
		switchActivity(PayoutRulesActivity.class, "bitmaps", getIntent().getSerializableExtra("bitmaps"), SlotMachineActivity.EXTRA_GAME_ID, game.getId());
		overridePendingTransition(R.animator.slide_out_rtl, R.animator.slide_in_rtl);
	}

}
