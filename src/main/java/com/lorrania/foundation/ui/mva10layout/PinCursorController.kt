/*
 * Keeps the cursor state of a PIN entry view, whether blinking is on and whether the user is
 * editing, and acts on the view only through the four callbacks it is given. The owning view
 * forwards focus and text events here; startEditing turns blinking off, while stopEditing or
 * resumeBlink turn it back on.
 */
package com.lorrania.foundation.ui.mva10layout

internal class PinCursorController(
    private val moveSelectionToEnd: () -> Unit,
    private val enableBlink: () -> Unit,
    private val startAnimation: () -> Unit,
    private val resetText: () -> Unit,
) {
    private var enabled: Boolean = true
    private var editing: Boolean = false
    private var animationEnabled = false

    fun reset() {
        enabled = true
        editing = false
        resetText()
    }

    /**
     * Calls enableBlink only on the switch from disabled, so repeated calls do not restart the
     * blink.
     */
    fun resumeBlink() {
        if (!enabled) {
            enabled = true
            enableBlink()
        }
    }

    fun isEnabled() = enabled

    fun isAnimationEnabled() = animationEnabled

    fun isEditing() = editing

    fun onFocusChanged(focused: Boolean) {
        if (focused) {
            moveSelectionToEnd()
            enableBlink()
        }
    }

    fun onTextChanged(
        start: Int,
        text: String,
    ) {
        if (start != text.length) {
            moveSelectionToEnd()
        }
    }

    fun onTextDetailsChanged(
        textDetails: ChangedText,
        smsLength: Int,
        pinViewListener: MVA10PinView.PinViewListener?,
    ) {
        // Fires when the text reaches the SMS code length, e.g. smsLength 6 and text "123456"
        // calls onPinEntered("123456").
        if ((textDetails.text.length == smsLength)) {
            pinViewListener?.onPinEntered(textDetails.text)
        }

        if (textDetails.start != (textDetails.text.length)) {
            editing = false
            moveSelectionToEnd()
        }

        enableBlink()

        // Animates only when characters were added: lengthBefore 2 and lengthAfter 3 gives 1,
        // which is above 0.
        if (animationEnabled && (textDetails.lengthAfter - textDetails.lengthBefore) > 0) {
            startAnimation()
        }
    }

    fun stopEditing() {
        editing = false
        resumeBlink()
    }

    fun startEditing(startFromEmpty: Boolean) {
        enabled = false
        editing = true

        if (startFromEmpty) {
            resetText()
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
