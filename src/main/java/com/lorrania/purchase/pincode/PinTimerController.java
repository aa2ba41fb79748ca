/*
 * Starts a timer of given duration, reporting ticks and validation separately.
 */
package com.lorrania.purchase.pincode;

public interface PinTimerController {
    void setTickListener(TimerListener timerListener);
    void startTimer(long duration, PinValidationListener callback);
}
