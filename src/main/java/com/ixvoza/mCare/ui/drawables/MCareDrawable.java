/*
 * Base for custom state-aware drawables: it works out the pixel area to paint, tells the subclass
 * when that area's size changes, and hands it a snapshot of state flags for drawing. draw() picks
 * the bounds, or the whole canvas when the bounds are all zero, and caps them by any intrinsic
 * size. Whenever the size differs from the last draw, it calls onSizeChanged before onDraw, and it
 * translates the canvas so the subclass paints from (0, 0). onStateChange turns the framework's
 * state array into a SelectorState, and the subclass's onStateChanged decides whether the drawable
 * is redrawn. The last drawn size and the last SelectorState are the state these paths share.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.R;

public abstract class MCareDrawable extends StateListDrawable {

    /**
     * Set by the factory on its reflective path after construction; subclasses read it, for
     * example when building the inner shadow.
     */
    protected boolean isInEditMode = false;
    protected boolean mAllowAnimation;
    /**
     * -1 means no positive size has been drawn yet; this is the previous size onSizeChanged
     * receives on the first draw.
     */
    private int mLastKnownWidthPx = -1;
    private int mLastKnownHeightPx = -1;
    /**
     * Starts with every flag false, so the first onStateChange carrying any recognised state
     * counts as a change.
     */
    private SelectorState mSelectorState = new SelectorState();

    public MCareDrawable(@NonNull Context context) {
        mAllowAnimation = true;
        // Registers the drawable as its own Drawable.Callback, so invalidateSelf and scheduling
        // calls are routed back to this object.
        setCallback(this);
    }

    @Override
    public final void draw(Canvas canvas) {

        int defaultWidthPx, defaultHeightPx, defaultLeftX, defaultTopY;

        // If the bounds are empty, use the canvas size instead.
        Rect bounds = getBounds();
        // Bounds count as unset only when all four edges are zero. Bounds such as (10,10,10,10)
        // count as set and give a zero size, which skips drawing, and negative extents are clamped
        // to 0.
        if (bounds.left != 0 || bounds.top != 0 || bounds.right != 0 || bounds.bottom != 0) {
            defaultTopY = bounds.top;
            defaultHeightPx = Math.max(bounds.bottom - bounds.top, 0);

            defaultLeftX = bounds.left;
            defaultWidthPx = Math.max(bounds.right - bounds.left, 0);
        } else {
            defaultTopY = 0;
            defaultHeightPx = canvas.getHeight();

            defaultLeftX = 0;
            defaultWidthPx = canvas.getWidth();
        }

        // if intrinsic size is set, use it to limit the bounds
        int intrinsicHeight = getIntrinsicHeight();
        int intrinsicWidth = getIntrinsicWidth();

        // getIntrinsicWidth and getIntrinsicHeight return -1 unless overridden, and then no cap
        // applies. Example: bounds of 200x100 with an intrinsic width of 150 give a 150x100 area
        // anchored at the bounds' top-left.
        if (intrinsicHeight > 0) {
            defaultHeightPx = Math.min(defaultHeightPx, intrinsicHeight);
        }
        if (intrinsicWidth > 0) {
            defaultWidthPx = Math.min(defaultWidthPx, intrinsicWidth);
        }

        // Only notify a size change when the computed size differs from the last one drawn.
        if (defaultWidthPx > 0 && defaultHeightPx > 0) {

            // The callback runs before the stored size is updated, so onSizeChanged sees both the
            // old and new values; repeated draws at one size do not call it again.
            if (defaultWidthPx != mLastKnownWidthPx || defaultHeightPx != mLastKnownHeightPx) {
                onSizeChanged(mLastKnownWidthPx, mLastKnownHeightPx, defaultWidthPx, defaultHeightPx);
                mLastKnownWidthPx = defaultWidthPx;
                mLastKnownHeightPx = defaultHeightPx;
            }

            // Call the concrete implementation onDraw() method
            int restoreCount = canvas.save();
            canvas.translate(defaultLeftX, defaultTopY);
            onDraw(canvas, mSelectorState);
            canvas.restoreToCount(restoreCount);
        }
    }


    /**
     * Height used for the last draw, or -1 before any draw with a positive size; it can be smaller
     * than the bounds when the intrinsic size caps it.
     */
    public int getCurrentHeight() {
        return mLastKnownHeightPx;
    }


    public int getCurrentWidth() {
        return mLastKnownWidthPx;
    }


    /**
     * Called with the canvas already translated to the drawing area's top-left and with the most
     * recent state snapshot.
     */
    protected abstract void onDraw(Canvas canvas, SelectorState selectorState);

    @Override
    protected final boolean onStateChange(int[] stateSet) {

        // Detect what states were activated
        SelectorState selectorState = new SelectorState();
        // Each flag is OR-ed across the array, so it ends true if its id appears anywhere in it;
        // ids not listed here are ignored. valid and validatable match the app's own attributes
        // instead of android.R.attr.
        for (int state : stateSet) {
            selectorState.aboveAnchor = state == android.R.attr.state_above_anchor || selectorState.aboveAnchor;
            selectorState.accelerated = state == android.R.attr.state_accelerated || selectorState.accelerated;
            selectorState.activated = state == android.R.attr.state_activated || selectorState.activated;
            selectorState.active = state == android.R.attr.state_active || selectorState.active;
            selectorState.checkable = state == android.R.attr.state_checkable || selectorState.checkable;
            selectorState.checked = state == android.R.attr.state_checked || selectorState.checked;
            selectorState.dragCanAccept = state == android.R.attr.state_drag_can_accept || selectorState.dragCanAccept;
            selectorState.dragHovered = state == android.R.attr.state_drag_hovered || selectorState.dragHovered;
            selectorState.empty = state == android.R.attr.state_empty || selectorState.empty;
            selectorState.enabled = state == android.R.attr.state_enabled || selectorState.enabled;
            selectorState.expanded = state == android.R.attr.state_expanded || selectorState.expanded;
            selectorState.first = state == android.R.attr.state_first || selectorState.first;
            selectorState.focused = state == android.R.attr.state_focused || selectorState.focused;
            selectorState.hovered = state == android.R.attr.state_hovered || selectorState.hovered;
            selectorState.last = state == android.R.attr.state_last || selectorState.last;
            selectorState.longPressable = state == android.R.attr.state_long_pressable || selectorState.longPressable;
            selectorState.middle = state == android.R.attr.state_middle || selectorState.middle;
            selectorState.pressed = state == android.R.attr.state_pressed || selectorState.pressed;
            selectorState.selected = state == android.R.attr.state_selected || selectorState.selected;
            selectorState.single = state == android.R.attr.state_single || selectorState.single;
            selectorState.valid = state == R.attr.state_valid || selectorState.valid;
            selectorState.validatable = state == R.attr.state_validatable || selectorState.validatable;
            selectorState.windoFocused = state == android.R.attr.state_window_focused || selectorState.windoFocused;
        }

        boolean stateChanged = false;
        if(mSelectorState != null) {
            // onStateChanged runs only when at least one flag differs, and its return value alone
            // decides whether to redraw.
            if (!selectorState.equalsTo(mSelectorState)) {
                stateChanged = onStateChanged(mSelectorState, selectorState);
            }
        } else
            stateChanged = true;

        // The new snapshot is stored whether or not anything changed, and before invalidating, so
        // the redraw triggered below uses the new flags.
        mSelectorState = selectorState;

        if (stateChanged) {
            invalidateSelf();
        }
        return stateChanged;
    }

    /**
     * Return true when the change affects what is drawn; that triggers invalidateSelf and is
     * reported back to the framework.
     */
    protected abstract boolean onStateChanged(SelectorState previousState, SelectorState newState);

    /**
     * Called from draw() before onDraw, receiving -1 as the previous width and height the first
     * time.
     */
    protected abstract void onSizeChanged(int previousWidthPx, int previousHeightPx, int newWidthPx, int newHeightPx);

    public void setAllowAnimation(boolean allowAnimation){
        mAllowAnimation = allowAnimation;
    }

    /**
     * Flags mirroring the framework drawable states. The class is non-static, so each instance is
     * tied to its outer drawable.
     */
    class SelectorState {
        boolean aboveAnchor;
        boolean accelerated;
        boolean activated;
        boolean active;
        boolean checkable;
        boolean checked;
        boolean dragCanAccept;
        boolean dragHovered;
        boolean empty;
        boolean enabled;
        boolean expanded;
        boolean first;
        boolean focused;
        boolean hovered;
        boolean last;
        boolean longPressable;
        boolean middle;
        boolean pressed;
        boolean selected;
        boolean single;
        boolean valid;
        boolean validatable;
        boolean windoFocused;

        {
            // Every flag starts false, the same as the field defaults, so a fresh snapshot means
            // no state is active.
            this.aboveAnchor = false;
            this.accelerated = false;
            this.activated = false;
            this.active = false;
            this.checkable = false;
            this.checked = false;
            this.dragCanAccept = false;
            this.dragHovered = false;
            this.empty = false;
            this.enabled = false;
            this.expanded = false;
            this.first = false;
            this.focused = false;
            this.hovered = false;
            this.last = false;
            this.longPressable = false;
            this.middle = false;
            this.pressed = false;
            this.selected = false;
            this.single = false;
            this.valid = false;
            this.validatable = false;
            this.windoFocused = false;
        }

        /**
         * Compares all flags field by field; two snapshots are equal only if every one matches.
         */
        private boolean equalsTo(SelectorState other)
        {
            return this.aboveAnchor == other.aboveAnchor && this.accelerated == other.accelerated && this.activated == other.activated && this.active == other.active && this.checkable == other.checkable && this.checked == other.checked && this.dragCanAccept == other.dragCanAccept && this.dragHovered == other.dragHovered && this.empty == other.empty && this.enabled == other.enabled && this.expanded == other.expanded && this.first == other.first && this.focused == other.focused && this.hovered == other.hovered && this.last == other.last && this.longPressable == other.longPressable && this.middle == other.middle && this.pressed == other.pressed && this.selected == other.selected && this.single == other.single && this.valid == other.valid && this.validatable == other.validatable && this.windoFocused == other.windoFocused;
        }
    }

}
