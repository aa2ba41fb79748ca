package com.ixvoza.mCare.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One HTTP request header (name in key) that a web page is opened with: read from JSON config
 * and authentication responses, carried in bundles to the browser.
 */
@Parcelize
data class HttpHeader(var key: String? = null, var value: String? = null) : Parcelable
