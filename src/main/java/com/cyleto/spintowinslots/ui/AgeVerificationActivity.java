/*
 * Asks the player for a birth date before a prize claim continues. onCreate redirects to the
 * launch screen when no initialized data is cached; otherwise it wires the continue button to
 * checkAge and loads the background image. checkAge runs once: it formats the date picker's value,
 * reads the first unclaimed prize on a worker thread, then works out the age on the UI thread.
 * Under 13 leads to TooYoungActivity; a CHECK payment for an INSTANT prize is claimed as tokens in
 * the background and then shows the Facebook completion panel; every other case moves to
 * GetAddressActivity. shareFacebook reports the share click and posts the win, returning to the
 * lobby when the post completes.
 */
package com.cyleto.spintowinslots.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mdimension.jchronic.Chronic;
import com.mdimension.jchronic.utils.Span;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.apis.PopupClicked;
import com.cyleto.spintowinslots.model.apis.Social;
import com.cyleto.spintowinslots.model.apis.SubmitPrizeInfo;
import com.cyleto.spintowinslots.model.common.User;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.IOUtils;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.squareup.picasso.Picasso;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.Years;

public class AgeVerificationActivity extends BaseClaimPrizeActivity {
    private static final String TAG = "AgeVerificationActivity";
    /**
     * Set on the first call to checkAge and not cleared afterwards, so the age check proceeds at
     * most once for the life of this activity.
     */
    private boolean checkedAge = false;

    //region Google Analytics
    @Override
    public void logPageView() {
        Tracker tracker = ((SpinToWinSlots) getApplication()).getTracker(
                SpinToWinSlots.TrackerName.APP_TRACKER);
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    //endregion

    //region Activity Life-cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set a custom layout for this activity.
        setContentView(R.layout.activity_age_verification);

        final View holder = findViewById(R.id.main_holder);
        // Queued on the view so the fit runs after the current layout pass, once the holder has a
        // size to fit.
        holder.post(new Runnable() { @Override public void run() {
            LayoutUtils.fitFixedRatioViewToContainer(holder);
        }});

        // Everything below reads the cached Initialize data, so without it the screen redirects,
        // and the return stops the rest of setup.
        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
            return;
        }

