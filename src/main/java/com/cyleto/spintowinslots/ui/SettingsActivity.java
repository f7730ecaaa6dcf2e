/*
 * Settings screen that toggles sound effects and two kinds of notification, opens the help, legal
 * and how-it-works pages, and links to the app's social accounts. onCreate sends the user to the
 * launch screen when no Initialize instance exists. Otherwise afterCreate sets up the switches,
 * the background image, the social links that are configured and the pressable text areas. Every
 * toggle ends by calling updateButtons, which redraws the three switches from the current
 * Initialize and User state. The notification toggles save through ChangeSettings in an AsyncTask
 * behind a progress dialog and refresh the switches once that call returns.
 */
package com.cyleto.spintowinslots.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.appboy.Appboy;
import com.appboy.enums.NotificationSubscriptionType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.helpshift.support.Support;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.Sounds;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.apis.ChangeSettings;
import com.cyleto.spintowinslots.model.common.User;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.IOUtils;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SettingsActivity extends SlotsActivity {
	private static final String TAG = "SettingsActivity";

	/**
	 * Back always leads to the lobby, not the previous activity.
	 */
	@Override
	public void onBackPressed() {
		switchActivity(LobbyActivity.class);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// load sound effects in background
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Passing null means nothing runs after the sounds finish loading.
				initSounds(null);
			}
		}).start();
	}
	
	@Override
	public void logPageView() {
		Tracker t = ((SpinToWinSlots)getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * Assumes Initialize.get(true) is non-null, which onCreate checks before afterCreate. A
	 * notification switch shows alert_on when its opt-out flag is false, so the drawable is the
	 * inverse of the stored flag.
	 */
	private void updateButtons() {
		Initialize i = Initialize.get(true);
		
		Button b;
		
		b = (Button)findViewById(R.id.settings_sound_effects);
		if (i.isSoundEffectsEnabled()) {
			b.setBackgroundResource(R.drawable.alert_on);
		}
		else {
			b.setBackgroundResource(R.drawable.alert_off);
		}
		
		b = (Button)findViewById(R.id.settings_notifications);
		if (!i.getUser().isAccountNotificationOptOut()) {
			b.setBackgroundResource(R.drawable.alert_on);
		}
		else {
			b.setBackgroundResource(R.drawable.alert_off);
		}
		
		b = (Button)findViewById(R.id.settings_daily_prize);
		if (!i.getUser().isDailyDrawingNotificationOptOut()) {
			b.setBackgroundResource(R.drawable.alert_on);
		}
		else {
			b.setBackgroundResource(R.drawable.alert_off);
		}
	}
	
	public void afterCreate() {
		dismissReInitialize();
		
		// update the buttons
		updateButtons();
		
		// fit this to the screen
		final View mainHolder = findViewById(R.id.main_holder);
		// Posting delays the fit until layout has given the holder a container size.
		mainHolder.post(new Runnable() {
			
			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
			}
		});
		
		// load all the images
		ImageView backgroundImage = findImageViewById(R.id.settings_background);
		String url = Initialize.get(true).getData().getBackgroundImages().getBar_background();
		Picasso.with(getApplicationContext()).load(getImageUrl(url)).into(backgroundImage);
		
		// Each social link and its spacer become visible only when the configured user name is
		// non-null and has non-whitespace content; the Instagram link has no spacer.
		if ((Initialize.get(true).getData().getMessages().getFacebookUser() != null) && (!Initialize.get(true).getData().getMessages().getFacebookUser().trim().equals(""))) {
			View link = findViewById(R.id.settings_facebook_link);
			link.setVisibility(View.VISIBLE);
			
			View link2 = findViewById(R.id.settings_facebook_link_spacer);
			link2.setVisibility(View.VISIBLE);
		}
		
		if ((Initialize.get(true).getData().getMessages().getTwitterUser() != null) && (!Initialize.get(true).getData().getMessages().getTwitterUser().trim().equals(""))) {
			View link = findViewById(R.id.settings_twitter_link);
			link.setVisibility(View.VISIBLE);
			
			View link2 = findViewById(R.id.settings_twitter_link_spacer);
			link2.setVisibility(View.VISIBLE);
		}
		
		if ((Initialize.get(true).getData().getMessages().getYoutubeUser() != null) && (!Initialize.get(true).getData().getMessages().getYoutubeUser().trim().equals(""))) {
			View link = findViewById(R.id.settings_youtube_link);
			link.setVisibility(View.VISIBLE);
			
			View link2 = findViewById(R.id.settings_youtube_link_spacer);
			link2.setVisibility(View.VISIBLE);
		}
		
		if ((Initialize.get(true).getData().getMessages().getInstagramUser() != null) && (!Initialize.get(true).getData().getMessages().getInstagramUser().trim().equals(""))) {
			View link = findViewById(R.id.settings_instagram_link);
			link.setVisibility(View.VISIBLE);
		}
		
		// set the helpshift identifiers
		setHelpshiftIdentifiers();
		
		// set touch events for the text
		IOUtils.setPressableTintState(this, findImageViewById(R.id.settings_how_it_works_button_background), new Runnable() {
			
			@Override
			public void run() {
				// play sound
				Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.all_buttons));
				
				// perform button action
				openHowItWorks(null);
			}
		});
		
		// Each text area gets a press tint and a runnable that plays the button sound, then calls
		// the same open method the layout uses, passing null because none of these methods read
		// the view.
		IOUtils.setPressableTintState(this, findImageViewById(R.id.settings_contact_us_background), new Runnable() {
			
			@Override
			public void run() {
				// play sound
				Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.all_buttons));
				
				// perform button action
				openContactUs(null);
			}
		});
		
		IOUtils.setPressableTintState(this, findImageViewById(R.id.settings_faqs_background), new Runnable() {
			
			@Override
			public void run() {
				// play sound
				Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.all_buttons));
				
				// perform button action
				openFAQ(null);
			}
		});
		
		IOUtils.setPressableTintState(this, findImageViewById(R.id.settings_legal_stuff_background), new Runnable() {
			
			@Override
			public void run() {
				// play sound
				Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.all_buttons));
				
				// perform button action
				openLegalStuff(null);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings);
		
		// go back to launch if the app isn't initialized
		if (Initialize.get(true) == null) {
			switchActivity(LaunchActivity.class);
		}
		else {
			afterCreate();
		}
	}
	
	public void openWinners(View v) {
		switchActivity(RecentWinnersActivity.class);
	}
	
	@Override
	public void returnToLobby(View v) {
		switchActivity(LobbyActivity.class);
	}
	
	public void openFAQ(View v) {
		Support.showFAQs(this);
	}
	
	public void openHowItWorks(View v) {
		switchActivity(HowItWorksActivity.class);
	}
	
	public void openContactUs(View v) {
		Support.showConversation(this);
	}
	
	public void openLegalStuff(View v) {
		switchActivity(LegalStuffActivity.class);
	}
	
	public void openFacebook(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("fb://page/000000000000000"));
		// Checks whether any installed activity handles the fb URI; if none does, the intent is
		// pointed at the web page so startActivity still has a handler.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(list != null && list.size() > 0){
			// found facebook app
		}
		else{
			// facebook app not found, use browser instead
			intent.setData(Uri.parse("https://www.facebook.com/pages/Example-Page/000000000000000"));
		}

		startActivity(intent);
	}
	
	public void openTwitter(View v) {
		Intent intent;
		
		try {
			// throws if the twitter app isn't installed
		    getPackageManager().getPackageInfo("com.twitter.android", 0);
		    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + Initialize.get(true).getData().getMessages().getTwitterUser()));
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + Initialize.get(true).getData().getMessages().getTwitterUser()));
		}
		
		startActivity(intent);
	}
	
	public void openYoutube(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://youtube.com/user/" + Initialize.get(true).getData().getMessages().getYoutubeUser()));
		startActivity(intent);
	}
	
	public void openInstagram(View v) {
		String user = Initialize.get(true).getData().getMessages().getInstagramUser();
		Uri uri = Uri.parse("http://instagram.com/_u/" + user);
		
		Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

		// Limiting the intent to the Instagram package makes startActivity throw
		// ActivityNotFoundException when the app is missing, which triggers the browser fallback
		// below.
		likeIng.setPackage("com.instagram.android");

		try {
		    startActivity(likeIng);
		} catch (ActivityNotFoundException e) {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + user)));
		}
	}
	
	public void toggleSoundEffects(View v) {
		// toggle the value
		Initialize i = Initialize.get(true);
		// Only the local setting changes here; unlike the notification toggles, no server call is
		// made.
		i.setSoundEffectsEnabled(!i.isSoundEffectsEnabled());
		
		// update the buttons
		updateButtons();
	}
	
	public void toggleNotifications(View v) {
		final User u = Initialize.get(true).getUser();
		
		// The dialog is indeterminate and not cancelable, so the user cannot interact until
		// onPostExecute dismisses it.
		final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.settings_alert_title_saving), getString(R.string.settings_alert_body_saving), true, false);
		
		final SettingsActivity activity = this;
		
		new AsyncTask<Object, Void, Void>() {
			
			@Override
			protected Void doInBackground(Object[] objects) {
				// Sends the inverted account flag, the unchanged daily flag, and the registration
				// id stored in the app preferences.
				ChangeSettings.changeSettings(activity, !u.isAccountNotificationOptOut(), u.isDailyDrawingNotificationOptOut(), SpinToWinSlots.APP.getAppPreferences().getString("registration_id", ""));
				
				return null;
			}
			
			// onPostExecute runs on the UI thread, so dismissing the dialog and redrawing the
			// switches is done here.
			@Override
			protected void onPostExecute(Void v) {
				// stop showing progress dialog
				dialog.dismiss();
				
				// update the buttons
				updateButtons();
			};
			
		}.execute();
	}
	
	public void toggleDailyPrize(View v) {
		// The Appboy push subscription changes before the server save. A user not opted out
		// becomes unsubscribed; otherwise push is registered with Appboy's stored registration id
		// and the user is subscribed.
		if (!(theUser().isDailyDrawingNotificationOptOut())) {
			Appboy.getInstance(this).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.UNSUBSCRIBED);
		}
		else {
			Appboy.getInstance(this).registerAppboyPushMessages(Appboy.getInstance(this).getAppboyPushMessageRegistrationId());
			Appboy.getInstance(this).getCurrentUser().setPushNotificationSubscriptionType(NotificationSubscriptionType.SUBSCRIBED);
		}
		
		
		final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.settings_alert_title_saving), getString(R.string.settings_alert_body_saving), true, false);
		
		final SettingsActivity activity = this;
		
		new AsyncTask<Object, Void, Void>() {
			
			@Override
			protected Void doInBackground(Object[] objects) {
				User u = Initialize.get(true).getUser();
				// Mirrors toggleNotifications: the daily flag is inverted and the account flag
				// passed unchanged.
				ChangeSettings.changeSettings(activity, u.isAccountNotificationOptOut(), !u.isDailyDrawingNotificationOptOut(), SpinToWinSlots.APP.getAppPreferences().getString("registration_id", ""));
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void v) {
				// stop showing progress dialog
				dialog.dismiss();
				
				// update the buttons
				updateButtons();
			};
			
		}.execute();
	}
}
