/*
 * Lets the user pick how to receive an unclaimed prize. afterCreate picks the prize, then labels
 * the two choices by its type: an "INSTANT" prize shows its token value on the check side and its
 * cash value on the PayPal side, and any other type shows a fixed amount on both. chooseCheck and
 * choosePaypal either claim the prize as tokens in the background and then show the Facebook
 * completion, or move on to age verification with the chosen payment type. chosenPaymentMethod
 * lets only one choice go through, and shareFacebook later posts the selected prize's cash value.
 */
package com.cyleto.spintowinslots.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.apis.PopupClicked;
import com.cyleto.spintowinslots.model.apis.Social;
import com.cyleto.spintowinslots.model.apis.SubmitPrizeInfo;
import com.cyleto.spintowinslots.model.common.User;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.util.NumberUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrizePaymentTypeActivity extends BaseClaimPrizeActivity {
	
	private static final String TAG						= "PrizePaymentTypeActivity";
	/**
	 * Set in afterCreate and read by the choice handlers and by shareFacebook.
	 */
	User.UnclaimedPrize prize;
	/**
	 * Stops a second tap from starting another claim or screen change; it is cleared only when the
	 * confirmation dialog is cancelled.
	 */
	private boolean chosenPaymentMethod=false;
	public void afterCreate(){
		dismissReInitialize();
		ImageView backgroundImage = findImageViewById(R.id.payment_type_background);
		String url = Initialize.get(true).getData().getBackgroundImages().getBar_background();
		Picasso.with(getApplicationContext())
		.load(getImageUrl(url))
		.into(backgroundImage);
		
		// Ends as the last unviewed prize in the list, or the first prize when all are viewed; an
		// empty list makes get(0) throw.
		prize=Initialize.get(true).getUser().getUnclaimedPrizes().get(0);
    	for(User.UnclaimedPrize pr : Initialize.get(true).getUser().getUnclaimedPrizes()){
    		if(!pr.viewed){
    			prize = pr;
    		}
    	}
    	
    	Picasso.with(getApplicationContext())
    	.load(getImageUrl(Initialize.get(true).getData().getGraphicById("winner_paypal_image")))
    	.into(findImageViewById(R.id.prize_payment_left_image));
        if(prize.type.equals("INSTANT")){
			findTextViewById(R.id.payment_check_amount).setText( NumberUtils.commaSeparatedNumber(prize.tokenValue) );
			findTextViewById(R.id.payment_paypal_amount).setText( String.format(getString(R.string.payment_type_paypal_amount), prize.cashValue));
			Picasso.with(getApplicationContext())
			.load(getImageUrl(Initialize.get(true).getData().getGraphicById("winner_coin_image")))
			.into(findImageViewById(R.id.prize_payment_right_image));
		}else{
			findTextViewById(R.id.payment_paypal_amount).setText(R.string.payment_type_won_amount_500);
			findTextViewById(R.id.payment_check_amount).setText(R.string.payment_type_won_amount_500);
			Picasso.with(getApplicationContext())
			.load(getImageUrl(Initialize.get(true).getData().getGraphicById("winner_check_image")))
			.into(findImageViewById(R.id.prize_payment_right_image));
		}
		SimpleDateFormat df = new SimpleDateFormat("E MMM d, yyyy", Locale.US);
		// drawingDate is in seconds, so it is scaled by 1000L to the milliseconds Date expects,
		// and the long literal makes the product a long. The result is formatted as abbreviated
		// weekday and month, day and year in US English.
		findTextViewById(R.id.payment_date_label).setText(getString(R.string.prize_payment_drawing_date, df.format(new Date(prize.drawingDate*1000L))));
		
		// Rendered from HTML so the day count shows in yellow; a count of 1 reads "1 day" and 3
		// reads "3 days".
		findTextViewById(R.id.payment_deadline_label).setText(Html.fromHtml(String.format("You have <font color='yellow'>%d</font> %s remaining to claim your prize:", prize.daysRemaining, (prize.daysRemaining==1?"day":"days"))), TextView.BufferType.SPANNABLE);
		
		final View holder = findViewById(R.id.main_holder);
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
        setContentView(R.layout.activity_prize_payment_type);
        if(Initialize.get(true)==null){
			switchActivity(LaunchActivity.class);
		}else{
			afterCreate();
		}
    }
    
    @Override
    public void onBackPressed(){
    	switchActivity(ClaimPrizeActivity.class);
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
        getMenuInflater().inflate(R.menu.menu_prize_payment_type, menu);
        return true;
    }
    
    public void chooseCheck(View v){
    	if(chosenPaymentMethod)return;
    	chosenPaymentMethod = true;
    	// Non-instant prizes go to age verification with "CHECK", plus the return activity and
    	// game id. An instant prize's check side shows its token value, so choosing it claims the
    	// prize as tokens.
    	if(!prize.type.equals("INSTANT")){
    		switchActivity(AgeVerificationActivity.class, "PAYMENTTYPE", "CHECK", RETURN_ACTIVITY, returnActivity,SlotMachineActivity.EXTRA_GAME_ID,gameId);
    	}else{
    		new AsyncTask<Object,Void,Void>(){

    			@Override
				protected Void doInBackground(Object... objects) {
					// A token claim sends seven empty address fields.
					String[] address = new String[]{"","","","","","",""};
					SubmitPrizeInfo.claimPrize(PrizePaymentTypeActivity.this, prize.prizeId, "TOKENS", address);
					return null;
				}
    			@Override
    			protected void onPostExecute(Void nothing){
    				showFacebookCompletion();
    			}
    		}.execute();
    	}
    }
    public void choosePaypal(View v){
    	if(chosenPaymentMethod)return;
    	chosenPaymentMethod = true;
    	if(prize.type.equals("INSTANT")){
    		
    		// An instant prize asks first. The message replaces "%@" with the comma-separated
    		// token value, "Take Coins" claims tokens the same way chooseCheck does, and "Take
    		// Cash" opens age verification with "PAYPAL".
    		new AlertDialog.Builder(this)
    			.setTitle("Are you sure?")
    			.setMessage(Initialize.get(true).getData().getMessages().getTakeCoinsWinMessage().replace("%@", NumberUtils.commaSeparatedNumber(prize.tokenValue)))
    			.setPositiveButton("Take Coins", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						new AsyncTask<Object,Void,Void>(){

			    			@Override
							protected Void doInBackground(Object... objects) {
								String[] address = new String[]{"","","","","","",""};
								SubmitPrizeInfo.claimPrize(PrizePaymentTypeActivity.this, prize.prizeId, "TOKENS", address);
								return null;
							}
			    			@Override
			    			protected void onPostExecute(Void nothing){
			    				showFacebookCompletion();
			    			}
			    		}.execute();						
						
					}
    				
    			})
    			.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling re-enables both choices; the buttons leave the flag set
						// because they start a claim or switch screens.
						chosenPaymentMethod = false;
					}
				})
    			.setNeutralButton("Take Cash", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switchActivity(AgeVerificationActivity.class, "PAYMENTTYPE", "PAYPAL");
					}
    				
    			}).create()
    			.show();
    	}else{
    		// Unlike chooseCheck, these PayPal routes pass no return activity or game id.
    		switchActivity(AgeVerificationActivity.class, "PAYMENTTYPE", "PAYPAL");
    	}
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
    	new Thread(new Runnable() {
			@Override
			public void run() {
				PopupClicked.popupClicked(PrizePaymentTypeActivity.this, "WINNERFB", "SHARE", Initialize.get(true).getData().getGraphicById("facebook_share_win_image"));
			}
		}).start();
    	// Posts the cash value of the prize chosen in afterCreate; the callback opens the lobby.
    	Social.postWin(this, getCallbackManager(), new Runnable() {
			@Override
			public void run() {
				switchActivity(LobbyActivity.class);
			}
		}, ""+prize.cashValue, Initialize.get(true).getUser().getUsername());
    }
}
