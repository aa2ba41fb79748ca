/*
 * Handle for a submitted task, through which it can be cancelled.
 */
package com.tm.scheduling;

public interface ScheduledTask {

    void cancel();
}
