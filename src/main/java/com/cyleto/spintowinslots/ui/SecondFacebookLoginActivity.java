/*
 * Shows a Facebook connect screen whose image depends on the type passed in the intent, then moves
 * on to the lobby. onCreate installs a switchWhenReady callback that waits until both the user's
 * details are logged and the friends are loaded. It then fetches the user's Facebook picture on a
 * worker thread and switches to the lobby on the UI thread. Back navigation follows the optional
 * sender extra, and sounds load on a background thread at start, playing a launch sound once
 * ready.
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
import com.cyleto.spintowinslots.Sounds;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.http.Client;
import com.cyleto.spintowinslots.model.apis.Facebook;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.squareup.picasso.Picasso;

import java.io.Serializable;

public class SecondFacebookLoginActivity extends SlotsActivity {
	
	public static final String BUNDLE_KEY_TYPE = "BUNDLE_KEY_TYPE";
	
	/**
	 * Serializable lets these values travel as an intent extra under BUNDLE_KEY_TYPE, read back
	 * with getSerializableExtra.
	 */
	public static enum FacebookLoginTypes implements Serializable{
		UNLOCK,
		WELCOME,
		CONNECT_FRIENDS,
	}
	
	/**
	 * The View-argument overload lets a layout click handler reuse the same back logic.
	 */
	public void onBackPressed(View v) {
		onBackPressed();
	}
	
	@Override
	public void logPageView() {
		Tracker t = ((SpinToWinSlots)getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onBackPressed() {
		// The sender extra is optional; when it is missing the screen goes to the lobby instead of
		// the previous activity.
		FacebookLoginActivity.Senders sender = (FacebookLoginActivity.Senders)getIntent().getSerializableExtra(FacebookLoginActivity.BUNDLE_KEY_SENDER);
		if (sender != null) {
			// if we came from my entries, go back to it
			if (sender.equals(FacebookLoginActivity.Senders.MY_ENTRIES)) {
				switchActivity(MyEntriesActivity.class);
			}
			else {
				super.onBackPressed();
			}
		}
		else {
			switchActivity(LobbyActivity.class);
		}
	}
	
	private static final String TAG = "2FacebookLoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_second_facebook_login);
		
		// The check inside makes this callback do nothing until both details and friends are
		// loaded, so it can be invoked before either finishes.
		this.switchWhenReady = new Runnable() {
			
			@Override
			public void run() {
				if (SecondFacebookLoginActivity.this.isDetailsLogged() && SecondFacebookLoginActivity.this.isFriendsLoaded()) {
					// run this in the background
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The picture lookup runs off the UI thread, and the activity switch
							// is posted back to the UI thread because activities and views must be
							// handled there.
							Initialize.get(true).getUser().setUserImage(Facebook.getFacebookPicture(Initialize.get(true).getUser().getFacebookName()));
							
							// run back on the Gui thread to continue
							SecondFacebookLoginActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									SecondFacebookLoginActivity.this.switchActivity(LobbyActivity.class);
								}
							});
						}
					}).start();
				}
			}
		};
		
		if (Initialize.get(true) == null) {
			switchActivity(LaunchActivity.class);
		}
		else {
			final ImageView fconnectWelcomeText = findImageViewById(R.id.fconnect_welcome_text);
			// Posting defers the resize until the view has been laid out, so its container size is
			// known.
			fconnectWelcomeText.post(new Runnable() {
				
				@Override
				public void run() {
					LayoutUtils.fitFixedRatioViewToContainer(fconnectWelcomeText);
				}
			});
			
			
			
			if (Initialize.get(true) == null) {
				switchActivity(LaunchActivity.class);
			}
			else {
				String url = "";
				
				// Enum constants keep their identity through serialization, so == works here; a
				// missing or other type leaves url at its initial value.
				if (getIntent().getSerializableExtra(BUNDLE_KEY_TYPE) == FacebookLoginTypes.UNLOCK) {
					url = Initialize.get(true).getData().getGraphicById("fconnect_unlock_image");
				}
				else if (getIntent().getSerializableExtra(BUNDLE_KEY_TYPE) == FacebookLoginTypes.WELCOME) {
					url = Initialize.get(true).getData().getGraphicById("fconnect_welcome_image");
				}
				else if (getIntent().getSerializableExtra(BUNDLE_KEY_TYPE) == FacebookLoginTypes.CONNECT_FRIENDS) {
					url = Initialize.get(true).getData().getGraphicById("fconnect_friends_image");
				}
				
				
				// The graphic id lookup yields a path, which is joined with the content endpoint
				// into a full URL for Picasso to load into the view.
				url = Client.getImageURL(Initialize.get(true).getData().getContentEndpoint(), url);
				
				Picasso.with(getApplicationContext()).load(url).into(fconnectWelcomeText);
			}
		}
	}
	
	/**
	 * Lets the user leave for the lobby without connecting.
	 */
	public void skipLogin(View v) {
		switchActivity(LobbyActivity.class);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// load sound effects in background
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// initSounds takes a callback that runs once the sounds are loaded; here it maps
				// the raw launch resource to its sample id and plays it.
				initSounds(
					new Runnable() {
						
						@Override
						public void run() {
							Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.slotlaunch));
						}
					}
				);
			}
		}).start();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Hands the login to registerFacebook from the base activity.
	 */
	public void facebookLogin(View v) {
		registerFacebook();
	}
}
