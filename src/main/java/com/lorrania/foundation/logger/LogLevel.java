package com.lorrania.foundation.logger;

/** Log level supported by logger. */
public enum LogLevel {
    /**
     * Verbose logging.
     */
    VERBOSE,
    /**
     * Debug logging.
     */
    DEBUG,
    /**
     * Informational logging.
     */
    INFO,
    /**
     * Warning logging.
     */
    WARN,
    /**
     * Error logging.
     */
    ERROR
}
