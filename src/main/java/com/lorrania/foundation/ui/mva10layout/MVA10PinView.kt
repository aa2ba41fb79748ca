package com.lorrania.foundation.ui.mva10layout

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.lorrania.foundation.R

/**
 * Numeric PIN field: it tells its listener the PIN once pinLength digits are typed, and shows an
 * error state on request.
 */
class MVA10PinView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    /**
     * Told the whole PIN each time the field holds pinLength digits.
     */
    interface PinViewListener {
        fun onPinEntered(pin: String)
    }

    var pinLength = DEFAULT_PIN_LENGTH
        set(value) {
            field = value
            filters = arrayOf(InputFilter.LengthFilter(value))
        }

    private var pinViewListener: PinViewListener? = null

    private val cursorController = PinCursorController(
        moveSelectionToEnd = { setSelection(text?.length ?: 0) },
        enableBlink = { isCursorVisible = true },
        startAnimation = { },
        resetText = { setText("") },
    )

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        pinLength = DEFAULT_PIN_LENGTH
    }

    fun setOnPinEnteredListener(listener: PinViewListener?) {
        pinViewListener = listener
    }

    fun resetPin() {
        setPinError(false)
        cursorController.reset()
    }

    fun clearPin() = cursorController.reset()

    fun setPinError(error: Boolean) {
        setTextColor(ContextCompat.getColor(context, if (error) R.color.mva10_error_text else R.color.mva10_text_primary))
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // The superclass constructor already sets text, before this class's fields exist.
        @Suppress("SENSELESS_COMPARISON")
        if (cursorController != null) {
            cursorController.onTextDetailsChanged(
                ChangedText(text?.toString().orEmpty(), start, lengthBefore, lengthAfter),
                pinLength,
                pinViewListener,
            )
        }
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: android.graphics.Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        cursorController.onFocusChanged(focused)
    }

    private companion object {
        const val DEFAULT_PIN_LENGTH = 4
    }
}
