/*
 * Holds the browser screen's observable state: loading phase, title, back availability, progress
 * and a single-value navigation event that the activity and layout react to. The title can be
 * locked once, after which page-reported titles stop replacing it.
 */
package com.lorrania.foundation.ui.webview

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorrania.foundation.analytics.sendEvent

class BrowserViewModel : ViewModel() {

    // 0: initial, 1: loading, 2: finished
    val loadingState = MutableLiveData<Int>()
    val pageTitle = MutableLiveData<String>()
    val canGoBack = MutableLiveData<Boolean>()
    val progress = MutableLiveData<Int>()
    // 0: none, 1: go back, 2: reload, 3: close
    val navigationEvent = MutableLiveData<Int>()
    /**
     * Set only by lockTitle and never cleared, so the lock lasts for the life of this view model.
     */
    private var titleLocked = false

    init {
        loadingState.value = 0
        canGoBack.value = false
        navigationEvent.value = 0

        sendEvent(
            "page_view",
            HashMap<String, Any>()
        )
    }

    fun reloadPage() {
        navigationEvent.value = 2
    }

    fun closeBrowser() {
        navigationEvent.value = 3
    }

    fun lockTitle(title: String) {
        pageTitle.value = title
        titleLocked = true
    }

    fun navigateBack() {
        navigationEvent.value = 1
    }

    fun setTitleIfUnlocked(title: String) {
        if (!titleLocked) {
            this.pageTitle.value = title
        }
    }
}
