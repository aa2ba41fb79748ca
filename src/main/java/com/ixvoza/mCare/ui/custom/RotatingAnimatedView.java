package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An icon (an arrow) that turns half a round, animated, each time it is toggled, and that knows
 * which image resource it shows.
 */
public class RotatingAnimatedView extends AppCompatImageView {

    private boolean rotated;

    @DrawableRes
    private int imageResource;

    public RotatingAnimatedView(Context context) {
        super(context);
    }

    public RotatingAnimatedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatingAnimatedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        imageResource = resId;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        imageResource = 0;
    }

    /**
     * @return true when the view shows the image of this resource.
     */
    public boolean isActive(@DrawableRes int resource) {
        return resource != 0 && resource == imageResource;
    }

    public boolean isRotated() {
        return rotated;
    }

    /**
     * Turns the view by 180 degrees (back, when rotated) in the given time.
     *
     * @return false, and nothing changes, while the previous turn is still running.
     */
    public boolean toggleRotation(long durationMs) {
        if (getRotation() % 180f != 0f) {
            return false;
        }
        rotated = !rotated;
        animate().rotation(rotated ? 180f : 0f).setDuration(durationMs).start();
        return true;
    }
}
