/*
 * Wraps MutableLiveData so each value set reaches at most one observer once: setValue raises a
 * shared pending flag, and observe wraps each observer to forward a change only after atomically
 * clearing that flag.
 */
package com.ixvoza.mCare.utils.arch;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData that delivers each value set on it to a single observer only once.
 * */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    /**
     * Stays false after delivery, so an observer re-subscribing later receives the stored value
     * but does not forward it.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    public void clear() {
        setValue(null);
    }

    @Override
    @MainThread
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {

        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        // Observe the internal MutableLiveData
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                // Only one wrapper wins per value; with two observers the second sees false and is
                // skipped.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @Override
    @MainThread
    public void setValue(@Nullable T t) {
        pending.set(true);
        super.setValue(t);
    }
}
