/*
 * Runs an ordinary scale animation but, on each frame, copies the computed scale matrix into
 * scaleMatrix and then resets the frame's matrix, so the animated view is not itself scaled;
 * callers read the current scale from getScaleMatrix() and the starting scales from the getters.
 */
package com.cyleto.spintowinslots.ui.animation;

import android.graphics.Matrix;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

/**
 * This class allows us to know about current scale
 * by animation scale based by Matrix
 */
@SuppressWarnings("unused")
public class MatrixScaleAnimation extends ScaleAnimation {

    public Matrix getScaleMatrix() {
        return scaleMatrix;
    }

    public float getStartScaleX() {
        return startScaleX;
    }

    public float getStartScaleY() {
        return startScaleY;
    }

    private float startScaleX;
    private float startScaleY;

    public MatrixScaleAnimation(float fromX, float toX, float fromY, float toY) {
        super(fromX, toX, fromY, toY);
        startScaleX = fromX;
        startScaleY = fromY;
    }

    private final Matrix scaleMatrix = new Matrix();

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Copy first, because the next line resets the frame's matrix to identity and reading it
        // afterwards would show no scale.
        scaleMatrix.set(t.getMatrix());
        t.getMatrix().set(null);
    }

}
