/*
 * Shared base for the prize-claim screens. onCreate reads the return target and the game id from
 * the intent, and returnToLobby uses them to send the player either to the lobby or back to the
 * slot machine. showFacebookCompletion empties the cached unclaimed prizes and reveals the
 * share-image panel, which the subclass's layout must contain. Subclasses supply their own
 * logPageView.
 */
package com.cyleto.spintowinslots.ui;

import android.os.Bundle;
import android.view.View;

import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.squareup.picasso.Picasso;

public abstract class BaseClaimPrizeActivity extends SlotsActivity {
    /**
     * Intent extra key under which the return target is passed from one claim screen to the next.
     */
    public static String RETURN_ACTIVITY = "RETURN_ACTIVITY";
    /**
     * Stays "LOBBY" unless the intent carries a RETURN_ACTIVITY extra.
     */
    protected String returnActivity = "LOBBY";
    /**
     * Stays null unless the intent carries a game id; it is forwarded as is when returning to the
     * slot machine.
     */
    protected String gameId = null;

    //region Google Analytics
    @Override public abstract void logPageView();
    //endregion

    //region Activity Life-cycle
    @Override
    public void returnToLobby(View v) {
        // "LOBBY" uses the inherited behavior and "SLOT" reopens the slot machine for gameId; any
        // other value causes no navigation.
        if (returnActivity.equals("LOBBY")) {
            super.returnToLobby(v);
        }
        if (returnActivity.equals("SLOT")) {
            switchActivity(SlotMachineActivity.class, SlotMachineActivity.EXTRA_GAME_ID, gameId);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getStringExtra(RETURN_ACTIVITY) != null) {
            returnActivity = getIntent().getStringExtra(RETURN_ACTIVITY);
        }

        if (getIntent().getStringExtra(SlotMachineActivity.EXTRA_GAME_ID) != null) {
            gameId = getIntent().getStringExtra(SlotMachineActivity.EXTRA_GAME_ID);
        }
    }
    //endregion

    //region Social integration
    public void showFacebookCompletion() {
        // Clears the list on the shared cached user, so every screen that reads the unclaimed
        // prizes afterwards sees an empty list.
        Initialize.get(true).getUser().getUnclaimedPrizes().clear();

        findViewById(R.id.completed_facebook_post_holder).setVisibility(View.VISIBLE);
        // Posted so the load and fit run once the newly shown holder has been laid out.
        findViewById(R.id.completed_facebook_post_holder).post(new Runnable() {
            @Override
            public void run() {
                Picasso.with(getApplicationContext())
                        .load(getImageUrl(Initialize.get(true).getData().getGraphicById("facebook_share_win_image")))
                        .into(findImageViewById(R.id.completed_facebook_post), new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                // Fits and reveals the image only after a successful load; on
                                // error the image stays hidden.
                                LayoutUtils.fitImageViewToContainer(
                                        findImageViewById(R.id.completed_facebook_post));
                                findImageViewById(R.id.completed_facebook_post).setVisibility(View.VISIBLE);
                            }
                            @Override public void onError() { }
                        });
            }
        });
    }
    //endregion
}
