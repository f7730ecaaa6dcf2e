/*
 * Celebrates a prize win: it shows the prize amount, plays a fireworks sound once and keeps
 * confetti falling while the screen is in the foreground. onCreate redirects to the launch screen
 * when no initialized data is cached and otherwise calls afterCreate. onResume starts the confetti
 * Runnable after 250 ms, each run adds one animated piece and posts itself again, and onPause
 * removes it from the handler. onStop releases the sound player; Back leads to the lobby, and
 * goToPayment forwards the return target and game id to the payment type screen.
 */
package com.cyleto.spintowinslots.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.common.User;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.DisplayUtils;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.util.NumberUtils;
import com.squareup.picasso.Picasso;

public class ClaimPrizeActivity extends BaseClaimPrizeActivity {
    private static final String TAG = "ClaimPrizeActivity";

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
        setContentView(R.layout.activity_claim_prize);

        // When the redirect is taken, afterCreate is skipped and the player field stays null,
        // which onStop allows for.
        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }
    }

    @SuppressLint("SetTextI18n")
    public void afterCreate() {
        dismissReInitialize();

        // Same choice as in the age verification screen: the last unviewed prize in list order, or
        // the first prize if all are viewed.
        User.UnclaimedPrize lastPrize = Initialize.get(true).getUser().getUnclaimedPrizes().get(0);
        for (User.UnclaimedPrize pr : Initialize.get(true).getUser().getUnclaimedPrizes()) {
            if (!pr.viewed)
                lastPrize = pr;
        }

        // The amount shown is the chosen prize's cash value, comma-formatted and prefixed with a
        // dollar sign.
        findTextViewById(R.id.prize_amount_label).setText("$" + NumberUtils.commaSeparatedNumberWithDecimal(lastPrize.cashValue));

        final View holder = findViewById(R.id.claim_prize_animation_frame);
        holder.post(new Runnable() { @Override public void run() {
            LayoutUtils.fitFixedRatioViewToContainer(holder);
        }});

        // Played once at half volume on both channels; start is called only from the prepared
        // callback.
        fireworksMusicPlayer = MediaPlayer.create(this, R.raw.fireworks);
        fireworksMusicPlayer.setLooping(false);
        fireworksMusicPlayer.setVolume(.5f, .5f);
        fireworksMusicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
    }
    @Override
    public void onBackPressed() {
        switchActivity(LobbyActivity.class);
    }
    @Override
    protected void onStop() {
        // Nulled after release so a later stop does not release it again; the player is created
        // only in afterCreate, so a stopped and restarted screen has none.
        if (fireworksMusicPlayer != null) {
            fireworksMusicPlayer.release();
            fireworksMusicPlayer = null;
        }
        super.onStop();
    }
    /**
     * Set by afterCreate and released by onStop.
     */
    MediaPlayer fireworksMusicPlayer;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_claim_prize, menu);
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

    //region Claim Prize
    public void goToPayment(View v) {
        switchActivity(PrizePaymentTypeActivity.class,
                RETURN_ACTIVITY, returnActivity,
                SlotMachineActivity.EXTRA_GAME_ID, gameId);
    }
    //endregion

    //region Confetti Animation
    private Handler handler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is built while the activity is constructed, so it posts to the main thread
        // and each run may touch views; the first piece appears 250 ms after resuming.
        handler.postDelayed(confettiAnimation, 250);
    }

    @Override
    protected void onPause() {
        // Stops the confetti loop; onResume starts it again.
        handler.removeCallbacks(confettiAnimation);
        super.onPause();
    }
    /**
     * init stores the activity in cpa and returns the same Runnable, so the field holds a Runnable
     * that is already bound to this activity.
     */
    private Runnable confettiAnimation = new Runnable() {
        ClaimPrizeActivity cpa;

        public Runnable init(ClaimPrizeActivity act) {
            cpa = act;
            return this;
        }

        @Override
        public void run() {
            final RelativeLayout fl = (RelativeLayout) cpa.findViewById(R.id.claim_prize_animation_frame);
            // Math.random() * 10 lies in [0, 10), truncates to 0..9 and gives 1..10 after adding
            // one.
            final int pieceNum = (int) (Math.random() * 10) + 1;
            // Looks the drawable up by name, so piece 7 loads winner_confetti7.
            final int resId = getResources().getIdentifier("winner_confetti" + pieceNum, "drawable", cpa.getPackageName());
            final ImageView piece = new ImageView(cpa);
            Picasso.with(getApplicationContext()).load(resId).into(piece);

            DisplayMetrics metrics = DisplayUtils.getMetrics(cpa);
            // Pieces are square, a fifth of the screen width on each side: 216 px on a 1080 px
            // wide screen.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(metrics.widthPixels / 5, metrics.widthPixels / 5);
            piece.setLayoutParams(rlp);

            LinearLayout l = (LinearLayout) cpa.findViewById(R.id.claim_prize_button);
            final int location[] = new int[2];
            l.getLocationInWindow(location);

            // Horizontal clearance of 32 dp kept on each side of the claim button.
            final int pxh = cpa.getPixelsInDPs(32);
            int xStart, xEnd;
            xStart = (int) (Math.random() * (metrics.widthPixels));
            // Drift is a random whole number of dp in roughly -20 to 19, converted to pixels.
            xEnd = xStart + cpa.getPixelsInDPs((int) (Math.random() * 40 - 20));

            // Keep the start and end positions clear of the claim button
            while ((xStart + pxh > location[0] && xStart - pxh < location[0] + l.getWidth()) ||
                    (xEnd + pxh > location[0] && xEnd - pxh < location[0] + l.getWidth())) {
                // Redrawn until neither end lies within pxh of the button's span. With the button
                // at x 300, width 400 and pxh 64, any start or end in 236..764 exclusive is
                // rejected.
                xStart = (int) (Math.random() * (metrics.widthPixels));
                xEnd = xStart + cpa.getPixelsInDPs((int) (Math.random() * 40 - 20));
            }


            // Starts one piece height above the frame's top edge and ends at the screen height, so
            // each piece falls through the whole screen.
            final int ys = -metrics.widthPixels / 5,
                    ye = metrics.heightPixels;
            // The horizontal position comes from the translation below alone.
            rlp.setMargins(0, ys, 0, 0);
            // Set again so the changed top margin is applied.
            piece.setLayoutParams(rlp);
            // Each piece is a new child of the frame and is removed again when its animation ends.
            fl.addView(piece);

            ObjectAnimator translationX =
                    ObjectAnimator.ofFloat(piece,
                            View.TRANSLATION_X,
                            xStart,
                            xEnd);

            // Falls from 80 dp above its margin position down by the screen height.
            ObjectAnimator translationY =
                    ObjectAnimator.ofFloat(piece,
                            View.TRANSLATION_Y,
                            cpa.getPixelsInDPs(-80),
                            ye);

            // Ends at a random tilt in [-45, 45) degrees.
            ObjectAnimator rotate =
                    ObjectAnimator.ofFloat(piece,
                            View.ROTATION,
                            0,
                            (float) (Math.random() * 90) - 45);

            AnimatorSet set = new AnimatorSet();
            // Each fall lasts from 2000 to 5000 ms, so pieces cross the screen at different
            // speeds.
            set.setDuration((long) (2000 + Math.random() * 3000));
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removing the finished piece keeps the frame from filling up with invisible
                    // views; a cancelled animation leaves its piece in place.
                    fl.removeView(piece);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.playTogether(translationX, translationY, rotate);
            set.start();

            // Reposts every 50 ms, about 20 pieces a second, until the activity pauses or is
            // finishing.
            if (!isFinishing()) {
                handler.postDelayed(this, 50);
            }
        }
    }.init(this);
    //endregion
}
