/*
 * Login screen that offers Facebook registration or a skip straight to the lobby. onCreate defines
 * switchWhenReady, which goes to the lobby once user details and friends are both in. It then
 * sends the user to LaunchActivity when there is no initialization. If a registration popup is
 * configured, it shows that popup over a rotating winners marquee. Otherwise it shows the older
 * layout with a welcome image loaded from the content endpoint. onStart plays the launch sound
 * once sounds are initialized, and onBackPressed returns to MyEntriesActivity when the intent says
 * it was opened from there.
 */
package com.cyleto.spintowinslots.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.LaunchActivity;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.Sounds;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.http.Client;
import com.cyleto.spintowinslots.model.apis.Facebook;
import com.cyleto.spintowinslots.model.common.LobbyPopup;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.util.IOUtils;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.Collections;
import java.util.Random;

public class FacebookLoginActivity extends SlotsActivity {

    /**
     * Intent extra key whose Senders value tells onBackPressed where to return.
     */
    public static final String BUNDLE_KEY_SENDER = "BUNDLE_KEY_SENDER";

    public enum Senders implements Serializable {
        MY_ENTRIES
    }

    private static final String TAG = "FacebookLoginActivity";
    /**
     * Index of the next winner to show. It is advanced and wrapped at the start of each fade-in.
     */
    private int marqueeIndex = 0;

    @Override
    public void onBackPressed() {
        // The extra is absent for most launches, giving null here, and those fall through to the
        // default back behaviour.
        Senders sender = (Senders) getIntent().getSerializableExtra(BUNDLE_KEY_SENDER);

        if (sender != null) {
            if (sender.equals(Senders.MY_ENTRIES)) {
                switchActivity(MyEntriesActivity.class);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_login);

        // Checks both conditions on each run and does nothing until both hold. It then fetches the
        // user's Facebook picture on a new thread and switches to the lobby back on the UI thread
        // through runOnUiThread.
        switchWhenReady = new Runnable() {
            public void run() {
                if (isDetailsLogged() && isFriendsLoaded()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Initialize.get(true).getUser().setUserImage(Facebook.getFacebookPicture(Initialize.get(true).getUser().getFacebookName()));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switchActivity(LobbyActivity.class);
                                }
                            });
                        }
                    }).start();
                }
            }
        };

		// Without initialization data nothing below can be read, so the screen hands off to
		// LaunchActivity. onResume repeats this check.
		if (Initialize.get(true) == null)    {
            switchActivity(LaunchActivity.class);
        } else {
            LobbyPopup pop = Initialize.get(true).getData().getFbRegPop();
            if (pop != null) {
                // The popup replaces the older layout, and when the popup's callback runs it moves
                // to the lobby.
                findViewById(R.id.facebook_login_old_layout).setVisibility(View.GONE);

                displayPopUp(pop, new Runnable() {
                    @Override
                    public void run() {
                        switchActivity(LobbyActivity.class);
                    }
                }, 1500L);

                // Shuffles the shared winners list in place with a seed taken from nanoTime, so
                // the order differs per visit and any other reader of the list sees the new order.
                Collections.shuffle(Initialize.get(true).getData().getGeneralWinners(), new Random(System.nanoTime()));
                // Each cycle fades a name in over 500 ms, holds it 5000 ms, then fades it out over
                // 500 ms. The next cycle is scheduled 6000 ms after this one starts, when its fade-out
                // has ended.
                Runnable flashName = new Runnable() {
                    public void run()   {
                        final AutoResizeTextView marquee = (AutoResizeTextView)findViewById(R.id.facebook_login_winners_marquee);

                        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setDuration(500);

                        alphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                alphaAnimation.setDuration(500);
                                alphaAnimation.setStartOffset(5000);
                                alphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation arg0) {
                                        // Clears the name once it has faded out, so the marquee
                                        // stays blank until the next fade-in sets new text.
                                        marquee.setText("");
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation arg0) {
                                    }

                                    @Override
                                    public void onAnimationStart(Animation arg0) {
                                    }
                                });

                                marquee.startAnimation(alphaAnimation);
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationStart(Animation arg0) {
                                // The index is read before it is advanced. For example, with 3
                                // winners and marqueeIndex 2, item 2 is shown and the index
                                // becomes 3 % 3 = 0. The list must be non-empty, since get(0) on
                                // an empty list throws.
                                String winnerMessage = Initialize.get(true).getData().getGeneralWinners().get(marqueeIndex);
                                marquee.setText(winnerMessage);
                                marqueeIndex++;
                                marqueeIndex = marqueeIndex  % Initialize.get(true).getData().getGeneralWinners().size();
                            }
                        });

                        marquee.startAnimation(alphaAnimation);

                        // Rescheduling stops once destroyed is set or the intent is gone, which
                        // ends the 6000 ms loop.
                        if (!destroyed && getIntent() != null) {
                            onlyHandler.postDelayed(this, 6000);
                        }
                    }
                };
                // The first cycle runs immediately, and later cycles come from the postDelayed
                // call above.
                flashName.run();
            } else {
                ImageView fconnectWelcomeText = findImageViewById(R.id.fconnect_welcome_text);
                String fbWelcomeAndroid = Initialize.get(true).getData().getMessages().getFbWelcomeImageAndroid();
                // Falls back to the graphic with id fconnect_unlock_image when the Android welcome
                // image message is null or empty.
                fbWelcomeAndroid = fbWelcomeAndroid != null && fbWelcomeAndroid.length() > 0 ? fbWelcomeAndroid : Initialize.get(true).getData().getGraphicById("fconnect_unlock_image");
                // Posted so the fitting runs after the view has been laid out and its container
                // has a size.
                fconnectWelcomeText.post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutUtils.fitFixedRatioViewToContainer(fconnectWelcomeText);
                    }
                });

                // The image URL is built from the content endpoint plus the chosen image name.
                Picasso.with(getApplicationContext()).load(Client.getImageURL(Initialize.get(true).getData().getContentEndpoint(), fbWelcomeAndroid))
                        .into(fconnectWelcomeText);

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        }
    }

    /**
     * Ignores v and goes straight to the lobby without any login.
     */
    public void skipLogin(View v) {
        switchActivity(LobbyActivity.class);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Sound setup runs on a new thread. The launch sound plays from initSounds' callback, and
        // any exception from it is logged instead of thrown.
        new Thread(new Runnable() {

            @Override
            public void run() {
                initSounds(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Sounds.getInstance(getApplicationContext()).tryPlaySound(SlotsActivity.rawIDToSampleIDMap.get(R.raw.slotlaunch));
                        } catch (Exception e) {
                            IOUtils.log(TAG, e);
                        }
                    }
                });

            }

        }).start();


    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    /**
     * Ignores v and delegates all login work to the inherited registerFacebook.
     */
    public void facebookLogin(View v) {
        registerFacebook();
    }

    @Override
    public void logPageView() {
        Tracker t = ((SpinToWinSlots) getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
