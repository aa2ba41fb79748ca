/*
 * Lets a caller learn when the map is touched: onCreateView lays a full-size transparent overlay
 * over the map's view, and the overlay reports presses and releases to the listener given to
 * setListener, then passes each event on so map gestures keep working.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class EligibilityMapFragment extends SupportMapFragment {

    public interface TouchListener {
        void onTouch();
    }

    private TouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, parent, savedInstanceState);
        // The overlay reads mListener on every event, so a listener set after the view is created
        // still takes effect.
        TouchInterceptLayout frameLayout = new TouchInterceptLayout(getActivity());
        ((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setListener(TouchListener listener) {
        mListener = listener;
    }

    /**
     * Transparent overlay that notifies the listener when the map is touched.
     */
    public class TouchInterceptLayout extends FrameLayout {

        public TouchInterceptLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (mListener != null) {
                // Only press and release fire onTouch, so one tap calls it twice; moves and
                // cancels call nothing.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        mListener.onTouch();
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        mListener.onTouch();
                        break;
                    }
                }
            }
            // Every event still goes through normal dispatch, so the listener only observes
            // touches and never blocks them.
            return super.dispatchTouchEvent(event);
        }
    }
}
