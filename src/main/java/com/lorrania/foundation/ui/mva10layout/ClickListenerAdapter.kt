package com.lorrania.foundation.ui.mva10layout

import android.view.View

/**
 * Adapts a function to a [View.OnClickListener].
 */
internal class ClickListenerAdapter(private val function: (View) -> Unit) : View.OnClickListener {
    /**
     * Forwards every click, with the clicked view, to the wrapped function.
     */
    override fun onClick(v: View) = function(v)
}
