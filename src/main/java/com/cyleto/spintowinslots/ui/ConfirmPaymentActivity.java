/*
 * Shows the last step of claiming a cash prize. It picks one of the user's unclaimed prizes,
 * builds a summary from the prize value, the payment type and the six address strings passed in
 * the intent, and lets the user submit that claim. Submitting sends the claim on a background task
 * and then shows the Facebook completion step, where the user can share the win or go to the
 * lobby. Going back reopens the address screen with the same extras, so earlier entries are kept.
 * afterCreate needs Initialize.get(true) to be non-null, which onCreate checks first.
 */
package com.cyleto.spintowinslots.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.apis.PopupClicked;
import com.cyleto.spintowinslots.model.apis.Social;
import com.cyleto.spintowinslots.model.apis.SubmitPrizeInfo;
import com.cyleto.spintowinslots.model.common.User;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.squareup.picasso.Picasso;

public class ConfirmPaymentActivity extends BaseClaimPrizeActivity {
    private static final String TAG = "ConfirmPaymentActivity";

    @Override
    public void logPageView() {
        // GoogleAnalytics tracker
        Tracker t = ((SpinToWinSlots) getApplication()).getTracker(
                SpinToWinSlots.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Set in afterCreate and read later by submitPrize and shareFacebook, so those must only run
     * after afterCreate has completed.
     */
    private User.UnclaimedPrize prize;

    public void afterCreate() {
        dismissReInitialize();

        String paymentType = getIntent().getStringExtra("PAYMENTTYPE");
        String[] address = getIntent().getStringArrayExtra("ADDRESS");
        // Starts from the first unclaimed prize, then the loop replaces it with each prize whose
        // viewed flag is false, so the last unviewed one wins. For example, [viewed, unviewed A,
        // unviewed B] selects B. The list must hold at least one prize for get(0).
        prize = Initialize.get(true).getUser().getUnclaimedPrizes().get(0);
        for(User.UnclaimedPrize pr : Initialize.get(true).getUser().getUnclaimedPrizes()) {
            if(!pr.viewed) prize = pr;
        }

        // Reads indices 0 to 5, so the ADDRESS extra must hold at least six strings. Any payment
        // type other than PAYPAL is shown as Check. For example, cashValue 25 with PAYPAL starts
        // the text with "$25 via PayPal".
        String confirmText = String.format("$%d via %s\n\n%s\n%s\n%s, %s %s\n\n%s",
                prize.cashValue,
                (paymentType.equals("PAYPAL") ? "PayPal" : "Check"),
                address[0], address[1], address[2], address[3], address[4],address[5]);
        findTextViewById(R.id.confirm_prize_info).setText(confirmText);
        final View holder = findViewById(R.id.main_holder);
        // Posting defers the resize until the holder has been laid out, so its container's size is
        // known when the fixed ratio is applied.
        holder.post(new Runnable() {
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(holder);
            }
        });
        findViewById(R.id.confirm_payment_submit_button_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null because submitPrize never reads its View argument.
                submitPrize(null);
            }
        });


        ImageView backgroundImage = findImageViewById(R.id.comfirm_payment_background);
        String url = Initialize.get(true).getData().getBackgroundImages().getBar_background();
        Picasso.with(getApplicationContext()).load(getImageUrl(url)).into(backgroundImage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_payment);
        // A null Initialize means app data is not loaded, so the user is sent to LaunchActivity
        // instead of running afterCreate, which dereferences it several times.
        if(Initialize.get(true) == null) {
                switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_confirm_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards the extras this screen received, together with the inherited returnActivity and
     * gameId, so GetAddressActivity can restore its fields and the flow keeps its return target.
     */
    public void returnToGetAddress(View v) {
        switchActivity(GetAddressActivity.class,
                "PAYMENTTYPE",getIntent().getStringExtra("PAYMENTTYPE"),
                "ADDRESS",getIntent().getStringArrayExtra("ADDRESS"),
                RETURN_ACTIVITY, returnActivity,
                SlotMachineActivity.EXTRA_GAME_ID, gameId);
    }
    @Override
    public void onBackPressed() {
        returnToGetAddress(null);
    }


    public void submitPrize(View v) {
        // Clearing the listener stops a second claim being sent while the first is pending; the
        // button label changes to a loading string at the same time.
        findViewById(R.id.confirm_payment_submit_button_holder).setOnClickListener(null);
        findTextViewById(R.id.confirm_payment_submit_button).setText(R.string.age_verification_loading);
        final Activity activity = this;
        new AsyncTask<Object,Void,Void>() {
            @Override
            protected Void doInBackground(Object... o) {
                // Runs off the UI thread. Its outcome is not checked, so onPostExecute shows the
                // Facebook completion step whatever the claim call did.
                SubmitPrizeInfo.claimPrize(activity,prize.prizeId, getIntent().getStringExtra("PAYMENTTYPE"),getIntent().getStringArrayExtra("ADDRESS"));
                return null;
            }
            protected void onPostExecute(Void o) {
                showFacebookCompletion();
            }
        }.execute();
    }

    public void endFacebookShare(View v) {
        switchActivity(LobbyActivity.class);
    }

    /**
     * Logs the share-popup click on a separate thread. It starts the Facebook post from the UI
     * thread using the activity's callback manager, passing the cash value as text. The Runnable
     * moves to the lobby once the post flow calls it.
     */
    public void shareFacebook(View v) {
        new Thread(new Runnable() {
            public void run() {
                PopupClicked.popupClicked(ConfirmPaymentActivity.this,"WINNERFB","SHARE",Initialize.get(true).getData().getGraphicById("facebook_share_win_image"));
            }
        }).start();
        Social.postWin(ConfirmPaymentActivity.this, getCallbackManager(), new Runnable() {
            public void run() {
                switchActivity(LobbyActivity.class);
            }
        }, "" + prize.cashValue, Initialize.get(true).getUser().getUsername());
    }


}
