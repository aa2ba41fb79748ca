/*
 * Replaces the Material text field's built-in error text with an inflated TextView and swaps the
 * hint between two labels as focus changes. Construction reads the labels, the error layout and
 * two background resources from styled attributes, then adds the error view hidden. Adding an
 * EditText child installs a focus listener that drives updateHint. The error getters and setters
 * work on this class's own fields and view, not on the superclass error state.
 */
package com.lorvolix.mva10.foundation.ui.mva10layout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout
import com.lorvolix.mva10.foundation.AttrIds
import com.lorvolix.mva10.foundation.LayoutIds

class MVA10TextInputLayout(
    context: Context,
    attrs: AttributeSet?
) : TextInputLayout(context, attrs) {
    // Custom error view shown instead of the built-in error text
    private var errorView: TextView? = null
    /**
     * Last non-empty message passed to setError; returned by getError.
     */
    private var error: CharSequence? = null
    private var errorEnabled = false
    /**
     * -1 means no resource was given, and setErrorEnabled then leaves the EditText background
     * untouched.
     */
    private var defaultBackgroundRes = -1
    private var errorBackgroundRes = -1
    private var layoutRes: Int? = null

    var hintLabel: String? = ""
        set(value) {
            field = value
            // Refreshes the shown hint only once an EditText exists; during init it is still null,
            // so the value is only stored.
            editText?.let { updateHint(it.hasFocus()) }
        }

    var typingLabel: String? = ""
        set(value) {
            field = value
            editText?.let { updateHint(it.hasFocus()) }
        }

    init {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            AttrIds.customAttrs,
            0,
            0
        )
        try {
            hintLabel = typedArray.getString(AttrIds.hintLabelAttrIndex)
            typingLabel = typedArray.getString(AttrIds.typingLabelAttrIndex)
            // A missing layout attribute yields -1, turned into null so inflateErrorView falls
            // back to the default error layout.
            layoutRes = typedArray.getResourceId(AttrIds.layoutAttrIndex, -1)
                .takeIf { it != -1 }
            errorBackgroundRes = typedArray.getResourceId(AttrIds.defaultErrorIndex, errorBackgroundRes)
            defaultBackgroundRes = typedArray.getResourceId(AttrIds.defaultBackgroundIndex, defaultBackgroundRes)
        } finally {
            typedArray.recycle()
        }
        inflateErrorView(context, layoutRes)
    }

    private fun onFocusChanged(
        view: MVA10TextInputLayout,
        v: View,
        hasFocus: Boolean
    ) {
        (!view.hintLabel.isNullOrEmpty() && !view.typingLabel.isNullOrEmpty()).also {
            // Hints swap only when both labels are non-empty; otherwise the hint set in addView
            // stays.
            if (it) view.updateHint(hasFocus)
        }
    }

    private fun inflateErrorView(
        context: Context,
        layoutRes: Int?
    ) {
        // Inflated with no parent and cast to TextView, so the layout's root must be a TextView or
        // this throws; the addView call below attaches it.
        errorView = LayoutInflater.from(context)
            .inflate(layoutRes ?: LayoutIds.defaultErrorView, null) as TextView
        this.addView(errorView)
        errorView?.visibility = View.GONE
        errorEnabled = false
    }

    private fun updateHint(hasFocus: Boolean) {
        // Focused shows typingLabel; unfocused with empty text shows hintLabel; unfocused with
        // text such as "abc" returns early and keeps the current hint.
        hint = if (hasFocus) {
            typingLabel
        } else {
            if (editText?.text.isNullOrEmpty()) hintLabel
            else return
        }
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        if (child is EditText) {
            if (!hintLabel.isNullOrEmpty()) {
                hint = hintLabel
            }
            // By now super.addView has made the child the layout's editText; this replaces any
            // focus listener it already had.
            this.editText?.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
                onFocusChanged(this, v, hasFocus)
            }
        }
    }

    override fun getError(): CharSequence? {
        return error
    }

    override fun isErrorEnabled(): Boolean {
        return errorEnabled
    }

    override fun setError(message: CharSequence?) {
        // A null or empty message only disables the error and keeps the previously stored message.
        when (message?.isEmpty()) {
            true, null -> {
                isErrorEnabled = false
                return
            }

            else -> {
                error = message
                errorView!!.text = message
                // Reapplies the current flag so visibility and background stay in step; the view
                // is shown only if error was already enabled.
                isErrorEnabled = errorEnabled
            }
        }
    }

    override fun setErrorEnabled(enabled: Boolean) {
        errorEnabled = enabled
        errorView?.let {
            if (enabled) {
                it.visibility = View.VISIBLE
                if (errorBackgroundRes != -1) {
                    editText?.setBackgroundResource(errorBackgroundRes)
                }
            } else {
                it.visibility = View.GONE
                if (defaultBackgroundRes != -1) {
                    editText?.setBackgroundResource(defaultBackgroundRes)
                }
            }
        }
    }
}
