package com.ixvoza.mCare.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

@Deprecated
public class ViewSlideUtils {

    /**
     * Collapses {@param v}.
     *
     * @param v The view to collapse.
     */
    public static void collapse(View v) {
        collapse(v, null);
    }

    /**
     * Animates the collapse of {@param v}.
     *
     * @param v           The view to collapse.
     * @param initialHeight The initial height of the view.
     * @param listener The animation listener.
     */
    public static void animateCollapse(final View v, final int initialHeight, final Animation.AnimationListener listener) {
        // The height from the layout params before collapsing is captured here and put back on the
        // last frame. A later expand then starts from those params, not from the shrunken value.
        final int originalHeight = v.getLayoutParams().height;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the view instead of leaving it at height 0, then restores
                // the captured height.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    v.getLayoutParams().height = originalHeight;
                } else {
                    // The height shrinks linearly. With initialHeight 300 and interpolatedTime
                    // 0.25, the height is 300 - 75 = 225.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration in ms equals the height in dp. For example, 300px at density 2 gives 150ms.
        a.setAnimationListener(listener);

        // 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Collapses {@param v}.
     *
     * @param v              The view to collapse.
     * @param listener The animation listener.
     */
    public static void collapse(final View v, final Animation.AnimationListener listener) {
        // The width is fixed to the parent's width and the height is unbounded, so the result is
        // the full content height even while the view is hidden or partly collapsed. The parent
        // must be a View and already laid out.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int initialHeight = v.getMeasuredHeight();

        animateCollapse(v, initialHeight, listener);
    }

    /**
     * Animates the expansion of {@param v}.
     *
     * @param v The view to expand.
     */
    public static void expand(final View v) {
        expand(v, null);
    }

    /**
     * Animates the expansion of {@param v}.
     *
     * @param v           The view to expand.
     * @param initialHeight The initial height of the view.
     * @param listener The animation listener.
     */
    public static void animateExpand(final View v, final int initialHeight, final Animation.AnimationListener listener) {
        // The view starts at 1px, and the frame loop also clamps 0 to 1, so the height is never 0
        // while expanding.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int newHeight = (int) (initialHeight * interpolatedTime);
                if (newHeight == 0) {
                    newHeight = 1;
                }
                // The final frame switches to WRAP_CONTENT, so the view follows later content
                // changes instead of staying at the measured height.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : newHeight;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(listener);

        // 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Expands {@param v}.
     *
     * @param v              The view to expand.
     * @param listener The animation listener.
     */
    public static void expand(final View v, final Animation.AnimationListener listener) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int initialHeight = v.getMeasuredHeight();

        animateExpand(v, initialHeight, listener);
    }

    @Deprecated
    public static void setPossiblyEncodedText(TextView t, String text) {
        // Null clears the text. If decoding throws, the raw text is shown unchanged.
        if (text != null) {
            try {
                CharSequence s = StringUtils.getStyledTextFromHtml(text, true);
                t.setText(s);
            } catch (Exception e) {
                //Defaults to original value
                t.setText(text);
            }
        } else {
            t.setText(null);
        }

    }
}
