/*
 * Shows the token purchase offers and handles buying them. afterCreate counts the visit, loads the
 * artwork and fills one row per qualifying item. reactToIabInitSuccess then fills in store prices
 * and wires each row's buy button. A tap consumes the SKU, starts the purchase flow and hands the
 * result to purchaseFinishedListener. On success that listener reports the purchase, may show a
 * popup and returns to the lobby. Both loops must skip the same items in the same order so that
 * row index i means the same item in each.
 */
package com.cyleto.spintowinslots.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.Sounds;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.apis.UpdateValues;
import com.cyleto.spintowinslots.model.common.LobbyPopup;
import com.cyleto.spintowinslots.model.initialize.Game;
import com.cyleto.spintowinslots.model.initialize.InAppPurchaseItem;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.ui.util.ErrorMessages;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.util.NumberUtils;
import com.cyleto.spintowinslots.util.iap.IabHelper;
import com.cyleto.spintowinslots.util.iap.IabResult;
import com.cyleto.spintowinslots.util.iap.Inventory;
import com.cyleto.spintowinslots.util.iap.Purchase;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.io.Serializable;

public class TokenPurchaseActivity extends SlotsActivity {
	
	/**
	 * Intent extra key holding a Senders value; leave and showFreeTokenScreen read it to decide
	 * where to navigate.
	 */
	public static final String BUNDLE_KEY_SENDER = "BUNDLE_KEY_SENDER";
	
	public static enum Senders implements Serializable{
		LOBBY, SLOT_MACHINE
	}

	private static final String TAG = "TokenPurchaseActivity";
	
	/**
	 * Set to true only by the purchase success path; while false, the first back press may show
	 * the no-purchase popup.
	 */
	private boolean madePurchase = false;
	
	/**
	 * Looked up in afterCreate from the intent's game id and used to reopen that game when the
	 * sender was the slot machine.
	 */
	private Game game;

	
	@Override
	public void onBackPressed() {
		// Shows the no-purchase popup only when no purchase was made, a popup is configured and
		// popupHasDisplayed is still false; the popup's completion then calls leave with no delay.
		if(!madePurchase && Initialize.get(true).getIapNoPurchasePopup() != null && !popupHasDisplayed){
			displayPopUp(Initialize.get(true).getIapNoPurchasePopup(), new Runnable() {
				@Override
				public void run() {
					leave();
				}
			}, 0L);
		} else if (shouldShowFreeTab()){
			// Otherwise, when the free tab is enabled, back goes to the free token screen instead
			// of leaving.
			showFreeTokenScreen(null);
		} else
			leave();
		
		
	}
	
	private void leave() {

		
		// The sender extra may be absent; a null or LOBBY sender both fall through to the lobby
		// switch below.
		Senders sender = (Senders)getIntent().getSerializableExtra(BUNDLE_KEY_SENDER);
		
		if(sender != null){
			if(sender.equals(Senders.SLOT_MACHINE)){
				// Returns to the same machine with its intro song suppressed, and skips the lobby
				// switch.
				switchActivity(SlotMachineActivity.class,
						SlotMachineActivity.EXTRA_GAME_ID, game.getId(),
						SlotMachineActivity.EXTRA_SUPRESS_INTRO_SONG, true
						);
				return;
			} else if (sender.equals(Senders.LOBBY)){
				// Do nothing
			} else {
				// Do nothing
			}
			
		} 
		
		switchActivity(LobbyActivity.class);
		
		
	}
	
