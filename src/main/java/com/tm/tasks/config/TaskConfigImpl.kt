/*
 * Holds one task's configuration as constructor values and exposes them through the TaskConfig
 * properties. Most getters return a field directly, but some property names differ from the fields
 * they read, and only state can change after construction.
 */
package com.tm.tasks.config

import org.json.JSONObject

data class TaskConfigImpl(
        private val jsonData: JSONObject = JSONObject(),
        private val type: TaskConfig.TaskType = TaskConfig.TaskType.Unknown,
        override val name: String = "",
        private val identifier: String = "",
        private val ratType: TaskConfig.NetworkType = TaskConfig.NetworkType.UNKNOWN,
        private val startRange: Long = 0L,
        private val endRange: Long = 0L,
        private val txInterval: Int = 0,
        private var state: Int = 0,
        private val geoFencingElement: GeoFencingElement = GeoFencingElement(),
        private val taskRule: RuleElement? = null,
        private val taskAction: ActionElement? = null) : TaskConfig {

    override val taskType get() = type

    /**
     * priority reads the mutable state field, so after setRetryCount(3) it returns 3.
     */
    override val priority get() = state

    override val rule get() = taskRule

    override val startTs get() = startRange

    override val endTs get() = endRange

    /**
     * states reports txInterval rather than a separate count.
     */
    override val states get() = txInterval

    override val networkType get() = ratType

    override val geoFence get() = geoFencingElement

    override val id get() = identifier

    /**
     * Returns the JSONObject given at construction, or an empty one by default.
     */
    override fun toJson() = jsonData

    override val actionElement get() = taskAction

    override fun setRetryCount(retryCount: Int) {
        state = retryCount
    }
}
