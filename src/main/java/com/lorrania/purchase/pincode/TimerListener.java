/*
 * Receives the remaining time, in milliseconds, on each timer tick.
 */
package com.lorrania.purchase.pincode;

public interface TimerListener {
    void onTick(long millisUntilFinished);
}
