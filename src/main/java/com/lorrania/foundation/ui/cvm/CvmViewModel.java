/*
 * Holds a banner's observable state and optional callbacks: visibility starts VISIBLE, and setters
 * store a primary action and a toggle callback, either of which may stay null. dismiss runs the
 * primary action, if set, and then hides the banner; onToggle forwards the checked state only when
 * a toggle callback is set.
 */
package com.lorrania.foundation.ui.cvm;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableInt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CvmViewModel extends BaseObservable {
    @NonNull
    private final PageBannerViewModel helper = new PageBannerViewModel();
    @NonNull
    private final ObservableInt visibility = new ObservableInt(View.VISIBLE);
    @Nullable
    private Function0<Unit> onPrimaryAction;
    @Nullable
    private Function1<? super Boolean, Unit> onToggleChanged;

    @NonNull
    public final PageBannerViewModel getHelper() {
        return helper;
    }

    @NonNull
    public final ObservableInt getVisibility() {
        return visibility;
    }

    public final void setOnPrimaryAction(@Nullable Function0<Unit> onPrimaryAction) {
        this.onPrimaryAction = onPrimaryAction;
    }

    public final void setOnToggleChanged(@Nullable Function1<? super Boolean, Unit> onToggleChanged) {
        this.onToggleChanged = onToggleChanged;
    }

    /** Hide CVM banner from UI. */
    public final void hide() {
        // GONE also frees the banner's layout space; ObservableInt.set notifies observers only
        // when the value changes, so a repeated hide is silent.
        visibility.set(View.GONE);
    }

    /** Trigger primary action then hide banner.. */
    public final void dismiss() {
        // hide runs even without an action, and the Unit result is discarded.
        if (onPrimaryAction != null) {
            Unit result = onPrimaryAction.invoke();
        }

        hide();
    }

    /** Pass the new toggle state to the toggle callback, if set. */
    public final void onToggle(boolean checked) {
        if (onToggleChanged != null) {
            Unit result = onToggleChanged.invoke(checked);
        }
    }

}
