/*
 * Shows the player's account screen: level, token totals, join date, name, avatar and drawing
 * entry counts, all read once from the cached Initialize user when the activity is created.
 * onCreate inflates the layout and calls afterCreate only when Initialize.get(true) returns data;
 * otherwise it hands off to LaunchActivity. Every view lookup in afterCreate therefore assumes the
 * layout is already set. Two self-rescheduling runnables on the inherited onlyHandler refresh the
 * daily and monthly drawing countdowns each second. Three tip popups close each other when one
 * opens, and they share one popup hider view that clearPopups and the toggle listeners show and
 * hide together.
 */
package com.cyleto.spintowinslots.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.common.User;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.IOUtils;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.util.NumberUtils;
import com.cyleto.spintowinslots.util.TimeUtils;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;
import com.squareup.picasso.Picasso;

public class MyAccountActivity extends SlotsActivity {
	/**
	 * Used as the analytics screen name in logPageView.
	 */
	private static final String TAG = "MyAccountActivity";
	TextView totalTokens;
	TextView biggestToken;
	TextView dateJoined;
	TextView userName;
	AutoResizeTextView nextDrawingHolder;
	AutoResizeTextView bigDrawingHolder;
	/**
	 * Level tip shown by tapping levelView; it is one of the three popups that close each other.
	 */
	View levelPopup;
	View levelView;
	ImageView dailyPopup;
	ImageView yearlyPopup;
	AutoResizeTextView grandDrawingCounter;
	/**
	 * The view for the drawing countdowns
	 */
	TextView drawingCountdown;

	/**
	 * Touch areas for the daily and yearly popups
	 */
	View dailyPopupTouch, yearlyPopupTouch;
	/**
	 * Current user
	 */
	User user;

	/**
	 * Filled with the default display's metrics in onCreate, before the layout is inflated.
	 */
	DisplayMetrics metrics;

	@Override
	public void onBackPressed() {
		// super is not called, so the default back handling is replaced by a switch to the lobby.
		switchActivity(LobbyActivity.class);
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

	/**
	 * Hides all three popups and the hider at once; the View parameter gives it the signature
	 * layout onClick handlers need.
	 */
	public void clearPopups(View v) {
		levelPopup.setVisibility(View.GONE);
		dailyPopup.setVisibility(View.GONE);
		yearlyPopup.setVisibility(View.GONE);
		findViewById(R.id.my_account_popup_hider).setVisibility(View.GONE);
	}

	public void openFacebookLogin(View v) {
		switchActivity(
				SecondFacebookLoginActivity.class,
				FacebookLoginActivity.BUNDLE_KEY_SENDER,
				FacebookLoginActivity.Senders.MY_ENTRIES,
				SecondFacebookLoginActivity.BUNDLE_KEY_TYPE,
				SecondFacebookLoginActivity.FacebookLoginTypes.UNLOCK);
	}

	@SuppressWarnings("deprecation")
	public void afterCreate() {
		dismissReInitialize();
		// Cached here and read by the countdown runnables below on every tick, so it must be set
		// before they are posted.
		user = Initialize.get(true).getUser();

		final View holder = findViewById(R.id.main_holder);
		// Posting defers the resize until the holder has been laid out, so its container has real
		// dimensions to fit against.
		holder.post(new Runnable() {
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(holder);
			}
		});
		findTextViewById(R.id.my_account_level_value).setText(
				String.valueOf(user.getLevel()));
		levelPopup = findViewById(R.id.my_account_level_tip);
		dailyPopup = (ImageView) findViewById(R.id.my_account_daily_popup);
		yearlyPopup = (ImageView) findViewById(R.id.my_account_yearly_popup);
		dailyPopupTouch = findViewById(R.id.my_account_daily_popup_touch);
		yearlyPopupTouch = findViewById(R.id.my_account_yearly_popup_touch);
		totalTokens = (TextView) findViewById(R.id.my_account_total_tokens);
		biggestToken = (TextView) findViewById(R.id.my_account_biggest_token);
		dateJoined = (TextView) findViewById(R.id.my_account_date_joined);
		userName = (TextView) findViewById(R.id.my_account_user_name);
		nextDrawingHolder = (AutoResizeTextView) findViewById(R.id.my_account_next_drawing_entries);
		nextDrawingHolder.setText(NumberUtils
				.commaSeparatedNumber(user.getNextDrawingEntries()));
		bigDrawingHolder = (AutoResizeTextView) findViewById(R.id.my_account_big_drawing_entries);
		bigDrawingHolder.setText(NumberUtils
				.commaSeparatedNumber(user.getBigDrawingEntries()));
		levelView = findViewById(R.id.my_account_level_view);
		drawingCountdown = (TextView) findViewById(R.id.my_account_countdown_timer);
		grandDrawingCounter = (AutoResizeTextView) findViewById(R.id.my_account_grand_countdown_timer);

		ImageView avatar = findImageViewById(R.id.my_account_avatar);
		avatar.setImageBitmap(Initialize.get(true).getUser().getUserImage());

		ImageView backgroundImage = findImageViewById(R.id.my_account_background);
		// Picasso loads the bar background asynchronously, so the view stays empty until the
		// download finishes.
		Picasso.with(getApplicationContext())
				.load(getImageUrl(Initialize.get(true).getData()
						.getBackgroundImages().getBar_background()))
				.into(backgroundImage);

		dailyPopup.setVisibility(View.GONE);

		yearlyPopup.setVisibility(View.GONE);

		totalTokens
				.setText(NumberUtils.commaSeparatedNumber(user
						.getTotalTokensWon()));
		biggestToken.setText(NumberUtils.commaSeparatedNumber(user
				.getBiggestTokenWin()));
		dateJoined.setText(TimeUtils.getMMDDYYString(user.getDateJoined()));

		// Hide the login button and the locks if user is not guest
		if (!user.isGuest()) {
			findViewById(R.id.my_account_facebook_login_button).setVisibility(
					View.GONE);
			// The locks use INVISIBLE rather than GONE, so they keep their space and the
			// surrounding layout does not shift.
			findViewById(R.id.my_account_lock1).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.my_account_lock2).setVisibility(
					View.INVISIBLE);
		}

