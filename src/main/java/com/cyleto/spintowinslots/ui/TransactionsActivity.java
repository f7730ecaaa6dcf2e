/*
 * Shows the user's transactions for one day at a time, starting with the current date. The day
 * buttons move currentDate by one calendar day and call updateTransactions. That method disables
 * the UI, shows the date heading and fetches the list on a background task. onPostExecute then
 * rebuilds the table and re-enables the UI, or leaves for the account screen on a null result.
 */
package com.cyleto.spintowinslots.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.apis.GetTransactions;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class TransactionsActivity extends SlotsActivity {
	
	private static final String TAG = "TransactionsActivity";
	
	/**
	 * Written on the AsyncTask's background thread and read in onPostExecute on the UI thread.
	 */
	List<GetTransactions.Transaction> transactions;
	
	Date currentDate;
	
	/**
	 * These formats are shared statics and are only used from UI-thread code here, producing
	 * headings like "weekday, month day year" and times like "3:05PM".
	 */
	final static SimpleDateFormat longFormat = new SimpleDateFormat("EEEE, MMMM d yyyy", Locale.US);
	final static SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma", Locale.US);
	
	@Override
	public void onBackPressed() {
		
		switchActivity(MyAccountActivity.class);
		
	}
	
	public void onBackPressed(View v){
		onBackPressed();
	}
	
	@Override
	public void logPageView() {
		Tracker t = ((SpinToWinSlots) getApplication())
				.getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
	}
	
	@Override
	public void afterCreate() {
		dismissReInitialize();
		
		currentDate = new Date();
		
		updateTransactions();
		
		ImageView backgroundImage = findImageViewById(R.id.transactions_background);
		
		String url = Initialize.get(true).getData().getBackgroundImages().getBar_background();
		
		Picasso.with(getApplicationContext()).load(getImageUrl(url)).into(backgroundImage);
		final View mainHolder = findViewById(R.id.main_holder);
		mainHolder.post(new Runnable() {
			@Override
			public void run() {
				
				LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The next and previous day buttons are registered as disableable before super.onCreate
		// runs.
		setDisableableElements(R.id.transaction_next,R.id.transaction_previous);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transactions);

		if (Initialize.get(true) == null) {
			switchActivity(LaunchActivity.class);
		} else {
			afterCreate();
		}
		
	}
	
	public void previousDay(View v){
		
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(currentDate);
		// Calendar arithmetic rolls over months and years, e.g. the first of a month minus one day
		// is the last day of the previous month; the time of day is kept.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		
		currentDate = cal.getTime();
		
		updateTransactions();
		
		
	}
	
	public void nextDay(View v){

		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(currentDate);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		
		currentDate = cal.getTime();
		
		updateTransactions();
		
		
	}
	
	void updateTransactions(){
		
		// Stays disabled until rows are drawn; uiEnable is only reached on the non-null path.
		uiDisable();
		
		findTextViewById(R.id.transaction_date).setText(longFormat.format(currentDate));
		
		final Activity activity = this;
		
		AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>(){
			@Override
			protected Void doInBackground(Object... arg0) {
				// Reads currentDate when the task runs, so it fetches the day just set by the
				// caller.
				transactions = GetTransactions.getTransactions(activity, currentDate);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void arg0) {
				// A null list leaves for the account screen instead of drawing an empty table.
				if(transactions == null){
						switchActivity(MyAccountActivity.class);
				} else{
					
					LinearLayout tl = (LinearLayout)findViewById(R.id.transactions_table);
					
					tl.removeAllViews();
					
					
					// Prime a row height based on the height of the container
					int rowHeight = (int) (((RelativeLayout)tl.getParent().getParent().getParent()).getHeight() / 10.0f);
					
					
					// First row should be title row, hold here
					LinearLayout trx = new LinearLayout(activity);
					// An empty first row reserves space for the title; each row is a tenth of the
					// RelativeLayout three levels up, e.g. 800px gives 80px.
					tl.addView(trx);
					((LinearLayout.LayoutParams)trx.getLayoutParams()).height = rowHeight;
					
					
					for(GetTransactions.Transaction t : transactions){
						
						LinearLayout tr = new LinearLayout(activity);
						tr.setOrientation(LinearLayout.HORIZONTAL);
						// The three cells use weights .22, .48 and .3, which add up to this weight
						// sum of 1.
						tr.setWeightSum(1f);
						tl.addView(tr);
						
						((LinearLayout.LayoutParams)tr.getLayoutParams()).height = rowHeight;
						((LinearLayout.LayoutParams)tr.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
						
						AutoResizeTextView tv = new AutoResizeTextView(activity);
						tv.setTextColor(Color.parseColor("#003366"));
						tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
						// The timestamp is treated as epoch milliseconds and only the time of day
						// is shown.
						tv.setText(timeFormat.format(new Date(t.getTimestamp())));
						
						tr.addView(tv);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
						params.weight = .22f;
						tv.setLayoutParams(params);
						
						
						tv = new AutoResizeTextView(activity);
						tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
						tv.setTextColor(Color.parseColor("#003366"));
						tv.setText(t.getDescription());
						
						tr.addView(tv);
						params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
						params.weight = .48f;
						tv.setLayoutParams(params);
						
						tv = new AutoResizeTextView(activity);
						tv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
						tv.setTextColor(Color.parseColor("#003366"));
						
						float amount = t.getAmount();
						
						// A zero amount leaves the third cell blank.
						if(amount != 0f){
							
							String type = "COINS";
							
							// Drawing entries are labelled ENTRIES with the sign flipped, e.g. -5
							// shows as "5 ENTRIES"; a non-empty unit from the transaction
							// overrides either label.
							if("DRAWINGENTRIES".equals(t.getCode())){
								type = "ENTRIES";
								amount = -amount;
							}
							
							if(t.getUnit() != null && t.getUnit().length() > 0){
								type = t.getUnit();
							}
							
							// The cast truncates toward zero, e.g. 12.7 shows as 12.
							tv.setText(String.format("%d %s", (int)amount, type));
						}
						
						tr.addView(tv);
						params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
						params.weight = .3f;
						tv.setLayoutParams(params);
						

					}
					
					uiEnable();
				}
			}
		};
		
		task.execute();
		
		
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.transactions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		return item.getItemId() == R.id.action_settings || super.onOptionsItemSelected(item);
	}
}