        findViewById(R.id.age_verification_continue_button_holder)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // checkAge does not use its view argument, so null is passed.
                        checkAge(null);
                    }
                });

        ImageView iv = findImageViewById(R.id.age_verify_background);

        // The bar background's URL comes from the cached data and is resolved through getImageUrl
        // before Picasso loads it.
        String imageUrl = Initialize.get(true).getData().getBackgroundImages().getBar_background();
        Picasso.with(getApplicationContext()).load(getImageUrl(imageUrl)).into(iv);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_age_verification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Age Verification
    public void returnToPaymentType(View v) {
        // Forwards the return target and the game id so screens further on can route back to the
        // lobby or the slot machine.
        switchActivity(PrizePaymentTypeActivity.class,
                RETURN_ACTIVITY, returnActivity,
                SlotMachineActivity.EXTRA_GAME_ID, gameId);
    }

    public void checkAge(View v) {
        if (!checkedAge) {
            checkedAge = true;
            // Together with the flag, removing the listener stops a second tap from starting
            // another check while this one runs.
            findViewById(R.id.age_verification_continue_button_holder).setOnClickListener(null);
            findTextViewById(R.id.age_verification_continue_button).setText(R.string.age_verification_loading);

            DatePicker dp = (DatePicker) findViewById(R.id.age_verification_birthdatedw);
            // DatePicker months are 0-based, so the third month and day 5 of a year y become
            // "03/05/y", the month/day/year form handed to Chronic.
            final String birthDateString = String.format("%02d", (dp.getMonth() + 1)) + "/" + String.format("%02d", dp.getDayOfMonth()) + "/" + dp.getYear();
            // If the intent has no PAYMENTTYPE extra, pt is null and the equals call below throws,
            // which the catch block logs.
            final String pt = getIntent().getStringExtra("PAYMENTTYPE");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Takes element 0 as the prize being claimed; unlike shareFacebook, it does
                    // not search for an unviewed prize.
                    final User.UnclaimedPrize lastPrize = Initialize.get(false).getUser().getUnclaimedPrizes().get(0);

                    //Check age on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The parsed span's end calendar becomes a Joda DateTime in that
                                // calendar's own time zone before being reduced to a local date.
                                Span sp = Chronic.parse(birthDateString);
                                DateTime jDateTime = new DateTime(
                                        sp.getEndCalendar().getTimeInMillis(),
                                        DateTimeZone.forID(sp.getEndCalendar().getTimeZone().getID()));
                                LocalDate birthDate = jDateTime.toLocalDate();
                                LocalDate now = new LocalDate();
                                // Counts whole years only, so a birth date one day short of 13
                                // years ago gives 12 and takes the too-young branch.
                                Years age = Years.yearsBetween(birthDate, now);

                                if (age.getYears() < 13) {
                                    switchActivity(TooYoungActivity.class, SlotMachineActivity.EXTRA_GAME_ID, gameId);
                                } else {
                                    // An INSTANT prize paid by CHECK is redeemed as tokens without
                                    // asking for an address; any other combination goes on to
                                    // GetAddressActivity with the payment type, return target and
                                    // game id.
                                    if (pt.equals("CHECK") && lastPrize.type.equals("INSTANT")) {
                                        new AsyncTask<Object, Void, Void>() {

                                            @Override
                                            protected Void doInBackground(Object... params) {

                                                // This path collects no address, so claimPrize
                                                // receives an array of seven empty strings.
                                                String[] addr = new String[]{"", "", "", "", "", "", ""};
                                                SubmitPrizeInfo.claimPrize(AgeVerificationActivity.this, lastPrize.prizeId, "TOKENS", addr);

                                                return null;
                                            }

                                            @Override
                                            protected void onPostExecute(Void aVoid) {
                                                // Runs on the UI thread after the claim finishes;
                                                // the completion panel also clears the cached
                                                // unclaimed prizes.
                                                showFacebookCompletion();
                                            }
                                        }.execute();
                                    } else
                                        switchActivity(GetAddressActivity.class, "PAYMENTTYPE", pt, RETURN_ACTIVITY, returnActivity, SlotMachineActivity.EXTRA_GAME_ID, gameId);
                                }
                            } catch (Exception e) {
                                // Any failure in parsing or branching is only logged, and the
                                // screen stays where it is.
                                e.printStackTrace();
                                IOUtils.log(TAG, "Error parsing birthdate", e);
                            }
                        }
                    });

                }
            }).start();
        }
    }
    //endregion

    //region Social integration
    public void endFacebookShare(View view) {
        switchActivity(LobbyActivity.class);
    }

    public void shareFacebook(View view) {
        new Thread(new Runnable() {
            @Override public void run() {
                // Reported on its own thread, so the share below starts without waiting for this
                // call.
                PopupClicked.popupClicked(AgeVerificationActivity.this,
                        "WINNERFB", "SHARE",
                        Initialize.get(true).getData().getGraphicById("facebook_share_win_image"));
            }
        }).start();

        // Starts from the first prize, and each unviewed prize replaces it in list order, so the
        // last unviewed one is used. For viewed A, unviewed B and unviewed C, C is chosen; if
        // every prize is viewed, A is kept.
        User.UnclaimedPrize lastPrize = Initialize.get(true).getUser().getUnclaimedPrizes().get(0);
        for (User.UnclaimedPrize pr : Initialize.get(true).getUser().getUnclaimedPrizes()) {
            if (!pr.viewed)
                lastPrize = pr;
        }

        // The Runnable runs when the post completes and returns to the lobby; the cash value is
        // turned into a string by concatenating it with an empty string.
        Social.postWin(this,
                getCallbackManager(),
                new Runnable() {
                    @Override
                    public void run() {
                        switchActivity(LobbyActivity.class);
                    }
                },
                "" + lastPrize.cashValue,
                Initialize.get(true).getUser().getUsername());


    }
    //endregion
}
