/*
 * Shows a ranked leaderboard with three toggles: sort (spins or won), scope (global or friends)
 * and date range (daily or weekly). Each toggle flips its string and calls updateButtons.
 * updateButtons relabels the buttons and starts an AsyncTask that fetches entries through
 * Social.getLeaderboard off the main thread and sorts them by position. Back on the main thread,
 * it installs a new LeaderboardArrayAdapter. When nothing comes back, a single hint entry stands
 * in, and the adapter draws it as the hint row. sortBy is static and shared with the static
 * adapter, which reads it to choose between spins and tokens text.
 */
package com.cyleto.spintowinslots.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.apis.Facebook;
import com.cyleto.spintowinslots.model.apis.Social;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LeaderboardActivity extends SlotsActivity {
    private static final String TAG = LeaderboardActivity.class.getSimpleName();

    @Override
    public void logPageView() {
        // Get tracker.
        Tracker t = ((SpinToWinSlots) getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The invite goes through GiftsActivity's static sender, with this activity as the context.
     */
    public void addFriends(View view) {
        GiftsActivity.sendInviteEmail(this);
    }

    public void openLeaderboard(View view) {
        // Do nothing here, this is the leaderboard.
    }

    @Override
    public void onBackPressed() {
        // Back leads to FriendsActivity, not to the previous screen.
        switchActivity(FriendsActivity.class);
    }

    /**
     * Runs only when Initialize data exists. The three button fields must be bound before
     * updateButtons, because it writes their text straight away and starts the first fetch.
     */
    public void afterCreate() {
        dismissReInitialize();

        sortButton = (AutoResizeTextView) findViewById(R.id.sortByButtonText);
        scopeButton = (AutoResizeTextView) findViewById(R.id.changeScopeButtonText);
        dateButton = (AutoResizeTextView) findViewById(R.id.changeDateButtonText);
        updateButtons();

        ImageView backgroundImage= findImageViewById(R.id.leaderboard_background);
        // The background is the bar_background entry of the Initialize background images, resolved
        // through getImageUrl.
        String url = Initialize.get(true).getData().getBackgroundImages().getBar_background();
        com.squareup.picasso.Picasso.with(getApplicationContext()).load(getImageUrl(url)).into(backgroundImage);
        final View mainHolder = findViewById(R.id.main_holder);
        mainHolder.post(new Runnable() {
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });
    }

    /**
     * Bound in onCreate and receives a new adapter after every fetch.
     */
    ListView leaderboardList;
    AutoResizeTextView sortButton;
    AutoResizeTextView scopeButton;
    AutoResizeTextView dateButton;
    LeaderboardArrayAdapter leaderboardArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        // Found before the Initialize check, so the list is set before afterCreate starts the
        // first fetch, whose onPostExecute writes to it.
        leaderboardList = (ListView) findViewById(R.id.leaderboard_list);

        // If the user is not initialized switchActivity back to the launch screen.
        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        }
        else {
            afterCreate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.friends, menu);
        return true;
    }

    /**
     * Static, so the nested static adapter can read it in getView and it keeps its value across
     * instances of this activity. scope and dateRange, being instance fields, start again at
     * global and daily.
     */
    static String sortBy = "spins";
    String scope = "global";
    String dateRange = "daily";

    /**
     * Each label tests one value and shows the other label for anything else. For example, sortBy
     * "won" shows "Amount Won" and scope "global" shows "Global".
     */
    protected void updateButtons() {
        sortButton.setText(sortBy.equals("spins") ? "Spins" : "Amount Won");
        dateButton.setText(dateRange.equals("daily") ? "Daily" : "Weekly");
        scopeButton.setText(scope.equals("friends") ? "My Friends" : "Global");

        // Captured so the background task can pass an Activity to Social.getLeaderboard.
        final Activity activity = this;
        new AsyncTask<Object, Void, Social.LeaderboardEntry[]>() {
            @Override
            protected Social.LeaderboardEntry[] doInBackground(Object... params) {
                // Runs in doInBackground, so the fetch stays off the main thread. It reads the
                // current scope, dateRange and sortBy when the task runs.
                Social.LeaderboardResponse leaderboard = Social.getLeaderboard(activity, scope, dateRange, sortBy);
                Social.LeaderboardEntry[] leaderboardList = null;
                if (leaderboard != null && leaderboard.getData() != null) {

                    List<Social.LeaderboardEntry> list = leaderboard.getData();
                    leaderboardList = list.toArray(new Social.LeaderboardEntry[list.size()]);
                    // The raw Comparator needs the casts. Subtracting positions sorts ascending:
                    // positions 3 and 1 give 2, so position 1 comes first.
                    Arrays.sort(leaderboardList, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            return ((Social.LeaderboardEntry)o1).getPosition() - ((Social.LeaderboardEntry)o2).getPosition();
                        }
                    });

                }
                // Stays null when the response or its data is null.
                return leaderboardList;
            }

            @Override
            protected void onPostExecute(Social.LeaderboardEntry[] leaderboardList) {
                super.onPostExecute(leaderboardList);
                // A null or empty result becomes a one-element array holding a hint entry, so the
                // list shows the hint row instead of nothing.
                if(leaderboardList == null || leaderboardList.length <= 0){
                    //if there are no spins
                    Social.LeaderboardEntry blankRow = new Social.LeaderboardEntry();
                    blankRow.isHint = true;
                    leaderboardList = new Social.LeaderboardEntry[]{blankRow};
                }
                // Each fetch builds a new adapter. The row layout id passed here goes only to
                // ArrayAdapter's constructor, while getView inflates activity_leaderboard_row
                // itself.
                leaderboardArrayAdapter = new LeaderboardArrayAdapter(LeaderboardActivity.this, R.layout.activity_friends_friend_row, leaderboardList);
                // Qualified with LeaderboardActivity.this because the parameter of the same name
                // shadows the field.
                LeaderboardActivity.this.leaderboardList.setAdapter(leaderboardArrayAdapter);
            }
        }.execute();

    }

    public void changeSort(View view) {
        // Because sortBy is static, the flip also changes which count the adapter shows once the
        // new data arrives.
        sortBy = sortBy.equals("spins") ? "won" : "spins";
        updateButtons();
    }

    public void changeDate(View view) {
        // Flips between daily and weekly, then relabels and fetches again.
        dateRange = dateRange.equals("daily") ? "weekly" : "daily";
        updateButtons();
    }

    public void changeScope(View view) {
        // Flips between friends and global, then relabels and fetches again.
        scope = scope.equals("friends") ? "global" : "friends";
        updateButtons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void returnToLobby(View view) {
        // The lobby action here opens MyAccountActivity instead of the default behaviour.
        switchActivity(MyAccountActivity.class);
    }

    public void openFriends(View view) {
        switchActivity(FriendsActivity.class);
    }
    public void openGifts(View view) {
        switchActivity(GiftsActivity.class);
    }


    /**
     * Stored with setTag on each inflated row, so a recycled row reuses its looked-up views
     * instead of searching again.
     */
    static class LeaderboardViewHolder {
        ImageView pic;
        AutoResizeTextView name;
        AutoResizeTextView level;
        AutoResizeTextView placeNumber;
        AutoResizeTextView spins;
        ImageView badge;
        LinearLayout populatedRow;
        LinearLayout hintRow;
    }

    static class LeaderboardArrayAdapter extends ArrayAdapter<Social.LeaderboardEntry>
    {
        /**
         * Kept so getView indexes the same array that was handed to the superclass.
         */
        public Social.LeaderboardEntry[] data = null;

        public LeaderboardArrayAdapter(Context context, int layoutResourceId, Social.LeaderboardEntry[] data) {
            super(context, layoutResourceId, data);
            this.data = data;
        }

        @Override
        public View getView(int position, View resultView, ViewGroup parent) {
            LeaderboardViewHolder holder = null;
            // Inflates only when no recycled view is given. The context is cast to Activity, so
            // the adapter must be built with an Activity, as updateButtons does.
            if (resultView == null) {
                if (getContext() != null) {
                    {
                        resultView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.activity_leaderboard_row, parent, false);
                        holder = new LeaderboardViewHolder();
                        holder.badge = (ImageView) resultView.findViewById(R.id.leaderboard_row_badge);
                        holder.level = (AutoResizeTextView) resultView.findViewById(R.id.leaderboard_row_level);
                        holder.name = (AutoResizeTextView) resultView.findViewById(R.id.leaderboard_row_name);
                        holder.pic = (ImageView) resultView.findViewById(R.id.leaderboard_row_account_pic);
                        holder.placeNumber = (AutoResizeTextView) resultView.findViewById(R.id.leaderboard_row_place_number);
                        holder.spins = (AutoResizeTextView) resultView.findViewById(R.id.leaderboard_row_total_spins);
                        holder.populatedRow = (LinearLayout) resultView.findViewById(R.id.leaderboard_populated_row);
                        holder.hintRow = (LinearLayout) resultView.findViewById(R.id.leaderboard_hint_row);
                        resultView.setTag(holder);
                    }
                }
            }
            else {
                // A recycled row already carries its holder as the tag.
                holder = (LeaderboardViewHolder) resultView.getTag();
            }

            Social.LeaderboardEntry leaderboardEntry = data[position];
            // holder stays null only when there was no context and no recycled view, and then
            // binding is skipped.
            if (null != leaderboardEntry  && holder != null) {

                // Both branches set both row visibilities, because a recycled view still has
                // whatever state its previous entry gave it.
                if(leaderboardEntry.isHint == true) {
                    //check if it is a hint, if so, show example leaderboard stuff, if not, show the real leaderboard stuff
                    holder.hintRow.setVisibility(View.VISIBLE);
                    holder.populatedRow.setVisibility(View.GONE);
                }
                else {
                    holder.hintRow.setVisibility(View.GONE);
                    holder.populatedRow.setVisibility(View.VISIBLE);
                    // Positions under 4 show a badge in place of the number. For example, position
                    // 2 loads social_badge_2silver, while position 5 shows the text "5".
                    if (leaderboardEntry.getPosition() < 4) {
                        holder.placeNumber.setVisibility(View.GONE);
                        holder.badge.setVisibility(View.VISIBLE);
                        //set the medals depending on the placement.
                        ImageView view = holder.badge;
                        if (leaderboardEntry.getPosition() == 1) {
                            Picasso.with(getContext()).load(R.drawable.social_badge_1gold).into(view);
                        }
                        else if (leaderboardEntry.getPosition() == 2) {
                            Picasso.with(getContext()).load(R.drawable.social_badge_2silver).into(view);
                        }
                        else if (leaderboardEntry.getPosition() == 3) {
                            Picasso.with(getContext()).load(R.drawable.social_badge_3bronze).into(view);
                        }
                    }
                    else {
                        holder.placeNumber.setVisibility(View.VISIBLE);
                        holder.placeNumber.setText(String.valueOf(leaderboardEntry.getPosition()));
                        holder.badge.setVisibility(View.GONE);
                    }

                    if (leaderboardEntry.getFacebookId() != null) {
                        Picasso.with(getContext()).load(Facebook.getFacebookPictureURL(leaderboardEntry.getFacebookId())).into(holder.pic);
                    } else {
                        // Clearing the picture stops a recycled row from showing the previous
                        // entry's photo.
                        holder.pic.setImageBitmap(null);
                    }

                    holder.name.setText(leaderboardEntry.getName());
                    // The level is turned into a string and filled into the leaderboard_level
                    // format resource.
                    holder.level.setText(getContext().getResources().getString(R.string.leaderboard_level, ""+leaderboardEntry.getLevel()));
                    // Reads the activity's static sortBy. "spins" shows getSpins with
                    // leaderboard_total_spins, and any other value shows getTokens with
                    // leaderboard_total_tokens.
                    if(sortBy.equals("spins")){
                        holder.spins.setText(getContext().getResources().getString(R.string.leaderboard_total_spins, ""+leaderboardEntry.getSpins()));
                    }
                    else{
                        holder.spins.setText(getContext().getResources().getString(R.string.leaderboard_total_tokens, ""+leaderboardEntry.getTokens()));
                    }
                }
            }

            // Each row is a fifth of the list's height, so a 1000 px list gives 200 px rows.
            // Inflating with the parent supplies the AbsListView.LayoutParams that the cast relies
            // on.
            if (resultView != null) {
                ( (AbsListView.LayoutParams)resultView.getLayoutParams() ).height = (int) ((float) parent.getHeight() / 5);
                ( (AbsListView.LayoutParams)resultView.getLayoutParams() ).width = LinearLayout.LayoutParams.MATCH_PARENT;
            }

            return resultView;
        }
    }
}
