package com.lorrania.foundation.ui.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Vertical list container of the overflow menu; accessibility services read it as one group.
 */
class AccessibleLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
    }
}