		Runnable r = new Runnable() {
			public void run() {
				// The remaining milliseconds are divided by 1000 and clamped at 0, so a drawing
				// date already in the past shows zero rather than a negative count; e.g. 90,500 ms
				// left gives 90 seconds.
				drawingCountdown.setText(TimeUtils
						.getCountDownString(Math.max(
								0,
								(user.getNextDrawingDate().getTime() - System
										.currentTimeMillis()) / 1000)));
				// Rescheduling stops once the activity is finishing or destroyed, which ends the
				// loop instead of updating the views of a dead activity.
				if (!isFinishing() && !destroyed)
					onlyHandler.postDelayed(this, 1000);
			}
		};
		// post runs the first tick right away on the handler's thread, and each tick then queues
		// the next one a second later.
		onlyHandler.post(r);

		// Same loop as above, but for the monthly drawing date, written into the grand counter.
		Runnable rGrand = new Runnable() {
			public void run() {
				grandDrawingCounter.setText(TimeUtils.getCountDownString(Math
						.max(0,
								(user.getNextMonthlyDrawingDate().getTime() - System
										.currentTimeMillis()) / 1000)));
				if (!isFinishing() && !destroyed)
					onlyHandler.postDelayed(this, 1000);
			}
		};
		onlyHandler.post(rGrand);

		userName.setText(user.getUsername());
		dailyPopupTouch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opening this popup closes the other two and shows the hider; tapping again while
				// it is open closes only this popup and the hider.
				if (dailyPopup.getVisibility() == View.GONE) {
					dailyPopup.setVisibility(View.VISIBLE);
					yearlyPopup.setVisibility(View.GONE);
					levelPopup.setVisibility(View.GONE);
					findViewById(R.id.my_account_popup_hider).setVisibility(
							View.VISIBLE);
				} else {
					dailyPopup.setVisibility(View.GONE);
					findViewById(R.id.my_account_popup_hider).setVisibility(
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
					levelPopup.setVisibility(View.GONE);
					findViewById(R.id.my_account_popup_hider).setVisibility(
							View.VISIBLE);
				} else {
					yearlyPopup.setVisibility(View.GONE);
					findViewById(R.id.my_account_popup_hider).setVisibility(
							View.GONE);
				}
			}
		});

		levelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (levelPopup.getVisibility() == View.GONE) {
					levelPopup.setVisibility(View.VISIBLE);
					dailyPopup.setVisibility(View.GONE);
					yearlyPopup.setVisibility(View.GONE);
					findViewById(R.id.my_account_popup_hider).setVisibility(
							View.VISIBLE);
				} else {
					levelPopup.setVisibility(View.GONE);
					findViewById(R.id.my_account_popup_hider).setVisibility(
							View.GONE);
				}
			}
		});
		
		// Each button gets a press tint and runs its open method with a null view, which those
		// methods never read.
		IOUtils.setPressableTintState(this, findImageViewById(R.id.my_account_my_friends_button), new Runnable(){public void run(){openFriends(null);}});
		IOUtils.setPressableTintState(this, findImageViewById(R.id.my_account_transactions_button), new Runnable(){public void run(){openTransactions(null);}});
		IOUtils.setPressableTintState(this, findImageViewById(R.id.my_account_my_gifts_button), new Runnable(){public void run(){openMyGifts(null);}});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		setContentView(R.layout.activity_my_account);
		// Without initialization data, afterCreate would call getUser on a null result, so the
		// user is sent through LaunchActivity instead.
		if (Initialize.get(true) == null) {
			switchActivity(LaunchActivity.class);
		} else {
			afterCreate();
		}
	}

	public void openHowItWorks(View v) {
		switchActivity(HowItWorksActivity.class,
				HowItWorksActivity.BUNDLE_KEY_SENDER,
				HowItWorksActivity.Senders.MY_ACCOUNT);
	}

	@Override
	public void returnToLobby(View v) {
		switchActivity(LobbyActivity.class);
	}

	/**
	 * Takes a View for layout onClick use; afterCreate also calls it with null from the pressable
	 * transactions button.
	 */
	public void openTransactions(View v) {
		switchActivity(TransactionsActivity.class);
	}

	public void openFriends(View v) {
		switchActivity(FriendsActivity.class);
	}

	public void openMyGifts(View v) {
		switchActivity(GiftsActivity.class);
	}
}
