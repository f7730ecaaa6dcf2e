package com.cyleto.spintowinslots.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;

/**
 * An AnimationDrawable that tells a listener when a one-shot run has stopped on its last frame,
 * once that frame has been shown for its duration. A looping animation switched to one-shot
 * finishes at the end of its current loop.
 */
public class AnimationDrawableWithFinish extends AnimationDrawable {

    public interface IAnimationFinishListener {
        void onAnimationFinished();
    }

    private IAnimationFinishListener animationFinishListener;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (animationFinishListener != null) {
                animationFinishListener.onAnimationFinished();
            }
        }
    };

    public void setAnimationFinishListener(IAnimationFinishListener listener) {
        animationFinishListener = listener;
    }

    /** Called for each frame change; a one-shot run advances no further once it shows the last frame. */
    @Override
    public void run() {
        super.run();
        int last = getNumberOfFrames() - 1;
        if (isOneShot() && last >= 0 && getCurrent() == getFrame(last)) {
            scheduleSelf(finish, SystemClock.uptimeMillis() + getDuration(last));
        }
    }
}
