/*
 * An executor with start and stop calls whose submit returns a cancellable handle.
 */
package com.tm.scheduling;

import java.util.concurrent.Executor;

public interface SchedulingExecutor extends Executor {

    void start();

    void stop();

    ScheduledTask submit(Runnable task);

    final class ExecutorHelper {

        /**
         * A null task is ignored and the returned handle is dropped.
         */
        public static void executeIfNotNull(SchedulingExecutor executor, Runnable task) {
            if (task != null) executor.submit(task);
        }
    }
}
