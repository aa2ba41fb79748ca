/*
 * Star rating control built from ImageView children: a press or drag marks stars as pressed to
 * preview, and lifting the finger marks them selected, stores the rating and notifies the
 * listener. Star width is the view width divided by the child count and is recomputed on each size
 * change. The rating survives recreation through SavedState.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Simple rating control that tracks a rating between zero
 * and the number of star children. On
 * drag the control will preview the matching rating, and on
 * a touch up the rating will be updated and a callback can
 * be registered to track changes in rating.
 *
 */
public class ApplauseRatingBar extends LinearLayout implements View.OnTouchListener {

    /**
     * Carries the rating after the parent's state; writeToParcel and the Parcel constructor must
     * keep the same order.
     */
    static class SavedState extends BaseSavedState {

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {

                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        int rating;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            rating = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(rating);
        }
    }

    public interface RatingChangeListener {

        void onRatingChanged(int rating);
    }

    int rating = 0;

    /**
     * Last width from onSizeChanged; starWidth derives from it.
     */
    int width = 0;

    int starWidth;
    RatingChangeListener listener = null;

    public ApplauseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouch();
    }

    private void setupTouch() {
        setOnTouchListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super
                .onFinishInflate();

        // Width is still 0 here, so starWidth starts at 0 until onSizeChanged runs; with no
        // children the integer division throws.
        starWidth = width / getChildCount();
    }

    public void setRating(int rating) {
        // Out-of-range values are ignored without notifying; a valid one also reaches the
        // listener.
        if (rating < 0 || rating > getChildCount()) return;

        setSelectedStars(rating);
    }

    void setSelectedStars(int rating) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each child must be an ImageView or the cast throws.
            ImageView child = (ImageView) getChildAt(i);
            child.setPressed(false);
            child.setSelected(i < rating);
        }

        this.rating = rating;

        // Notifies on every call, including state restore and repeats of the same rating.
        notifyRatingChanged();
    }

    void setPressedStars(int rating) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView child = (ImageView) getChildAt(i);
            child.setSelected(false);
            child.setPressed(i < rating);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;

        starWidth = width / getChildCount();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamps to 0 through the child count: with five stars, a touch past the right edge that
        // yields 6 becomes 5.
        int rating = Math.max(0, Math.min(getChildCount(), getStarIndexAt(event.getX())));

        if (event.getAction() == MotionEvent.ACTION_UP) {
            setSelectedStars(rating);
        }
        else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            setPressedStars(rating);
        }

        return true;
    }

    public int getStarIndexAt(float x) {
        int newX = (int) x;
        int starIndex = newX / starWidth;
        // A partial star rounds up: with starWidth 50, x 120 gives 2 with remainder 20, so 3,
        // while x 100 gives exactly 2.
        return newX % starWidth > 0 ? starIndex + 1 : starIndex;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState state = new SavedState(parcelable);
        state.rating = rating;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        }
        else {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());

            // Restoring goes through setSelectedStars, so it redraws the stars and notifies the
            // listener.
            setSelectedStars(savedState.rating);
        }
    }

    public void setOnRatingBarChangeListener(RatingChangeListener listener) {
        this.listener = listener;
    }

    void notifyRatingChanged() {
        if (listener != null) {
            listener.onRatingChanged(rating);
        }
    }

    /**
     * Registered in setupTouch but returns false, so events fall through to onTouchEvent.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
