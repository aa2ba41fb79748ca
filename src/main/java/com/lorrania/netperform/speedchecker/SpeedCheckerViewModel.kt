/*
 * Raises a loading flag for three seconds after creation when the speed checker is enabled, and
 * otherwise clears it at once.
 */
package com.lorrania.netperform.speedchecker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SpeedCheckerViewModel(private val dispatcher: CoroutineDispatcher = Dispatchers.Main) :
    ViewModel() {
    private val delayMillis = 3000L
    val loading = MutableLiveData<Boolean>()

    init {
        showOnStartLoading()
    }

    private fun showOnStartLoading() {
        // LiveData.value may only be set on the main thread, which the default Dispatchers.Main
        // satisfies. If viewModelScope is cancelled during the delay, loading stays true.
        viewModelScope.launch(dispatcher) {
            if (!SpeedCheckerConfig.INSTANCE.isEnabled) {
                loading.value = false
            } else {
                loading.value = true
                delay(delayMillis)
                loading.value = false
            }
        }
    }
}
