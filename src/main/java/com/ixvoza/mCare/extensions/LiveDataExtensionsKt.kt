package com.ixvoza.mCare.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
    observe(
            lifecycleOwner,
            object : Observer<T> {
                override fun onChanged(t: T) {
                    observer.onChanged(t)
                    // Removed after the first delivery, so the wrapped observer receives at most
                    // one value.
                    removeObserver(this)
                }
            })
}

/**
 * Sets the held value again, so observers see a change made inside the held object.
 */
fun <T> MutableLiveData<T>.notifyObserver() {
    value = value
}
