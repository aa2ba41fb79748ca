/*
 * Reports whether an activity is neither destroyed nor finishing yet.
 */
@file:JvmName("ActivityKt")

package com.lorvolix.mva.common.extensions

import android.app.Activity

fun Activity.isActivityAlive(): Boolean {
    return !this.isDestroyed && !this.isFinishing
}
