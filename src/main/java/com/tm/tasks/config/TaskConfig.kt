/*
 * Defines the shared contract for scheduled task configurations: identity, timing, network and
 * task type, plus optional action, rule and geofence parts. Default helpers derive checks from
 * these properties, and reset() pushes the task back to the scheduler. Two enums map stored string
 * keys to types.
 */
package com.tm.tasks.config

import com.tm.monitoring.MonitorManager
import org.json.JSONObject

interface TaskConfig {

    val actionElement: ActionElement?

    val rule: RuleElement?

    val geoFence: GeoFencingElement

    val id: String

    val name: String

    val networkType: NetworkType

    val taskType: TaskType

    val states: Int

    val priority: Int

    val startTs: Long

    val endTs: Long

    fun setRetryCount(retryCount: Int)

    /** A task marked with 1 by reset() is active */
    val isActive: Boolean
        get() = priority == 1

    // Marks the task with value 1 and hands it back to the scheduler
    fun reset() {
        // Set before updateTask so the scheduler receives the task with its retry count already at
        // 1.
        setRetryCount(1)
        MonitorManager.getInstance().scheduler.updateTask(this)
    }

    fun toJson(): JSONObject

    fun hasActionElement(): Boolean {
        return actionElement != null
    }

    fun hasValidGeoFence(): Boolean {
        return geoFence.isValid()
    }

    fun hasRule(): Boolean {
        return rule != null
    }

    fun hasPositiveInterval(): Boolean {
        return states > 0
    }

    fun hasSingleRecurrency(): Boolean {
        return priority == 1
    }

    /**
     * Checks that each timestamp is above zero; it does not compare endTs with startTs.
     */
    fun hasPositiveDuration(): Boolean {
        return endTs > 0 && startTs > 0
    }

    enum class TaskType private constructor(private val value: String) {

        Unknown(""),
        DeleteTask("delete_tasks"),
        EventTask("event_task"),
        AutoTestTask("autotest_task"),
        ConnectionTestTask("conn_test");

        /**
         * Returns the wire value, so fromValue(type.toString()) gives back each of the four named
         * types.
         */
        override fun toString(): String {
            return value
        }

        companion object TaskTypeFinder {
            /**
             * Exact, case-sensitive match; any other string maps to Unknown.
             */
            fun fromValue(value: String): TaskType {
                return when (value) {
                    "autotest_task" -> AutoTestTask
                    "conn_test" -> ConnectionTestTask
                    "delete_tasks" -> DeleteTask
                    "event_task" -> EventTask
                    else -> Unknown
                }
            }
        }
    }

    enum class NetworkType {
        MOBILE, WIFI, UNKNOWN;

        companion object NetworkTypeFinder {
            /**
             * Single lowercase keys only; "M" or any other key maps to UNKNOWN.
             */
            fun fromKey(key: String): NetworkType {
                return when (key) {
                    "m" -> MOBILE
                    "w" -> WIFI
                    else -> UNKNOWN
                }
            }
        }
    }

}
