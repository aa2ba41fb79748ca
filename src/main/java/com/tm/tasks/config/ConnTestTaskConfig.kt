/*
 * Adds a connection-test interval and GPS flag, delegating TaskConfig members to config.
 */
package com.tm.tasks.config

data class ConnTestTaskConfig(val connTestInterval: Long, val isConnTestGpsLocationEnabled: Boolean,
                              private val config: TaskConfigImpl) : TaskConfig by config {

    /**
     * A zero or negative interval disables the test.
     */
    fun isConnTestEnabled() = connTestInterval > 0
}
