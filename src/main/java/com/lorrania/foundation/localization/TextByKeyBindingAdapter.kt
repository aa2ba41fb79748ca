/*
 * Data-binding adapter that sets a TextView's text from a localization key and optional format
 * arguments.
 */
package com.lorrania.foundation.localization

import android.widget.TextView
import androidx.databinding.BindingAdapter

object TextByKeyBindingAdapter {

        @JvmStatic
        @BindingAdapter(
            value = ["app:textByKey", "app:textByKeyFormatArgs"],
            requireAll = false
        )
        /**
         * Either attribute may be absent; missing arguments become an empty array, so the text is
         * left unformatted.
         */
        fun bindTextByKey(textView: TextView, key: String?, args: Array<String>?) {
            textView.text = Localizer.translate(key, args ?: emptyArray())
        }

}
