/*
 * Adds an optional AutoTestConfig; all TaskConfig members forward to config.
 */
package com.tm.tasks.config

import com.tm.autotest.AutoTestConfig

data class AutoTestTaskConfig(
        val autoTestConfig: AutoTestConfig?,
        private val config: TaskConfigImpl
) : TaskConfig by config
