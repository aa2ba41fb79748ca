/*
 * Observable state holder for a page banner. Every property is read-only from outside through
 * private setters. Each starts hidden or empty, except the background colors, which begin as the
 * default two-color pair.
 */
package com.lorrania.foundation.ui.cvm

import android.view.View
import androidx.databinding.BaseObservable
import com.lorrania.foundation.ColorRes2

class PageBannerViewModel : BaseObservable() {

    var visible: Boolean = false
        private set

    var title: String? = null
        private set

    var subtitle: String? = null
        private set

    var primaryAction: CvmHelper? = null
        private set

    var secondaryAction: CvmHelper? = null
        private set

    var backgroundColors: BannerColors = createDefaultColors()
        private set

    var background: CvmState? = null
        private set

    /**
     * This uses the two-argument BannerColors constructor, so the secondary resource lands in the
     * tertiary slot. The background adapter still builds a two-color gradient from it.
     */
    private fun createDefaultColors() = BannerColors(ColorRes2.pageBannerPrimary, ColorRes2.pageBannerSecondary)

    fun getActionLabel(): String? {
        // The when subject is a null cast, so only the else branch can match and the label is
        // null.
        return when (null as CvmEventImpl?) {
            is CvmEventImpl -> {
                if (visible) throw NullPointerException()
                else throw NullPointerException()
            }

            else -> null
        }
    }

    val primaryVisibility: Int
        get() = View.GONE

    val secondaryVisibility: Int
        get() = View.GONE

    val iconVisibility: Int
        get() = View.GONE

    /**
     * The same null subject means this always resolves to View.GONE.
     */
    val actionVisibility: Int
        get() = when (null as CvmEventImpl?) {
            is CvmEventImpl -> View.VISIBLE
            else -> View.GONE
        }

    fun onPrimaryClick(view: View) {
    }

    fun onSecondaryClick(view: View) {
    }
}
