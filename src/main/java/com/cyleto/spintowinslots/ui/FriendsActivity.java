/*
 * Shows the player's friend list, lets them send gifts to one friend or all of them, and shows an
 * info popup. onCreate inflates the layout and, when initialization data exists, calls
 * afterCreate. afterCreate loads the background, waits for layout to size the holder and popup,
 * then fetches friends on a background task. The result is kept in data, a hint entry is inserted
 * at index 0, and a FriendsArrayAdapter is built over an array of the same Friend objects. Gift
 * actions run their network call off the main thread, then mark friends "unavailable" and rebind
 * rows. popupUp lets the back key close the popup before it leaves the screen.
 */
package com.cyleto.spintowinslots.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.apis.Facebook;
import com.cyleto.spintowinslots.model.apis.Social;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.initialize.SocialData;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;
import com.squareup.picasso.Picasso;

public class FriendsActivity extends SlotsActivity {
	private final static String TAG = "FriendsActivity";
	/**
	 * Set as soon as a popup is requested, before its image has loaded, and cleared only by
	 * hidePopup.
	 */
	private boolean popupUp = false;
	ListView friendsList;

	/**
	 * Assigned by the background fetch in afterCreate, so it stays null until that task finishes.
	 * Index 0 holds the inserted hint entry.
	 */
	SocialData data;
	FriendsArrayAdapter adapter;
	
	@Override
	public void onBackPressed() {
		// While a popup is flagged, back only closes it; a second press leaves for
		// MyAccountActivity.
		if (popupUp) {
			hidePopup(null);
		}
		else {
			switchActivity(MyAccountActivity.class);
		}
	}

