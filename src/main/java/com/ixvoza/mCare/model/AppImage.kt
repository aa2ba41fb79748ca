/*
 * Mutable holder pairing an optional image id with an optional filename.
 */
package com.ixvoza.mCare.model

data class AppImage(var id: String? = null, var filename: String? = null)
