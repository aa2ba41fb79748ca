/*
 * A text view whose text is always the spannable built by its CurrencyTextFormatter. The value and
 * unit sizes are read from XML once, in init, and passed to the formatter. Each public setter
 * changes one formatter setting and then re-formats the text. The colour setter does not
 * re-format; it goes through the formatter's listener.
 */
package com.lorrania.foundation.ui.currencytextview

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.lorrania.foundation.Styleable

/**
 * A custom Textview that provides some currency features such as currency symbols, value formatting
 */
class CurrencyTextCustomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var valueTextSize: Float = 0f
    private var unitTextSize: Float = 0f
    private val formatter = CurrencyTextFormatter()

    init {
        context.obtainStyledAttributes(attrs, Styleable.CurrencyTextCustomView).apply {
            valueTextSize = getDimension(Styleable.CurrencyTextCustomView_valueTextSize, 0f)
            // The unit size defaults to the value size, so setting only valueTextSize gives both
            // parts the same size. Both are 0 when the attributes are absent.
            unitTextSize = getDimension(Styleable.CurrencyTextCustomView_unitTextSize, valueTextSize)
            // TypedArray instances are pooled and must be recycled. Both dimensions are copied out
            // before this call.
            recycle()
        }


        formatter.apply {
            // The listener is installed before any colour call can arrive, because the formatter's
            // callback is lateinit.
            setOnTextColorUpdated { colorRes ->
                setTextColor(ContextCompat.getColor(context, colorRes))
            }
            // toInt truncates the pixel dimension, so 15.7 becomes 15.
            setValueSize(valueTextSize.toInt())
            setUnitSize(unitTextSize.toInt())
            // With the defaults (value 0, no unit, PREFIX position), the formatter returns an
            // empty string, so the view starts blank.
            text = format()
        }
    }

    fun setCurrencyValue(amount: Float, unit: String) {
        formatter.setValue(amount, unit)
        text = formatter.format()
    }

    fun setCurrencySymbolPosition(currencySymbolPosition: CurrencyPosition) {
        formatter.setSymbolPosition(currencySymbolPosition)
        text = formatter.format()
    }

    fun setCurrencyValueColor(@ColorRes newTextColor: Int) {
        formatter.notifyTextColorChanged(newTextColor)
    }

    fun setCurrencyValueSplitter(splitter: CurrencySeparator) {
        formatter.setSplitter(splitter)
        text = formatter.format()
    }

    fun setDecimalFormat(format: String) {
        formatter.setDecimalFormat(format)
        text = formatter.format()
    }
}
