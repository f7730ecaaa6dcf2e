/*
 * Draws five scrolling slot reels inside a frame and runs a spin from the button press to the
 * result. setGame, setIcons and setReels build each reel as a ScrollView strip of image tiles.
 * startSpin bounces the reels, starts a background request for the result and then loops each
 * reel's scroll animation. On each animation frame a reel checks whether its minimum spin time has
 * passed and a result is stored; when both hold, it rewrites the tiles just ahead with the result
 * symbols and slows onto them. finishSpin either retries the request or stores the result and
 * landing indices, and the fifth reel's stop notifies SlotEventListeners; the shared flag
 * spinRetrievedDataProperly blocks new spins and keeps every reel looping until a valid result is
 * stored.
 */
package com.cyleto.spintowinslots.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.model.apis.GameData;
import com.cyleto.spintowinslots.model.apis.SpinData;
import com.cyleto.spintowinslots.model.initialize.Game;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.ui.SlotMachineActivity;
import com.cyleto.spintowinslots.util.IOUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Before setReels and startSpin this view must be laid out and given setGame, setIcons,
 * setConnectionIssueIVHolder and setContext, because those paths read every one of them.
 */
public class SlotMachineView extends FrameLayout {
	/**
	 * Layout fractions of this view's width or height; e.g. a width of 1000 px gives reel i a left
	 * margin of 163.5 × i + 94 px, and a height of 800 px gives a top margin of 88 px.
	 */
	private static final float REELS_TOP_MARGIN_MULTIPLIER = 0.110f;
	private static final float REELS_WIDTH_MULTIPLIER = 0.1635f;
	private static final float REELS_LEFT_MARGIN_MULTIPLIER = 0.094f;

	private static final float REELS_LEFT_MARGIN_SPACER_MULTIPLIER = .002f;
	/**
	 * reelSize is 20% of the width; tiles, and the reel widths, are 0.78 of reelSize.
	 */
	private static final float ICON_SIZE_MULTIPLIER = .2f;
	private static final float REEL_SIZE_REMULTIPLIER = .78f;
	private static final int REELS_SCROLL_STOP_OFFSET_DURATION_MILLIS = 75;
	private static final String TAG = "SlotMachineView";
	private static final int REELS_SCROLL_RESOLUTION_DURATION_MILLIS = 500;
	private static final int REELS_SCROLL_PRE_BOUNCE_DURATION_MILLIS = 200;
	/**
	 * How long a reel may wait past its minimum spin time before the connection indicator shows;
	 * the same 10 s is also added to the request timeout.
	 */
	private static final long REEL_TIMEOUT_BUFFER_MILLIS = 10000;
	/**
	 * Extra minimum spin time per reel index, so reel 4's earliest stop comes 1 s after reel 0's.
	 */
	private static final long INTER_REEL_DELAY = 250;

	/**
	 * This instance is used only to call getStandardWithParams from the background task.
	 */
	final static SpinData SPIN_DATA_PROTOTYPE = new SpinData();
	private SlotsActivity context;
	private Game game;

	/**
	 * Filled by setReels; the spin code indexes all five slots.
	 */
	private SlotReel[] reels = new SlotReel[5];

	/**
	 * Latest valid result, or null after a failed fetch; passed to spinFinished when reel 4 stops.
	 */
	private SpinData results;
	private Map<String, String> icons;
	private SpinDataRetriever spinDataRetriever;
	/**
	 * Picasso holds Targets only weakly, so this list keeps them alive until they load or the view
	 * is detached.
	 */
	private ArrayList<Target> targets = new ArrayList<Target>();
	/**
	 * Tile size basis in pixels, taken from the width when setReels ran; 0 until then.
	 */
	int reelSize = 0;
	/**
	 * Maps a cash amount (1, 2, 5, 10, 25, 50, 100) to its image URL; filled by setGame and read
	 * when choosing instant-win images.
	 */
	HashMap<Integer, String> cashBitmaps = new HashMap<Integer, String>();

	/**
	 * False from the start of a spin until finishSpin stores a valid result; while it is false,
	 * startSpin refuses and no reel begins landing.
	 */
	public volatile boolean spinRetrievedDataProperly = true;
	/**
	 * Time base for each reel's minimum spin time.
	 */
	private long lastSpinStarted;
	/**
	 * Kept so that finishSpin can repeat the request with the same bet and lines.
	 */
	private int lastBet;
	private int lastLines;
	private RelativeLayout connectionIssueIVHolder;

	/**
	 * Receives the sound messages sent when reels stop; set through setContext.
	 */
	private SlotMachineActivity holder;

	List<SlotEventListener> listeners = new ArrayList<SlotMachineView.SlotEventListener>();

	/**
	 * Outside the layout editor the context must be a SlotsActivity; in edit mode the context
	 * field stays null.
	 */
	public SlotMachineView(Context context) {
		super(context);
		if (!this.isInEditMode())
			this.context = (SlotsActivity) context;

	}

