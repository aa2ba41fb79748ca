/*
 * Groups an app's package name, display name and uid.
 */
package com.ixvoza.mvax.platform

import androidx.annotation.Keep

@Keep
data class AppDetails(val packageName: String, val appName: String, val uid: Int)