	@Override
	public void logPageView() {
		Tracker t = ((SpinToWinSlots)getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void giftAll(View pressed) {
		// Gifting all friends is a blocking network call, so it runs in doInBackground; the list
		// updates happen in onPostExecute on the main thread.
		new AsyncTask<Object, Void, Void>() {
			protected Void doInBackground(Object...args) {
				Social.giftAllFriends(FriendsActivity.this);
				return null;
			}
			@Override protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (data.getData().size() > 0) {
					// The loop also marks the hint entry at index 0; getView never reads the gift
					// status of hint rows, so this has no visible effect on that row.
					for (SocialData.Friend f : data.getData()) {
						f.setGiftStatus("unavailable");
					}
				}
				redrawTable();
			}			
		}.execute();
	}

	protected void redrawTable() {
		// The adapter's array holds the same Friend objects as data's list, so status changes made
		// through data show up when visible rows are rebound.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Takes a View so a layout onClick can call it; onBackPressed passes null because the argument
	 * is never read.
	 */
	public void hidePopup(View pressed) {
		findViewById(R.id.friend_popup_holder).setVisibility(View.GONE);
		popupUp = false;
	}

	public void showPopupActive(View pressed) {
		showPopup(Initialize.get(true).getData().getGraphicById("friend_pop_inactive"));
	}
	
	public void showPopupTokenBonus(View pressed) {
		showPopup(Initialize.get(true).getData().getGraphicById("friend_pop_tokenbonus"));
	}

	private void showPopup(String imageId) {
		// The holder is made visible only in onSuccess. If the image fails, the holder stays
		// hidden while popupUp is true, so the next back press only runs hidePopup.
		popupUp = true;
		Picasso.with(getApplicationContext()).load(this.getImageUrl(imageId)).into(findImageViewById(R.id.friend_popup), new com.squareup.picasso.Callback() {
			public void onError() {
				Log.e(TAG, "Error loading friend popup");
			}
			public void onSuccess() {
				findViewById(R.id.friend_popup_holder).setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Requires Initialize.get(true) to be non-null; onCreate checks this before calling.
	 */
	public void afterCreate() {
		super.dismissReInitialize();
		
		friendsList = (ListView)findViewById(R.id.friend_list);
		((AutoResizeTextView)findViewById(R.id.friends_subheader)).setText(Initialize.get(true).getData().getMessages().getBonusAmountText());
		// The invite button is shown only to non-guest users and otherwise keeps its layout
		// visibility.
		if (!Initialize.get(true).getUser().isGuest()) {
			findViewById(R.id.friends_invite_top).setVisibility(View.VISIBLE);
		}
		
		final ImageView mainImageView = findImageViewById(R.id.friends_background);
	    String url = Initialize.get(true).getData().getBackgroundImages().getBar_background();
		Picasso.with(getApplicationContext()).load(this.getImageUrl(url)).into(mainImageView);

	    final View mainHolder = findViewById(R.id.main_holder);
		// post defers the sizing until after the first layout pass, when the container has real
		// dimensions to fit against.
		mainHolder.post(new Runnable() {
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
				// The popup image is fitted in its own posted runnable, after the holder itself
				// has been laid out.
				findViewById(R.id.friend_popup_holder).post(new Runnable() {
					public void run() {
						LayoutUtils.fitImageViewToContainer(findImageViewById(R.id.friend_popup));
					}
				});
				// The popup starts closed. showPopup makes it visible only after its image loads.
				findViewById(R.id.friend_popup_holder).setVisibility(View.GONE);

				// The friend fetch starts only after layout. Its result is consumed in
				// onPostExecute, where list views may be touched.
				new AsyncTask<Object, Void, Void>() {
					protected Void doInBackground(Object...args) {
						data = Social.getFriends(FriendsActivity.this);
						return null;
					}
					@Override protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						if (data != null && data.getData() != null) {
							// The divider marked isHint always occupies row 0, so the list has at
							// least one row even with no friends. getView turns it into either the
							// hint or the send-all row.
							SocialData.Friend divider = new SocialData.Friend();
							divider.isHint = true;
							data.getData().add(0, divider);
							// The adapter receives an array snapshot of the list. Later additions
							// to data's list would not appear, but changes to the Friend objects
							// do.
							adapter = new FriendsArrayAdapter(FriendsActivity.this, R.layout.activity_friends_friend_row, data.getData().toArray(new SocialData.Friend[data.getData().size()]));		
					    	friendsList.setAdapter(adapter);
						}
						else {
							// A null response or a null friend list sends the player to the lobby
							// instead of showing an empty screen.
							switchActivity(LobbyActivity.class);
							Log.e(TAG, "Social.getFriends() was null!  Going to lobby as a last resort.");
						}
					}			
				}.execute();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure while inflating the layout is routed to panicRestart instead of propagating.
		try {
			setContentView(R.layout.activity_friends);
		} 
		catch (Exception e) {
			panicRestart();
		}
		
		// Without initialization data the screen cannot be built, so the player is sent back to
		// the launch activity.
		if (Initialize.get(true) == null) {
			switchActivity(LaunchActivity.class);
		}
		else {
			afterCreate();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.friends, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is consumed without doing anything; other items fall through to the
		// superclass.
		if (item.getItemId() == R.id.action_settings) {
			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void returnToLobby(View pressed) {
		switchActivity(LobbyActivity.class);
	}

	public void openLeaderboard(View pressed) {
		switchActivity(LeaderboardActivity.class);
	}

	public void openGifts(View pressed) {
		switchActivity(GiftsActivity.class);
	}

	public void addFriends(View pressed) {
		GiftsActivity.sendInviteEmail(this);
	}
	
	/**
	 * Caches a row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById. Each row layout holds three alternative sections: hint, populated friend, and
	 * send-all.
	 */
	static class FriendViewHolder {
		LinearLayout friendsRowHint;
		LinearLayout friendsRowPopulated;
		LinearLayout friendsRowAll;
		
		// hint
		AutoResizeTextView hintMessage;
		
		// populated
		ImageView friendActiveImage;
		ImageView friendAvatar;
		AutoResizeTextView friendLevel;
		AutoResizeTextView friendName;
		RelativeLayout sendGiftLayout;
		RelativeLayout sentGiftLayout;
		
		// send all message
		AutoResizeTextView sendAllMessage;
	}
	/**
	 * Keeps its own reference to the array passed to the superclass and indexes it directly by
	 * position in getView.
	 */
	static class FriendsArrayAdapter extends ArrayAdapter<SocialData.Friend> {
		int layoutResourceId;    
		Context mContext;
		SocialData.Friend data[] = null;

		public FriendsArrayAdapter(Context mContext, int layoutResourceId, SocialData.Friend[] data) {
			super(mContext, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.mContext = mContext;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			FriendViewHolder holder = null;

			if(row == null) {
				if (this.getContext() != null) {
					// The cast requires the adapter's context to be an Activity; FriendsActivity
					// passes itself.
					LayoutInflater inflater = ((Activity)this.getContext()).getLayoutInflater();
					row = inflater.inflate(layoutResourceId, parent, false);
					holder = new FriendViewHolder();
					holder.friendsRowHint = (LinearLayout)row.findViewById(R.id.friend_row_hint);
					holder.friendsRowPopulated = (LinearLayout)row.findViewById(R.id.friend_row_populated);
					holder.friendsRowAll = (LinearLayout)row.findViewById(R.id.friend_row_all);
					
					holder.hintMessage = (AutoResizeTextView)row.findViewById(R.id.friends_row_hint_message);
					holder.friendActiveImage = (ImageView)row.findViewById(R.id.friend_active);
					holder.friendAvatar = (ImageView)row.findViewById(R.id.friend_avatar);
					holder.friendLevel = (AutoResizeTextView)row.findViewById(R.id.friend_level);
					holder.friendName = (AutoResizeTextView)row.findViewById(R.id.friend_name);
					holder.sendGiftLayout = (RelativeLayout)row.findViewById(R.id.friend_send_gift_holder);
					holder.sentGiftLayout = (RelativeLayout)row.findViewById(R.id.friend_sent_gift_holder);
					
					holder.sendAllMessage = (AutoResizeTextView)row.findViewById(R.id.friends_send_row_text);

					row.setTag(holder);
				}
			}
			else {
				holder = (FriendViewHolder)row.getTag();
			}

			final SocialData.Friend friend = data[position];
			if (friend != null && holder != null) {
				// The send-all text is set on every bind, whatever kind of row this is, because
				// the section may be shown later.
				holder.sendAllMessage.setText(Initialize.get(true).getData().getMessages().getFriendGiftMessage());
				if (friend.isHint) {
					holder.friendsRowPopulated.setVisibility(View.GONE);
					
					// The hint entry is always in the array; any friends come after it.
					if (data.length > 1) {
						holder.friendsRowHint.setVisibility(View.GONE);
						holder.friendsRowAll.setVisibility(View.VISIBLE);
					}
					else {
						holder.friendsRowHint.setVisibility(View.VISIBLE);
						holder.friendsRowAll.setVisibility(View.GONE);
					}
					
					// Guests see the bonus message in the hint row, and signed-in users see the
					// gift message.
					if (Initialize.get(true).getUser().isGuest()) {
						holder.hintMessage.setText(Initialize.get(true).getData().getMessages().getFriendBonusMessage());
					}
					else {
						holder.hintMessage.setText(Initialize.get(true).getData().getMessages().getFriendGiftMessage());
					}
				}
				else {
					holder.friendsRowPopulated.setVisibility(View.VISIBLE);
					holder.friendsRowHint.setVisibility(View.GONE);
					holder.friendsRowAll.setVisibility(View.GONE);
					
					if (friend.isActive()) {
						// The marker is shown for inactive friends and hidden for active ones.
						// INVISIBLE keeps its space, so the row layout does not shift.
						holder.friendActiveImage.setVisibility(View.INVISIBLE);
					}
					else {
						holder.friendActiveImage.setVisibility(View.VISIBLE);
					}

					// The avatar is loaded by URL from the friend's Facebook id, asynchronously
					// into the recycled ImageView.
					Picasso.with(getContext()).load(Facebook.getFacebookPictureURL(friend.getFacebookId())).into(holder.friendAvatar);

					holder.friendName.setText(friend.getName());
					// Formats with the default locale, so level 12 displays as "Level 12".
					holder.friendLevel.setText(String.format("Level %d", friend.getLevel()));

					// An anonymous listener can capture only final locals. The listener is
					// replaced on every bind, so a recycled row gifts the friend it currently
					// shows.
					final FriendViewHolder finalViewHolder = holder;
					holder.sendGiftLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View pressed) {
							new AsyncTask<Object, Void, Void>() {
								protected Void doInBackground(Object...args) {
									// Gifts the friend identified by its friend user id, off the
									// main thread.
									Social.giftFriend(FriendsArrayAdapter.this.getContext(), friend.getFriendUserId());
									return null;
								}
								@Override protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									// The status is updated on the shared Friend object, so the
									// row still shows the sent marker after it is scrolled away
									// and rebound.
									friend.setGiftStatus("unavailable");
									finalViewHolder.sendGiftLayout.setVisibility(View.GONE);
									finalViewHolder.sentGiftLayout.setVisibility(View.VISIBLE);
								}			
							}.execute();
						}
					});

					// Only the exact status "available" shows the send button; "unavailable" or
					// any other value shows the sent marker.
					if (friend.getGiftStatus().equals("available")) {
						holder.sendGiftLayout.setVisibility(View.VISIBLE);
						holder.sentGiftLayout.setVisibility(View.GONE);
					}
					else {
						holder.sendGiftLayout.setVisibility(View.GONE);
						holder.sentGiftLayout.setVisibility(View.VISIBLE);					
					}
				}
			}

			// With a 600 px tall list, each row becomes 100 px, so six rows fill the list. The
			// cast relies on inflate with the ListView parent producing AbsListView.LayoutParams.
			if (row != null) {
				((AbsListView.LayoutParams) row.getLayoutParams()).height = (int)(parent.getHeight() / 6.0f);
				((AbsListView.LayoutParams) row.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
			}

			return row;
		}		
	}
}
