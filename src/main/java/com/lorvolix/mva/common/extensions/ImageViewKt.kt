/*
 * Loads images into an ImageView with Glide, first parsing text into a Uri. Both text variants end
 * in loadImageUri, which applies optional request options and returns the same view so calls can
 * be chained.
 */
package com.lorvolix.mva.common.extensions

import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

fun ImageView.loadImageUrl(url: String, block: (RequestOptions.() -> Unit)? = null): ImageView {
    val uri = Uri.parse(url)
    return loadImageUri(uri, block)
}

/**
 * Loads the image at a URI given as text.
 */
fun ImageView.loadUri(uri: String, block: (RequestOptions.() -> Unit)? = null): ImageView =
    loadImageUri(Uri.parse(uri), block)

fun ImageView.loadImageUri(uri: Uri, block: (RequestOptions.() -> Unit)?): ImageView {
    val builder = Glide.with(this).load(uri)
    // Request options are built and applied only when a block is given; otherwise Glide's defaults
    // stay in effect.
    block?.let {
        val options = RequestOptions()
        options.it()
        builder.apply(options)
    }
    builder.into(this)
    return this
}
