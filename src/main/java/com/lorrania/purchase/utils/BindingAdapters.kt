/*
 * Data Binding adapters that let layout XML attributes set localized text, money amounts, progress
 * steps and styled text on custom and standard views. Adapters that take a key pass it through
 * Localizer.translate before giving the result to the view. The generated binding code calls each
 * adapter whenever its bound attribute values change.
 */
package com.lorrania.purchase.utils

import android.text.Html
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.text.util.Linkify
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.databinding.BindingAdapter
import com.lorrania.foundation.localization.Localizer
import com.lorrania.foundation.ui.currencytextview.CurrencyPosition
import com.lorrania.foundation.ui.currencytextview.CurrencyTextCustomView
import com.lorrania.foundation.ui.progressstepview.ProgressStepView
import com.lorrania.purchase.ui.widget.ExpandableLayout
import com.lorrania.purchase.ui.widget.PlanCardView

object BindingAdapters {

    @BindingAdapter("app:expandHeaderTextByKey")
    @JvmStatic
    fun bindExpandHeaderTextByKey(view: ExpandableLayout, key: String?) {
        view.headerText = Localizer.translate(key)
    }

    @BindingAdapter("app:moneyTextColor")
    @JvmStatic
    fun bindMoneyTextColor(view: CurrencyTextCustomView, @ColorRes colorId: Int) {
        // colorId is a color resource id, as marked by @ColorRes, not an already resolved color
        // value.
        view.setCurrencyValueColor(colorId)
    }

    /**
     * With requireAll = true this adapter runs only when a layout sets all three attributes
     * together.
     */
    @BindingAdapter(
        "app:moneyTextViewValue", "app:moneyTextViewUnit", "app:currencySymbolPosition", requireAll = true
    )
    @JvmStatic
    fun bindMoneyText(
        view: CurrencyTextCustomView,
        value: Float?,
        unit: String?,
        currencySymbolPosition: CurrencyPosition
    ) {

        view.setCurrencySymbolPosition(currencySymbolPosition)
        // A null value is shown as 0 and a null unit as an empty string.
        view.setCurrencyValue(amount = value ?: 0f, unit = unit.orEmpty())
        // The pattern "#.##" allows up to two fraction digits without padding trailing zeros.
        view.setDecimalFormat("#.##")
    }

    @BindingAdapter("app:labelTextByKey")
    @JvmStatic
    fun bindLabelTextByKey(view: PlanCardView, key: String?) {
        view.setLabelText(Localizer.translate(key))
    }

    /**
     * With requireAll = false an unset list arrives as null and leaves the existing titles
     * untouched, while an unset position arrives as 0, so the first step becomes current.
     */
    @BindingAdapter("app:progressTitlesByKeys", "app:progressPosition", requireAll = false)
    @JvmStatic
    fun bindProgressTitles(
        view: ProgressStepView,
        progressTitlesByKeys: List<String>?,
        progressPosition: Int
    ) {
        progressTitlesByKeys?.let { keys -> view.setTitlesList(keys.map { Localizer.translate(it) }) }
        view.setCurrentStepPosition(progressPosition)
    }

    /**
     * Both attributes are optional; a missing format-args array arrives as null and is passed to
     * Localizer as is.
     */
    @BindingAdapter("app:textUnderline", "app:textByKeyFormatArgs", requireAll = false)
    @JvmStatic
    fun bindUnderlineText(
        textView: TextView,
        textByKey: String?,
        textByKeyFormatArgs: Array<String>?
    ) {
        val spannableString = SpannableString(Localizer.translate(textByKey, textByKeyFormatArgs))
        // The span runs from index 0 to the full length, so the whole translated string is
        // underlined.
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
        textView.text = spannableString
    }

    @BindingAdapter("app:textKeyAsHtml")
    @JvmStatic
    fun bindTextKeyAsHtml(view: TextView, key: String?) {
        // LinkMovementMethod makes anchor tags from the parsed HTML respond to taps, and
        // Linkify.ALL also asks for web, email, phone and map patterns to be linked.
        with(view) {
            text = Html.fromHtml(Localizer.translate(key))
            movementMethod = LinkMovementMethod.getInstance()
            setLinksClickable(true)
            autoLinkMask = Linkify.ALL
        }
    }

}
