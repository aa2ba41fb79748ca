/*
 * Data-binding adapters that style banner views. A BannerColors value becomes a solid background
 * or a gradient running from top-right to bottom-left. Nullable resource IDs or a drawable name
 * become button backgrounds, image sources and text colors. Each adapter leaves the view unchanged
 * when its input is null or zero, or when a drawable name cannot be resolved, so the view keeps
 * its earlier styling.
 */
package com.lorrania.foundation.ui.cvm

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.Size
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter

object BannerBindingAdapters {

    @JvmStatic
    @BindingAdapter("app:applyPageBannerBackground")
    fun applyPageBannerBackground(view: View, colors: BannerColors?) {
        // A null value keeps the current background instead of clearing it.
        colors?.let { applyBannerColors(view, it) }
    }

    /**
     * Applies solid or gradient backgrounds based on the supplied [BannerColors].
     */
    private fun applyBannerColors(view: View, colors: BannerColors) {
        val primary = colors.colorRes
        val secondary = colors.secondaryColorRes
        val tertiary = colors.tertiaryColorRes

        // listOfNotNull drops the unset slots, so the number of resolved colors picks the branch
        // below. The two-argument BannerColors constructor stores its second color in the tertiary
        // slot, so the default banner colors give colorRes plus tertiaryColorRes: two entries,
        // which makes a gradient.
        val colorValues = listOfNotNull(primary, secondary, tertiary)
            .map { ContextCompat.getColor(view.context, it) }
            .toIntArray()

        // Two or three colors become a gradient and exactly one becomes a flat color. colorRes is
        // a non-null Int, so the list always holds at least one entry.
        if (colorValues.size > 1) {
            view.background = createGradient(colorValues)
        } else if (colorValues.size == 1) {
            view.setBackgroundColor(colorValues.first())
        }
    }

    private fun createGradient(@Size(min = 2) colors: IntArray): GradientDrawable =
        GradientDrawable(GradientDrawable.Orientation.TR_BL, colors)

    /**
     * Adapter for buttons to set background drawable resource.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:background"])
    fun applyButtonBackground(button: Button, @DrawableRes drawableRes: Int?) {
        // Zero is treated like null, so a binding expression that yields 0 leaves the button's
        // current background in place.
        drawableRes
            ?.takeIf { it != 0 }
            ?.let {
                button.setBackgroundResource(it)
            }
    }

    /**
     * Sets an image from drawable resource name (key) for ImageView.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:srcByKey"])
    fun setImageByKey(imageView: ImageView, key: String?) {
        try {
            // The name is looked up among drawables in the app's own package at runtime. An
            // unknown name gives 0, which the check below skips, and any exception is swallowed,
            // so a bad key leaves the current image unchanged.
            val resId = imageView.context.resources.getIdentifier(
                key,
                "drawable",
                imageView.context.packageName
            )
            if (resId != 0) {
                imageView.setImageResource(resId)
            }
        } catch (_: Exception) {
            // Ignore silently
        }
    }

    /**
     * Sets text color from color resource ID dynamically on TextView.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:textColorRes"])
    fun setTextColorRes(textView: TextView, @ColorRes colorRes: Int?) {
        // As with buttons, 0 is skipped. Any other ID is resolved to a color int through the text
        // view's own context before it is applied.
        colorRes
            ?.takeIf { it != 0 }
            ?.let {
                textView.setTextColor(ContextCompat.getColor(textView.context, it))
            }
    }
}
