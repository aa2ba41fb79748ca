/*
 * A bottom-sheet callback that forces the given behavior back to expanded as soon as a drag
 * begins.
 */
package com.ixvoza.mCare.ui.fragments

import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

// Keeps the sheet expanded whenever the user starts dragging it
class BottomSheetStateCallback(private val behavior: BottomSheetBehavior<FrameLayout>) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        when (newState) {
            // Other states, including collapsed or hidden set from code, pass through untouched.
            BottomSheetBehavior.STATE_DRAGGING -> behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
}
