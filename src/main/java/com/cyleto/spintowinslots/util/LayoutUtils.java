/*
 * Sizes views to fit their parent or the screen while keeping their aspect ratio, builds a digit
 * meter from inflated layout cells, and rounds bitmap corners. Each fit method sets the view's
 * layout-param width and height, calls requestLayout and returns the scale factor it applied.
 * Several of them catch failures while reading drawable or parent sizes, log through IOUtils and
 * return 1.0 without resizing.
 */
package com.cyleto.spintowinslots.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleto.spintowinslots.R;

public class LayoutUtils {
    public static final float APPLE_IMAGE_MULTIPLIER = 2.0f;
    public static final String TAG = "LayoutUtils";

    public static Boolean isViewClipped(View view) {
        Rect rect = new Rect();
        // getGlobalVisibleRect returns false only when no part of the view is visible, so true
        // here means fully hidden, not partly clipped.
        return !view.getGlobalVisibleRect(rect);
    }

    public static float fitFixedRatioViewToContainer(View fixedRatioView) {
        // The layout-param size is taken as the view's natural size, so the params must hold pixel
        // sizes rather than MATCH_PARENT or WRAP_CONTENT.
        return fitViewToContainer(fixedRatioView,
                fixedRatioView.getLayoutParams().width,
                fixedRatioView.getLayoutParams().height);
    }

    public static float fitImageViewToContainer(ImageView imageView) {
        float imageViewHeight, imageViewWidth;
        // The drawable's intrinsic size sets the aspect ratio; with no catch here, a view without
        // a drawable throws to the caller.
        imageViewHeight = imageView.getDrawable().getIntrinsicHeight();
        imageViewWidth = imageView.getDrawable().getIntrinsicWidth();

        return fitViewToContainer(imageView, imageViewWidth, imageViewHeight);
    }

    public static float fitFixedRatioViewToScreen(View view, Activity activity) {
        // Fits to the full display size from the cached DisplayUtils metrics, using the view's
        // current width and height, which are 0 until the view has been laid out.
        DisplayMetrics metrics = DisplayUtils.getMetrics(activity);
        return fitViewToContainer(view,
                view.getWidth(),
                view.getHeight(),
                metrics.widthPixels,
                metrics.heightPixels);
    }

    /**
     * Always matches the parent's height and lets the width follow, even past the parent's width;
     * a 200x100 drawable in a 300-high parent gets factor 1.5 and becomes 300x300.
     */
    public static float fitImageViewToContainerHeight(ImageView imageView) {

        float imageViewHeight;
        float imageViewWidth;

        try {
            imageViewHeight = imageView.getDrawable().getIntrinsicHeight();
            imageViewWidth = imageView.getDrawable().getIntrinsicWidth();
        } catch (Exception e) {
            IOUtils.log(TAG, "exception fitting image view to container when querying imageview drawable", e);
            return 1.0f;
        }

        float containerViewHeight;

        try {
            // Before layout the parent's height is 0, which gives factor 0 and a 0x0 view.
            containerViewHeight = ((View) imageView.getParent()).getHeight();
        } catch (Exception e) {
            IOUtils.log(TAG, "exception fitting image view to container when getting parent height", e);
            return 1.0f;
        }

        imageView.getLayoutParams().height = (int) containerViewHeight;
        float scalingFactor = containerViewHeight / imageViewHeight;
        imageView.getLayoutParams().width = (int) (imageViewWidth * scalingFactor);

        imageView.requestLayout();

        return scalingFactor;
    }

    @SuppressWarnings("WeakerAccess")
    private static float fitViewToContainer(View imageView,
                                            float imageViewWidth,
                                            float imageViewHeight) {

        float containerViewHeight;
        float containerViewWidth;

        try {
            // A missing parent causes a NullPointerException here, which the catch below turns
            // into a 1.0 result.
            containerViewHeight = ((View) imageView.getParent()).getHeight();
            containerViewWidth = ((View) imageView.getParent()).getWidth();

            return fitViewToContainer(imageView,
                    imageViewWidth,
                    imageViewHeight,
                    containerViewWidth,
                    containerViewHeight);
        } catch (Exception e) {
            IOUtils.log(TAG, "exception fitting view to container when getting parent dims", e);
            return 1.0f;
        }
    }

