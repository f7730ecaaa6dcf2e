/*
 * Collects the name, street address, city, state, zip code and email needed to pay out a prize.
 * onCreate shows the amount of an unclaimed prize, prefills the form from an "ADDRESS" extra, and
 * adapts the delay text, images and email hint to the "PAYMENTTYPE" extra. checkAddress validates
 * all six fields and passes them to ConfirmPaymentActivity, along with the payment type and the
 * inherited returnActivity and gameId. Back returns to PrizePaymentTypeActivity with the same game
 * id.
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
import com.cyleto.spintowinslots.model.common.User;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.IOUtils;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.util.NumberUtils;
import com.squareup.picasso.Picasso;

public class GetAddressActivity extends BaseClaimPrizeActivity {
	private final static String TAG = "GetAddressActivity";
	String paymentType;
	
	@Override
	public void logPageView() {
		Tracker t = ((SpinToWinSlots)getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override public void onBackPressed() {
		this.switchActivity(PrizePaymentTypeActivity.class, SlotMachineActivity.EXTRA_GAME_ID, gameId);
	}

	/**
	 * Overload taking a View so a layout onClick can trigger the same back navigation.
	 */
	public void onBackPressed(View pressed) {
		onBackPressed();
	}

	public void afterCreate() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_address);
		try {
			// Starts from the first prize, then the loop keeps the last one not yet viewed. With
			// [viewed, unviewed A, unviewed B] it shows B. An empty list or missing user data ends
			// in the catch, which leaves the amount text as in the layout.
			User.UnclaimedPrize unclaimedPrize = Initialize.get(true).getUser().getUnclaimedPrizes().get(0);
			for (User.UnclaimedPrize pr : Initialize.get(true).getUser().getUnclaimedPrizes()) {
				if (pr.viewed == false) {
					unclaimedPrize = pr;
				}
			}
			if (unclaimedPrize != null) {
				// For example, a cashValue of 1250.5 would be formatted by NumberUtils and
				// prefixed with "$".
				findTextViewById(R.id.get_address_prize_amount).setText("$" + NumberUtils.commaSeparatedNumberWithDecimal(unclaimedPrize.cashValue));
			}
		}
		catch (Exception e) {
			IOUtils.log(TAG, "error setting prize amount in get address page, showing nothing instead", e);
		}

		paymentType = getIntent().getStringExtra("PAYMENTTYPE");
		// When present, the array must have at least six entries, in the same order that
		// checkAddress fills: name, address, city, state, zip code, email.
		String[] lastAddress = getIntent().getStringArrayExtra("ADDRESS");
		if (lastAddress != null) {
			findEditTextViewById(R.id.form_first_last_name).setText(lastAddress[0]);
			findEditTextViewById(R.id.form_address).setText(lastAddress[1]);
			findEditTextViewById(R.id.form_city).setText(lastAddress[2]);
			findEditTextViewById(R.id.form_state).setText(lastAddress[3]);
			findEditTextViewById(R.id.form_zipcode).setText(lastAddress[4]);
			findEditTextViewById(R.id.form_email).setText(lastAddress[5]);
		}
		
		// paymentType must be non-null here. Exactly "PAYPAL" selects the PayPal delay text and
		// hint; any other value uses the generic delay text and hides the PayPal image and
		// disclaimer.
		if (paymentType.equals("PAYPAL")) {
			// PAYPAL
			findTextViewById(R.id.form_payment_time).setText(R.string.get_address_paypal_delay);
			findImageViewById(R.id.claim_form_check_image).setVisibility(View.INVISIBLE);
			findEditTextViewById(R.id.form_email).setHint("PayPal Email Address");
		}
		else {
			// OTHER
			findTextViewById(R.id.form_payment_time).setText(R.string.get_address_other_delay);
			findImageViewById(R.id.claim_form_paypal_image).setVisibility(View.INVISIBLE);
			findViewById(R.id.paypal_disclaimer).setVisibility(View.INVISIBLE);
			findEditTextViewById(R.id.form_email).setHint("Email Address");
		}
		
		final View mainHolder = findViewById(R.id.main_holder);
		// Sizing waits for the layout pass so the holder can be fitted against real container
		// dimensions.
		mainHolder.post(new Runnable() {
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
			}
		});

		final ImageView mainImageView = findImageViewById(R.id.get_address_background);
	    String url = Initialize.get(true).getData().getBackgroundImages().getBar_background();
		Picasso.with(getApplicationContext()).load(this.getImageUrl(url)).into(mainImageView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_get_address, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * An empty field shows its error icon and returns false. Otherwise the text is stored at
	 * fields[fieldId] and the icon is hidden. Whitespace-only text counts as filled.
	 */
	boolean checkField(int textFieldId, int errorImageId, String[] fields, int fieldId) {
		boolean valid = false;
		String check = findEditTextViewById(textFieldId).getText().toString();
		if (check.length() == 0) {
			findImageViewById(errorImageId).setVisibility(View.VISIBLE);
		}
		else {
			fields[fieldId] = check;
			findImageViewById(errorImageId).setVisibility(View.GONE);
			valid = true;
		}
		return valid;
	}
	
	public void checkAddress(View pressed) {
		boolean valid = true;
		String[] fields = new String[6];

		// Each checkField call is evaluated before valid, so every field is checked and every
		// error icon is updated even after an earlier failure. For example, an empty city and an
		// empty zip code both show their icons, and valid ends false.
		valid = checkField(R.id.form_first_last_name, R.id.error_name, fields, 0) & valid;
		valid = checkField(R.id.form_address, R.id.error_address, fields, 1) & valid;
		valid = checkField(R.id.form_city, R.id.error_city, fields, 2) & valid;
		valid = checkField(R.id.form_state, R.id.error_state, fields, 3) & valid;
		valid = checkField(R.id.form_zipcode, R.id.error_zipcode, fields, 4) & valid;
		valid = checkField(R.id.form_email, R.id.error_email, fields, 5) & valid;
		
		if (valid) {
			findViewById(R.id.error_message).setVisibility(View.INVISIBLE);
			// Extras are passed as key/value pairs. The six field values go in the same order that
			// onCreate reads back from "ADDRESS".
			this.switchActivity(ConfirmPaymentActivity.class, "PAYMENTTYPE", paymentType, "ADDRESS", fields, RETURN_ACTIVITY, returnActivity, SlotMachineActivity.EXTRA_GAME_ID, gameId);
		}
		else {
			findViewById(R.id.error_message).setVisibility(View.VISIBLE);			
		}
	}
}
