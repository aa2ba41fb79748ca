/*
 * Renders HTML into a text view and replaces every URL link with a clickable span that only passes
 * the link's URL to a ViewTextAction.
 */
package com.lorrania.purchase.ui.changeplan.utils

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

@Suppress("NewApi")
private fun replaceUrlSpan(string: SpannableStringBuilder, span: URLSpan, callback: ViewTextAction?) {
    val start = string.getSpanStart(span)
    val end = string.getSpanEnd(span)
    val flags = string.getSpanFlags(span)
    val clickable = object : ClickableSpan() {
        override fun onClick(view: View) {
            callback?.accept(view, span.url)
        }
    }
    // The new span keeps the old range and flags, and the URLSpan is removed so that a tap runs
    // only the callback; with a null callback the link does nothing.
    string.setSpan(clickable, start, end, flags)
    string.removeSpan(span)
}

fun AppCompatTextView.setHtmlWithLinks(htmlText: String?, textAction: ViewTextAction?) {
    // A null string is treated as empty.
    val sequence = Html.fromHtml(htmlText.orEmpty())
    val strBuilder = SpannableStringBuilder(sequence)
    val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
    urls.forEach {
        replaceUrlSpan(strBuilder, it, textAction)
    }
    text = strBuilder
    // LinkMovementMethod is what delivers taps to the clickable spans.
    movementMethod = LinkMovementMethod.getInstance()
}
