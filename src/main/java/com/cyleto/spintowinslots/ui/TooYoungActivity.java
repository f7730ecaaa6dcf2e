/*
 * Screen whose creation loads the bar background image and fits the main holder to its container
 * after layout. A button opens the legal rules screen. Both the back key and the return button go
 * to the prize payment type screen, carrying this screen's gameId.
 */
package com.cyleto.spintowinslots.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.squareup.picasso.Picasso;

public class TooYoungActivity extends BaseClaimPrizeActivity {
	
	private static final String TAG = "TooYoungActivity";


	@Override
	public void afterCreate() {

		ImageView backgroundImage = findImageViewById(R.id.too_young_background);
		
		// The same bar background that the transactions screen uses.
		String url = Initialize.get(true).getData().getBackgroundImages().getBar_background();


		Picasso.with(getApplicationContext()).load(getImageUrl(url)).into(backgroundImage);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_too_young);
		afterCreate();
		
		final View holder = findViewById(R.id.main_holder);
		
		// Posted so the fit uses measured sizes after the first layout pass.
		holder.post(new Runnable() {
			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(holder);
			}
		});
		
		
		
		
		
	}
	
	@Override
	public void logPageView() {
		Tracker t = ((SpinToWinSlots) getApplication())
				.getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);

		t.send(new HitBuilders.ScreenViewBuilder().build());

	}
	
	public void goToRules(View v) {
		switchActivity(LegalStuffActivity.class);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_too_young, menu);
		return true;
	}
	
	public void returnToPaymentType(View v){
		// gameId is the inherited field and is passed back so the payment screen knows which game
		// it is for.
		switchActivity(PrizePaymentTypeActivity.class, SlotMachineActivity.EXTRA_GAME_ID, this.gameId);
	}
	
	@Override
	public void onBackPressed() {
		// Back behaves exactly like the return button.
		returnToPaymentType(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// The settings item is reported as handled; every other item goes to the superclass.
		return id == R.id.action_settings ? true : super.onOptionsItemSelected(item);
	}

}
