/*
 * Provides custom data binding attributes for layout XML: they fill a TextView from a text key,
 * set a drawable or a Glide-loaded icon, and reorder a LinearLayout's children by benefit status.
 */
package com.ixvoza.mCare.ui.bindingadapters

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.ixvoza.mCare.model.types.BenefitStatus
import com.ixvoza.mCare.ui.helpers.ImageLoader
import com.ixvoza.mCare.utils.StringUtils

object ViewBindingAdapters {

    @JvmStatic
    @BindingAdapter("app:textKeyFHC")
    fun bindText(view: TextView, textKey: String) {
        // Blank or null text hides the view instead of leaving an empty gap.
        if (StringUtils.getText(textKey).isNullOrBlank()) {
            view.visibility = View.GONE
        } else {
            // Replaces each literal backslash-n pair in the text with a real line break, so a
            // stored "a\nb" shows on two lines.
            view.text = StringUtils.getText(textKey).replace("\\n", "\n")
        }
    }

    @JvmStatic
    @BindingAdapter("app:textKeyHtmlFHC")
    fun bindHtmlText(view: TextView, textKey: String) {
        if (StringUtils.getText(textKey).isNullOrBlank()) {
            view.visibility = View.GONE
        } else {
            view.text = Html.fromHtml(StringUtils.getText(textKey))
        }
    }

    @JvmStatic
    @BindingAdapter("app:drawableFHC")
    fun bindDrawable(imageView: ImageView, @DrawableRes drawable: Int) {
        imageView.setImageResource(drawable)
    }

    @JvmStatic
    @BindingAdapter("app:iconCarouselFHC")
    fun bindCarouselIcon(imageView: ImageView, iconUrl: String?) {
        // A null or blank URL leaves the current image in place; any other URL goes through
        // ImageLoader.resolveUrl before Glide loads it.
        if (!iconUrl.isNullOrBlank()) {
            Glide.with(imageView).load(ImageLoader.resolveUrl(iconUrl)).into(imageView)
        }
    }

    @JvmStatic
    @BindingAdapter("app:switchChildOrderFHC")
    fun switchChildOrder(layout: LinearLayout, benefitStatus: BenefitStatus) {
        // Only for ACTIVE, the first child is moved to the end, so children [A, B] become [B, A].
        if (benefitStatus == BenefitStatus.ACTIVE) {
            val text = layout.getChildAt(0)
            layout.removeView(text)
            layout.addView(text)
        }
    }
}
