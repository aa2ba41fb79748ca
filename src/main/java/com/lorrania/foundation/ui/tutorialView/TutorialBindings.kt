package com.lorrania.foundation.ui.tutorialView

import androidx.databinding.BindingAdapter
import com.airbnb.lottie.LottieAnimationView

object TutorialBindings {
    @JvmStatic
    @BindingAdapter("app:lottie_frame")
    fun bindLottieFrame(lottieAnimationView: LottieAnimationView, tutorialItem: TutorialItem?) {
        // A null item leaves the view untouched.
        tutorialItem?.let {
            lottieAnimationView.g()
            // The range call needs both bounds; otherwise only g() and r() run.
            if (it.animationStartTime != null && it.animationEndTime != null)
                lottieAnimationView.y(it.animationStartTime, it.animationEndTime)
            lottieAnimationView.r()
        }
    }
}
