/*
 * Shows a full-screen, untitled dialog announcing a level-up and its bonus, built from a LevelUp
 * stored in the fragment arguments. onCreateDialog inflates the layout into rootView and then
 * calls afterOnCreateDialog. It does so at once when Initialize.get(true) is non-null, or else
 * after Initialize.get(false) runs on a worker thread and control returns to the UI thread.
 * afterOnCreateDialog fills the views according to the bonus unit, picks an icon and schedules an
 * auto-dismiss on onlyHandler. onStart sizes the window to the display, while onDismiss and
 * onDestroy cancel the pending auto-dismiss.
 */
package com.cyleto.spintowinslots.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.model.initialize.Game;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.cyleto.spintowinslots.model.initialize.LevelUp;
import com.cyleto.spintowinslots.util.DisplayUtils;
import com.cyleto.spintowinslots.util.LayoutUtils;
import com.cyleto.spintowinslots.widget.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

public class LevelUpFragment extends AppCompatDialogFragment {
    /**
     * Key under which the caller must put the Serializable LevelUp in the arguments before the
     * dialog is created.
     */
    public static final String BUNDLE_KEY_LEVEL_UP = "BUNDLE_KEY_LEVEL_UP";
    private static final String TAG = "LevelUpFragment";
    private LevelUp levelUp;
    /**
     * Set in onCreateDialog before afterOnCreateDialog runs; every view lookup in this class goes
     * through it.
     */
    private View rootView;
    /**
     * Uses the looper of the thread that constructs the fragment; it carries only the auto-dismiss
     * callback.
     */
    private Handler onlyHandler = new Handler();
    /**
     * Set in onDismiss so that an auto-dismiss callback running afterwards does nothing.
     */
    private boolean dismissed=false;

    public LevelUpFragment() {
    }

