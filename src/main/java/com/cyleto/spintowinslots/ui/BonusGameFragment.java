/*
 * Shows a full-screen bonus dialog where the player picks three of eight spots, laid out from a
 * cached game zip. onCreateDialog reads the arguments that newInstance packed, waits for layout to
 * scale the background, then calls buildBonusGame. That method reads the zip on a worker thread,
 * fills the shared spots array and image paths, and then builds the spot views on the UI thread.
 * Each reveal shows the next entry of values in click order and adds it to runningTotal; the third
 * reveal leads to the win screen and dismissal through the host activity. If no spot is touched
 * within the configured wait, a 3-2-1 countdown plays and spots are clicked automatically.
 */
package com.cyleto.spintowinslots.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.http.Client;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.DisplayUtils;
import com.cyleto.spintowinslots.util.IOUtils;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.util.NumberUtils;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BonusGameFragment extends AppCompatDialogFragment {
	/**
	 * Configured wait before the countdown starts, read from the initialize settings once per
	 * fragment instance; it is multiplied by 1000 where it is posted.
	 */
	final private long BONUS_WAIT_INITIAL_TIMEOUT_SECONDS = Initialize.get(true).getData().getClientSettings().getAutochooseBonusGameSeconds();
	
	private static final String TAG = "BonusGameFragment";
	/**
	 * Ratio of the fitted background width to its width before fitting; every coordinate read from
	 * positions.txt is multiplied by it so the spots stay aligned with the scaled art.
	 */
	private float resizeMultiplier = 1.0f;
	/**
	 * Largest spot width and height seen in positions.txt; value labels are sized from these
	 * rather than from each spot's own size.
	 */
	private float standardHeight = 0, standardWidth = 0;
	/**
	 * Set by any spot click, including clicks on spots already revealed; once it is true the
	 * initial countdown does not start.
	 */
	private boolean touchedYet = false;
	/**
	 * One handler for the countdown and end-of-game delays, so that onDestroy can cancel them all
	 * with a single call.
	 */
	private Handler onlyHandler = new Handler();
	/**
	 * Count of spots revealed so far, from 0 to 3; it indexes values and stops reveals after the
	 * third.
	 */
	int numClicks = 0;
	
	private static final String BONUS_BACKGROUND = "/bonus/bg.png";
	private static final String WIN_BACKGROUND = "/bonus/win.png";
	
	/**
	 * Prize per reveal, used in click order: the first spot revealed shows values[0], whichever
	 * spot it is.
	 */
	int[] values;
	int multiplier;
	String gameZipURL;
	String bonusColor;
	String gameId;
	int betAmount;
	String bonusBackgroundBMP, winBackgroundBMP;
	private FrameLayout frame;

	/**
	 * Layout and images for one spot. Sizes and positions are in pixels after scaling, and spot,
	 * one and zero are file URIs for the hidden, revealed-prize and revealed-zero images.
	 */
	private class BonusSpot {
		int width, height, xCenter, yCenter, xText, yText;
		String spot, one, zero;
	}
	
	View rootView;
	
	/**
	 * ImageView that carries its BonusSpot, so the click handler can reach that spot's images and
	 * text position from the clicked view.
	 */
	private class SpotView extends ImageView {
		public SpotView(Context context) {
			super(context);
		}
		
		BonusSpot spot;
	}
	
	/**
	 * Packs the round's data into the argument bundle, which survives fragment re-creation;
	 * onCreateDialog reads it back under the same keys, so the key strings must match in both
	 * places.
	 */
	public static BonusGameFragment newInstance (int[] values, int multiplier, String gameZipURL, String bonusColor, String gameId, int betAmount) {
		Log.d(TAG, "bonus game fragment instance created");
		
		BonusGameFragment frag = new BonusGameFragment();
		
		Bundle args = new Bundle();
		args.putIntArray("values", values);
		args.putInt("multiplier", multiplier);
		args.putString("gameURL", gameZipURL);
		args.putString("gameId", gameId);
		args.putString("bonusColor", bonusColor);
		args.putInt("betAmount", betAmount);
		frag.setArguments(args);
		
		return frag;
	}
	
	@Override
	public void onStart () {
		super.onStart();

		Log.d(TAG, "bonus game instance onstart caleld");
		
		// getDialog() is null when the fragment is not shown as a dialog, and then no window
		// settings are applied.
		if (getDialog() != null) {
			DisplayMetrics displayMetrics = DisplayUtils.getMetrics(getActivity());
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;
			
			// Sizes the window to the full display; the transparent background lets the layout's
			// own art show, and outside touches cannot cancel the round.
			getDialog().getWindow().setLayout(width, height);
			
			getDialog().setCanceledOnTouchOutside(false);
			
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			// Hide the status bar
			getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		final View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.fragment_bonus_game, null);
		rootView = dialogLayout;
		
		gameZipURL = getArguments().getString("gameURL");
		gameId = getArguments().getString("gameId");
		values = getArguments().getIntArray("values");
		multiplier = getArguments().getInt("multiplier");
		bonusColor = getArguments().getString("bonusColor");
		betAmount = getArguments().getInt("betAmount");
		dialog.setContentView(dialogLayout);
		
		/* Begin processing of the bonus game data */
		
		dialogLayout.post(new Runnable() {
			@Override
			public void run() {
				// Runs from a post so the inflated layout has been measured and getWidth returns
				// the laid-out width rather than 0.
				final View bg = dialogLayout.findViewById(R.id.bonus_game_background);
				final float originalWidth = bg.getWidth();
				
				// A second post waits for the new layout params from the fit call to take effect
				// before the width ratio is computed.
				bg.post(new Runnable() {
					@Override
					public void run() {
						LayoutUtils.fitFixedRatioViewToScreen(bg, getActivity());
						// Now we know what the layout params are
						ViewGroup.LayoutParams layoutParams = bg.getLayoutParams();
						
						// Example: a background laid out 400 pixels wide and fitted to 600 gives a
						// multiplier of 1.5.
						resizeMultiplier = (float)layoutParams.width / originalWidth;
						
						// Must come after the multiplier is set, because the worker thread scales
						// positions.txt values by it.
						buildBonusGame();
						
						AlphaAnimation animation =  new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration(500);
						animation.setFillAfter(true);
						
						// The layout fades in from transparent over half a second while the game
						// data loads in the background.
						dialogLayout.setAnimation(animation);
						
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								// Sets the view's own alpha to opaque, so its visibility no longer
								// depends on the transform the animation keeps.
								dialogLayout.setAlpha(1.0f);
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
						});
						
						
						animation.start();
					}
				});
			}
		});
		
		return dialog;
	}
	
	/**
	 * Runs when the countdown ends. It clicks frame child 0, then child 3 one second later, then
	 * child 2 a second after that, skipping each later click once three reveals are done. Child
	 * indices follow spot order because the eight spot views are added first and value labels are
	 * appended after them.
	 */
	private void chooseAtRandom () {
		View spot = frame.getChildAt(0);
		spot.callOnClick();
		
		// Click the remaining spots one second apart
		
		Handler mainHandler = new Handler();
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (numClicks < 3) {
					View spot = frame.getChildAt(3);
					spot.callOnClick();
					
					Handler mainHandler = new Handler();
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (numClicks < 3) {
								View spot = frame.getChildAt(2);
								spot.callOnClick();
							}
							else {
								Log.e(TAG, "CLICKS!2");
							}
						}
					}, 1000);
				}
				else {
					Log.e(TAG, "CLICKS!1");
				}
			}
		}, 1000);
	}
	
	/**
	 * Reads the zip on a new thread so UI work is not blocked; the spot views are built only after
	 * every entry has been read, because positions and image paths can arrive in any order.
	 */
	private void buildBonusGame () {
		// Read the cached game zip on a background thread
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// If the zip is not cached, preloadGame is asked to fetch it, and the name it
				// returns is used for a second lookup; if that also gives null, the thread ends
				// and no spots are built.
				ZipInputStream zis = Client.getCachedGame(gameZipURL);
				
				if (zis == null) {
					// Try to preload it and grab it again if it's not cached already
					String game = Client.preloadGame(gameZipURL);
					zis = Client.getCachedGame(game);
				}
				
				final ZipInputStream finalZis = zis;
				
				if (finalZis != null) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPurgeable = true;
					
					try {
						try {
							// Image URIs are formed from this cache directory plus each entry's
							// full name, so the files are expected to sit there under the same
							// relative paths.
							File file = new File(getActivity().getCacheDir(), "unpackedgame" + "/");
							
							// Walks the archive until getNextEntry returns null, handling each
							// file entry by the end of its name.
							while (true) {
								ZipEntry ze = finalZis.getNextEntry();
								
								if (ze != null) {
									if (!ze.isDirectory()) {
										String filename = ze.getName();
										
										// The main background is shown as soon as its entry is
										// seen; the load is posted to the UI thread because
										// Picasso's into must run on the main thread.
										if (filename.endsWith(BONUS_BACKGROUND)) {
											bonusBackgroundBMP = "file:" + file.getPath() + "/" + filename;
											
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run () {
													final ImageView spotImage = (ImageView) rootView.findViewById(R.id.bonus_game_background);
													
													Picasso.with(getActivity().getApplicationContext()).load(bonusBackgroundBMP).into(spotImage);
												}
											});
										}
										else if (filename.endsWith(WIN_BACKGROUND)) {
											// Only stored here; it replaces the background after
											// the third reveal.
											winBackgroundBMP = "file:" + file.getPath() + "/" + filename;
										}
										else if (filename.matches(".*/bonus/[0-9]\\.png")) {
											// Takes the text between the last slash and the dot:
											// "game/bonus/3.png" gives "3", which is index 2.
											String number = filename.substring(filename.lastIndexOf('/') + 1, filename.lastIndexOf('.'));
											spots[Integer.valueOf(number) - 1].spot = "file:" + file.getPath() + "/" + filename;
										}
										else if (filename.matches(".*/bonus/[0-9]_1\\.png")) {
											String number = filename.substring(filename.lastIndexOf('/') + 1, filename.lastIndexOf('_'));
											spots[Integer.valueOf(number) - 1].one = "file:" + file.getPath() + "/" + filename;
										}
										else if (filename.matches(".*/bonus/[0-9]_zero\\.png")) {
											String number = filename.substring(filename.lastIndexOf('/') + 1, filename.lastIndexOf('_'));
											spots[Integer.valueOf(number) - 1].zero = "file:" + file.getPath() + "/" + filename;
										}
										else if (filename.matches(".*/bonus/positions\\.txt")) {
											// Go through each line as necessary...
											
											BufferedReader r = new BufferedReader(new InputStreamReader(finalZis, "UTF-8"));
											
											while (true) {
												// The reader wraps the zip stream, so it sees only
												// the current entry and ends at that entry's end.
												String line = r.readLine();
												
												if (line != null) {
													Matcher m = fontRegexp.matcher(line);
													
													if (m.matches()) {
														// A line such as "font=14,ff0000" sets the font size
														// and the hex color that labels later use with a
														// leading #; it is not a spot line, so the loop
														// moves on.
														fontSize = Integer.valueOf(m.group(1));
														fontColor = m.group(2);
														
														continue;
													}
													
													m = lineRegexp.matcher(line);
													
													if (m.matches()) {
														// A spot line holds the box number, then width,
														// height, center x, center y, text x and text y.
														int box = Integer.valueOf(m.group(1));
														
														BonusSpot spot = spots[box - 1];
														// Each number is halved with integer division before
														// the dp-to-pixel conversion and the resize scale,
														// so 201 becomes 100 before conversion.
														spot.width = (int)(SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(2)) / 2, getActivity()) * resizeMultiplier);
														spot.height = (int)(SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(3)) / 2, getActivity()) * resizeMultiplier);
														spot.xCenter = (int)(SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(4)) / 2, getActivity()) * resizeMultiplier);
														spot.yCenter = (int)(SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(5)) / 2, getActivity()) * resizeMultiplier);
														spot.xText = (int)(SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(6)) / 2, getActivity()) * resizeMultiplier);
														spot.yText = (int)(SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(7)) / 2, getActivity()) * resizeMultiplier);
														
														// Tracks the maxima across all spot lines for the
														// label box size.
														if (spot.width > standardWidth) {
															standardWidth = spot.width;
														}
														
														if (spot.height > standardHeight) {
															standardHeight = spot.height;
														}
														
													}
												}
												else {
													break;
												}
											}
										}
										else {
											// Entries that match no pattern, and directory
											// entries, are read to their end and discarded.
											IOUtils.copy(finalZis, IOUtils.EMPTY_OUTPUT_SINK);
										}
									}
									else {
										IOUtils.copy(finalZis, IOUtils.EMPTY_OUTPUT_SINK);
									}
								}
								else {
									// At end of file
									break;
								}
							}
							
							/* Everything is read, build the spot views on the UI thread */
							
							frame = (FrameLayout) rootView.findViewById(R.id.bonus_frame_layout);
							
							// Captured on the worker thread, so the UI-thread code and the click
							// handlers below use this activity reference.
							final Activity hostActivity = getActivity();
							final AutoResizeTextView tooSlowText = (AutoResizeTextView) rootView.findViewById(R.id.too_slow_text);
							
							hostActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Start a delay loop...
									onlyHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											// If no spot was touched within the configured wait,
											// the digits 3, 2 and 1 appear one second apart, and
											// 1.5 seconds later the text is hidden and spots are
											// clicked automatically; each step is skipped once
											// three reveals are done.
											if (touchedYet == false) {
												// Count down and then execute an implicit click.
												
												showNumber("3");
												
												onlyHandler.postDelayed(new Runnable() {
													@Override
													public void run() {
														if (numClicks < 3) {
															showNumber("2");
															
															onlyHandler.postDelayed(new Runnable() {
																@Override
																public void run() {
																	if (numClicks < 3) {
																		showNumber("1");
																		
																		onlyHandler.postDelayed(new Runnable() {
																			@Override
																			public void run() {
																				if (numClicks < 3) {
																					tooSlowText.setVisibility(View.INVISIBLE);
																					
																					chooseAtRandom();
																				}
																			}
																		}, 1500);
																	}
																}
															}, 1000);
														}
													}
												}, 1000);
											}
										}
										
										// Animates one countdown digit over 800 ms: it fades in
										// for 400 ms and fades out over the last 400 ms while
										// scaling from nothing to double size, and the text is
										// hidden when the set ends.
										private void showNumber (final String num) {
											final long animationTimeMillis = 800;
											
											AnimationSet set = new AnimationSet(true);
											
											AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
											fadeInAnimation.setDuration(animationTimeMillis / 2);
											set.addAnimation(fadeInAnimation);
											
											AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
											fadeOutAnimation.setDuration(animationTimeMillis / 2);
											fadeOutAnimation.setStartOffset(animationTimeMillis / 2);
											set.addAnimation(fadeOutAnimation);
											
											// The scale pivot is worked out from the text view's
											// position and size at the moment the digit is shown.
											ScaleAnimation scaleUpAnimation = new ScaleAnimation(0f, 2f, 0f, 2f, tooSlowText.getX() + tooSlowText.getWidth() / 2, tooSlowText.getY() - tooSlowText.getHeight() / 4);
											scaleUpAnimation.setDuration(animationTimeMillis);
											set.addAnimation(scaleUpAnimation);
											
											set.setDuration(animationTimeMillis);
											
											set.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void onAnimationStart(Animation animation) {
												
												}
												
												@Override
												public void onAnimationEnd(Animation animation) {
													tooSlowText.setVisibility(View.INVISIBLE);
												}
												
												@Override
												public void onAnimationRepeat(Animation animation) {
												
												}
											});
											
											tooSlowText.setText(num);
											tooSlowText.setVisibility(View.VISIBLE);
											tooSlowText.requestLayout();
											
											tooSlowText.startAnimation(set);
										}
									}, BONUS_WAIT_INITIAL_TIMEOUT_SECONDS * 1000);
									
									// Builds all eight spots; a spot with no line in positions.txt
									// keeps a width and height of 0.
									for (int x=0; x<8; x++) {
										BonusSpot ourSpot = spots[x];
										
										SpotView spotImage = new SpotView(getActivity());
										
										FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ourSpot.width, ourSpot.height);
										
										// The margins place the top-left corner so the view's
										// center lands on the listed center: xCenter 300 with
										// width 100 gives a left margin of 250.
										lparams.setMargins(ourSpot.xCenter - ourSpot.width / 2, ourSpot.yCenter - ourSpot.height / 2, 0, 0);
										
										Picasso.with(getActivity().getApplicationContext()).load(ourSpot.spot).into(spotImage);
										
										spotImage.setLayoutParams(lparams);
										spotImage.setScaleType(ImageView.ScaleType.FIT_XY);
										spotImage.spot = ourSpot;
										
										// Preload the zero and one bitmaps
										Picasso.with(getActivity().getApplicationContext()).load(spotImage.spot.zero).fetch();
										Picasso.with(getActivity().getApplicationContext()).load(spotImage.spot.one).fetch();
										
										spotImage.setOnClickListener(new View.OnClickListener() {
											// Per-spot flag, so each spot is revealed at most
											// once; later clicks on it only set touchedYet.
											boolean dead = false;
											
											@Override
											public void onClick(View v) {
												touchedYet = true;
												
												if (!dead) {
													dead = true;
													
													if (numClicks < 3) {
														final SpotView spotImage = (SpotView) v;
														
														// Show the correct value and increase the numclicks.
														final int value = values[numClicks];
														runningTotal += value;
														
														final AutoResizeTextView totalAmount = (AutoResizeTextView) rootView.findViewById(R.id.bonus_total_amount);
														totalAmount.setText(String.valueOf(runningTotal));
														
														// The value is captured before numClicks is
														// incremented below, so an image callback that runs
														// later still shows this reveal's value.
														if (value == 0) {
															// Show the zero picture.
															Picasso.with(getActivity().getApplicationContext()).load(spotImage.spot.zero).noPlaceholder().noFade().into(spotImage);
															
															Bundle soundExtras = new Bundle();
															// Sound is requested by passing a message with the
															// sample id to the host activity's sound controller;
															// any failure, including a host of another type, is
															// logged and the reveal goes on.
															soundExtras.putInt(SlotMachineActivity.EXTRA_SOUND_SAMPLE_ID, SlotMachineActivity.RAW_ID_SOUND_ZERO);
															Message msg = new Message();
															msg.setData(soundExtras);
															try {
																((SlotMachineActivity)getActivity()).remoteSoundController.handleMessage(msg);
															}
															catch (Exception e) {
																IOUtils.log(TAG, "Exception playing zero sound in bonus game", e);
															}
														}
														else {
															// Show the one picture
															Picasso.with(getActivity().getApplicationContext()).load(spotImage.spot.one).noPlaceholder().noFade().into(spotImage, new Callback() {
																@Override
																public void onSuccess() {
																	complete();
																}
																
																@Override
																public void onError() {
																	complete();
																}
																
																// Runs whether the prize image loaded or not, so the
																// value label and sound appear even when the image
																// fails; the label is added after the spot views, so
																// it draws above them.
																private void complete () {
																	AutoResizeTextView text = new AutoResizeTextView(hostActivity);
																	text.setGravity(4);
																	
																	// Add a text view at position and with font color
																	
																	int textBoxDivisor = 3;
																	
																	// The label box is a third of the largest spot size
																	// and is centered on the spot's text point: with
																	// standardWidth 150 it is 50 wide and its left
																	// margin is xText - 25.
																	FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(((int)standardWidth / textBoxDivisor), ((int)standardHeight / textBoxDivisor));
																	lparams.setMargins(spotImage.spot.xText - (int)standardWidth / textBoxDivisor / 2, spotImage.spot.yText - (int)standardHeight / textBoxDivisor / 2, 0, 0);
																	text.setGravity(Gravity.CENTER);
																	text.setText(String.valueOf(value));
																	text.setTextColor(Color.parseColor("#" + fontColor));
																	
																	text.setLayoutParams(lparams);
																	
																	frame.addView(text);
																	text.requestLayout();
																	
																	Bundle soundExtras = new Bundle();
																	soundExtras.putInt(SlotMachineActivity.EXTRA_SOUND_SAMPLE_ID, SlotMachineActivity.RAW_ID_SOUND_ONE);
																	Message msg = new Message();
																	msg.setData(soundExtras);
																	try {
																		((SlotMachineActivity)getActivity()).remoteSoundController.handleMessage(msg);
																	}
																	catch (Exception e) {
																		IOUtils.log(TAG, "Exception playing one sound in bonus game", e);
																	}
																}
															});
														}
														
														// Incremented straight after the reveal starts and
														// before any image callback, so a quick next click
														// already takes the next value.
														numClicks++;
														
														// On the third reveal, waits one second, swaps in
														// the win background, then replaces the spots with
														// the end screen, whether or not that image loads.
														if (numClicks == 3) {
															// Can handle ending of the bonus game here...
															Runnable runnable = new Runnable() {
																@Override
																public void run() {
																	// Flip over now-complete background.
																	
																	final ImageView bg = (ImageView) rootView.findViewById(R.id.bonus_game_background);
																	
																	Picasso.with(getActivity().getApplicationContext()).load(winBackgroundBMP).noPlaceholder().noFade().into(bg, new Callback() {
																		@Override
																		public void onSuccess() {
																			complete();
																		}
																		
																		@Override
																		public void onError() {
																			complete();
																		}
																		
																		private void complete () {
																			// Remove corresponding elements
																			frame.removeAllViews();
																			
																			totalAmount.setVisibility(View.GONE);
																			
																			// Show last bonus game screen
																			
																			LinearLayout endScreen = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_bonus_game_end_screen, null);
																			
																			AutoResizeTextView winAmountText = (AutoResizeTextView)endScreen.findViewById(R.id.bonus_end_screen_win_amount);
																			
																			// The win shown is runningTotal times multiplier
																			// times betAmount: a total of 15 with multiplier 2
																			// and bet 5 shows 150.
																			String formatted = getResources().getString(R.string.bonus_game_fragment_win_amount, NumberUtils.commaSeparatedNumber(runningTotal), NumberUtils.commaSeparatedNumber(multiplier), "$" + NumberUtils.commaSeparatedNumber(betAmount), bonusColor, NumberUtils.commaSeparatedNumber(runningTotal * multiplier * betAmount));
																			winAmountText.setText(Html.fromHtml(formatted));
																			
																			// Activate click handler on dismiss button.
																			frame.addView(endScreen);
																			
																			endScreen.findViewById(R.id.bonus_end_screen_dismiss_button).setOnClickListener(new View.OnClickListener() {
																				@Override
																				public void onClick(View v) {
																					dismissBonusGame(null);
																				}
																			});
																			
																			// Also, dismiss automatically after a few seconds.
																			
																			onlyHandler.postDelayed(new Runnable() {
																				@Override
																				public void run() {
																					// The automatic dismissal fires 4.5 seconds after
																					// the end screen appears, unless the button has
																					// already dismissed the round.
																					if (!didDismiss)
																						dismissBonusGame(null);
																				}
																			}, 4500);
																		}
																	});
																}
															};

															onlyHandler.postDelayed(runnable, 1000);
														}
													}
												}
												
											}
										});
										
										frame.addView(spotImage);
									}
								}
							});
							
						}
						catch (IOException e) {
							// On a read error no spots appear, so the bonus game ends at once.
							e.printStackTrace();
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissBonusGame(null);
								}
							});
						}
					}
					finally {
						// The zip stream is closed whether reading succeeded or failed; a failure
						// to close is only logged.
						try {
							finalZis.close();
						}
						catch (Exception e) {
							Log.e(TAG, "Could not close zip input stream in bonus game fragment");
						}
					}
				}
			}
		});
		thread.start();
	}
	
	int fontSize = 12;
	String fontColor = "ffffff";
	int runningTotal = 0;
	
	/**
	 * Eight slots filled by the zip reader; each index is the digit in the file names minus one.
	 */
	BonusSpot[] spots = { new BonusSpot(), new BonusSpot(), new BonusSpot(), new BonusSpot(), new BonusSpot(), new BonusSpot(), new BonusSpot(), new BonusSpot() };
	
	/**
	 * Only lowercase hex matches, so a line with an uppercase color matches neither pattern and is
	 * skipped.
	 */
	static Pattern fontRegexp = Pattern.compile("^font=(\\d+),([0-9a-f]+)$");
	static Pattern lineRegexp = Pattern.compile("^(\\d+)=(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)$");

	/**
	 * Stops the automatic dismissal from running after the dismiss button has already ended the
	 * round.
	 */
	private boolean didDismiss = false;
	
	/**
	 * Marks the round dismissed, tells the host activity the bonus game is over, then closes the
	 * dialog; exceptions from dismiss are logged, not thrown. Callers here pass null for the view.
	 */
	public void dismissBonusGame (View v) {
		didDismiss = true;
		
		SlotMachineActivity hostActivity = (SlotMachineActivity)getActivity();
		hostActivity.bonusGameFinished();
		
		try {
			dismiss();
		}
		catch (Exception e) {
			Log.e(TAG, "Exception dismissing bonus game", e);
		}
	}

	@Override
	public void onDestroy () {
		// Cancels every delayed step posted to onlyHandler, so countdown, end-of-game and
		// auto-dismiss runnables cannot run against a destroyed fragment.
		onlyHandler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
	}
}
