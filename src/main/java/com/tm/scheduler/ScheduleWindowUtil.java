/*
 * Tells whether a time lies between a task config's start and end timestamps, both ends included;
 * a null config always counts as outside.
 */
package com.tm.scheduler;

import com.tm.tasks.config.TaskConfig;

public final class ScheduleWindowUtil {

    public static final boolean isWithinWindow (TaskConfig taskConfig, long now) {
        boolean isWithinWindow;

        if (taskConfig != null) {
            isWithinWindow = (!(now >= taskConfig.getStartTs()) || !(now <= taskConfig.getEndTs())) ? false : true;
        } else {
            isWithinWindow = false;
        }
        return isWithinWindow;
    }
}
