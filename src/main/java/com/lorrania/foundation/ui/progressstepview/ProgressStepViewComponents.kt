/*
 * Holds the views made for one step; reading a lateinit field before
 * ProgressStepViewComponentFactory sets it throws.
 */
package com.lorrania.foundation.ui.progressstepview

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

internal class ProgressStepViewComponents {

    var label: AppCompatTextView? = null
    lateinit var indicatorView: AppCompatImageView
    lateinit var leftLineView: View
    var placeholderView: View? = null
    lateinit var rightLineView: View
}
