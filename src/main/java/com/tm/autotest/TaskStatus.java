package com.tm.autotest;

/**
 * auto test for tasks statuses
 */
public enum TaskStatus {

    /**
     * initial state
     */
    INIT(0),

    /**
     * success
     */
    SUCCESS(1),

    /**
     * blocked
     */
    BLOCKED(2),

    /**
     * failed by external timeout
     */
    EXTERNAL_TIMEOUT(3),

    /**
     * check failed represented in {@link CheckResult}
     */
    RUN_CONDITION_FAILED(4),

    /**
     * internal exception occurred and task did not finish
     */
    INNER_EXCEPTION(5),

    /**
     * unknown state
     */
    UNDEFINED(6);


    private final int code;

    /**
     * Codes are fixed numbers independent of declaration order; keep them unique when adding
     * states.
     */
    TaskStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
