/*
 * Holds a chosen text key. Selecting a key publishes its text via textValue, and refreshText
 * re-emits the stored key through selectedText, which is null if no key has been selected yet.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class TextKeyViewModel : ViewModel() {

    private val mutableSelectedText = SingleLiveEvent<String>()
    val selectedText: SingleLiveEvent<String> get() = mutableSelectedText
    private var textKey: String? = null

    private val mutableTextValue = SingleLiveEvent<String>()
    val textValue: SingleLiveEvent<String> get() = mutableTextValue

    fun selectTextKey(textKey: String) {
        this.textKey = textKey
        mutableTextValue.value = StringUtils.getText(textKey)
    }

    fun refreshText() {
        mutableSelectedText.value = textKey
    }
}
