/*
 * Mutable holder for a confirmation dialog's callbacks: three ButtonListener slots for the
 * positive, negative and neutral buttons, each handed the dialog fragment on click, plus one
 * DismissListener slot. Every slot is null until its setter runs. Each setter replaces the
 * previous listener, and each getter returns the current one or null, so callers must check for
 * null before invoking.
 */
package com.ixvoza.mCare.ui.custom.confirmationdialog;

/**
 * holds the listeners of the dialog buttons and of the dismiss
 *
 *
 */

public final class ConfirmationButtons {
    private DismissListener dismissListener;
    private ButtonListener positiveListener;
    private ButtonListener negativeListener;
    private ButtonListener neutralListener;

    public final ButtonListener getNeutralListener() {
        return neutralListener;
    }

    public final DismissListener getDismissListener() {
        return dismissListener;
    }

    public final ButtonListener getPositiveListener() {
        return positiveListener;
    }

    public final ButtonListener getNegativeListener() {
        return negativeListener;
    }

    public final void setNeutralListener(final ButtonListener neutralListener) {
        this.neutralListener = neutralListener;
    }

    public final void setDismissListener(final DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public final void setPositiveListener(final ButtonListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public final void setNegativeListener(final ButtonListener negativeListener) {
        this.negativeListener = negativeListener;
    }
}