	@Override
	public void logPageView() {
		Tracker t = ((SpinToWinSlots) getApplication())
				.getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());

	}
	
	/**
	 * Click-handler overload so a layout button can run the same back logic as the hardware key.
	 */
	public void onBackPressed(View v){
		onBackPressed();
	}
	
	/**
	 * Intentionally empty, so a reload request leaves this screen as it is.
	 */
	@Override
	public void reloadActivity() {

		// Do nothing
	}
	
	/**
	 * Row containers filled in order: the nth qualifying purchase item gets rows[n] in both
	 * afterCreate and reactToIabInitSuccess.
	 */
	private int[] rows = new int[]{
			R.id.token_purchase_row_1,
			R.id.token_purchase_row_2,
			R.id.token_purchase_row_3,
			R.id.token_purchase_row_4,
			R.id.token_purchase_row_5,
			R.id.token_purchase_row_6,
	};
	
	/**
	 * Hidden by default and made visible only when shouldShowFreeTab is true.
	 */
	private int[] freeTokensViewIds = new int[] {
			R.id.token_purchase_free_tokens_tab_background,
			R.id.token_purchase_free_tokens_tab_text
		};

	public void afterCreate() {
		dismissReInitialize();
		
		((AutoResizeTextView)findViewById(R.id.token_purchase_free_tokens_tab_text)).setText(Initialize.get(true).getData().getMessages().getFreeTabText());

		if(shouldShowFreeTab())
			for(int i : freeTokensViewIds)
				findViewById(i).setVisibility(View.VISIBLE);
		
		SharedPreferences preferences = SpinToWinSlots.APP.getAppPreferences();
		// The visit counter goes up by one on each creation (a stored 0 becomes 1); the purchase
		// completion may reset it.
		int visits = preferences.getInt("PREF_KEY_TOKEN_PURCHASE_VISITS_COUNT", 0);
		preferences.edit().putInt("PREF_KEY_TOKEN_PURCHASE_VISITS_COUNT", visits + 1).apply();
		
		game = Initialize.get(true).getGameForGameId(getIntent().getStringExtra(SlotMachineActivity.EXTRA_GAME_ID));
		
		// Starts billing setup; prices and buy-button listeners are set in reactToIabInitSuccess,
		// not here.
		iabInit();
		String imageURL = Initialize.get(true).getData().getMessages().getIapBackgroundImage();
		String overlayURL = Initialize.get(true).getData().getMessages().getIapOverlayImage();
		

		Picasso.with(getApplicationContext()).load(getImageUrl(imageURL)).into(findImageViewById(R.id.background));
		Picasso.with(getApplicationContext()).load(getImageUrl(overlayURL)).into(findImageViewById(R.id.overlay));
		Picasso.with(getApplicationContext()).load(getImageUrl(Initialize.get(true).getData().getMessages().getIapGridImage())).into(findImageViewById(R.id.token_purchase_grid));
		
		final View holder = findViewById(R.id.main_holder);
		
		// Posted so the fit runs after layout, when the holder and its container have been
		// measured.
		holder.post(new Runnable() {
			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(holder);
			}
		});
		
		int i = 0;
		for(final InAppPurchaseItem iap : Initialize.get(true).getData().getInAppPurchaseItems()){
			
			// Only TOKEN items with a position above zero get a row; this filter must match the
			// one in reactToIabInitSuccess.
			if(!iap.getItemType().equals("TOKEN"))
				continue;
			
			if(iap.getPosition()<=0)
				continue;
			
			LinearLayout row = (LinearLayout)findViewById(rows[i++]);
			
			((AutoResizeTextView)row.findViewById(R.id.token_purchase_row_base_tokens)).setText(NumberUtils.commaSeparatedNumber(iap.getBaseValue()));
			((AutoResizeTextView)row.findViewById(R.id.token_purchase_row_bonus_percent)).setText(getResources().getString(R.string.standard_percentage, iap.getPercentageValue()));
			((AutoResizeTextView)row.findViewById(R.id.token_purchase_row_result_tokens)).setText(NumberUtils.commaSeparatedNumber(iap.getValue()));
			
			
			// The snipe banner is shown only when a non-blank colour is given.
			if(iap.getSnipeColor() != null && !iap.getSnipeColor().trim().equals("")){
				row.findViewById(R.id.token_purchase_row_snipe).setVisibility(View.VISIBLE);
				((AutoResizeTextView)row.findViewById(R.id.token_purchase_row_snipe_text)).setText(iap.getSnipeText());
				
				// Reads the first six characters as RRGGBB hex with no '#', e.g. "FF8000" gives
				// r=255, g=128, b=0; the alpha is always forced to opaque.
				int r = Integer.parseInt(iap.getSnipeColor().substring(0,2),16);
				int g = Integer.parseInt(iap.getSnipeColor().substring(2,4),16);
				int b = Integer.parseInt(iap.getSnipeColor().substring(4,6),16);
				
				((ImageView)row.findViewById(R.id.token_purchase_row_snipe_background)).setColorFilter(Color.argb(0xFF, r, g, b));
						
				
			} else {
				// INVISIBLE, not GONE, so the row keeps its layout space.
				row.findViewById(R.id.token_purchase_row_snipe).setVisibility(View.INVISIBLE);
			}
			  
			
		}

	}
	
	/**
	 * Gets the billing result and posts every UI change through runOnUiThread.
	 */
	private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){

		@Override
		public void onIabPurchaseFinished(final IabResult result, Purchase info) {
			if(result.isFailure()){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						// Strips everything from the first '(' to the last ')' before showing the
						// message, e.g. "Canceled (code 1)" becomes "Canceled "; the log keeps the
						// full text.
						Toast.makeText(TokenPurchaseActivity.this, "Error purchasing: " + result.getMessage().replaceAll("\\(+.*\\)+", ""), Toast.LENGTH_LONG).show();
						Log.e(TAG, "Error purchasing: " + result.getMessage());
					}
				});
			} else {
				madePurchase = true;
				
				// Reports the purchase to the server; a null result is allowed and simply means no
				// popup.
				UpdateValues updateValues = UpdateValues.updateValues(TokenPurchaseActivity.this, "PURCHASE");
				
				LobbyPopup popupToDisplay = null;
				// Popup choice: the lobby popup first, else the data's initialization popup, else
				// none.
				if(updateValues != null && updateValues.getLobbyPopup() != null)
					popupToDisplay = updateValues.getLobbyPopup();
				else if(updateValues != null && updateValues.getData().getInitializationPopup() != null)
					popupToDisplay = updateValues.getData().getInitializationPopup();
				
				final LobbyPopup finalPopupToDisplay = popupToDisplay;
				
				// Runs after the popup is dismissed, or straight away when there is no popup.
				final Runnable completionRunnable = new Runnable() {
					@Override
					public void run() {
						
						// Reset counter if needed
						SharedPreferences preferences = SpinToWinSlots.APP.getAppPreferences();
						// Resets the counter to 1 only when it is below the free-screen threshold,
						// e.g. threshold 5: a stored 3 becomes 1, while a stored 7 is kept.
						int visits = preferences.getInt("PREF_KEY_TOKEN_PURCHASE_VISITS_COUNT", 1);
						if(visits < Initialize.get(true).getData().getIapVisitsBeforeFreeScreen()){
							preferences.edit().putInt("PREF_KEY_TOKEN_PURCHASE_VISITS_COUNT", 1).apply();
						}
						
						if(finalPopupToDisplay != null){
							// The claim sound plays once if either bonus is present, then one
							// explosion plays per bonus type.
							if(finalPopupToDisplay.getBonusEntries() > 0 || finalPopupToDisplay.getBonusTokens() > 0)
								Sounds.getInstance(getApplicationContext()).tryPlaySound(rawIDToSampleIDMap.get(R.raw.claimbonus));
							if(finalPopupToDisplay.getBonusEntries() > 0)
								animateExplosion(DailyBonusActivity.ExplosionType.ENTRIES, (FrameLayout) findViewById(R.id.frame_holder_popup));
							if(finalPopupToDisplay.getBonusTokens() > 0)
								animateExplosion(DailyBonusActivity.ExplosionType.TOKENS, (FrameLayout) findViewById(R.id.frame_holder_popup));
						}
						
						// The lobby opens one second later whether or not anything was animated.
						onlyHandler.postDelayed(new Runnable() {
					        @Override
					        public void run() {
					        	switchActivity(LobbyActivity.class);
					        }
					    }, 1000);
					}
				};
				
				// With a popup, the completion runnable becomes the popup's callback, with a delay
				// argument of 1000.
				if(finalPopupToDisplay != null)
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							displayPopUp(finalPopupToDisplay, completionRunnable, 1000);
						}
					});
				else 
					runOnUiThread(completionRunnable);
			}
		}
	};
	
	@Override
	public void reactToIabInitSuccess(final Inventory inventory) {
		
		// Setup buy buttons, change prices to match public values
		int i = 0;
		for(final InAppPurchaseItem iap : Initialize.get(true).getData().getInAppPurchaseItems()){
			
			if(!iap.getItemType().equals("TOKEN"))
				continue;
			
			if(iap.getPosition()<=0)
				continue;
			
			// Copied into a final so each posted runnable keeps its own row index while i keeps
			// advancing.
			final int finalI = i++;
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					final LinearLayout row = (LinearLayout)findViewById(rows[finalI]);
					
					@SuppressLint("DefaultLocale")
					final
					String SKU = iap.getITunesCode().toLowerCase();
					// Stays "-" when the store returns no details for the SKU.
					String price = "-";
					
					row.findViewById(R.id.token_purchase_row_purchase_price).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(iabSetup){
								// Consume item
								
								
								try {
									// Clears the helper's pending-async flag so a new operation
									// can start; an IllegalStateException is logged and ignored.
									iabHelper.flagEndAsync();
								} catch (IllegalStateException e){
									Log.e(TAG, "IAB tokenscreen error", e);
								}
								
								
								// Staging builds show which SKU is about to be bought.
								if(SpinToWinSlots.APP.getAppPreferences().getBoolean("PREF_KEY_WANTS_STAGING", false))
									Toast.makeText(TokenPurchaseActivity.this, "Let's buy " + SKU, Toast.LENGTH_SHORT).show();
								
								// Consumes any owned copy first and starts the purchase only in
								// the callback, because an owned, unconsumed item cannot be bought
								// again.
								iabHelper.consumeSKU(TokenPurchaseActivity.this, SKU, new Runnable() {
									@Override
									public void run() {
									
									
										// Request code 10001; the user id is passed as the
										// payload.
										iabHelper.launchPurchaseFlow(TokenPurchaseActivity.this, SKU, 10001, purchaseFinishedListener, Initialize.get(true).getUserId());
										
									}
								});
								
								

								
								
								
								
							} else {
								ErrorMessages.showIABError(TokenPurchaseActivity.this);
							}
						}
					});
					
					try {				
						// getSkuDetails returns null for a SKU missing from the inventory, so the
						// NullPointerException is the not-found case.
						price = inventory.getSkuDetails(SKU).getPrice();			}
					
					catch(NullPointerException e) {
						
						Log.e(TAG, "IAP SKU not found in Google Play: " + SKU);
						
					}
					
					((AutoResizeTextView)row.findViewById(R.id.token_purchase_row_purchase_price)).setText(price);
				}
			});
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_token_purchase);

		// Without initialization data the screen goes back to launch instead of building rows.
		if (Initialize.get(true) == null) {
			switchActivity(LaunchActivity.class);
		} else {
			afterCreate();
		}


	}
	
	public void showFreeTokenScreen(View v){
		Senders sender = (Senders)getIntent().getSerializableExtra(BUNDLE_KEY_SENDER);
		if(sender != null)
		if(sender.equals(Senders.SLOT_MACHINE)){
			// From the slot machine, the game id, the suppress-intro flag and the sender are all
			// forwarded.
			switchActivity(TokenFreeActivity.class, SlotMachineActivity.EXTRA_GAME_ID, game.getId(), 
					SlotMachineActivity.EXTRA_SUPRESS_INTRO_SONG, true,
					BUNDLE_KEY_SENDER, sender);
			return; 
		} 
		
		// Otherwise only the sender, possibly null, is forwarded.
		if(sender == null)
			switchActivity(TokenFreeActivity.class, BUNDLE_KEY_SENDER, null);
		else
			switchActivity(TokenFreeActivity.class, BUNDLE_KEY_SENDER, sender);

	}


}
