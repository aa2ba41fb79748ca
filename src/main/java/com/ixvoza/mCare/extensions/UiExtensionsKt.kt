/*
 * Small UI helpers: converting between EditText text and whole cents, a decimal input filter, a
 * double-click guard, and dialog and text-view setters that look up text by key through Session.
 * The key-based builder setters each return the builder so calls can be chained.
 */
@file:JvmName("UiExtensionsKt")

package com.ixvoza.mCare.extensions

import android.content.DialogInterface
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.ui.base.MCareCheckBox
import com.ixvoza.mCare.ui.base.MCareDialog
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.StringUtils
import java.math.BigDecimal

/**
 * A comma is read as a decimal point, and unparseable text counts as zero. movePointRight(2) then
 * toInt truncates, so "12,345" gives 1234.5 and then 1234. Values beyond Int range keep only the
 * low 32 bits.
 */
inline val EditText.cents
    get() = (text.toString()
        .replace(",", ".")
        .toBigDecimalOrNull() ?: BigDecimal.ZERO)
        .movePointRight(2)
        .toInt()

/**
 * With no arguments, all returns true.
 */
fun allChecked(vararg checkBoxes: MCareCheckBox) = checkBoxes.all { it.isChecked }

fun View.postDelayedAvoidDoubleClick() {
    this.isClickable = false
    // The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
    // that has one, such as the main thread.
    Handler().postDelayed({ isClickable = true }, 500)
}

fun EditText.addDecimalInputFilter(allowLeadingZeroEntry: Boolean = false) {
    val separator = ","
    val maxDecimals = 2
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // The listener is detached while the text is rebuilt, because setText would otherwise
            // fire afterTextChanged again.
            removeTextChangedListener(this)

            var candidate = ""
            var separatorEntered = false
            var decimal = 0

            for (i in s.indices) {
                val c = s[i]
                // Dots and commas both become a single comma, and only after at least one
                // character. Later separators are dropped, and at most two decimals are kept. Any
                // other character is copied unchanged.
                if (c == ',' || c == '.') {
                    if (candidate.isNotEmpty() && !separatorEntered) {
                        candidate += separator
                        separatorEntered = true
                    }
                    continue
                }
                if (separatorEntered) {
                    if (decimal < maxDecimals) {
                        candidate += c
                        decimal++
                    }
                } else {
                    if (c == '0') {
                        // Without allowLeadingZeroEntry, zeros are dropped while the text is
                        // empty: "007" gives "7" and "0,5" gives "5". With it, a lone "0" stays,
                        // extra zeros are ignored, and the next nonzero digit replaces it: "05"
                        // gives "5", while "0,5" is kept.
                        if (!allowLeadingZeroEntry && candidate.isNotEmpty()
                            || allowLeadingZeroEntry && candidate != "0"
                        ) {
                            candidate += c
                        }
                    } else if (allowLeadingZeroEntry && candidate == "0") {
                        candidate = "$c"
                    } else {
                        candidate += c
                    }
                }
            }

            this@addDecimalInputFilter.setText(candidate)
            // The cursor always jumps to the end, even after an edit in the middle.
            this@addDecimalInputFilter.setSelection(this@addDecimalInputFilter.length())
            addTextChangedListener(this)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    })
}

fun EditText.setAmountFromCents(cents: Int) {
    // The cents are divided as a float, so 1250 becomes 12.5 before formatting.
    setText(StringUtils.formatAmount("", cents / 100f, true))
}

fun MCareDialog.MCareDialogBuilder.setTitleKey(
    textKey: String,
    defaultText: Int = 0
): MCareDialog.MCareDialogBuilder {
    // Text comes from Session by key, with defaultText as the resource fallback. The other key
    // setters in this file use the same lookup.
    setTitle(Session.getInstance().getStringOrResource(textKey, defaultText))
    return this
}

fun MCareDialog.MCareDialogBuilder.setMessageKey(
    textKey: String,
    defaultText: Int = 0
): MCareDialog.MCareDialogBuilder {
    setMessage(Session.getInstance().getStringOrResource(textKey, defaultText))
    return this
}

fun MCareDialog.MCareDialogBuilder.setPositiveButton(
    textKey: String,
    defaultText: Int = 0,
    listener: (dialog: DialogInterface, which: Int) -> Unit
): MCareDialog.MCareDialogBuilder {
    setPositiveButton(
        Session.getInstance().getStringOrResource(textKey, defaultText),
        DialogInterface.OnClickListener { dialog, which -> listener(dialog, which) })
    return this
}

fun MCareDialog.MCareDialogBuilder.setNegativeButton(
    textKey: String,
    defaultText: Int = 0,
    listener: (dialog: DialogInterface, which: Int) -> Unit
): MCareDialog.MCareDialogBuilder {
    setNegativeButton(
        Session.getInstance().getStringOrResource(textKey, defaultText),
        DialogInterface.OnClickListener { dialog, which -> listener(dialog, which) })
    return this
}

fun MCareDialog.MCareDialogBuilder.setSubtitleKey(
    textKey: String,
    defaultText: Int = 0
): MCareDialog.MCareDialogBuilder {
    // Sets the message, exactly as setMessageKey does.
    setMessage(Session.getInstance().getStringOrResource(textKey, defaultText))
    return this
}

fun MCareTextView.setTextWithReplacements(
    textKey: String,
    defaultText: Int = 0,
    vararg replacers: Pair<String, String>
) {
    var textContent = Session.getInstance().getStringOrResource(textKey, defaultText)
    // Pairs are applied in order, and each replaces every occurrence of its key. A later pair can
    // therefore act on text inserted by an earlier one.
    replacers.forEach { textContent = textContent.replace(it.first, it.second) }
    setText(textContent.toStyledText())
}

/**
 * The typed amount in whole cents, the inverse of setAmountFromCents: "12.5" or "12,5" gives 1250.
 * Empty or unreadable text gives 0.
 */
fun EditText.parseCents(): Int =
    text?.toString()?.trim()?.replace(',', '.')?.toBigDecimalOrNull()?.movePointRight(2)?.toInt() ?: 0

/** Shows the text of the key (or the default resource). */
fun MCareTextView.setTextKey(textKey: String, defaultText: Int = 0) = setTextWithReplacements(textKey, defaultText)
