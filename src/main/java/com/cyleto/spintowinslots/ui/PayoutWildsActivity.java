/*
 * Shows the wild, free-spin and bonus payout page for one game, chosen by the game id in the
 * launching intent. onCreate first takes the symbol image map from the intent's "bitmaps" extra.
 * Once Initialize data exists, afterCreate fills the page from that game's combos, pay table and
 * free-spin counts. The previous and next buttons hand the same extra and game id on to the
 * neighbouring payout pages, and back returns to the slot machine.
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
import com.cyleto.spintowinslots.model.initialize.Game;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class PayoutWildsActivity extends SlotsActivity {
	
	private static final String TAG						= "PayoutWildsActivity";
	Game game;
	/**
	 * Maps a symbol key to an image location. onCreate replaces it with the intent's "bitmaps"
	 * extra, and afterCreate reads it under the keys "*", "+" and "$".
	 */
	private Map<String,String> bitmaps 				= new HashMap<String,String>();
	public void afterCreate(){
		dismissReInitialize();
		game = Initialize.get(true).getGameForGameId(getIntent().getStringExtra(SlotMachineActivity.EXTRA_GAME_ID));
		
		// hide extra dot for non intro games
		if(game.getIntro()==null){
			findViewById(R.id.payout_extra_dot).setVisibility(View.GONE);
			findViewById(R.id.payout_extra_dot_space).setVisibility(View.GONE);
		}
		
		findViewById(R.id.pay_bonus).setVisibility(game.hasBonus()?View.VISIBLE:View.GONE);
		findViewById(R.id.pay_wilds).setVisibility(game.isHasWilds()?View.VISIBLE:View.GONE);
		findViewById(R.id.pay_free).setVisibility(game.isHasFreeSpins()?View.VISIBLE:View.GONE);
		
		ImageView backgroundImage = findImageViewById(R.id.payout_wilds_background);
		Picasso.with(getApplicationContext())
		.load(getImageUrl(Initialize.get(true).getData().getBackgroundImages().getBar_background()))
		.into(backgroundImage);

		Picasso.with(getApplicationContext())
			.load(getImageUrl(game.getImageUrls().getMainIcon()))
			.into(findImageViewById(R.id.game_icon));
		
		String wilds = "";
		// Starts at -1 and is raised before each use, so it stays the index of combo in
		// getComboList, which is also the index of its pay in getComboPays.
		int i = -1;
		for(String combo : game. getComboList()){
			i++;
			if(combo.startsWith("*")){
				// Adds one line per wild combo, giving its symbol count and pay; a combo "***" at
				// index 2 with pay "50" yields "3 = 50".
				wilds += String.format("%d = %s\n", combo.length(), game.getComboPays().get(i));
			}
		}
		
		Picasso.with(getApplicationContext())
		.load(bitmaps.get("*"))
		.into(findImageViewById(R.id.wild_symbol));
		findTextViewById(R.id.wilds_payout_text).setText(wilds);

		
		Picasso.with(getApplicationContext())
		.load(bitmaps.get("+"))
		.into(findImageViewById(R.id.free_symbol));
		Picasso.with(getApplicationContext())
		.load(bitmaps.get("$"))
		.into(findImageViewById(R.id.bonus_symbol));
		
		findTextViewById(R.id.bonus_payout_text).setText(getString(R.string.payout_wilds_bonus_header, game.getBonusGameThreshold()));
		String freespin = "";
		int freeMin=5;
		// Index i2 of getFreespins holds the spins for i2+1 symbols, and index 0 is never read. A
		// zero entry adds an empty line so the rows keep their place. Because the loop counts
		// down, freeMin ends as the smallest count that awards spins: with 0, 5, 10, 20 at indexes
		// 1 to 4, the lines read 5, 4 and 3 symbols then a blank line, and freeMin is 3. It stays
		// 5 when no entry is non-zero.
		for(int i2=4; i2>0; --i2){
			if(game.getFreespins().get(i2)==0){
				freespin += "\n";
			}else{
				freespin += String.format("%d = %d Free Spins\n", i2+1, game.getFreespins().get(i2));
				freeMin=i2+1;
			}
		}
		findTextViewById(R.id.free_payout_text).setText(freespin);
		findTextViewById(R.id.free_payout_text1).setText(getString(R.string.payout_wilds_free_spins_header, freeMin));
		
		final View holder = findViewById(R.id.main_holder);
		// Posted so the fit runs after the view hierarchy has been laid out and main_holder has
		// its size.
		holder.post(new Runnable() {
			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(holder);
			}
		});
	}
	
    @SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// This must run before afterCreate, which looks up the symbol images in this map.
		bitmaps = (HashMap<String, String>) getIntent().getSerializableExtra("bitmaps");
        setContentView(R.layout.activity_payout_wilds);
        if(Initialize.get(true)==null){
			switchActivity(LaunchActivity.class);
		}else{
			afterCreate();
		}
    }
    
	@Override
	public void logPageView(){
		Tracker t = ((SpinToWinSlots)getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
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

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed(){
    	returnToSlotMachine(null);
    }
    public void returnToSlotMachine(View v){
    	// Reopens the slot machine for this game without replaying its intro song.
    	switchActivity(SlotMachineActivity.class, SlotMachineActivity.EXTRA_GAME_ID, game.getId(), SlotMachineActivity.EXTRA_SUPRESS_INTRO_SONG, true);
    }
    
	public void previousPayout(View v){
		switchActivity(PayoutActivity.class,"bitmaps",getIntent().getSerializableExtra("bitmaps"), SlotMachineActivity.EXTRA_GAME_ID, game.getId());
		overridePendingTransition(R.animator.slide_out_ltr, R.animator.slide_in_ltr);
	}

	public void nextPayout(View v){
		switchActivity(PayoutPaylinesActivity.class,"bitmaps",getIntent().getSerializableExtra("bitmaps"), SlotMachineActivity.EXTRA_GAME_ID, game.getId());
		overridePendingTransition(R.animator.slide_out_rtl, R.animator.slide_in_rtl);
	}
	
}
