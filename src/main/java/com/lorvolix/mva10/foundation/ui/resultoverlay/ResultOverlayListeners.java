package com.lorvolix.mva10.foundation.ui.resultoverlay;

import androidx.annotation.Nullable;

/**
 * Holds callback handlers for user actions taken in a result overlay.
 */
public final class ResultOverlayListeners {

  /**
   * Each of the five listeners is independent and null until set. Every getter may return null.
   */
  private ButtonClickListener positiveButtonListener;

  private ButtonClickListener negativeButtonListener;

  /**
   * Dismissal uses its own listener type, which gets no fragment argument, unlike the button
   * listeners.
   */
  private ResultOverlayDismissListener overlayDismissListener;

  private ButtonClickListener neutralButtonListener;

  /**
   * The third button has its own slot, separate from the positive, negative and neutral buttons.
   */
  private ButtonClickListener thirdButtonListener;

  @Nullable
  public final ButtonClickListener getPositiveButtonListener() {
    return positiveButtonListener;
  }

  /**
   * Sets a callback to be executed when the user taps on the positive button.
   */
  public final void setPositiveButtonListener(@Nullable ButtonClickListener positiveButtonListener) {
    this.positiveButtonListener = positiveButtonListener;
  }

  @Nullable
  public final ButtonClickListener getNegativeButtonListener() {
    return negativeButtonListener;
  }

  /**
   * Sets a callback to be executed when the user taps on the negative button.
   */
  public final void setNegativeButtonListener(@Nullable ButtonClickListener negativeButtonListener) {
    this.negativeButtonListener = negativeButtonListener;
  }

  @Nullable
  public final ResultOverlayDismissListener getOverlayDismissListener() {
    return overlayDismissListener;
  }

  /**
   * Sets a callback to be executed when the overlay is dismissed.
   */
  public final void setOverlayDismissListener(@Nullable ResultOverlayDismissListener overlayDismissListener) {
    this.overlayDismissListener = overlayDismissListener;
  }

  @Nullable
  public final ButtonClickListener getNeutralButtonListener() {
    return neutralButtonListener;
  }

  /**
   * Sets a callback to be executed when the user taps on the neutral button.
   */
  public final void setNeutralButtonListener(@Nullable ButtonClickListener neutralButtonListener) {
    this.neutralButtonListener = neutralButtonListener;
  }

  @Nullable
  public final ButtonClickListener getThirdButtonListener() {
    return thirdButtonListener;
  }

  /**
   * Sets a callback to be executed when the user taps on the third button.
   */
  public final void setThirdButtonListener(@Nullable ButtonClickListener thirdButtonListener) {
    this.thirdButtonListener = thirdButtonListener;
  }
}
