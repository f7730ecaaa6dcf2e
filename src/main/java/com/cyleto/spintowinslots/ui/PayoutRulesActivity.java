/*
 * Shows the rules page, the last step of the payout sequence, for one game. afterCreate looks up
 * the game by the id extra, fits the holder in a posted task and starts three Picasso loads: the
 * bar background, the rules graphic and the game icon. The holder is shown when the icon load
 * finishes, whatever happens to the rules graphic. previousPayout goes back to the paylines page
 * and back returns to the slot machine; there is no forward step.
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

public class PayoutRulesActivity extends SlotsActivity {
	private static final String TAG = "PayoutRulesActivity";
	Game game;
	
	public void afterCreate() {
		dismissReInitialize();

		game = Initialize.get(true).getGameForGameId(getIntent().getStringExtra(SlotMachineActivity.EXTRA_GAME_ID));
		
		// Games without an intro have one page fewer, so the extra dot and its spacer are removed.
		if (game.getIntro() == null) {
			findViewById(R.id.payout_extra_dot).setVisibility(View.GONE);
			findViewById(R.id.payout_extra_dot_space).setVisibility(View.GONE);
		}
		final View holder = findViewById(R.id.main_holder);
		holder.post(new Runnable() {

			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(holder);
				
			}
			
		});
		
		ImageView backgroundImage = findImageViewById(R.id.payout_rules_background);
		ImageView icon = findImageViewById(R.id.game_icon);
		
		Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getData().getBackgroundImages().getBar_background())).into(backgroundImage);
		
		final ImageView rulesImage = findImageViewById(R.id.payout_rules_image);
		
		// The graphic is looked up by a fixed id in the shared Initialize data rather than in the
		// game, so every game's rules page loads the same graphic.
		Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getData().getGraphicById("paytable_rules_image"))).into(rulesImage, new Callback() {

			@Override
			public void onSuccess() {
				// The fit is posted so it runs after the view has taken the new image; on error
				// nothing is fitted and the view keeps its layout size.
				rulesImage.post(new Runnable() {

					@Override
					public void run() {
						LayoutUtils.fitImageViewToContainer(rulesImage);						
					}
					
				});
			}

			@Override
			public void onError() {
			}
			
		});
		
		// The holder's visibility depends only on this icon load, so the page appears even while
		// the rules graphic is still loading or after it has failed.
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
		
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payout_rules);
		// As on the other payout pages, missing initialized data sends the user to the launch
		// screen.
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
		// Backward move to the paylines page with a left-to-right slide, passing the "bitmaps"
		// extra along.
		switchActivity(PayoutPaylinesActivity.class, "bitmaps", getIntent().getSerializableExtra("bitmaps"), SlotMachineActivity.EXTRA_GAME_ID, game.getId());
		overridePendingTransition(R.animator.slide_out_ltr, R.animator.slide_in_ltr);
	}
}
