/*
 * A ViewModel that registers itself as SplashManager's event and exposes a colour state that
 * starts at RED.
 */
package com.lorrania.foundation.splash

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SplashViewModel : ViewModel(), SplashEvent {

    private val readyForAction = MutableLiveData<Boolean>().apply { value = true }

    private val splashEvent = SplashManager

    val colorState: MutableLiveData<SplashColor> = MutableLiveData<SplashColor>().apply { value = SplashColor.RED }

    init {
        // After this call SplashManager holds this instance until another registration replaces
        // it.
        splashEvent.onSplashEvent(this)
    }


    val handler by lazy {
        Handler()
    }


    override fun onCleared() {
        // Passing null removes every pending callback and message.
        handler.removeCallbacksAndMessages(null)
    }
}
