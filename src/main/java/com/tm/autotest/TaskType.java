package com.tm.autotest;

/**
 * Kind of an auto-test task, as "core.auto.cfg.task.type" gives it in the configuration.
 */
public enum TaskType {

    UNDEFINED(0),

    AUTOSPEEDTEST(1),

    CALLEVENT(2),

    DATA_TRANSMISSION_TASK(3),

    EXTERNAL_ACTION_TASK(4);

    private final int code;

    TaskType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown code gives UNDEFINED.
     */
    public static TaskType fromCode(int code) {
        for (TaskType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNDEFINED;
    }
}
