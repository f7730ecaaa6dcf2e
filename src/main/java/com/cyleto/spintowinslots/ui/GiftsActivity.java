/*
 * Shows the gifts a player's friends have sent, lets the player claim them, and links out to
 * inviting or gifting friends. After the launch check in onCreate, afterCreate fetches the friend
 * list on a background thread into the shared data field and then calls update. update counts the
 * gifts and switches between the gift list and a no-gifts panel. claimGifts sums the pending
 * tokens into tokensGranted, redeems them in the background, plays a token burst, then fetches the
 * friends again so update can redraw; when no gifts are left, update shows the granted total.
 */
package com.cyleto.spintowinslots.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.apis.Social;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.initialize.SocialData;
import com.cyleto.spintowinslots.util.IOUtils;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.util.NumberUtils;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;
import com.squareup.picasso.Picasso;

public class GiftsActivity extends SlotsActivity {

    private static final String TAG = "GiftsActivity";

    /**
     * Claim button; claimGifts makes it unclickable while a redeem request runs, and the redeem
     * task's onPostExecute makes it clickable again.
     */
    ImageView claimButton;
    /**
     * Friend list from Social.getFriends, written by background tasks and read on the UI thread by
     * update and claimGifts; update does nothing while it is null.
     */
    SocialData data;
    /**
     * Token total of the last claim, null until claimGifts runs; update shows it only in the
     * no-gifts branch.
     */
    Integer tokensGranted;

    @Override
    public void onBackPressed() {
        // Back goes to MyAccountActivity through switchActivity instead of the default back
        // handling.
        switchActivity(MyAccountActivity.class);
    }

    @Override
    public void logPageView() {
        // Reports a screen view to the app's analytics tracker, using TAG as the screen name.
        Tracker t = ((SpinToWinSlots) getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void afterCreate() {
        dismissReInitialize();

        claimButton = (ImageView) findViewById(R.id.gifts_has_gifts_accept);

        // The friend fetch runs off the UI thread, and update is called from onPostExecute, so
        // views are touched on the UI thread only after data has been set.
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... arg0) {
                data = Social.getFriends(GiftsActivity.this);
                return null;
            }

            @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    update();
                }
        }.execute();

        ImageView backgroundImage = findImageViewById(R.id.gifts_background);
        // The background is the bar background URL from the initialize data, resolved through
        // getImageUrl and loaded by Picasso.
        String url = Initialize.get(true).getData().getBackgroundImages().getBar_background();
        Picasso.with(getApplicationContext()).load(getImageUrl(url)).into(backgroundImage);

