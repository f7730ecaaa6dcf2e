package com.cyleto.spintowinslots.widget;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A TextView whose text shrinks until it fits the view's bounds, re-fitted on every layout and
 * text change. The text size set in XML or code start is the largest size; the smallest is
 * MIN_TEXT_SIZE_SP.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private static final float MIN_TEXT_SIZE_SP = 8f;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int min = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        int max = Math.max(Math.round(getTextSize()), min + 1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, min, max, 1,
                TypedValue.COMPLEX_UNIT_PX);
    }
}
