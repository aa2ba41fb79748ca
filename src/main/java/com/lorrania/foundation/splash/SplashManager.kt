/*
 * A single process-wide object that keeps the latest SplashEvent passed to onSplashEvent in
 * callback. Its nested observer empties its three lists when an observed owner reaches ON_DESTROY.
 */
package com.lorrania.foundation.splash

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

object SplashManager : SplashListener {

    override fun onSplashEvent(event: SplashEvent) {
        callback = event
    }

    /**
     * This is lateinit, so reading it before the first onSplashEvent call throws. Each later call
     * replaces the stored value.
     */
    internal lateinit var callback: SplashEvent

    private val splashAction = MutableLiveData<SplashEvent>()

    private val splashListeners = SplashListeners()

    class SplashListeners : LifecycleObserver {

        private val listeners = mutableListOf<() -> Unit>()

        private val callbacks = mutableListOf<Function1<SplashEvent, Unit>>()

        private val observers = mutableListOf<LifecycleOwner>()

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun clearListeners() {

            listeners.clear()

            callbacks.clear()

            observers.clear()
        }
    }
}