    @SuppressWarnings("UnusedReturnValue")
    private static float fitViewToContainer(View imageView,
                                            float imageViewWidth,
                                            float imageViewHeight,
                                            float containerViewWidth,
                                            float containerViewHeight) {
        float scalingFactor;
        // Comparing ratios picks the limiting side: a 400x200 view in a 300x300 container is fit
        // by width (0.75, giving 300x150), while a 200x400 view is fit by height (0.75, giving
        // 150x300).
        float imageViewRatio = imageViewWidth / imageViewHeight;
        float screenRatio = containerViewWidth / containerViewHeight;

        if (imageViewRatio > screenRatio) {
            scalingFactor = containerViewWidth / imageViewWidth;
        } else {
            scalingFactor = containerViewHeight / imageViewHeight;
        }

        imageView.getLayoutParams().width = (int) (imageViewWidth * scalingFactor);
        imageView.getLayoutParams().height = (int) (imageViewHeight * scalingFactor);

        imageView.requestLayout();

        return scalingFactor;
    }

    /**
     * Fills holder with a left cell, middle cells and a right cell, one character each, built on a
     * background thread; every addView is posted to the UI thread in creation order, so the cells
     * appear left to right.
     */
    public static void buildMeterStyle(final Activity act, final LinearLayout holder, final String value) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;

                final View left = act.getLayoutInflater().inflate(R.layout.generic_counter_left, holder, false);
                TextView leftText = (TextView) left.findViewById(R.id.generic_counter_left_text);
                // Values of six or more characters put their first character in the left cell;
                // shorter values show 0 there and begin their digits in the middles.
                if (value.length() > 5) {
                    leftText.setText(String.valueOf(value.charAt(i)));
                    i++;
                } else {
                    leftText.setText("0");
                }

                // Every cell shares these params, with zero width and weight 0.14, so the cells
                // split the holder width equally.
                final LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.14f);

                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.addView(left, params);
                    }
                });

                // desired middles to fill
                final int maxMiddles = 4;
                int currentMiddles = value.length() - 2;
                int finalValueMiddles = currentMiddles;
                // Values under six characters always give six cells: a left 0, then 4 - (len - 1)
                // zero middles, then len - 1 digit middles, then the last digit; "123" gives 0 0 0
                // 1 2 3 and "" gives six zeros.
                if (maxMiddles > finalValueMiddles) {
                    // pad with leading zero middles
                    int totalMiddles = maxMiddles;
                    while (totalMiddles > Math.max(finalValueMiddles + 1, 0)) {
                        totalMiddles--;

                        final View middle = act.getLayoutInflater().inflate(R.layout.generic_counter_middle, holder, false);
                        TextView middleText = (TextView) middle.findViewById(R.id.entries_counter_middle_text);
                        middleText.setText("0");

                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.addView(middle, params);
                            }
                        });
                    }

                    while (finalValueMiddles + 1 > 0) {
                        finalValueMiddles--;

                        final View middle = act.getLayoutInflater().inflate(R.layout.generic_counter_middle, holder, false);
                        TextView middleText = (TextView) middle.findViewById(R.id.entries_counter_middle_text);
                        middleText.setText(String.valueOf(value.charAt(i)));
                        i++;

                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.addView(middle, params);
                            }
                        });
                    }
                } else {
                    // With six or more characters, each character between the first and the last
                    // gets a middle cell, so "1234567" gives 1 | 2 3 4 5 6 | 7 and the meter grows
                    // past six cells.
                    while (i < value.length() - 1) {
                        final View middle = act.getLayoutInflater().inflate(R.layout.generic_counter_middle, holder, false);
                        TextView middleText = (TextView) middle.findViewById(R.id.entries_counter_middle_text);
                        middleText.setText(String.valueOf(value.charAt(i)));
                        i++;

                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.addView(middle, params);
                            }
                        });
                    }
                }


                // Inflated without a parent, unlike the other cells; the shared params passed to
                // addView set its size.
                final View right = act.getLayoutInflater().inflate(R.layout.generic_counter_right, null);
                TextView rightText = (TextView) right.findViewById(R.id.entries_counter_right_text);
                if (value.length() < 1) {
                    rightText.setText("0");
                } else {
                    // In both branches i now points at the last character.
                    rightText.setText("" + value.charAt(i));
                }

                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.addView(right, params);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Returns a copy of the bitmap with rounded corners.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // Draws an opaque rounded rectangle with a 10-pixel corner radius, then draws the source
        // with SRC_IN so only source pixels inside that shape are kept; the rectangle's color
        // never shows, and the corners stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 10;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
