/*
 * Shows the intro image of one slot game and then opens that game. The game id arrives in the
 * EXTRA_GAME_ID intent extra, selects the intro graphic, and is forwarded unchanged to
 * SlotMachineActivity on exit.
 */
package com.cyleto.spintowinslots.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.squareup.picasso.Picasso;

public class GameIntroActivity extends SlotsActivity {
	private final static String TAG = "GameIntroActivity";

	@Override
	public void logPageView() {
		Tracker t = ((SpinToWinSlots)getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_intro);

		final ImageView mainHolder = findImageViewById(R.id.main_holder);
		// The intro graphic comes from the game looked up by id. The image is fitted to its
		// container only after a successful load, and load errors are ignored.
		Picasso.with(getApplicationContext()).load(this.getImageUrl(Initialize.get(true).getGameForGameId(getIntent().getStringExtra(SlotMachineActivity.EXTRA_GAME_ID)).getIntro())).into(mainHolder, new com.squareup.picasso.Callback() {
			public void onError() {
			}
			public void onSuccess() {
				LayoutUtils.fitImageViewToContainer(mainHolder);
			}
		});		
	}

	@Override
	public void onBackPressed() {
		// Back does not return to the previous screen; it always continues into the game.
		goToGame(null);
	}
	
	public void goToGame(View pressed) {
		// The same game id extra is forwarded, so the slot machine opens the game this intro
		// belongs to.
		switchActivity(SlotMachineActivity.class, SlotMachineActivity.EXTRA_GAME_ID, getIntent().getStringExtra(SlotMachineActivity.EXTRA_GAME_ID));
	}
}
