package com.cyleto.spintowinslots.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyleto.spintowinslots.ui.animation.PathEvaluator;
import com.cyleto.spintowinslots.ui.animation.PathPoint;

/**
 * One of a stream of bonus icons flying along a path. The index staggers its start, so a set of
 * icons follows one another; each shows only while it flies.
 */
public class AnimatableImageView extends ImageView {
    private static final long DURATION = 800;
    private static final long STAGGER = 30;

    private final int index;
    private final Object[] pathPoints;

    public AnimatableImageView(Context context, int index, Object[] pathPoints) {
        super(context);
        this.index = index;
        this.pathPoints = pathPoints;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void startBonusAnimation() {
        ObjectAnimator anim = ObjectAnimator.ofObject(this, "location", new PathEvaluator(), pathPoints);
        anim.setDuration(DURATION);
        anim.setStartDelay(index * STAGGER);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
            }
        });
        anim.start();
    }

    /** Centres the icon on the point; the animator calls it by the property name "location". */
    public void setLocation(PathPoint p) {
        setTranslationX(p.x - getWidth() / 2f);
        setTranslationY(p.y - getHeight() / 2f);
    }
}
