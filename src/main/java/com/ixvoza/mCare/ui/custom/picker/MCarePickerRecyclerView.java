/*
 * A RecyclerView that keeps vertical drags for itself when it sits inside another scrollable
 * container. A touch listener asks the parent chain to stop intercepting as soon as a move event
 * arrives, while returning false so that the RecyclerView's own scrolling still handles the
 * gesture.
 */
package com.ixvoza.mCare.ui.custom.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Needed for scroll handling (case when picker is involved in another scrollable element)
 */

public class MCarePickerRecyclerView extends RecyclerView {

    public MCarePickerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MCarePickerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnItemTouchListener(new OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    // ViewGroup clears this request at the next gesture's down event, so it is
                    // sent again on each move and affects only the current drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false means this listener never claims the gesture, so its
                // onTouchEvent below is never called and normal scrolling goes on.
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // required method
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                // required method
            }
        });
    }
}
