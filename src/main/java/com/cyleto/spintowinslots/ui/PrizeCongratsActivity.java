/*
 * Congratulations screen shown after a prize win, offering to share the win on Facebook or go on
 * to the lobby. When Initialize data is absent, onCreate sends the user to the launch screen
 * instead. Otherwise shareFacebook reports the share click on a background thread and picks a
 * prize from the user's unclaimed prizes. It then posts that prize's cash value with the username,
 * passing a callback that opens the lobby.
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
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.apis.PopupClicked;
import com.cyleto.spintowinslots.model.apis.Social;
import com.cyleto.spintowinslots.model.common.User;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.LayoutUtils;

public class PrizeCongratsActivity extends BaseClaimPrizeActivity {
	
	private static final String TAG						= "PrizeCongratsActivity";

	
	public void afterCreate(){
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_congrats);
		// Sharing reads the Initialize data, so without it the launch screen is opened instead.
		if (Initialize.get(true) == null) {
			switchActivity(LaunchActivity.class);
			return;
		}
		final View mainHolder = findViewById(R.id.main_holder);
		// Posted so the fit runs once main_holder has been laid out.
		mainHolder.post(new Runnable() {
			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
			}
		});
    }
    
    @Override
    public void onBackPressed(){
    	switchActivity(LobbyActivity.class);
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
        getMenuInflater().inflate(R.menu.menu_prize_congrats, menu);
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
    public void endFacebookShare(View v){
    	switchActivity(LobbyActivity.class);
    }
    public void shareFacebook(View v){
    	// Sent from a new thread so the report does not hold up the UI thread; nothing waits for
    	// it to finish.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				PopupClicked.popupClicked(PrizeCongratsActivity.this, "WINNERFB", "SHARE", Initialize.get(true).getData().getGraphicById("facebook_share_win_image"));
			}
		}).start();
    	
    	// Starts from the first unclaimed prize, then each unviewed one replaces it, so the last
    	// unviewed prize is kept. For A viewed, B unviewed and C unviewed it is C, and with all
    	// viewed it stays A. An empty list makes get(0) throw.
    	User.UnclaimedPrize prize=Initialize.get(true).getUser().getUnclaimedPrizes().get(0);
    	for(User.UnclaimedPrize pr : Initialize.get(true).getUser().getUnclaimedPrizes()){
    		if(!pr.viewed){
    			prize = pr;
    		}
    	}
    	Social.postWin(this, getCallbackManager(), new Runnable() {
			@Override
			public void run() {
				switchActivity(LobbyActivity.class);
			}
		}, ""+prize.cashValue, Initialize.get(true).getUser().getUsername());
    }
}
