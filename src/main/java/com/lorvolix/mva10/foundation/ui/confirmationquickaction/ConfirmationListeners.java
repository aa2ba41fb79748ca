package com.lorvolix.mva10.foundation.ui.confirmationquickaction;

import androidx.annotation.Nullable;

/**
 * Holds callback handlers for user actions taken in a confirmation quick action.
 */
public final class ConfirmationListeners {

  /**
   * All three callbacks start as null and any may stay unset, so each getter can return null and
   * callers must check before invoking.
   */
  private ConfirmationCallback confirmCallback;

  private ConfirmationCallback cancelCallback;

  private ConfirmationCallback dismissCallback;

  /**
   * Null means no handler was set for confirm; the same holds for cancel and dismiss.
   */
  @Nullable
  public final ConfirmationCallback getConfirmCallback() {
    return confirmCallback;
  }

  /**
   * Sets a callback to be executed when the user confirms the action.
   */
  public final void setConfirmCallback(@Nullable ConfirmationCallback confirmCallback) {
    this.confirmCallback = confirmCallback;
  }

  @Nullable
  public final ConfirmationCallback getCancelCallback() {
    return cancelCallback;
  }

  /**
   * Sets a callback to be executed when the user cancels the action.
   */
  public final void setCancelCallback(@Nullable ConfirmationCallback cancelCallback) {
    this.cancelCallback = cancelCallback;
  }

  @Nullable
  public final ConfirmationCallback getDismissCallback() {
    return dismissCallback;
  }

  /**
   * Sets a callback to be executed when the user dismisses the action without explicitly confirming or cancelling.
   */
  public final void setDismissCallback(@Nullable ConfirmationCallback dismissCallback) {
    this.dismissCallback = dismissCallback;
  }
}