	public SlotMachineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode())
			this.context = (SlotsActivity) context;

	}

	public SlotMachineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!this.isInEditMode())
			this.context = (SlotsActivity) context;
		
	}

	/**
	 * Stores the sound-playing activity only; the SlotsActivity context from the constructor is
	 * left unchanged.
	 */
	public void setContext(SlotMachineActivity holder) {
		this.holder = holder;

	}

	public Game getGame() {
		return game;
	}

	protected void onDetachedFromWindow() {
		targets.clear();
		super.onDetachedFromWindow();
	}

	/**
	 * Uses the highroller graphic set when this game is the instant-winner game, and madmoney
	 * otherwise; each amount maps to the URL of graphic iw_<set>_<amount>, so amount 25 in other
	 * games uses iw_madmoney_25. This must run before setReels, whose tiles read game and
	 * cashBitmaps.
	 */
	@SuppressWarnings("deprecation")
	public void setGame(Game game) {
		this.game = game;

		String s;
		if (game.getId().equals(Initialize.get(true).getInstantWinnerGame())) {
			s = "highroller";
		} else {
			s = "madmoney";
		}

		cashBitmaps.put(
				1,
				SlotsActivity.getImageUrl(
						Initialize.get(true).getData()
								.getGraphicById("iw_" + s + "_1")));
		cashBitmaps.put(
				2,
				SlotsActivity.getImageUrl(
						Initialize.get(true).getData()
								.getGraphicById("iw_" + s + "_2")));
		cashBitmaps.put(
				5,
				SlotsActivity.getImageUrl(
						Initialize.get(true).getData()
								.getGraphicById("iw_" + s + "_5")));
		cashBitmaps.put(
				10,
				SlotsActivity.getImageUrl(
						Initialize.get(true).getData()
								.getGraphicById("iw_" + s + "_10")));
		cashBitmaps.put(
				25,
				SlotsActivity.getImageUrl(
						Initialize.get(true).getData()
								.getGraphicById("iw_" + s + "_25")));
		cashBitmaps.put(
				50,
				SlotsActivity.getImageUrl(
						Initialize.get(true).getData()
								.getGraphicById("iw_" + s + "_50")));
		cashBitmaps.put(
				100,
				SlotsActivity.getImageUrl(
						Initialize.get(true).getData()
								.getGraphicById("iw_" + s + "_100")));

	}

	public void setGameData(GameData data, SlotMachineActivity sma) {
		setReels(data.data.reels, sma);
	}

	public void setConnectionIssueIVHolder(
			RelativeLayout connectionIssueIVHolder) {
		this.connectionIssueIVHolder = connectionIssueIVHolder;

	}

	/**
	 * Loops one reel every 4 s until its ReelAnimatorListener cancels the animation.
	 */
	public void spinReel(SlotReel reel) {

		final ImageView[] tiles = reel.getTiles();
		// Jumps to the far end of the strip. Only an end value is given, so the animator takes the
		// current scrollY as its start value, and every repeat runs from here down to 0.
		reel.setScrollY((tiles.length) * reelSize - 2);
		Log.d("SlotMachineViewREELS", "Reel " + reel.getReelIndex()
				+ " preset scroll to " + reel.currentTileNumber() + "@"
				+ (reel.getLandingIndex() + 3) * reelSize);
		int remainingTiles = tiles.length - reel.currentTileNumber();
		ObjectAnimator animator = ObjectAnimator.ofInt(reel, "scrollY", 0);
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(4000);

		animator.setStartDelay(0);
		reel.setCurrentAnimation(animator);
		// Repeats forever; only the update listener ends this animation.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ReelAnimatorListener().init(animator,
				this, reel));

		Runnable task = new Runnable() {

			ObjectAnimator animator;

			@Override
			public void run() {
				animator.start();

			}

			public Runnable init(ObjectAnimator animator) {
				this.animator = animator;
				return this;
			}

		}.init(animator);
		// Started on the UI thread, so the update callbacks also run there.
		this.context.runOnUiThread(task);
		Log.d("SlotMachineViewREEL", "Reel " + reel.getReelIndex()
				+ " animating scroll to " + tiles.length * reelSize);

	}

	/**
	 * Starts all five reel loops; it is called when reel 4's pre-bounce ends.
	 */
	public void spinReels() {

		for (int i = 0; i < 5; i++) {
			final SlotReel reel = reels[i];

			spinReel(reel);

		}

	}

	/**
	 * Runs on every frame of a looping reel and decides when that reel may begin landing.
	 */
	public class ReelAnimatorListener implements
			ValueAnimator.AnimatorUpdateListener {
		ObjectAnimator animator;
		SlotReel reel;
		SlotMachineView slotMachine;

		public ValueAnimator.AnimatorUpdateListener init(
				ObjectAnimator animator, SlotMachineView slotMachine,
				SlotReel reel) {
			this.slotMachine = slotMachine;
			this.animator = animator;
			this.reel = reel;
			return this;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator valueAnimator) {

			// Once the reel is marked ending, later frames do nothing.
			if (reel.reelEnding == false) {
				long spinTime = System.currentTimeMillis()
						- lastSpinStarted;
				// Example: a minimum of 2.0 s gives reel 0 a target of 2000 ms and reel 3 a target
				// of 2750 ms after the spin started.
				long desiredSpinTime = (long) (Initialize.get(true).getData()
						.getMessages().getSpinMinimumTimeSeconds()
						* 1000 + reel.reelIndex * INTER_REEL_DELAY);

				boolean reelsReadyToDisplayResult;

				// setReels and finishSpin both give landingIndex a strip position, so after setup
				// this test depends on elapsed time; the arrival of the result is signalled
				// separately by spinRetrievedDataProperly.
				if (reel.getLandingIndex() != -1
						&& spinTime >= desiredSpinTime) {
					reelsReadyToDisplayResult = true;
				} else {
					reelsReadyToDisplayResult = false;
				}

				long millisSinceReelsReady = spinTime - desiredSpinTime;

				// The reel needs both enough elapsed time and a stored result. The loop is
				// cancelled and reelEnding is set first, so later frames cannot start a second
				// landing.
				if (reelsReadyToDisplayResult && spinRetrievedDataProperly) {
					connectionIssueIVHolder.setVisibility(View.GONE);
					animator.cancel();
					animator.removeAllUpdateListeners();
					reel.reelEnding = true;
					Runnable task = new Runnable() {

						ObjectAnimator animator;
						SlotReel reel;
						SlotMachineView slotMachine;

						public Runnable init(ObjectAnimator animator,
								SlotMachineView slotMachine, SlotReel reel) {
							this.slotMachine = slotMachine;
							this.animator = animator;
							this.reel = reel;
							return this;
						}

						@Override
						public void run() {
							if (results != null && results.data != null
									&& results.data.result != null
									&& results.data.result.payouts != null
									&& results.data.result.payouts.length > 0) {
								Log.d("SlotMachineViewREELSVAL",
										results.data.result.payouts[0].comboPattern);

							}

							// Rewrites the tiles two rows ahead in the direction of travel with
							// the result symbols and returns their pixel offset, so the 500 ms
							// decelerating scroll keeps the reel's direction while it lands.
							int targetScroll = reel.fakeLandingReel();

							Log.d("SlotMachineViewREELS", "Reel "
									+ reel.getReelIndex() + " starting at "
									+ reel.currentTileNumber()
									+ " faking, stopping at " + targetScroll);

							ObjectAnimator animator2 = ObjectAnimator.ofInt(
									reel, "scrollY", targetScroll);
							animator2.setInterpolator(new DecelerateInterpolator());
							animator2
									.setDuration(REELS_SCROLL_RESOLUTION_DURATION_MILLIS);

							// This listener plays the stop sound and, for the last reel, sends the
							// end-of-spin notification.
							animator2.addListener(new ReelCompletionListener()
									.init(slotMachine, reel));
							animator2.start();

						}

					}.init(animator, slotMachine, reel);
					context.runOnUiThread(task);

				} else if (reelsReadyToDisplayResult
						&& millisSinceReelsReady > REEL_TIMEOUT_BUFFER_MILLIS) {
					// The result is still missing 10 s after this reel's minimum time, so the
					// connection indicator shows while the reel keeps looping.
					connectionIssueIVHolder.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * Runs when a reel's landing animation ends.
	 */
	public class ReelCompletionListener implements
			android.animation.Animator.AnimatorListener {

		SlotReel reel;
		SlotMachineView slotMachine;
		public Animator.AnimatorListener init(SlotMachineView slotMachine, SlotReel reel) {

			this.slotMachine = slotMachine;
			this.reel = reel;
			return this;

		}

		public ReelCompletionListener() {
		}

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {

			// The message goes straight to handleMessage, so it is handled at once on this thread;
			// holder must already be set through setContext.
			Bundle b = new Bundle();
			b.putInt(SlotMachineActivity.EXTRA_SOUND_SAMPLE_ID, R.raw.spinbutton);
			Message m = new Message();
			m.setData(b);
			holder.remoteSoundController.handleMessage(m);
			
			// Listeners receive results, which finishSpin stored before any reel could start
			// landing, and the spin sound stream is then stopped.
			if (reel.reelIndex == 4) // last reel only!
			{
				slotMachine.notifyListeners(results);

				Bundle b2 = new Bundle();
				b2.putInt(SlotMachineActivity.EXTRA_SOUND_SAMPLE_ID_STOP, holder.getSpinSoundStreamID());
				Message m2 = new Message();
				m2.setData(b2);
				holder.remoteSoundController.handleMessage(m2);

			}
			
		}

	}

	/**
	 * Image URLs for one tile: icon for the symbol and, when set, an instant-win cash image shown
	 * in front of the icon.
	 */
	public static class ReelIconPair {
		String icon;
		String symbol;
		String iwResource = null;

		/**
		 * iwResource is compared by reference and icon by value.
		 */
		public boolean equals(Object o) {
			if (!(o instanceof ReelIconPair))
				return false;
			return ((ReelIconPair) o).iwResource == iwResource
					&& ((ReelIconPair) o).icon.equals(this.icon);
		}
	}

	/**
	 * Records bet and lines for retries and starts the result request. It then scrolls each reel
	 * 20 dp further along its strip over 200 ms; when reel 4's move ends, all reels start looping.
	 */
	public void preBounce(int bet, int lines) {
		lastBet = bet;
		lastLines = lines;
		spinDataRetriever = new SpinDataRetriever();
		spinDataRetriever.execute(game.getId(), bet, lines);

		for (int i = 0; i < 5; i++) {
			final SlotReel reel = reels[i];
			// Re-arms the landing check for this spin.
			reel.reelEnding = false;
			ObjectAnimator animator = ObjectAnimator.ofInt(reels[i], "scrollY",
					reel.getScrollY()
							+ context.getPixelsInDPs(20f));
			animator.setInterpolator(new LinearInterpolator());
			animator.setDuration(REELS_SCROLL_PRE_BOUNCE_DURATION_MILLIS);

			

			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {

				}

				@Override
				public void onAnimationRepeat(Animator arg0) {

				}

				@Override
				public void onAnimationEnd(Animator arg0) {

					// All five bounces start together and last the same time, so the end of reel
					// 4's bounce starts the loops for every reel.
					if (reel.reelIndex == 4) // last reel 
										
					{
						spinReels();
					}
					
				}

				@Override
				public void onAnimationCancel(Animator arg0) {

				}
			});
			animator.start();
		}
	}

	public void startSpin(int bet, int lines) {
		// Only one spin may run at a time. A spin whose result is not stored leaves the flag
		// false, so further presses only show the connection indicator.
		if (spinRetrievedDataProperly) {
			spinRetrievedDataProperly = false;
			// Taken before the request starts, so the minimum spin time counts from the press.
			lastSpinStarted = System.currentTimeMillis();
			
			preBounce(bet, lines);
		} else {
			connectionIssueIVHolder.setVisibility(View.VISIBLE);
			Log.e(TAG,
					"Still waiting for last spin to say it retrieved data properly!");
		}

	}

	public void setIcons(Map<String, String> icons) {
		this.icons = icons;

	}

	/**
	 * Builds the five reels from one string each, with one character per symbol. icons, game and
	 * cashBitmaps must be set, and the view must already have its size, because reelSize comes
	 * from getWidth(); a width of 0 gives zero-size reels.
	 */
	public void setReels(String[] s, final SlotMachineActivity sma) {

		// Example: a width of 1000 px gives a reelSize of 200, tiles 156 px tall and reels 156 px
		// wide.
		this.reelSize = (int) (getWidth() * ICON_SIZE_MULTIPLIER);
		for (int i = 0; i < 5; i++) {

			final SlotReel reel = new SlotReel(this.context);
			reel.reelIndex = i;
			

			

			reel.setHorizontalScrollBarEnabled(false);
			reel.setVerticalScrollBarEnabled(false);

			// one symbol per character
			String[] reelIcons = s[i].split("(?!^)");

			reel.setSymbols(reelIcons);

			// Ten copies of the symbol sequence plus three lead-in tiles for indexes -3 to -1;
			// e.g. 6 symbols give 63 tiles.
			ImageView[] tiles = new ImageView[reelIcons.length * 10 + 3];
			reel.setTiles(tiles);

			android.widget.FrameLayout.LayoutParams paramsr = null;
			// In the old format a reel is 2.985 × reelSize tall (597 px for a reelSize of 200). In
			// the new format it is exactly three tiles tall (468 px) and has a small extra left
			// spacing.
			if (!Initialize.get(true).getData().isUseNewSlotFormat()) {

				paramsr = new android.widget.FrameLayout.LayoutParams(
						(int) (this.reelSize * REEL_SIZE_REMULTIPLIER),
						(int) (this.reelSize * 2.985f));
				paramsr.leftMargin = (int) (this.getWidth()
						* REELS_WIDTH_MULTIPLIER
						* i + this.getWidth() * REELS_LEFT_MARGIN_MULTIPLIER);

				paramsr.topMargin = (int) (this.getHeight() * REELS_TOP_MARGIN_MULTIPLIER);
			} else {
				paramsr = new android.widget.FrameLayout.LayoutParams(
						(int) (this.reelSize * REEL_SIZE_REMULTIPLIER),
						(int) (this.reelSize * REEL_SIZE_REMULTIPLIER * (3.f)));
				paramsr.leftMargin = (int) (this.getWidth()
						* REELS_WIDTH_MULTIPLIER
						* i + this.getWidth() * REELS_LEFT_MARGIN_MULTIPLIER + (this
						.getWidth() * REELS_LEFT_MARGIN_SPACER_MULTIPLIER));

				paramsr.topMargin = (int) (this.getHeight() * REELS_TOP_MARGIN_MULTIPLIER);
			}
			reel.setLayoutParams(paramsr);

			LinearLayout linLay = new LinearLayout(context);

			reel.addView(linLay);
			linLay.setOrientation(LinearLayout.VERTICAL);

			reel.setIcons(this.icons);

			// n starts at -3, so tiles[n + 3] fills the slots from 0 upward; the negative indexes
			// map into the symbol list through getSymbolForIndex.
			int n = -3;
			for (n = -3; n < reelIcons.length * 10; n++) {
				final ImageView iv = new ImageView(context);

				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setTag(R.id.view_key_reel_icon_symbol,
						reel.getSymbolForIndex(n));

				ReelIconPair rip = reel.getBitmapForIndex(n);

				if (rip.iwResource == null) {
					Picasso.with(getContext().getApplicationContext())
							.load(rip.icon).into(iv);
				} else {
					// instant-win image in front, the regular icon as background
					Picasso.with(getContext().getApplicationContext())
							.load(rip.iwResource).into(iv);

					// setBackground exists only from Jelly Bean (API 16), so older devices use the
					// deprecated setBackgroundDrawable for the icon behind the cash image.
					int sdk = android.os.Build.VERSION.SDK_INT;
					if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {

						Target target = new Target() {

							@SuppressWarnings("deprecation")
							@Override
							public void onBitmapLoaded(Bitmap bitmap,
									Picasso.LoadedFrom p) {
								iv.setBackgroundDrawable(new BitmapDrawable(
										getResources(), bitmap));

							}

							@Override
							public void onBitmapFailed(Drawable arg0) {

							}

							@Override
							public void onPrepareLoad(Drawable arg0) {

							}
						};

						// Held here until the view is detached, because this path never removes
						// the Target.
						targets.add(target);
						Picasso.with(getContext().getApplicationContext())
								.load(rip.icon).into(target);
					} else {

						Target target = new Target() {

							@TargetApi(16)
							@Override
							public void onBitmapLoaded(Bitmap bitmap,
									Picasso.LoadedFrom p) {
								iv.setBackground(new BitmapDrawable(
										getResources(), bitmap));

							}

							@Override
							public void onBitmapFailed(Drawable arg0) {

							}

							@Override
							public void onPrepareLoad(Drawable arg0) {

							}
						};

						targets.add(target);
						Picasso.with(getContext().getApplicationContext())
								.load(rip.icon).into(target);
					}

				}

				tiles[n + 3] = iv;

				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, (int) (this.reelSize * REEL_SIZE_REMULTIPLIER));

				iv.setLayoutParams(lparams);

				linLay.addView(iv);

				Runnable task = new Runnable() {

					@Override
					public void run() {

						// Picks a start tile from 3 to 32 and sets landingIndex three lower, in
						// the range 0 to 29; the scroll is measured in reelSize, not in the
						// 0.78-scaled tile height. One task is posted per tile and each draws a
						// new random value, so the last one to run decides the position.
						final int startingIndex = (3 + (int) (30.f * Math
								.random()));
						reel.scrollTo(0, startingIndex * (reelSize));
						reel.landingIndex = startingIndex - 3;

					}

				};
				sma.runOnUiThread(task);
			}

			sma.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					SlotMachineView.this.addView(reel);

				}

			});

			reels[i] = reel;

		}
		// Each runOnUiThread call in this method either runs at once or is queued in order, so the
		// activity's fade-in comes after every reel is added.
		sma.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				sma.fadeInOnceReady();

			}

		});

	}

	public void postLayout() {
	}

	/**
	 * A non-static inner class, so implementations are created with an enclosing SlotMachineView.
	 * spinFinished fires after reel 4 lands, and update fires when a valid result is stored.
	 */
	public abstract class SlotEventListener {
		public abstract void spinFinished(SpinData result);

		public abstract void update();

	}

	public void addEventListener(SlotEventListener listener) {
		listeners.add(listener);
	}

	public void removeAllEventListeners() {
		listeners.clear();
	}

	protected void notifyListeners(SpinData data) {
		for (SlotEventListener listener : listeners) {
			listener.spinFinished(data);
		}

	}

	protected void notifyUpdate() {
		for (SlotEventListener listener : listeners) {
			listener.update();
		}

	}

	/**
	 * Adds a full-size ImageView showing the given image URL. FrameLayout draws later children on
	 * top, so whether the frame covers the reels depends on whether it is added before or after
	 * them.
	 */
	public void setFrame(String bitmap) {

		ImageView iv = new ImageView(this.context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		iv.setLayoutParams(params);

		Picasso.with(getContext().getApplicationContext()).load(bitmap)
				.into(iv);

		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		this.addView(iv);

	}

	/**
	 * Fetches one spin result off the UI thread with params (game id, bet, lines); onPostExecute
	 * runs on the UI thread and passes the result, or null, to finishSpin.
	 */
	private class SpinDataRetriever extends AsyncTask<Object, Void, SpinData> {
		final Context context;

		public SpinDataRetriever() {
			this.context = SlotMachineView.this.getContext();

		}

		@Override
		protected SpinData doInBackground(Object... params) {

			String gameID = (String) params[0];
			int bet = (Integer) params[1];
			int lines = (Integer) params[2];
			SpinData retVal = null;
			try {
				// The timeout is the minimum spin time plus 10 s; e.g. 2.0 s gives 12000 ms. The
				// fourth argument is the user's last spin timestamp in milliseconds.
				retVal = SPIN_DATA_PROTOTYPE.getStandardWithParams(
						this.context,
						false,
						REEL_TIMEOUT_BUFFER_MILLIS
								+ (int) (Initialize.get(true).getData()
										.getMessages()
										.getSpinMinimumTimeSeconds() * 1000),
						new String[] { gameID, Integer.toString(bet),
								Integer.toString(lines),
								Long.toString(Initialize.get(true).getUser()
										.getLastSpinTimestamp().getTime()) });
			} catch (Exception e) {
				// Any failure returns null, which finishSpin treats as a missing result and
				// retries.
				Log.e(TAG, "Error getting spindata.", e);
			}
			return retVal;
		}

		@Override
		protected void onCancelled() {
			// Clears the field once this task has ended, whether it finished or was cancelled.
			spinDataRetriever = null;
		}

		@Override
		protected void onPostExecute(SpinData result) {
			spinDataRetriever = null;
			finishSpin(result);

		}
	}

	public void destructor() {
	}

	/**
	 * Returns the tile that lies offset rows from the reel's current top tile; offset must keep
	 * that index inside the tiles array.
	 */
	public ImageView getTile(int r, int offset) {

		final SlotReel reel = reels[r];
		int i = reel.currentTileNumber();

		return reel.getTiles()[i + offset];
	}

	/**
	 * A ScrollView holding one vertical strip of tiles; touches are ignored, so only animations
	 * move it. landingIndex is the symbol index of the result's first row, and instantWinAmount is
	 * the cash value that forces instant-win images when the reel lands.
	 */
	private class SlotReel extends ScrollView {

		private String[] symbols;
		private ImageView[] tiles;
		/**
		 * -1 until setReels' start task or finishSpin sets it; ReelAnimatorListener never lands a
		 * reel while it is -1.
		 */
		int landingIndex = -1;
		int reelIndex = -1;
		/**
		 * First row of the rewritten landing tiles; always at least 1 once set.
		 */
		int fakedTileIndex = 0;
		public boolean reelEnding;
		ObjectAnimator currentAnimation;
		private Map<String, String> icons;
		Integer instantWinAmount = null;

		SlotsActivity context;

		public String[] getSymbols() {
			return symbols;
		}

		public void setSymbols(String[] symbols) {
			this.symbols = symbols;
		}

		public void setIcons(Map<String, String> icons) {
			this.icons = icons;
		}

		public SlotReel(Context context) {
			super(context);
			this.context = (SlotsActivity) context;
		}

		public SlotReel(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = (SlotsActivity) context;
		}

		public SlotReel(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			this.context = (SlotsActivity) context;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return false;

		}

		public int getReelIndex() {
			return reelIndex;
		}

		public int getLandingIndex() {
			return landingIndex;
		}

		public void setLandingIndex(int landingIndex) {
			this.landingIndex = landingIndex;
		}

		public void setCurrentAnimation(ObjectAnimator anim) {
			this.currentAnimation = anim;
		}

		/**
		 * The row at the top edge, found by integer division; e.g. scrollY 1000 with 156 px tiles
		 * gives 6. Returns 0 before the tiles exist or are measured.
		 */
		public int currentTileNumber() {
			if (tiles.length < 1)
				return 0;
			if (tiles[0].getHeight() == 0)
				return 0;

			return getScrollY() / (tiles[0].getHeight());

		}

		public ImageView[] getTiles() {
			return tiles;
		}

		public void setTiles(ImageView[] tiles) {
			this.tiles = tiles;
		}

		/**
		 * Maps a strip index to a symbol: a non-negative n wraps with %, and a negative n adds
		 * length - 1. With 6 symbols, n = 13 gives 1 and n = -1 gives 4. n must be at least 1 -
		 * length, so n = -3 needs at least four symbols.
		 */
		String getSymbolForIndex(int n) {
			final String[] reelIcons = this.getSymbols();

			int i;
			if (n < 0)
				i = (n + (reelIcons.length - 1));
			else
				i = n % reelIcons.length;

			return reelIcons[i];
		}

		/**
		 * Uses the same index mapping as getSymbolForIndex, then decides whether the tile also
		 * gets a cash image.
		 */
		ReelIconPair getBitmapForIndex(int n) {

			ReelIconPair returnPair = new ReelIconPair();
			final String[] reelIcons = this.getSymbols();

			int i;
			if (n < 0)
				i = (n + (reelIcons.length - 1));
			else
				i = n % reelIcons.length;

			returnPair.icon = this.icons.get(reelIcons[i]);
			returnPair.symbol = reelIcons[i];

			// Cash image URLs for the payout amounts of whichever instant-win game this is; the
			// list stays empty for other games.
			List<String> iwChoices = new ArrayList<String>();
			if (game.getId().equals(
					Initialize.get(true).getInstantWinnerGame())) {
				for (final Integer bet : Initialize.get(true).getData()
						.getIwNewPayouts()) {
					iwChoices.add(cashBitmaps.get(bet));
				}

			} else if (game.getId().equals(
					Initialize.get(true).getInstantWinnerClassicGame())) {
				for (final Integer bet : Initialize.get(true).getData()
						.getIwClassicPayouts()) {
					iwChoices.add(cashBitmaps.get(bet));
				}
			}

			// A pending instant win puts its cash image on every tile asked for; amounts outside
			// the seven listed fall back to a choice by position.
			if (instantWinAmount != null) {

				switch (this.instantWinAmount) {
				case 1:

					returnPair.iwResource = cashBitmaps.get(1);

					break;
				case 2:

					returnPair.iwResource = cashBitmaps.get(2);
					break;
				case 5:

					returnPair.iwResource = cashBitmaps.get(5);
					break;
				case 10:

					returnPair.iwResource = cashBitmaps.get(10);
					break;
				case 25:

					returnPair.iwResource = cashBitmaps.get(25);
					break;
				case 50:

					returnPair.iwResource = cashBitmaps.get(50);
					break;
				case 100:

					returnPair.iwResource = cashBitmaps.get(100);
					break;
				default:
					returnPair.iwResource = iwChoices.get(i
							% iwChoices.size());

				}

			} else if (game.getId().equals(
					Initialize.get(true).getInstantWinnerGame())
					|| game.getId().equals(
							Initialize.get(true).getInstantWinnerClassicGame())) {

				// In instant-win games with no pending win, positions whose i mod (choices + 1) is
				// 2 or 4 stay plain, and the others get a cash image. For example, 7 choices give
				// mod 8, so i = 2, 4, 10 and 12 stay plain.
				if ((i % (iwChoices.size() + 1)) != 2
						&& (i % (iwChoices.size() + 1)) != 4)
					returnPair.iwResource = iwChoices.get(i % iwChoices.size());

			}
			return returnPair;

		}

		/**
		 * Called as a reel starts landing. The loop scrolls toward 0, so two rows lower in scrollY
		 * lies just ahead in the direction of travel.
		 */
		public int fakeLandingReel() {

			int current = currentTileNumber();

			// rewrite tiles just above the current position so the reel lands on the result
			fakedTileIndex = current - 2;

			// Clamped to 1 so that tile fakedTileIndex - 1 is at index 0 or above; e.g. a current
			// tile of 12 gives 10, and rows 9 to 12 are rewritten.
			fakedTileIndex = (fakedTileIndex >= 1) ? fakedTileIndex : 1;

			Log.d("SlotMachineViewREELSVAL", "Landing index " + landingIndex);

			// Rewrites four rows, landingIndex - 1 to landingIndex + 2, covering the result's rows
			// and the row just above them.
			for (int i = -1; i < 3; i++) {
				final ImageView iv = tiles[fakedTileIndex + i];

				final ReelIconPair rip = getBitmapForIndex(landingIndex + i);

				iv.setTag(R.id.view_key_reel_icon_symbol,
						getSymbolForIndex(landingIndex + i));

				Log.d("SlotMachineViewREELSVAL", "Reel " + reelIndex + "/" + i
						+ ":" + rip.symbol);

				int sdk = android.os.Build.VERSION.SDK_INT;
				// Plain result tile: clears any instant-win background left on this recycled tile.
				if (rip.iwResource == null) {

					Picasso.with(getContext().getApplicationContext())
							.load(rip.icon).into(iv);

					if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
						iv.setBackgroundDrawable(null);
					} else {
						iv.setBackground(null);
					}

				} else {

					Picasso.with(getContext().getApplicationContext())
							.load(rip.iwResource).into(iv);

					if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {

						Target target = new Target() {

							@SuppressWarnings("deprecation")
							@Override
							public void onBitmapLoaded(Bitmap bitmap,
									Picasso.LoadedFrom p) {
								iv.setBackgroundDrawable(new BitmapDrawable(
										getResources(), bitmap));
								// Drops the strong reference once the background is set.
								cleanUp();
							}

							@Override
							public void onBitmapFailed(Drawable arg0) {

							}

							@Override
							public void onPrepareLoad(Drawable arg0) {

							}

							private void cleanUp() {
								try {
									targets.remove(this);
								} catch (Exception e) {
									Log.d(TAG, "exception removing hard target ref", e);
								}
							}

						};

						targets.add(target);
						Picasso.with(getContext().getApplicationContext())
								.load(rip.icon).into(target);
					} else {

						Target target = new Target() {

							@TargetApi(16)
							@Override
							public void onBitmapLoaded(Bitmap bitmap,
									Picasso.LoadedFrom p) {
								iv.setBackground(new BitmapDrawable(
										getResources(), bitmap));
								cleanUp();
							}

							@Override
							public void onBitmapFailed(Drawable arg0) {

							}

							@Override
							public void onPrepareLoad(Drawable arg0) {

							}

							private void cleanUp() {
								try {
									targets.remove(this);
								} catch (Exception e) {
									Log.d(TAG, "exception removing hard target ref", e);
								}
							}

						};

						targets.add(target);
						Picasso.with(getContext().getApplicationContext())
								.load(rip.icon).into(target);
					}

				}

			}
			// landing scroll offset in pixels
			return fakedTileIndex * tiles[0].getHeight();

		}

	}

	/**
	 * Receives each request's outcome on the UI thread. A result counts only if it has reel
	 * indices for all five reels; otherwise the request is retried. On success the reels are
	 * released and each reel's landing position is stored.
	 */
	void finishSpin(SpinData result) {

		if (result == null || result.data == null
				|| result.data.result == null
				|| result.data.result.reelIndices == null
				|| result.data.result.reelIndices.length < this.reels.length) {
			// Cancels any running request before the retry replaces it.
			if (this.spinDataRetriever != null) {
				this.spinDataRetriever.cancel(true);
			}

			this.results = null;

			// retry fetching the spin result
			Runnable task = new Runnable() {

				@Override
				public void run() {
					spinDataRetriever = new SpinDataRetriever();
					spinDataRetriever.execute(game.getId(), lastBet,
							lastLines);
				}

			};

			// A retry happens only while the view is attached; a detached view schedules nothing,
			// so the flag stays false and the reels keep looping. Errors as well as exceptions are
			// caught, so a failing isAttachedToWindow call is logged instead of crashing.
			try {
				if (this.isAttachedToWindow()) {
					try {
						// Retries after 750 ms; if posting fails, the request is made at once.
						this.getHandler().postDelayed(task, 750);
					} catch (Exception e) {
						task.run();
					}
				}
			} catch(Error err) {
				IOUtils.log(TAG, err);
			}

			return;
		}

		if (connectionIssueIVHolder != null)
			connectionIssueIVHolder.setVisibility(View.GONE);
		// Setting the flag releases the reels at their next frame. The landing indices are set
		// further down in this same UI-thread call, before any frame can read them.
		this.spinRetrievedDataProperly = true;
		this.notifyUpdate();
		// Keeps the stored last spin timestamp matched to the server's, because the next request
		// sends it.
		Initialize.get(true).getUser()
				.setLastSpinTimestamp(result.getUser().getLastSpinTimestamp());
		this.results = result;

		{
			// Stays null unless this result carries an unviewed instant win, so an earlier win is
			// cleared from every reel below.
			Integer instantWinAmount = null;
			for (final SlotReel reel : reels) {
				String s = "";

				for (final String symbol : reel.getSymbols())
					s += symbol;
				Log.d("SlotMachineViewREELSVAL", s);
			}

			if (this.results.data.result.payouts != null
					&& this.results.data.result.payouts.length > 0) {

				String s = "";
				for (int i : this.results.data.result.reelIndices) {
					s += ":" + i;
				}
				Log.d("SlotMachineViewREELSVAL", "winner indices:" + s);

			}

			if (this.results.data.result.instantWinner != null
					&& !this.results.data.result.instantWinner.viewed) {

				instantWinAmount = this.results.data.result.instantWinner
						.cashValue;

			}

			for (int i = 0; i < this.reels.length; i++) {

				// Reel i lands on reelIndices[i]; fakeLandingReel then shows symbols from that
				// index - 1 onward.
				reels[i].setLandingIndex(result.data.result.reelIndices[i]);
				reels[i].instantWinAmount = instantWinAmount;
			}

		}
	}

}
