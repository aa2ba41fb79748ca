/*
 * Carries a navigation outcome: success flag and optional Intent, defaulting to failure.
 */
package com.ixvoza.mCare.ui.models

import android.content.Intent

class NavigationResult(
        val success: Boolean = false,
        val intent: Intent? = null
)
