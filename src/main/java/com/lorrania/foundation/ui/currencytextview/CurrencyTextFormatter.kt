/*
 * Stores currency display settings and turns them into a SpannableString. format renders value
 * with DecimalFormat under LocaleHolder's locale. It then joins the unit and the number in the
 * order set by symbolPosition, with a space between them only for SPACE. Each of the two parts
 * gets its own absolute text size. The setters only store values; nothing is rendered until format
 * is called.
 */
package com.lorrania.foundation.ui.currencytextview

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import com.lorrania.foundation.localization.LocaleHolder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

internal class CurrencyTextFormatter {

    private var value: Float? = 0f

    private var valueSize: Int? = 0

    private var unitSize: Int? = 0

    private var symbolPosition = CurrencyPosition.PREFIX

    private var splitter = CurrencySeparator.NONE

    /**
     * The pattern keeps at least one integer digit and exactly two decimals, so 5f gives 5.00 and
     * 1234.5f gives 1234.50, without grouping. The decimal separator comes from the locale.
     */
    private var decimalFormat: String = "##0.00"

    private var currencyUnit: String? = null

    private var formattedValue: String? = null

    /**
     * notifyTextColorChanged throws if it is called before setOnTextColorUpdated.
     */
    private lateinit var onTextColorUpdated: (colorRes: Int) -> Unit

    fun setValue(amount: Float, currencyText: String) {
        value = amount
        currencyUnit = currencyText
    }

    fun setValueSize(size: Int) {
        valueSize = size
    }

    fun setSymbolPosition(currencySymbolPosition: CurrencyPosition) {
        symbolPosition = currencySymbolPosition
    }

    fun setUnitSize(size: Int) {
        unitSize = size
    }

    fun setSplitter(splitter: CurrencySeparator) {
        this.splitter =  splitter
    }

    fun setDecimalFormat(format: String) {
        this.decimalFormat = format
    }

    fun setOnTextColorUpdated(listener: (colorRes: Int) -> Unit) {
        onTextColorUpdated = listener
    }

    fun notifyTextColorChanged(colorRes: Int) {
        onTextColorUpdated(colorRes)
    }

    private fun buildSpannable(
        firstValue: String?,
        lastValue: String?,
        firstPortionAscent: Int?,
        secondPortionAscent: Int?
    ): SpannableString? =
        firstValue?.run {
            // A null first part makes the whole result null, while a null last part becomes empty.
            // For example, "$", "5.00" and SPACE give "$ 5.00".
            SpannableString("$this${ when(splitter) { CurrencySeparator.SPACE -> " "; else -> ""}}${ lastValue ?: "" }").apply {
                // The first span covers 0 to the first part's length. The second span covers the
                // separator and the last part, so in "$ 5.00" the spans are 0..1 and 1..6. Sizes
                // are in pixels, and a null size becomes 0.
                setSpan(AbsoluteSizeSpan(firstPortionAscent ?: 0), 0, this@run.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(AbsoluteSizeSpan(secondPortionAscent ?: 0), this@run.length,this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

    fun format(): SpannableString = DecimalFormat(decimalFormat, DecimalFormatSymbols(LocaleHolder.locale)).format(value).also {
        formattedValue = it
    }.run {
        when(symbolPosition) {
            // The unit comes first here, so an unset (null) unit makes the whole result empty
            // instead of showing the bare number.
            CurrencyPosition.PREFIX -> buildSpannable(currencyUnit, formattedValue, unitSize ,valueSize )
            // The number comes first here, so a null unit is simply dropped: 5 renders as "5.00".
            CurrencyPosition.SUFFIX -> buildSpannable(formattedValue, currencyUnit, valueSize, unitSize)
        } ?: SpannableString("")

    }

}
