package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Scroll view that starts a refresh when the user drags its content down past a threshold while it
 * is scrolled to the top. The content follows the finger by half the drag distance; that offset is
 * the refresh header offset. The refresh runs until finishRefresh.
 */
public class PullToRefreshScrollView extends ScrollView {

    public interface OnPullToRefreshListener {
        void onRefresh();
    }

    /** Drag distance, in dp, past which a release starts the refresh. */
    private static final float REFRESH_THRESHOLD_DP = 64f;

    private OnPullToRefreshListener onPullToRefreshListener;
    private boolean pullToRefreshEnabled = true;
    private boolean refreshing;
    private float pullStartY = -1;
    private int refreshHeaderOffsetPx;

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPullToRefreshListener(OnPullToRefreshListener listener) {
        onPullToRefreshListener = listener;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
        if (!enabled) {
            setHeaderOffset(0);
            pullStartY = -1;
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** A pull can start while enabled, not refreshing and scrolled to the top. */
    public boolean canPullToRefresh() {
        return pullToRefreshEnabled && !refreshing && getScrollY() == 0;
    }

    public int getRefreshHeaderOffsetPx() {
        return refreshHeaderOffsetPx;
    }

    public void finishRefresh() {
        refreshing = false;
        setHeaderOffset(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = canPullToRefresh() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullStartY < 0 && canPullToRefresh()) {
                    pullStartY = event.getY();
                }
                if (pullStartY >= 0) {
                    float drag = event.getY() - pullStartY;
                    if (drag > 0) {
                        setHeaderOffset(Math.round(drag / 2));
                        return true;
                    }
                    setHeaderOffset(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = event.getActionMasked() == MotionEvent.ACTION_UP;
                boolean pulledFarEnough = refreshHeaderOffsetPx * 2
                        >= REFRESH_THRESHOLD_DP * getResources().getDisplayMetrics().density;
                pullStartY = -1;
                setHeaderOffset(0);
                if (release && pulledFarEnough && canPullToRefresh()) {
                    refreshing = true;
                    if (onPullToRefreshListener != null) {
                        onPullToRefreshListener.onRefresh();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The content is measured without a height bound, as a nested scroll view measures it, so that a list in it lays
     * out all its rows, not only those that fit below the views above it.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
        int widthSpec = getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight()
                + params.leftMargin + params.rightMargin + widthUsed, params.width);
        child.measure(widthSpec, MeasureSpec.makeMeasureSpec(params.topMargin + params.bottomMargin, MeasureSpec.UNSPECIFIED));
    }

    private void setHeaderOffset(int offsetPx) {
        refreshHeaderOffsetPx = offsetPx;
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(offsetPx);
        }
    }
}
