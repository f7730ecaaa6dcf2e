/*
 * Shows the player's drawing entries screen: entry counts for the next and big drawings, live
 * countdowns to the daily and monthly drawings, and a prize overlay that differs for guests.
 * onCreate inflates the layout and runs afterCreate only when Initialize.get(true) has data;
 * otherwise it sends the user to LaunchActivity. afterCreate caches the user and recent winners
 * and wires two popups that close each other and share a hider view. It also starts two handler
 * loops that redraw the countdowns every second until the activity ends.
 */
package com.cyleto.spintowinslots.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.common.LobbyPopup;
import com.cyleto.spintowinslots.model.common.User;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.initialize.RecentWinner;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.util.NumberUtils;
import com.cyleto.spintowinslots.util.TimeUtils;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyEntriesActivity extends SlotsActivity {
	/**
	 * Used as the analytics screen name in logPageView.
	 */
	private static final String TAG = "MyEntriesActivity";
	User user;
	/**
	 * Read from the initialization data in afterCreate.
	 */
	List<RecentWinner> recentWinners;
	ImageView dailyPopup;
	ImageView yearlyPopup;
	/**
	 * Touch areas for the daily and yearly popups
	 */
	View dailyPopupTouch, yearlyPopupTouch;
	/**
	 * The view for the drawing countdowns
	 */
	AutoResizeTextView drawingCountdown;
	/**
	 * The view for the grand drawing countdowns
	 */
	AutoResizeTextView monthlyCountdown;
	/**
	 * The button for logging in with facebook
	 */
	View facebookLoginButton;
	ImageView backgroundImage;

	/**
	 * Closes both popups and the hider in one call; the View parameter fits the layout onClick
	 * signature.
	 */
	public void clearPopups(View v) {
		dailyPopup.setVisibility(View.GONE);
		yearlyPopup.setVisibility(View.GONE);

		findViewById(R.id.my_entries_popup_hider).setVisibility(View.GONE);
	}

	@Override
	public void logPageView() {
		// Get tracker.
		Tracker t = ((SpinToWinSlots) getApplication())
				.getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(TAG);
		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void afterCreate() {
		dismissReInitialize();
		backgroundImage = findImageViewById(R.id.my_entries_background);
		String url = Initialize.get(true).getData().getBackgroundImages()
				.getBar_background();
		Picasso.with(getApplicationContext()).load(getImageUrl(url))
				.into(backgroundImage);

		// Guests get the locked variant of the prize image; both branches build the URL from the
		// user's monthly prize prefix plus a fixed suffix.
		if (Initialize.get(true).getUser().isGuest()) {
			Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getUser().getMonthlyPrizePrefix()+"/sweepinfo_lock")).into(findImageViewById(R.id.my_entries_prize_overlay));
		} else {
			Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getUser().getMonthlyPrizePrefix()+"/sweepinfo")).into(findImageViewById(R.id.my_entries_prize_overlay));
		}
		findViewById(R.id.my_entries_sweeps_info).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The popup is read fresh from Initialize on each tap rather than from the cached
				// user; when there is no popup, the tap does nothing.
				LobbyPopup pop = Initialize.get(true).getUser().getSweepPopup();
				if (pop != null) {
					displayPopUp(pop);
				}
			}
		});

		// Assigned before the countdown runnables below are posted, since they dereference this
		// field on every tick.
		user = Initialize.get(true).getUser();
		recentWinners = Initialize.get(true).getData().getRecentWinners();
		dailyPopup = (ImageView) findViewById(R.id.my_account_daily_popup);
		yearlyPopup = (ImageView) findViewById(R.id.my_account_yearly_popup);
		dailyPopupTouch = findViewById(R.id.my_account_daily_popup_touch);
		yearlyPopupTouch = findViewById(R.id.my_account_yearly_popup_touch);
		drawingCountdown = (AutoResizeTextView) findViewById(R.id.my_entries_countdown_timer);
		monthlyCountdown = (AutoResizeTextView) findViewById(R.id.my_entries_grand_countdown_timer);
		facebookLoginButton = findViewById(R.id.my_entries_facebook_login_button);
		AutoResizeTextView nextDrawingEntries = (AutoResizeTextView) findViewById(R.id.my_entries_next_drawing_entries);
		AutoResizeTextView bigDrawingEntries = (AutoResizeTextView) findViewById(R.id.my_entries_big_drawing_entries);
		nextDrawingEntries.setText(NumberUtils.commaSeparatedNumber(user
				.getNextDrawingEntries()));
		bigDrawingEntries.setText(NumberUtils.commaSeparatedNumber(user
				.getBigDrawingEntries()));
		// Only guests keep the Facebook login button, matching the guest check that picked the
		// prize overlay above.
		if (!Initialize.get(true).getUser().isGuest()) {
			facebookLoginButton.setVisibility(View.GONE);
		}
		dailyPopup.setVisibility(View.GONE);
		yearlyPopup.setVisibility(View.GONE);
		dailyPopupTouch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Showing the daily popup hides the yearly one and shows the hider; a second tap
				// hides this popup and the hider.
				if (dailyPopup.getVisibility() == View.GONE) {
					dailyPopup.setVisibility(View.VISIBLE);
					yearlyPopup.setVisibility(View.GONE);
					findViewById(R.id.my_entries_popup_hider).setVisibility(
							View.VISIBLE);
				} else {
					dailyPopup.setVisibility(View.GONE);
					findViewById(R.id.my_entries_popup_hider).setVisibility(
							View.GONE);
				}
			}
		});

		yearlyPopupTouch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (yearlyPopup.getVisibility() == View.GONE) {
					yearlyPopup.setVisibility(View.VISIBLE);
					dailyPopup.setVisibility(View.GONE);
					findViewById(R.id.my_entries_popup_hider).setVisibility(
							View.VISIBLE);
				} else {
					yearlyPopup.setVisibility(View.GONE);
					findViewById(R.id.my_entries_popup_hider).setVisibility(
							View.GONE);
				}
			}
		});
		// Each tick writes the whole seconds left, clamped at 0, then queues itself a second later
		// unless the activity is finishing or destroyed; e.g. 59,999 ms left shows 59.
		onlyHandler.post(new Runnable() {
			public void run() {
				drawingCountdown.setText(TimeUtils
						.getCountDownString(Math.max(
								0,
								(user.getNextDrawingDate().getTime() - System
										.currentTimeMillis()) / 1000)));
				if (!isFinishing() && !destroyed)
					onlyHandler.postDelayed(this, 1000);
			}
		});
		// Same loop for the monthly drawing date.
		onlyHandler.post(new Runnable() {
			public void run() {
				monthlyCountdown
						.setText(TimeUtils.getCountDownString(Math
								.max(0,
										(user.getNextMonthlyDrawingDate()
												.getTime() - System
												.currentTimeMillis()) / 1000)));
				if (!isFinishing() && !destroyed)
					onlyHandler.postDelayed(this, 1000);
			}
		});
		// Posted so that the fit runs after the holder is laid out and has its final size.
		final View holder = findViewById(R.id.main_holder);
		holder.post(new Runnable() {
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(holder);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_entries);
		// Without initialization data, afterCreate would dereference a null result, so the user is
		// routed to LaunchActivity instead.
		if (Initialize.get(true) == null)
			switchActivity(LaunchActivity.class);
		else
			afterCreate();
	}

	@Override
	public void onBackPressed() {
		// Back is routed to the lobby through returnToLobby with no view, in place of the default
		// back handling.
		returnToLobby(null);
	}

	public void openHowItWorks(View v) {
		switchActivity(HowItWorksActivity.class,
				HowItWorksActivity.BUNDLE_KEY_SENDER,
				HowItWorksActivity.Senders.MY_ENTRIES);
	}

	public void openFacebookLogin(View v) {
		switchActivity(
				SecondFacebookLoginActivity.class,
				FacebookLoginActivity.BUNDLE_KEY_SENDER,
				FacebookLoginActivity.Senders.MY_ENTRIES,
				SecondFacebookLoginActivity.BUNDLE_KEY_TYPE,
				SecondFacebookLoginActivity.FacebookLoginTypes.UNLOCK);
	}

	public void openMyAccount(View v) {
		switchActivity(MyAccountActivity.class);
	}
}
