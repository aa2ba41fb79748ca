/*
 * Binding adapters for the Tobi Lottie and image views. bindLottieAnimation loads a raw-resource
 * composition asynchronously. Once it loads, it sets the composition on the view, limits playback
 * to the marker's named range and starts it. bindCancelAnimation stops whatever is running.
 */
package com.lorrania.foundation.ui.tobi

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener

object TobiBindings {
    @JvmStatic
    @BindingAdapter(value = ["app:cancelAnimation"])
    fun bindCancelAnimation(tobiLottieView: LottieAnimationView, cancel: Boolean) {
        // A false value does nothing, so binding false never resumes a cancelled animation.
        if (cancel) tobiLottieView.cancelAnimation()
    }

    @JvmStatic
    @BindingAdapter(value = ["app:lottieJson", "app:animationFrame"], requireAll = true)
    fun bindLottieAnimation(tobiLottieView: LottieAnimationView, rawRes: Int, marker: LottieAnimationMarker?) {
        // The load runs asynchronously, so nothing reaches the view until the success listener
        // fires.
        val loadAnimationTask =
            LottieCompositionFactory.fromRawRes(tobiLottieView.context, rawRes)
        loadAnimationTask.addListener(object : LottieListener<LottieComposition> {
            override fun onResult(result: LottieComposition) {
                // With a null marker the loaded composition is never set, so the view keeps its
                // previous content.
                marker?.let {
                    tobiLottieView.setComposition(result)
                    // The start marker's range is applied first, and then its lower bound is set
                    // again from the same name. The upper bound then comes from endFrameName.
                    it.startFrameName?.let { startName ->
                        tobiLottieView.setMinAndMaxFrame(startName)
                        tobiLottieView.setMinFrame(startName)
                    }
                    tobiLottieView.setMaxFrame(it.endFrameName)
                    tobiLottieView.playAnimation()
                    // The listener detaches itself after one successful play; the failure listener
                    // below does the same.
                    loadAnimationTask.removeListener(this)
                }
            }
        }).addFailureListener(object : LottieListener<Throwable> {
            override fun onResult(result: Throwable?) {
                loadAnimationTask.removeFailureListener(this)
            }
        })
    }

    @JvmStatic
    @BindingAdapter(value = ["app:setTobiImage"])
    fun bindTobiImage(tobiImageView: ImageView, drawable: Drawable?) {
        tobiImageView.setImageDrawable(drawable)
    }
}