        final View mainHolder = findViewById(R.id.main_holder);
        // Sizing is posted so that it runs after layout, when the holder has a measured size; the
        // popup holder is then hidden until showPopup reveals it.
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
                findViewById(R.id.gifts_popup_holder).post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutUtils.fitImageViewToContainer(findImageViewById(R.id.gifts_popup));
                    }
                });
                findViewById(R.id.gifts_popup_holder).setVisibility(View.GONE);
            }
        });

        // Each button gets a pressed tint and a click action; the handlers are passed a null View
        // because they do not use it.
        IOUtils.setPressableTintState(this, claimButton, new Runnable() {
            @Override
            public void run() {
                claimGifts(null);
            }
        });
        IOUtils.setPressableTintState(this, findImageViewById(R.id.gifts_invite_friends_button), new Runnable() {
            @Override
            public void run() {
                sendInviteEmail(GiftsActivity.this);
            }
        });

        IOUtils.setPressableTintState(this, findImageViewById(R.id.gifts_send_gifts_button), new Runnable() {
            @Override
            public void run() {
                openFriends(null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifts);

        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }
    }

    /**
     * Static so other screens can send the same invite. The body is sent both as rendered plain
     * text and as raw HTML, the subject is the Facebook invite text, and the user picks the
     * sending app from a chooser.
     */
    public static void sendInviteEmail(Activity act) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(Initialize.get(true).getData().getMessages().getEmailBody()));
        i.putExtra(Intent.EXTRA_HTML_TEXT, Initialize.get(true).getData().getMessages().getEmailBody());
        i.putExtra(Intent.EXTRA_SUBJECT, Initialize.get(true).getData().getMessages().getFbinviteBody());
        act.startActivity(Intent.createChooser(i, "Send Email"));
    }

    protected void update() {
        // If the first fetch has not finished, or it returned null, the screen stays as it was
        // laid out.
        if (data != null) {
            boolean hasGifts = false;
            int giftTotal = 0;
            int giftTokens = 0;
            // A friend counts as a gift when getGiftFrom is positive; giftTotal counts those
            // friends and giftTokens sums their values.
            for (SocialData.Friend friend : data.getData()) {
                if (friend.getGiftFrom() > 0) {
                    hasGifts = true;
                    giftTotal++;
                    giftTokens += friend.getGiftFrom();
                }
            }

            if (hasGifts) {
                findViewById(R.id.gifts_spacer).setVisibility(View.VISIBLE);
                findViewById(R.id.gifts_popup_button_holder).setVisibility(View.VISIBLE);
                findViewById(R.id.gifts_has_gifts_accept_holder).setVisibility(View.VISIBLE);

                final TextView giftsMessage = (TextView) findViewById(R.id.gifts_has_gifts_message);
                giftsMessage.setText("");
                View par = (View)giftsMessage.getParent();
                par.setVisibility(View.VISIBLE);
                final int finalGiftTotal = giftTotal;
                // giftTotal is at least 1 here, because hasGifts is only set together with an
                // increment, so the division never divides by zero. It is integer division: for
                // example, 3 gifts worth 10 tokens give 3 per gift.
                final int finalMult = giftTokens / giftTotal;
                final int finalGiftTokens = giftTokens;
                (par).post(new Runnable() {
                    @Override
                    public void run() {
                        // The text is set in a post on the parent after the parent was made
                        // visible; it fills the message with the gift count, the tokens per gift
                        // and the total.
                        giftsMessage.setText(Html.fromHtml(getResources().getString(R.string.gifts_has_gifts_message, finalGiftTotal, finalMult, finalGiftTokens)));
                        giftsMessage.setVisibility(View.VISIBLE);
                    }
                });

                // The gift list takes the place of the no-gifts panel.
                findViewById(R.id.gifts_no_gifts_layout).setVisibility(View.GONE);
                final LinearLayout giftsLayout = (LinearLayout) findViewById(R.id.gifts_list_layout);
                final ScrollView giftsLayoutHolder = (ScrollView) findViewById(R.id.gifts_list_layout_holder);

                giftsLayoutHolder.setVisibility(View.VISIBLE);
                giftsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        giftsLayout.removeAllViews(); // rows of an earlier update() are replaced, not added to
                        for (SocialData.Friend friend : data.getData()) {
                            if (friend.getGiftFrom() > 0) {
                                LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_gifts_gift_row, giftsLayout, false);

                                ((TextView) row.findViewById(R.id.friend_name)).setText(friend.getName());
                                ((TextView) row.findViewById(R.id.friend_gift)).setText(getResources().getString(R.string.gifts_token_gifts, friend.getGiftFrom()));
                                // Each row is the scroll view's height divided by 4.5, a height
                                // that is known inside the posted runnable. For example, a 900 px
                                // holder gives 200 px rows, so four and a half rows show at once.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, (int) (giftsLayoutHolder.getHeight() / 4.5f));
                                giftsLayout.addView(row, params);
                            }
                        }
                    }
                });
            } else {
                // With no gifts, the claim controls and the list are hidden, and the no-gifts
                // panel shows the friend-received message.
                findViewById(R.id.gifts_spacer).setVisibility(View.GONE);
                findViewById(R.id.gifts_popup_button_holder).setVisibility(View.GONE);
                findViewById(R.id.gifts_no_gifts_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.gifts_has_gifts_accept_holder).setVisibility(View.GONE);
                findViewById(R.id.gifts_has_gifts_message_holder).setVisibility(View.GONE);
                ((AutoResizeTextView) findViewById(R.id.gifts_friend_received_message)).setText(Initialize.get(true).getData().getMessages().getFriendGiftReceivedMessage());
                findViewById(R.id.gifts_no_gifts_layout).setVisibility(View.VISIBLE);
                // The granted total appears, comma-separated and with its explanation button, only
                // after a claim has been made in this activity.
                if (tokensGranted != null) {
                    ((TextView) findViewById(R.id.gift_label)).setText(getResources().getString(
                            R.string.gifts_token_message, NumberUtils.commaSeparatedNumber(tokensGranted)));
                    findViewById(R.id.gifts_explanation_popup_button_holder).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.gifts_list_layout_holder).setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.friends, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; every other item goes to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void returnToLobby(View v) {
        switchActivity(LobbyActivity.class);
    }

    public void openFriends(View v) {
        switchActivity(FriendsActivity.class);
    }

    public void openLeaderboard(View v) {
        switchActivity(LeaderboardActivity.class);
    }

    public void claimGifts(View v) {
        // The pending total is recounted from data the same way update counts it, so tokensGranted
        // matches what the list showed after the last fetch.
        int giftTokens = 0;
        for (SocialData.Friend friend : data.getData()) {
            if (friend.getGiftFrom() > 0) {
                giftTokens += friend.getGiftFrom();
            }
        }

        tokensGranted = giftTokens;

        // The bounce on the gift image starts at once, before the server call returns.
        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.gift_bounce);
        set.setTarget(findImageViewById(R.id.gift_image));
        set.start();

        // Blocks repeated claims while the redeem request is in flight.
        claimButton.setClickable(false);
        final Activity activity = this;

        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... arg0) {
                // Social.redeemGifts runs in doInBackground, off the UI thread.
                Social.redeemGifts(activity);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                claimButton.setClickable(true);
                // The local user's gift counts are zeroed to match the redeem.
                theUser().setGifts(0);
                theUser().setGiftTokens(0);
                animateExplosion();
                // The list is fetched again so update redraws; if no gifts remain, it shows the
                // no-gifts state with tokensGranted.
                new AsyncTask<Object, Void, Void>() {
                    @Override
                    protected Void doInBackground(Object... arg0) {
                        data = Social.getFriends(GiftsActivity.this);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        update();
                    }
                }.execute();
            }

        }.execute();
    }

    /**
     * Bursts 20 token images from a point halfway across and a third of the way down the frame,
     * then zooms the claim button.
     */
    private void animateExplosion() {
        final FrameLayout fl = (FrameLayout) findViewById(R.id.frame_holder);
        Animator set = AnimatorInflater.loadAnimator(this, R.animator.zoom_image);
        int duration = 1000;
        for (int i = 0; i < 20; i++) {
            final ImageView cherry = new ImageView(this);
            Picasso.with(getApplicationContext()).load(R.drawable.big_token).into(cherry);
            // Each image starts transparent; its 1 ms alpha animation makes it appear only when
            // its random start delay, from 0 to 2 s, ends.
            cherry.setAlpha(0f);
            int max = 116;
            // A fixed 116 px square, placed by its top-left margin rather than centred on the
            // point.
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(max, max);
            p.setMargins(fl.getWidth() / 2, fl.getHeight() / 3, 0, 0);
            cherry.setLayoutParams(p);
            fl.addView(cherry);
            AnimatorSet cherrySet = new AnimatorSet();
            ObjectAnimator growX = ObjectAnimator.ofFloat(cherry, "scaleX", 0.1f, 2f);
            growX.setDuration(duration);

            ObjectAnimator growY = ObjectAnimator.ofFloat(cherry, "scaleY", 0.1f, 2f);
            growY.setDuration(duration);

            // A random angle sets the direction each token flies: its sine and cosine scale
            // getPixelsInDPs(500f). For example, an angle of pi/2 gives deltaX the full distance
            // and deltaY 0, a move straight to the right.
            double angle = Math.random() * Math.PI * 2;
            float deltaX = (float) Math.sin(angle) * getPixelsInDPs(500f);
            float deltaY = (float) Math.cos(angle) * getPixelsInDPs(500f);

            ObjectAnimator moveX = ObjectAnimator.ofFloat(cherry, "translationX", deltaX);
            moveX.setDuration(duration);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(cherry, "alpha", 0f, 1f);
            alpha.setDuration(1);

            ObjectAnimator moveY = ObjectAnimator.ofFloat(cherry, "translationY", deltaY);
            moveY.setDuration(duration);
            cherrySet.setStartDelay((long)(Math.random() * 2000));
            cherrySet.playTogether(growX, growY, moveX, moveY, alpha);
            cherrySet.start();
            // Each token removes itself from the frame when its set ends, so repeated claims don't
            // pile up views.
            cherrySet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    fl.removeView(cherry);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }

        // The zoom_image animator runs on the claim button while the burst plays.
        set.setTarget(findViewById(R.id.gifts_has_gifts_accept));
        set.start();

    }


    public void showPopupGifts(View v) {
        // Shows the friend_pop_gifts graphic from the initialize data as the popup.
        showPopup(Initialize.get(true).getData().getGraphicById("friend_pop_gifts"));
    }

    private void showPopup(final String cachedImage) {
        // INVISIBLE rather than GONE keeps the holder in the layout while the image loads. It is
        // made visible only when the load succeeds; on an error it stays hidden.
        findViewById(R.id.gifts_popup_holder).setVisibility(View.INVISIBLE);
        findViewById(R.id.gifts_popup_holder).post(new Runnable() {
            @Override
            public void run() {
                Picasso.with(getApplicationContext()).load(getImageUrl(cachedImage))
                        .into(findImageViewById(R.id.gifts_popup), new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                findViewById(R.id.gifts_popup_holder).setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }
        });
    }

    public void hidePopup(View v) {
        findViewById(R.id.gifts_popup_holder).setVisibility(View.GONE);
    }
}
