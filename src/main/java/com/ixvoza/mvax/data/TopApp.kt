/*
 * Pairs an app's details with its mobile and Wi-Fi usage and a percentage.
 */
package com.ixvoza.mvax.data

import androidx.annotation.Keep

import com.ixvoza.mvax.platform.AppDetails

@Keep
data class TopApp(val appDetails: AppDetails, val mobileUsage: DataUsage, val wifiUsage: DataUsage, val percentage: Int)
