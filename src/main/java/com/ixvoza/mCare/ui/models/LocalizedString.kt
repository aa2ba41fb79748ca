/*
 * Text whose toString returns the Localizer translation of its key at call time.
 */
package com.ixvoza.mCare.ui.models

import com.lorrania.foundation.localization.Localizer
import com.ixvoza.mCare.model.GenericText

class LocalizedString(key: String) : GenericText(key) {
    override fun toString(): String {
        return Localizer.translate(key)
    }
}
