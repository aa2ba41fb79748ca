/*
 * Binding adapters that animate image changes: a tint transition on an ImageView and a fading
 * drawable swap on an ImageSwitcher. Both are timed by a Timing value, and a null Timing means
 * zero duration. The tint adapter keeps its state on the view itself in two tags. One tag holds
 * the latest ValueAnimator and the other the last color applied, so each new binding cancels the
 * previous animation and starts from the color currently shown.
 */
package com.lorrania.foundation.ui.mva10layout

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.view.animation.AnimationUtils
import android.widget.ImageSwitcher
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.lorrania.foundation.Ids
import com.lorrania.foundation.ThemeAttrIds

/**
 * Bindings adapters for animations.
 */
object AnimationBindings {

    @JvmStatic
    @BindingAdapter(value = ["app:animateImageViewTint", "app:animationProperties"], requireAll = true)
    fun setAnimatedTint(imageView: ImageView, @ColorRes drawableTintRes: Int, timing: Timing?) {
        // Whether this tag is set tells the first binding apart from later ones.
        val tagAnimation = Ids.logoTint

        (imageView.getTag(tagAnimation) as ValueAnimator?).let {
            if (it == null) {
                // First binding: apply the tint immediately without animating
                ContextCompat.getColor(imageView.context, drawableTintRes).let { targetColor ->
                    imageView.setColorFilter(targetColor)
                    imageView.setTag(Ids.tintColorTag, targetColor)
                }
                // An idle placeholder animator is stored so the next binding takes the animating
                // branch. Cancelling it there does nothing, because it was never started.
                imageView.setTag(tagAnimation, ValueAnimator())
            } else {
                // Stops any tint animation still running, so two animators never write the color
                // filter at once. The color tag then holds wherever that animation stopped.
                it.cancel()

                val targetColor = ContextCompat.getColor(imageView.context, drawableTintRes)
                ValueAnimator().apply {
                    // The animation starts from the last color recorded in the tag. If a
                    // red-to-blue fade was halfway done, the new fade starts from that purple.
                    setIntValues(imageView.getTag(Ids.tintColorTag) as Int? ?: drawableTintRes, targetColor)
                    // ArgbEvaluator interpolates each color channel separately. Plain int
                    // interpolation would pass through unrelated colors.
                    setEvaluator(ArgbEvaluator())
                    addUpdateListener { animation ->
                        val color = animation.animatedValue as Int
                        imageView.setColorFilter(color)
                        imageView.setTag(Ids.tintColorTag, color)
                    }
                    // A null timing gives 0 ms, so the target tint is applied with no visible
                    // transition.
                    duration = timing?.elapsedMillis() ?: 0L
                    start()

                    // The new animator is stored so the next binding can cancel it.
                    imageView.setTag(tagAnimation, this)
                }
            }
        }

    }

    // Switches the image using the in/out animations with the given timing.
    private fun animateImageSwitch(
        switcher: ImageSwitcher,
        @DrawableRes drawableIdentifier: Int,
        timing: Timing?
    ) {
        val durationMillis = timing?.elapsedMillis() ?: 0L
        // The in and out animations share one duration, so the outgoing and incoming images change
        // over the same span.
        val alphaAnimIn = AnimationUtils
            .loadAnimation(switcher.context, ThemeAttrIds.primaryAttr)
            .apply { duration = durationMillis }
        val alphaAnimOut = AnimationUtils
            .loadAnimation(switcher.context, ThemeAttrIds.secondaryAttr)
            .apply { duration = durationMillis }

        switcher.inAnimation = alphaAnimIn
        switcher.outAnimation = alphaAnimOut
        switcher.setImageResource(drawableIdentifier)
    }

    @JvmStatic
    @BindingAdapter(value = ["app:switchImageWithFade", "app:animationProperties"], requireAll = true)
    fun switchImageWithFade(imageSwitcher: ImageSwitcher, @DrawableRes drawableIdentifier: Int, timing: Timing?) {
        // Only a ResourceImageView reports its drawable id. Any other current view yields null,
        // which always triggers the switch.
        val currentRes = (imageSwitcher.currentView as? ResourceImageView)?.currentDrawableRes
        // Binding the same drawable again is skipped, so an unchanged value does not replay the
        // fade.
        if (currentRes == null || currentRes != drawableIdentifier) {
            animateImageSwitch(imageSwitcher, drawableIdentifier, timing)
        }
    }
}
