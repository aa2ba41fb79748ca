/*
 * Data-binding adapters that set a background, an image source or a Lottie animation from nullable
 * resource ids.
 */
package com.lorrania.foundation.utils

import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.RawRes
import androidx.databinding.BindingAdapter
import com.airbnb.lottie.LottieAnimationView

object ResourceBindingAdapters {

    @BindingAdapter("app:srcBackground")
    @JvmStatic
    fun setBackgroundResId(view: ViewGroup, integer: Int?) {
        // A null id returns early and leaves the current background unchanged rather than clearing
        // it; setSrcResId treats a null image id the same way.
        integer ?: return
        view.setBackgroundResource(integer)
    }

    @BindingAdapter("app:src")
    @JvmStatic
    fun setSrcResId(imageView: ImageView, integer: Int?) {
        integer ?: return
        imageView.setImageResource(integer)
    }

    @BindingAdapter("app:lottie_rawResId")
    @JvmStatic
    fun setLottieRawResId(lottieAnimationView: LottieAnimationView, @RawRes integer: Int?) {
        // Unlike the other two adapters, a null id here stops a running animation, while a
        // non-null raw id loads the animation and starts it at once.
        if (integer == null) {
            lottieAnimationView.cancelAnimation()
        } else {
            lottieAnimationView.setAnimation(integer)
            lottieAnimationView.playAnimation()
        }
    }

}
