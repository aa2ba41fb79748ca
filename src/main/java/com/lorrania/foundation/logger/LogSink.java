package com.lorrania.foundation.logger;

/**
 * Log sink is receiving logs.
 */
public interface LogSink {
    /**
     * Sends a log.
     *
     * @param level log level of logging facility.
     * @param tag tag of logging facility.
     * @param message message.
     * @param throwable Throwable.
     */
    void log(final LogLevel level, final String tag, final String message, final Throwable throwable);
}
