package com.lorrania.foundation.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Returns null when no drawable with that name exists in this package.
 */
fun Context.getDrawableByName(name: String): Drawable? =
    getDrawableResIdByName(name)?.let { ContextCompat.getDrawable(this, it) }

/**
 * Searches drawable resource id with given name
 * @param name of drawable resource
 * @return Drawable resource id or null
 */
fun Context.getDrawableResIdByName(name: String): Int? =
    resources.getIdentifier(name, "drawable", packageName).takeIf { it != 0 }
