/*
 * Pages through the recent winners list nine entries at a time, one per winner slot view. onResume
 * reloads the list from Initialize data and calls refreshWinners. That method sorts the list in
 * descending getDate order, sets the previous and next arrows for the current page, and fills or
 * hides each slot. previousWinners and nextWinners move page within range and refresh. Both
 * onCreate and onResume send the user to the launch screen when Initialize data is absent.
 */
package com.cyleto.spintowinslots.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.initialize.RecentWinner;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecentWinnersActivity extends SlotsActivity {
	
	private static final String TAG						= "RecentWinnersActivity";

	List<RecentWinner> winners;
	/**
	 * Zero-based page index; page p shows winners p*9 through p*9+8.
	 */
	protected int page=0;
	/**
	 * Slot views for one page; its length is the page size used by every paging calculation.
	 */
	int winnerViews[] = {R.id.winner_view1, R.id.winner_view2, R.id.winner_view3, R.id.winner_view4, R.id.winner_view5, R.id.winner_view6, R.id.winner_view7, R.id.winner_view8, R.id.winner_view9};
	
	public void afterCreate(){
		dismissReInitialize();
		final View holder = findViewById(R.id.main_holder);
		holder.post(new Runnable() {
			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(holder);
			}
		});
    	
		ImageView backgroundImage = findImageViewById(R.id.winners_background);
		Picasso.with(getApplicationContext())
		.load(getImageUrl(Initialize.get(true).getData().getBackgroundImages().getBar_background()))
		.into(backgroundImage);    	
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_winners);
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
    
    protected void refreshWinners(){
    	// Sorts in place in descending getDate order by comparing t2 to t1. It runs on every
    	// refresh, so paging always follows that order.
    	Collections.sort(winners, new Comparator<RecentWinner>() {
			@Override
			public int compare(RecentWinner t1, RecentWinner t2) {
				return t2.getDate().compareTo(t1.getDate());
			}
		});
    	
    	if(page==0){
    		findViewById(R.id.winners_previous).setVisibility(View.INVISIBLE);
    	}else{
    		findViewById(R.id.winners_previous).setVisibility(View.VISIBLE);
    	}
    	
    	// last page index; also 0 when the list is empty
    	if(page==(winners.size()-1)/winnerViews.length){
    		findViewById(R.id.winners_next).setVisibility(View.INVISIBLE);
    	}else{
    		findViewById(R.id.winners_next).setVisibility(View.VISIBLE);
    	}
    	
    	for(int i=0; i<winnerViews.length; i++){
    		View v = findViewById(winnerViews[i]);
    		// Global index of slot i. With 20 winners the last page index is 19/9 = 2, and page 2
    		// fills slots 0 and 1 with winners 18 and 19 and hides the other seven.
    		if(page*winnerViews.length+i < winners.size()){
    			RecentWinner winner = winners.get(page*winnerViews.length+i);
    			((TextView)v.findViewWithTag("winnername")).setText( winner.getName() );
    			((TextView)v.findViewWithTag("winnerdate")).setText( winner.getDate() );
    			((TextView)v.findViewWithTag("winnerplace")).setText( winner.getLocation() );
    			((TextView)v.findViewWithTag("winneramount")).setText( String.format("$%d.00", winner.getAmount()) );
    			// The guest picture is set first, so a slot reused from another page starts from
    			// it rather than from the previous winner's photo. A Facebook picture then
    			// replaces it when the winner has an id.
    			Picasso.with(getApplicationContext()).load(R.drawable.account_pic_guest).into((ImageView)v.findViewWithTag("winnerimage"));
    			if(winner.getFacebookid()!=null) backgroundLoadFacebookImage((ImageView) v.findViewWithTag("winnerimage"), winner.getFacebookid());
    			v.setVisibility(View.VISIBLE);
    		}else{
    			v.setVisibility(View.INVISIBLE);
    		}
    	}
    }
    public void previousWinners(View v){
    	// Clamped at 0, so tapping on the first page just refreshes it.
    	page=Math.max(0, page-1);
    	refreshWinners();
    }
    public void nextWinners(View v) {
    	// Clamped at the last page index, the same value refreshWinners uses to hide the next
    	// arrow.
    	page=Math.min((winners.size()-1)/winnerViews.length,page+1);
    	refreshWinners();
    }
    private void afterResume(){
		// Reloaded on every resume, so page keeps its value while the slots show the latest list.
		winners = Initialize.get(true).getData().getRecentWinners();
		refreshWinners();
    }
    @Override
    protected void onResume(){
    	super.onResume();
        if(Initialize.get(true)==null){
			switchActivity(LaunchActivity.class);
		}else{
			afterResume();
		}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recent_winners, menu);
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
    	switchActivity(SettingsActivity.class);
    }
    
}
