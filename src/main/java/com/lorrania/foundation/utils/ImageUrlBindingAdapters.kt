/*
 * Binds an image URL, with an optional placeholder drawable and tint, onto an ImageView from
 * data-binding layout attributes. Both binding adapters build a placeholder, tint it when a colour
 * is given, and hand it to loadImage. loadImage takes one of three paths. A blank URL shows just
 * the placeholder. A URL naming a drawable in this app's package is set directly as a resource.
 * Any other URL is loaded through Glide with a cross-fade, and the placeholder shows while it
 * loads.
 */
package com.lorrania.foundation.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.lorrania.foundation.extensions.getDrawableByName
import com.lorrania.foundation.extensions.getDrawableResIdByName
import java.util.regex.Pattern

object ImageUrlBindingAdapters {

    private fun getDrawableResourceName(context: Context, url: String): String? {
        val pattern = Pattern.compile("android.resource://" + context.packageName + "/drawable/(.+)")
        val matcher = pattern.matcher(url)
        return if (matcher.matches()) {
            // A captured name of only whitespace gives null, so such a URL falls through to Glide.
            matcher.group(1)?.takeIf { name -> name.isNotBlank() }
        } else null
    }

    /**
     * Gives null when the URL is not a local drawable URL; otherwise the id comes from
     * getDrawableResIdByName applied to the captured name.
     */
    private fun getDrawableResourceId(context: Context, url: String): Int? {
        return getDrawableResourceName(context, url)?.let { drawableResName ->
            context.getDrawableResIdByName(drawableResName)
        }
    }

    private fun loadImage(
        url: String?,
        imageView: ImageView,
        drawable: Drawable?
    ) {
        // Null or blank URLs skip Glide entirely, and a null placeholder here clears the image.
        if (url.isNullOrBlank()) {
            imageView.setImageDrawable(drawable)
            return
        }

        /**
         * If the url resolves a drawable file, set the image resource immediately
         */
        val drawableResourceId = getDrawableResourceId(imageView.context, url)
        if (drawableResourceId != null) {
            imageView.setImageResource(drawableResourceId)
            return
        }

        /**
         * Otherwise, load the image from the URL
         */
        Glide.with(imageView)
            .load(url)
            .transition(
                DrawableTransitionOptions
                .withCrossFade(DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build())
            )
            .placeholder(drawable)
            .into(imageView)
    }

    @BindingAdapter(
        value = [
            "app:imageUrl",
            "app:placeHolder",
            "app:tintColor"
        ],
        requireAll = false
    )
    @JvmStatic
    fun bindImageUrl(
        imageView: ImageView,
        url: String?,
        placeHolder: Drawable?,
        tintColor: Int?
    ) {
        // The tint is applied only when both placeholder and colour are set; a tint with no
        // placeholder is ignored.
        if (placeHolder != null && tintColor != null) {
            DrawableCompat.setTint(placeHolder, tintColor)
        }

        loadImage(url, imageView, placeHolder)
    }

    @BindingAdapter(
        value = [
            "app:imageUrl",
            "app:placeHolderResId",
            "app:placeHolderResKey",
            "app:tintColor"
        ],
        requireAll = false
    )
    @JvmStatic
    fun bindImageUrlWithResources(
        imageView: ImageView,
        url: String?,
        placeHolderResId: Int?,
        placeHolderResKey: String?,
        tintColor: Int?
    ) {
        // placeHolderResId takes precedence over placeHolderResKey when both are set; with neither
        // set, the placeholder is null and a blank URL clears the image.
        val placeHolder = when {
            placeHolderResId != null -> ContextCompat.getDrawable(imageView.context, placeHolderResId)
            placeHolderResKey != null -> imageView.context.getDrawableByName(placeHolderResKey)
            else -> null
        }
        if (placeHolder != null && tintColor != null) {
            DrawableCompat.setTint(placeHolder, tintColor)
        }

        loadImage(url, imageView, placeHolder)
    }

}
