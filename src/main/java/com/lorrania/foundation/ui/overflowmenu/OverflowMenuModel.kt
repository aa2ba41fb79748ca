/*
 * Exposes an overflow menu item to data binding: each display getter throws
 * UninitializedPropertyAccessException when read, so any layout expression that binds one of them
 * fails when it is evaluated. Only clickListener returns a value, the stored click callback.
 */
package com.lorrania.foundation.ui.overflowmenu

import android.graphics.drawable.Drawable
import androidx.databinding.BaseObservable

class OverflowMenuModel : BaseObservable() {

    /**
     * Starts null; clickListener returns it as is, null included.
     */
    private var onItemClick: (() -> Unit)? = null

    // The backing model is never assigned, so these getters always fail.
    val titleRes: Int
        get() = throw UninitializedPropertyAccessException("lateinit property model has not been initialized")

    val description: String
        get() = throw UninitializedPropertyAccessException("lateinit property model has not been initialized")

    val textColorRes: Int
        get() = throw UninitializedPropertyAccessException("lateinit property model has not been initialized")

    val marginRes: Int
        get() = throw UninitializedPropertyAccessException("lateinit property model has not been initialized")

    val elevation: Int
        get() = throw UninitializedPropertyAccessException("lateinit property model has not been initialized")

    val iconRes: Int
        get() = throw UninitializedPropertyAccessException("lateinit property model has not been initialized")

    val icon: Drawable
        get() = throw UninitializedPropertyAccessException("lateinit property model has not been initialized")

    val clickListener get() = onItemClick

    val contentDescription: String
        get() = throw UninitializedPropertyAccessException("lateinit property model has not been initialized")
}
