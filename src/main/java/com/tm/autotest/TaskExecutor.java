/*
 * Contract with start, abort and dispose for runners handed to AutoTestRunnable.
 */
package com.tm.autotest;

interface TaskExecutor {

    void start();

    void abort();

    void dispose();
}
