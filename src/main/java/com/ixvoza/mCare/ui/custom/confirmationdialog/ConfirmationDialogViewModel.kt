/*
 * Turns a ConfirmationDialogContent into values a view can bind (visibility, gravity, typeface,
 * text and test tags) and exposes three button events as LiveData. Every derived property is a
 * getter recomputed from the immutable content on each read, so the events are the only state held
 * here. A caller invokes the emit methods, and observers of the matching LiveData then receive
 * SingleEvent(true).
 */
package com.ixvoza.mCare.ui.custom.confirmationdialog

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.lorrania.foundation.vo.SingleEvent
import com.ixvoza.mCare.utils.TypefaceCache

class ConfirmationDialogViewModel(private val content: ConfirmationDialogContent) {
    /**
     * Each event LiveData starts with SingleEvent(false), so an observer that attaches first sees
     * a non-firing value, and only a later emit carries true.
     */
    val primaryEvent = MutableLiveData<SingleEvent<Boolean>>(SingleEvent(false))
    val secondaryEvent = MutableLiveData<SingleEvent<Boolean>>(SingleEvent(false))
    val tertiaryEvent = MutableLiveData<SingleEvent<Boolean>>(SingleEvent(false))
    val subTitleTypeface: Typeface
        get() = if (content.isSubtitleBold) TypefaceCache.getTypeface("VodafoneBold.ttf") else TypefaceCache.getTypeface("VodafoneLight.ttf")
    val closeButtonVisibility: Int
        get() = if (content.showCloseButton) View.VISIBLE else View.INVISIBLE
    val descriptionGravity: Int
        get() = if (content.centerDescriptionText) Gravity.CENTER_HORIZONTAL else Gravity.START or Gravity.TOP
    val descriptionTag: String?
        get() = content.descriptionAutoTestsTag
    val descriptionText
        get() = content.descriptionText

    val descriptionTypeface: Typeface
        get() = if (content.isDescriptionBold) TypefaceCache.getTypeface("VodafoneBold.ttf") else TypefaceCache.getTypeface("VodafoneLight.ttf")
    val descriptionVisibility: Int
        get() = content.descriptionText?.let { if (it.isBlank()) View.GONE else View.VISIBLE }
                ?: View.GONE
    val imageView: Int?
        get() = content.imageView
    val imageVisibility: Int
        get() = content.imageView?.let { if (it > 0) View.VISIBLE else View.GONE } ?: View.GONE

    val primaryButtonTag: String?
        get() = content.primaryButtonAutoTestsTag
    val primaryButtonText
        get() = content.primaryButtonText
    val primaryButtonVisibility: Int
        get() = content.primaryButtonText?.let { if (it.isBlank()) View.GONE else View.VISIBLE }
                ?: View.GONE
    val secondaryButtonTag: String?
        get() = content.secondaryButtonAutoTestsTag
    val secondaryButtonText
        get() = content.secondaryButtonText
    val secondaryButtonVisibility: Int
        get() = content.secondaryButtonText?.let { if (it.isBlank()) View.GONE else View.VISIBLE }
                ?: View.GONE
    val subTitleGravity: Int
        get() {
            return if (content.centerSubtitleText) Gravity.CENTER_HORIZONTAL else Gravity.START or Gravity.TOP
        }
    val subTitleTag: String?
        get() = content.subTitleAutoTestsTag
    val subTitleText: CharSequence?
        get() = content.subTitleText
    val subTitleVisibility: Int
        get() = content.subTitleText?.let { if (it.isBlank()) View.GONE else View.VISIBLE }
                ?: View.GONE
    val titleTag: String?
        get() = content.titleAutoTestsTag
    val titleText: CharSequence
        get() = content.titleText

    fun emitPrimaryEvent() {
        // Assigning value delivers the event synchronously, and LiveData.setValue must be called
        // on the main thread, so the emit methods belong there.
        primaryEvent.value = SingleEvent(true)
    }

    fun emitSecondaryEvent() {
        secondaryEvent.value = SingleEvent(true)
    }

    fun emitTertiaryEvent() {
        tertiaryEvent.value = SingleEvent(true)
    }
}