    /**
     * No arguments are set here, so the caller must call setArguments with a LevelUp under
     * BUNDLE_KEY_LEVEL_UP, because afterOnCreateDialog reads them through getArguments().
     */
    public static LevelUpFragment newInstance() {
        LevelUpFragment fragment = new LevelUpFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        //
        // Set the dialog to same size as device dimensions
        //
        if (getDialog() != null) {
            DisplayMetrics metrics = DisplayUtils.getMetrics(getActivity());
            int dialogWidth = metrics.widthPixels;
            int dialogHeight = metrics.heightPixels;

            // The window takes the full display pixel size, and the transparent background leaves
            // only the layout's own views visible.
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
            // Taps outside cannot cancel it, so it closes only through a tap on main_holder, the
            // timer or an explicit dismiss.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    /**
     * Needs rootView already inflated and the LevelUp argument present, and it runs on the UI
     * thread whichever path in onCreateDialog calls it.
     */
    public void afterOnCreateDialog() {

        levelUp = (LevelUp) getArguments().getSerializable(BUNDLE_KEY_LEVEL_UP);

        final View holder = rootView.findViewById(R.id.main_holder);


        // Posting waits until holder has been laid out, so the fit works from real measured sizes
        // rather than zeros.
        holder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(holder);
            }
        });

        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissLevelUp();
            }
        });
        final View multiplierView = rootView.findViewById(R.id.level_up_bonus_multiplier_holder);
        final View bonusValuesHolderView = rootView.findViewById(R.id.level_up_bonus_values_holder);
        final View unlockedGameBanner = rootView.findViewById(R.id.level_up_unlocked_game_banner);
        final AutoResizeTextView bonusValues = (AutoResizeTextView) rootView.findViewById(R.id.level_up_bonus_values);
        AutoResizeTextView newLevel = (AutoResizeTextView) rootView.findViewById(R.id.level_up_new_level);
        // String concatenation turns the level value into text for the view.
        newLevel.setText(levelUp.getLevel() + "");

        // Groups thousands, so 12500 prints as "12,500" in a locale that uses commas, and there
        // are no decimals.
        final DecimalFormat formatter = new DecimalFormat("#,###");

        // The unit picks the branch case-insensitively: "ENTRIES", null or "TOKENS" (shown as
        // COINS), or "SPINS"; any other unit leaves the views as inflated and sets no icon or
        // amount. Each branch hides the multiplier and labels getBonusTokens() with its unit.
        if (levelUp.getBonusUnit() != null && levelUp.getBonusUnit().equalsIgnoreCase("ENTRIES")) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    multiplierView.setVisibility(View.GONE);
                    // The unit's stock image is loaded only when no game is unlocked, because
                    // otherwise setNewGameIconImage fills the same icon view.
                    if (levelUp.getNewGame() == null || levelUp.getNewGame().trim().equals("")) {
                        Picasso.with(getContext()).load(SlotsActivity.getImageUrl(Initialize.get(true).getData().getGraphicById("level_up_entries_image"))).into((ImageView) rootView.findViewById(R.id.level_up_unlocked_game_icon));
                    }
                    bonusValues.setText(formatter.format(levelUp.getBonusTokens()) + "\nENTRIES!");
                }
            });

            // A null, empty or whitespace-only game id counts as none and hides the unlocked-game
            // banner.
            if (levelUp.getNewGame() != null && !levelUp.getNewGame().trim().equals("")) {
                setNewGameIconImage(levelUp.getNewGame());
            } else {
                unlockedGameBanner.setVisibility(View.GONE);
            }
        } else if (levelUp.getBonusUnit() == null || levelUp.getBonusUnit().equalsIgnoreCase("TOKENS")) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    multiplierView.setVisibility(View.GONE);

                    if (levelUp.getNewGame() == null || levelUp.getNewGame().trim().equals("")) {
                        String imageURL = SlotsActivity.getImageUrl(Initialize.get(true).getData().getGraphicById("level_up_coin_image"));
                        Log.d(TAG, "ImageURL is " + imageURL);
                        Picasso.with(getContext()).load(imageURL).into((ImageView) rootView.findViewById(R.id.level_up_unlocked_game_icon));
                    }
                    bonusValues.setText(formatter.format(levelUp.getBonusTokens()) + "\nCOINS!");
                }
            });
            if (levelUp.getNewGame() != null && !levelUp.getNewGame().trim().equals("")) {
                setNewGameIconImage(levelUp.getNewGame());
            } else {
                unlockedGameBanner.setVisibility(View.GONE);
            }
        } else if (levelUp.getBonusUnit() != null && levelUp.getBonusUnit().equalsIgnoreCase("SPINS")) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    multiplierView.setVisibility(View.GONE);
                    if (levelUp.getNewGame() == null || levelUp.getNewGame().trim().equals("")) {
                        Picasso.with(getContext()).load(SlotsActivity.getImageUrl(Initialize.get(true).getData().getGraphicById("level_up_spins_image"))).into((ImageView) rootView.findViewById(R.id.level_up_unlocked_game_icon));
                    }
                    bonusValues.setText(formatter.format(levelUp.getBonusTokens()) + "\nSPINS!");
                }
            });
            if (levelUp.getNewGame() != null && !levelUp.getNewGame().trim().equals("")) {
                setNewGameIconImage(levelUp.getNewGame());
            } else {
                unlockedGameBanner.setVisibility(View.GONE);
            }
        }


        rootView.findViewById(R.id.main_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissLevelUp();
            }
        });
        // Delay is the configured seconds plus a fixed 3 s, e.g. 5 s gives 8000 ms. The app may be
        // in the background by then, its state saved, so the dismiss allows state loss.
        onlyHandler.postDelayed(new Runnable() {
            public void run() {

                // The flag stops a second dismiss if the callback still runs after the dialog has
                // already been closed by a tap.
                if (!dismissed)
                    dismissAllowingStateLoss();

            }
        }, (int) (Initialize.get(true).getData().getClientSettings().getAutoCloseLevelUpSeconds() * 1000 + 3000));

    }



    /**
     * Looks up the Game for the id in the Initialize data and loads its main icon into the icon
     * view; the id must match a known game, since the result is used directly.
     */
    private void setNewGameIconImage(String newGameID) {
        Initialize init = Initialize.get(true);
        Game game = init.getGameForGameId(newGameID);
        Picasso.with(getContext()).load(SlotsActivity.getImageUrl(game.getImageUrls().getMainIcon())).into((ImageView) rootView.findViewById(R.id.level_up_unlocked_game_icon));
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A plain Dialog is built here, and the title feature is removed before setContentView
        // because Android requires window features to be requested before content is set.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.fragment_level_up, null);
        rootView = dialogLayout;
        dialog.setContentView(dialogLayout);

        // A non-null result is treated as data ready now. Otherwise the load runs off the UI
        // thread, and afterOnCreateDialog is posted back only if the fragment is still attached to
        // an activity.
        if (Initialize.get(true) != null) {
            afterOnCreateDialog();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Initialize.get(false);

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                afterOnCreateDialog();
                            }
                        });
                    }
                }
            }).start();
        }
        // On the worker-thread path the dialog is returned before its views are filled, and they
        // are populated later on the UI thread.
        return dialog;
    }

    public void dismissLevelUp() {
        // dismiss() leads to onDismiss, which sets the flag and clears the timer.
        dismiss();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending auto-dismiss so it never runs against a destroyed fragment.
        onlyHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
        dismissed=true;
        onlyHandler.removeCallbacksAndMessages(null);
    }
}
