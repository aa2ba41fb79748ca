/*
 * Binding adapters for layouts: app:srcBackground sets a ViewGroup background resource and ignores
 * null, and app:textHtml renders HTML into a TextView with clickable links.
 */
package com.lorvolix.mva10.foundation

import android.text.Html
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.ViewGroup
import android.widget.TextView

import androidx.databinding.BindingAdapter

object BindingAdapters {

  @JvmStatic
  @BindingAdapter("app:srcBackground")
  fun ViewGroup.setSrcBackground(resId: Int?) {
    resId ?: return
    setBackgroundResource(resId)
  }

  @JvmStatic
  @BindingAdapter("app:textHtml")
  fun TextView.setTextHtml(htmlContent: String?) {
    // With the mask at 0 while the text is set, the HTML's own links are kept; Linkify.ALL only
    // applies to later text.
    autoLinkMask = 0
    text = Html.fromHtml(htmlContent.orEmpty())
    movementMethod = LinkMovementMethod.getInstance()
    linksClickable = true
    autoLinkMask = Linkify.ALL
  }
}
