/*
 * Builds the combo pay-table page for one game. onCreate reads a tile-to-image map from the
 * intent. If the Initialize data is present, afterCreate looks up the game by the id extra and
 * fills card layouts from the game's combo list and its parallel pay list. Picasso loads the game
 * icon, each card's tile image and the bar background asynchronously. The navigation methods pass
 * the same "bitmaps" extra and game id to the intro and wilds pages.
 */
package com.cyleto.spintowinslots.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.http.Client;
import com.cyleto.spintowinslots.model.initialize.Game;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.util.NumberUtils;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PayoutActivity extends SlotsActivity {
	private static final String TAG = "PayoutActivity";
	/**
	 * Card layouts are filled in order, one for each run of combos sharing a first character, so
	 * the combo list may hold at most ten such runs.
	 */
	private static int[] viewIds = new int[] { R.id.pay_col_1,
			R.id.pay_col_2,
			R.id.pay_col_3,
			R.id.pay_col_4,
			R.id.pay_col_5,
			R.id.pay_col_6,
			R.id.pay_col_7,
			R.id.pay_col_8,
			R.id.pay_col_9,
			R.id.pay_col_10 };
	
	Game game;
	
	/**
	 * Maps a combo's first character to the image location that Picasso loads into that card's
	 * icons; onCreate replaces it with the intent's "bitmaps" extra before afterCreate reads it.
	 */
	private Map<String, String> bitmaps = new HashMap<String, String>();
	
	public void afterCreate() {
		dismissReInitialize();

		game = Initialize.get(true).getGameForGameId(getIntent().getStringExtra(SlotMachineActivity.EXTRA_GAME_ID));
		ImageView backgroundImage;
		
		// With no intro there is no earlier page, so the extra dot and its spacer are removed and
		// the previous button is hidden but keeps its space.
		if (game.getIntro() == null)  {
			findViewById(R.id.payout_extra_dot).setVisibility(View.GONE);
			findViewById(R.id.payout_extra_dot_space).setVisibility(View.GONE);
			findViewById(R.id.payout_previous_button).setVisibility(View.INVISIBLE);
		}
		else {
			findViewById(R.id.payout_previous_button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					previousPayout(null);
				}
				
			});
		}
		
		// The first counted combo opens a card unless it starts with "|"; ll stays null until a
		// card is open, and values met before then are skipped.
		String lastTile = "|";
		LinearLayout ll = null;
		int cardIndex = 0;
		int payIndex = 0;
		int itemInCardIndex = 0;
		
		Picasso.with(getApplicationContext()).load(Client.getImageURL(Initialize.get(true).getData().getContentEndpoint(), game.getImageUrls().getMainIcon())).into(findImageViewById(R.id.game_icon));
		
		
		// Example: combos "Ax", "Ay", "*z", "Bx" with pays p0 to p3 put p0 in payout_5 and p1 in
		// payout_4 of card 1, skip "*z", and put p3 in payout_5 of card 2.
		for (String combo : game.getComboList()) {
			// Skip combos starting with *
			if (!combo.startsWith("*")) {
				// if new tile,
				if (!combo.startsWith(lastTile)) {
					// cardIndex only grows, so a run must be contiguous; a first character that
					// reappears later opens a fresh card.
					ll = (LinearLayout) findViewById(viewIds[cardIndex]);
					lastTile = combo.substring(0, 1);
					
					// Load the payout icons for this tile
					ArrayList<View> imageViews = getViewsByTag(ll, "payout_icon");
					
					for (View view : imageViews) {
						Picasso.with(getApplicationContext()).load(bitmaps.get(lastTile)).into((ImageView) view);
					}
					
					cardIndex++;
					itemInCardIndex = 0;
				}
				
				// Set the value
				if (ll != null) {
					// The first to fourth combos of a card fill payout_5 down to payout_2 and
					// unhide their holders; later combos in the same card are counted but not
					// shown.
					if (itemInCardIndex == 0) {
						ll.findViewById(R.id.payout_5_holder).setVisibility(View.VISIBLE);
						((AutoResizeTextView)ll.findViewById(R.id.payout_5)).setText(String.format(" = %s", NumberUtils.commaSeparatedNumber(game.getComboPays().get(payIndex))));
					}
					else if (itemInCardIndex == 1) {
						ll.findViewById(R.id.payout_4_holder).setVisibility(View.VISIBLE);
						((AutoResizeTextView)ll.findViewById(R.id.payout_4)).setText(String.format(" = %s", NumberUtils.commaSeparatedNumber(game.getComboPays().get(payIndex))));
					}
					else if (itemInCardIndex == 2) {
						ll.findViewById(R.id.payout_3_holder).setVisibility(View.VISIBLE);
						((AutoResizeTextView)ll.findViewById(R.id.payout_3)).setText(String.format(" = %s", NumberUtils.commaSeparatedNumber(game.getComboPays().get(payIndex))));
					}
					else if (itemInCardIndex == 3) {
						ll.findViewById(R.id.payout_2_holder).setVisibility(View.VISIBLE);
						((AutoResizeTextView)ll.findViewById(R.id.payout_2)).setText(String.format(" = %s", NumberUtils.commaSeparatedNumber(game.getComboPays().get(payIndex))));
					}
				}
				
				itemInCardIndex++;
			}
			
			// Also counts skipped "*" combos, so payIndex stays equal to the combo's position and
			// indexes the matching entry of getComboPays.
			payIndex++;
		}
		
		// scale the holder
		final View holder = findViewById(R.id.main_holder);
		// Posted so the fit runs after onCreate finishes, once the holder has been laid out.
		holder.post(new Runnable() {

			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(holder);
			}
			
		});
		
		// Now the background
		backgroundImage = findImageViewById(R.id.payout_background);
		Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getData().getBackgroundImages().getBar_background())).into(backgroundImage);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before afterCreate, which reads bitmaps while filling the cards.
		bitmaps = (HashMap<String, String>) getIntent().getSerializableExtra("bitmaps");
		setContentView(R.layout.activity_payout);
		
		// If we are not initialized for some reason, go back to the launch screen
		if (Initialize.get(true) == null) {
			switchActivity(LaunchActivity.class);
		}
		else {
			afterCreate();
		}
	}
	@Override
	public void logPageView() {
		// Get tracker.
		Tracker t = ((SpinToWinSlots) getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	/**
	 * Goes to the intro page with the same left-to-right slide as previousPayout when the game has
	 * an intro, otherwise straight to the slot machine.
	 */
	@Override
	public void onBackPressed() {
		if (game.getIntro() == null) {
			returnToSlotMachine(null);
		}
		else {
			switchActivity(PayoutIntroActivity.class, "bitmaps", getIntent().getSerializableExtra("bitmaps"), SlotMachineActivity.EXTRA_GAME_ID, game.getId());
			overridePendingTransition(R.animator.slide_out_ltr, R.animator.slide_in_ltr);
		}
	}
	
	public void returnToSlotMachine(View view) {
		switchActivity(SlotMachineActivity.class, SlotMachineActivity.EXTRA_GAME_ID, game.getId(), SlotMachineActivity.EXTRA_SUPRESS_INTRO_SONG, true);
	}
	
	/**
	 * The next page is the wilds page; the original "bitmaps" extra is passed on unchanged.
	 */
	public void nextPayout(View view) {
		switchActivity(PayoutWildsActivity.class, "bitmaps", getIntent().getSerializableExtra("bitmaps"), SlotMachineActivity.EXTRA_GAME_ID, game.getId());
		overridePendingTransition(R.animator.slide_out_rtl, R.animator.slide_in_rtl);
	}
	
	public void previousPayout(View view) {
		switchActivity(PayoutIntroActivity.class, "bitmaps", getIntent().getSerializableExtra("bitmaps"), SlotMachineActivity.EXTRA_GAME_ID, game.getId());
		overridePendingTransition(R.animator.slide_out_ltr, R.animator.slide_in_ltr);
	}
}
