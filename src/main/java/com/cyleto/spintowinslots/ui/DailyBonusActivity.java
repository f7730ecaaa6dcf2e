/*
 * Shows the daily bonus screen, whose prize wheel spins once for each entry of the spins array.
 * onStart reads the bonus figures from the launching Intent, fills the text views, and either
 * shows a new-user popup first (via completePopup) or goes straight to displaySpin. displaySpin
 * slides the wheel in, and doSpin then spins it, consuming spins front to back and sharing
 * spinCurrentPosition and tempHandler between spins; after the last spin doFinal fades in the
 * overlay. Buying an extra spin consumes the SKU before launching the purchase flow, and a
 * successful purchase returns to the lobby through endBonus.
 */
package com.cyleto.spintowinslots.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.Sounds;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.common.LobbyPopup;
import com.cyleto.spintowinslots.model.initialize.InAppPurchaseItem;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.initialize.PopupAnimation;
import com.cyleto.spintowinslots.ui.util.ErrorMessages;
import com.cyleto.spintowinslots.util.DisplayUtils;
import com.cyleto.spintowinslots.util.IOUtils;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.util.NumberUtils;
import com.cyleto.spintowinslots.util.iap.IabHelper;
import com.cyleto.spintowinslots.util.iap.IabResult;
import com.cyleto.spintowinslots.util.iap.Purchase;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

public class DailyBonusActivity extends SlotsActivity {
	private static final String TAG = "DailyBonusActivity";
	/**
	 * Delay in milliseconds that completePopup waits after starting the new-user explosions before
	 * it slides the wheel in.
	 */
	public static final int EXPLOSION_ANIMATION_DURATION = 1000;
	
	/**
	 * Wheel stop positions, used front to back by doSpin; onStart replaces this array with the
	 * "SPINS" extra.
	 */
	int[] spins = new int[]{0};
	long bonusSpinValue = 0;

	long dayBonus = 0;
	long friendMultiplier = 0;

	long dayNumber = 0;
	long numberFriends = 0;
	long totalFriendBonus = 0;
	long overallBonusTotal = 0;
	/**
	 * Stop position the wheel last came to rest on; the next spin starts its animation from this
	 * value times 20.
	 */
	int spinCurrentPosition = 0;
	String dayNumberString;
	boolean isMax;
	
	String newUserBonusImageName;
	long newUserBonusEntries;
	long newUserBonusTokens;
	PopupAnimation[] animations;
	
	/**
	 * Holds only the automatic-spin runnables, so doSpin can clear every pending auto spin with
	 * removeCallbacksAndMessages(null) without touching tasks queued on onlyHandler.
	 */
	Handler tempHandler = new Handler();
	/**
	 * Sets the fine print and wheel text image, then sizes the layout through nested post() calls,
	 * so each step reads view sizes only after the previous requestLayout has been laid out.
	 */
	public void afterCreate() {
		dismissReInitialize();
		iabInit();

		((AutoResizeTextView) findViewById(R.id.daily_bonus_fine_print))
				.setText(Initialize.get(true).getData().getMessages()
						.getDailyBonusFinePrint());

		String imageUrl = Initialize.get(true).getData()
				.getGraphicById("wheel_text_image");
		final ImageView wheelText = findImageViewById(R.id.bonus_wheel_text);
		Picasso.with(getApplicationContext()).load(getImageUrl(imageUrl))
				.into(wheelText);

		final ImageView wheelBackground = findImageViewById(R.id.bonus_wheel_background);
		final FrameLayout wheelHolder = (FrameLayout) findViewById(R.id.wheel_holder);
		final RelativeLayout bonusSlider = (RelativeLayout) findViewById(R.id.bonus_slider);
		final View mainHolder = findViewById(R.id.main_holder);
		final ImageView overlayImage = findImageViewById(R.id.daily_bonus_overlay);
		mainHolder.post(new Runnable() {
			@Override
			public void run() {
				Picasso.with(getApplicationContext())
						.load(getImageUrl(Initialize.get(true).getData()
								.getGraphicById("daily_bonus_overlay")))
						.into(overlayImage, new Callback() {
							@Override
							public void onSuccess() {
								// INVISIBLE keeps the holder in the layout while the image is
								// fitted to its container; the posted GONE then hides it until
								// doFinal shows it.
								findViewById(R.id.daily_bonus_overlay_holder).setVisibility(View.INVISIBLE);
								
								LayoutUtils.fitImageViewToContainer(overlayImage);
								
								overlayImage.post(new Runnable() {
									@Override
									public void run() {
										findViewById(R.id.daily_bonus_overlay_holder).setVisibility(View.GONE);
									}
								});
							}

							@Override
							public void onError() {
								
								
							}
						});

				LayoutUtils.fitFixedRatioViewToContainer(mainHolder);

				bonusSlider.post(new Runnable() {
					@Override
					public void run() {
						wheelText.post(new Runnable() {
							@Override
							public void run() {
								// Slider width is its height times 2.0723; for example, a height
								// of 300 px gives a width of 621 px.
								bonusSlider.getLayoutParams().width = (int) (findViewById(
										R.id.bonus_slider).getHeight() * 2.0723f);
								bonusSlider.requestLayout();

								bonusSlider.post(new Runnable() {
									@Override
									public void run() {
										wheelText.post(new Runnable() {
											@Override
											public void run() {
												// Makes the wheel text and background square, each
												// with height equal to its laid-out width.
												wheelText.getLayoutParams().height = wheelText
														.getWidth();
												wheelBackground.getLayoutParams().height = wheelBackground
														.getWidth();
												wheelText.requestLayout();
											}
										});

										((LinearLayout.LayoutParams) wheelHolder
												.getLayoutParams()).topMargin = (int) (((RelativeLayout) wheelHolder
												.getParent().getParent())
												.getHeight() * 0.13f);
										// Applies the top margin set above, which is 13% of the
										// grandparent RelativeLayout's height (1000 px gives 130).
										// The slider's left margin then equals its parent's full
										// width, parking it just past the right edge before the
										// parent is made visible; displaySpin later moves it in.
										wheelHolder.requestLayout();

										((FrameLayout.LayoutParams) bonusSlider
												.getLayoutParams()).leftMargin = ((FrameLayout) bonusSlider
												.getParent()).getWidth();
										((FrameLayout) bonusSlider.getParent())
												.setVisibility(View.VISIBLE);
									}
								});
							}
						});
					}
				});
			}
		});
	}

