/*
 * Restarts a Lottie view each time the bound tutorial item changes, playing only that item's frame
 * range when both bounds are given. A null item leaves the view untouched.
 */
package com.lorrania.foundation.ui.tutorialView

import androidx.databinding.BindingAdapter
import com.airbnb.lottie.LottieAnimationView

object TutorialBindings {
    @JvmStatic
    @BindingAdapter("app:lottie_frame")
    fun bindLottieFrame(lottieAnimationView: LottieAnimationView, tutorialItem: TutorialItem?) {
        tutorialItem?.let {
            // Stopping first makes the next playAnimation start fresh under the new range.
            lottieAnimationView.cancelAnimation()
            // The range call needs both bounds; otherwise only cancelAnimation() and playAnimation() run.
            if (it.animationStartTime != null && it.animationEndTime != null)
                lottieAnimationView.setMinAndMaxFrame(it.animationStartTime, it.animationEndTime)
            lottieAnimationView.playAnimation()
        }
    }
}