	/**
	 * On failure, shows a toast on the UI thread and logs the full message; the regex greedily
	 * strips from the first '(' to the last ')', so "Failed (code 7)" shows as "Failed ". On
	 * success, it leaves for the lobby.
	 */
	private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(final IabResult result,
				Purchase info) {
			if (result.isFailure()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								DailyBonusActivity.this,
								"Error purchasing: "
										+ result.getMessage().replaceAll(
												"\\(+.*\\)+", ""),
								Toast.LENGTH_LONG).show();
						Log.e("DailyBonusActivity", "Error purchasing: "
								+ result.getMessage());
					}
				});
			} else {
				endBonus(null);
			}
		}
	};
	
	/**
	 * Handles only the first in-app item whose type is "EXTRASPIN"; the break stops the loop after
	 * it, and if there is no such item, nothing happens.
	 */
	public void buySpinAgain(View v) {
		for (InAppPurchaseItem iap : Initialize.get(true).getData()
				.getInAppPurchaseItems()) {
			if (!iap.getItemType().equals("EXTRASPIN")) {
				continue;
			}

			final String SKU = iap.getITunesCode().toLowerCase();

			if (iabSetup) {
				try{
					// An IllegalStateException here is only logged, and the consume and purchase
					// still go ahead.
					iabHelper.flagEndAsync();
				} catch( IllegalStateException e ){
					Log.e(TAG,"IAB tokenscreen error", e);
				}

				// The purchase flow is started only from the consume callback, with request code
				// 10001 and the user id passed along.
				iabHelper.consumeSKU(this, SKU, new Runnable() {
					@Override
					public void run() {
						iabHelper.launchPurchaseFlow(DailyBonusActivity.this,
								SKU, 10001, purchaseFinishedListener, Initialize
										.get(true).getUserId());
					}
				});
			} else {
				ErrorMessages.showIABError(this);
			}
			break;
		}
	}
	
	/**
	 * Returns to LobbyActivity with FLAG_ACTIVITY_CLEAR_TOP; it is called from a button (with a
	 * View) and from the purchase listener (with null).
	 */
	public void endBonus(View v) {
		ArrayList<Integer> flags = new ArrayList<Integer>();
		flags.add(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		switchActivityFlag(LobbyActivity.class, flags);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_bonus);

		// Without initialization data the screen cannot be built, so it switches to LaunchActivity
		// and skips afterCreate.
		if (Initialize.get(true) == null) {
			this.switchActivity(LaunchActivity.class);
		} else {
			afterCreate();
		}
	}

	/**
	 * Sends a screen view to the app tracker under the TAG name.
	 */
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

	@Override
	protected void onStart() {
		super.onStart();

		// Pre-load sounds on a separate thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				initSounds(null);
			}
		}).start();

		Intent i = getIntent();
		spins = i.getIntArrayExtra("SPINS");

		bonusSpinValue = i.getLongExtra("BONUS_SPIN_VALUE", 0L);

		dayBonus = i.getLongExtra("DAY_BONUS", 0L);
		dayNumber = i.getIntExtra("DAY_NUMBER", 1);
		// A DAY_NUMBER of 0 is treated as day 1, the same as a missing extra.
		dayNumber = dayNumber == 0 ? 1 : dayNumber;

		friendMultiplier = i.getLongExtra("FRIEND_MULTIPLIED", 0L);
		numberFriends = i.getIntExtra("NUMBER_FRIENDS", 0);
		totalFriendBonus = i.getLongExtra("TOTAL_FRIEND_BONUS", 0L);
		overallBonusTotal = i.getLongExtra("OVERALL_BONUS_TOTAL", 0L);
		isMax = i.getBooleanExtra("IS_MAX", false);
		dayNumberString = i.getStringExtra("DAY_NUMBER_STRING");
		
		newUserBonusImageName = i.getStringExtra("NEW_USER_BONUS_IMAGE_NAME");
		newUserBonusEntries = i.getLongExtra("NEW_USER_BONUS_ENTRIES", 0L);
		newUserBonusTokens = i.getLongExtra("NEW_USER_BONUS_TOKENS", 0L);

		// If reading or casting the extra throws, the exception is logged and animations keeps its
		// earlier value, which is null on the first start.
		try {
			animations = (PopupAnimation[]) i.getSerializableExtra("NEW_USER_ANIMATIONS");
		}
		catch (Exception ex) {
			IOUtils.log( TAG, "Exception getting popup animations in daily bonus", ex );
		}

		

		((AutoResizeTextView) findViewById(R.id.daily_bonus_spin_bonus))
				.setText(NumberUtils.commaSeparatedNumber(bonusSpinValue));

		// When the day bonus is at its maximum, " (MAX)" is appended to the formatted day bonus.
		String maxString = "";
		if (isMax) {
			maxString = " (MAX)";
		}

		String bonusReturnBonusValue = NumberUtils
				.commaSeparatedNumber(dayBonus) + maxString;

		((AutoResizeTextView) findViewById(R.id.daily_bonus_return_bonus))
				.setText(bonusReturnBonusValue);

		((AutoResizeTextView) findViewById(R.id.daily_bonus_friend_bonus))
				.setText(NumberUtils.commaSeparatedNumber(totalFriendBonus));

		((AutoResizeTextView) findViewById(R.id.daily_bonus_friends_count))
				.setText(NumberUtils.commaSeparatedNumber(numberFriends));

		((AutoResizeTextView) findViewById(R.id.daily_bonus_final_total))
				.setText(NumberUtils.commaSeparatedNumber(overallBonusTotal));

		// A new-user image name chooses the popup path, and the wheel waits for completePopup;
		// without one, the wheel starts at once.
		if( newUserBonusImageName!=null ){
			LobbyPopup popup = new LobbyPopup();
			popup.setImageName(newUserBonusImageName);
			
			if( animations!=null ){
				popup.setAnimations(Arrays.asList(animations));
			}
			
			displayPopUp(popup, new Runnable(){

				@Override
				public void run() {
					completePopup();
				}
				
			}, 1000);
		}
		else{
			displaySpin();
		}
	}
	
	/**
	 * The popup's close button dismisses it and then runs completePopup, which leads on to the
	 * wheel.
	 */
	public void closeDailyBonusPopup(View v) {		
		dismissNewsPopup(new Runnable(){

			@Override
			public void run() {
				completePopup();
			}
			
		}, 1000);
	}

	/**
	 * Binds the spin button, then slides the wheel in after a 1000 ms delay, animating from 0 to
	 * minus the screen width in pixels. When the slide ends, an automatic doSpin is queued for
	 * 3000 ms later unless a tap spins first. The wheel sound plays 1200 ms after the slide
	 * starts.
	 */
	protected void displaySpin() {
		final AnimatorSet parentSet = new AnimatorSet();

		final ObjectAnimator slide = (ObjectAnimator) AnimatorInflater
				.loadAnimator(DailyBonusActivity.this, R.animator.wheel_slide);
		slide.setFloatValues(0, -DisplayUtils.getMetrics(this).widthPixels);
		slide.setTarget(findViewById(R.id.bonus_slider));

		findViewById(R.id.daily_spin_button).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				doSpin();
			}			
		});

		parentSet.play(slide);
		parentSet.setStartDelay(1000);
		parentSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						doSpin();
					}
				};

				tempHandler.postDelayed(r, 3000);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
				/*
				 * Play the wheel sound shortly after the slide starts
				 */
                onlyHandler.postDelayed(new Runnable() {
                    public void run() {
						Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.dailybonuswheel));
                    }
                }, 1200);
			}
		});
		parentSet.start();
	}

	protected void doSpin() {
		// Cancels any queued auto spin, so a tap and the timer cannot both spin the wheel; the
		// button stays unclickable until the spin ends.
		tempHandler.removeCallbacksAndMessages(null);

		findViewById(R.id.daily_spin_button).setClickable(false);
		
		final int currentSpin = this.spins[0];
		Log.d("SPIN", "Spinning to " + currentSpin);

		ObjectAnimator spin = (ObjectAnimator) AnimatorInflater.loadAnimator(
				DailyBonusActivity.this, R.animator.wheel_spin);
		// The animation runs from the last stop times 20 to the target times 20 plus 3600. For
		// example, a last stop of 2 and a target of 5 animate from 40 to 3700.
		spin.setFloatValues(spinCurrentPosition * 20, currentSpin * 20 + 3600);
		spin.setTarget(findViewById(R.id.wheel_spinner));
		spin.addListener(new Animator.AnimatorListener() {
			// Stream id of the looping click sound, kept so onAnimationEnd can stop it; it stays 0
			// if the sample was not loaded or playback threw.
			int clickSoundStream;
			
			@Override
			public void onAnimationStart(Animator animator) {
				try{
					if( rawIDToSampleIDMap.get(R.raw.wheelclick)!=null){
						clickSoundStream = Sounds.getInstance(getApplicationContext()).tryRepeatSound(rawIDToSampleIDMap.get(R.raw.wheelclick));
					}
				}
				catch( Exception ex ){
					IOUtils.log( TAG, "Exception playing wheelclick sound in daily bonus, UUID:" + Initialize.get(true).getUserId(), ex );
				}
			} 

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {

                Sounds.getInstance(getApplicationContext()).tryStopStream(clickSoundStream);
				
				Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.dailybonustokens));

				// Each stop plays a sparkle explosion and fades in the bonus spin value over 500
				// ms.
				animateExplosion(ExplosionType.SPARKLE,
						(FrameLayout) findViewById(R.id.frame_holder));

				((AutoResizeTextView) (findViewById(R.id.prizewheel_result)))
						.setText(NumberUtils.commaSeparatedNumber(bonusSpinValue));
				
				findViewById(R.id.prizewheel_result).requestLayout();
				findViewById(R.id.prizewheel_result).invalidate();

				AlphaAnimation anim = new AlphaAnimation(0f, 1f);
				anim.setDuration(500);
				findViewById(R.id.prizewheel_result).setAnimation(anim);

				// With spins {4, 9}, the first stop at 4 leaves {9}, sets the position to 4,
				// re-enables the button and queues an auto spin. The second spin then runs from 80
				// to 3780, and since only one entry remains, doFinal runs 1000 ms later.
				if (spins.length > 1) {
					spins = Arrays.copyOfRange(spins, 1, spins.length);
					spinCurrentPosition = currentSpin;
					findViewById(R.id.daily_spin_button).setClickable(true);

					Runnable r = new Runnable() {
						@Override
						public void run() {
							doSpin();
						}
					};
					// Cancelled by doSpin if the player taps the button first
					tempHandler.postDelayed(r, 3000);
				} else {
					/*
					 * Final animation
					 */
					onlyHandler.postDelayed(new Runnable() {
						public void run() {
							doFinal();
						}
					}, 1000);
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
		spin.start();
	}

	/**
	 * Shows the overlay holder with a 500 ms fade-in and plays the sparkle sound only if that
	 * sample has loaded.
	 */
	public void doFinal() {
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(500);
		findViewById(R.id.daily_bonus_overlay_holder).setVisibility(View.VISIBLE);
		findViewById(R.id.daily_bonus_overlay_holder).setAnimation(anim);

		if (rawIDToSampleIDMap.get(R.raw.sparkle) != null) {
			Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.sparkle));
		}
	}

	/**
	 * SPARKLE marks each wheel stop, while TOKENS and ENTRIES mark the new-user bonus amounts
	 * shown in the popup frame.
	 */
	public enum ExplosionType {SPARKLE, TOKENS, ENTRIES}
	
	/**
	 * When either new-user amount is positive, plays the claim sound and an explosion for each
	 * positive amount, then slides the wheel in after EXPLOSION_ANIMATION_DURATION. When both
	 * amounts are zero or less, the wheel slides in immediately.
	 */
	private void completePopup(){
		if( newUserBonusEntries>0 || newUserBonusTokens>0 ){
			//Handle the explosions
			Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.claimbonus));

			if( newUserBonusEntries>0 ){
				animateExplosion(ExplosionType.ENTRIES,
						(FrameLayout) findViewById(R.id.frame_holder_popup));
			}
			if( newUserBonusTokens>0 ){
				animateExplosion(ExplosionType.TOKENS,
						(FrameLayout) findViewById(R.id.frame_holder_popup));
			}
			
			onlyHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
					displaySpin();
				}
				
			}, EXPLOSION_ANIMATION_DURATION);			
		}
		else{
			displaySpin();
		}
	}

}
