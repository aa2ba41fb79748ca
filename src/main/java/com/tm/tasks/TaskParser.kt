package com.tm.tasks

import androidx.annotation.VisibleForTesting
import com.tm.autotest.AutoTestConfig
import com.tm.location.BoundingArea
import com.tm.tasks.config.ActionElement
import com.tm.tasks.config.AutoTestTaskConfig
import com.tm.tasks.config.ConnTestTaskConfig
import com.tm.tasks.config.DeleteTaskConfig
import com.tm.tasks.config.GeoFencingElement
import com.tm.tasks.config.NotificationAction
import com.tm.tasks.config.RuleElement
import com.tm.tasks.config.TaskConfig
import com.tm.tasks.config.TaskConfigImpl
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses JSON task definitions.
 *
 * Converts task configs in JSON form to internal task config instances.
 */
class TaskParser {

    /**
     * Parses a single [task] from the provided JSON object.
     *
     * Task types:
     * - ConnectionTestTask: connectivity test configuration.
     * - DeleteTask: delete instructions.
     * - AutoTestTask: autotest configuration.
     * - EventTask and Unknown: general task configuration.
     */
    @Throws(JSONException::class)
    fun parseTask(task: JSONObject): TaskConfig {
        // A missing "type" is passed on as an empty string. The when returns a value, so it must
        // list every TaskType.
        val type = TaskConfig.TaskType.fromValue(task.optString("type", ""))
        return when (type) {
            TaskConfig.TaskType.ConnectionTestTask -> parseConnectionTestTask(task)

            TaskConfig.TaskType.DeleteTask -> parseDeleteTask(task)

            TaskConfig.TaskType.AutoTestTask -> parseAutoTestTask(task)

            // These types carry no extra fields and yield a plain TaskConfigImpl.
            TaskConfig.TaskType.EventTask,
            TaskConfig.TaskType.Unknown,
            -> parseTaskAction(task)
        }
    }

    /**
     * Parses all tasks from the [tasksObject] into a list of [TaskConfig] instances.
     * Expects a JSON object containing a "tasks" array.
     *
     * @param tasksObject JSON object containing task definitions
     * @return list of parsed task configurations
     */
    @Throws(JSONException::class)
    fun parseTasks(tasksObject: JSONObject?): List<TaskConfig> {
        val tasks: MutableList<TaskConfig> = ArrayList()
        // A null object or one without "tasks" yields an empty list. A "tasks" value that is not
        // an array throws JSONException.
        if (tasksObject != null && tasksObject.has("tasks")) {
            val jsonArray = tasksObject.getJSONArray("tasks")
            val count = jsonArray.length()
            var i = 0
            while (i < count) {
                // A non-object element throws JSONException and aborts the whole call, so no
                // partial list is returned.
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject != null) {
                    tasks.add(parseTask(jsonObject))
                }
                i++
            }
        }
        return tasks
    }

    /**
     * Parses the notification configuration of a task action
     * from [task] into an [ActionElement].
     */
    @VisibleForTesting
    @Throws(JSONException::class)
    fun parseNotificationConfig(task: JSONObject): ActionElement {
        val type = task.optString("type")
        val tickerText = task.optString("notif_ticker_text")
        val notificationTitle = task.optString("notif_title")
        val notificationBody = task.optString("notif_summary")
        val contentMessage = task.optString("content")
        val urlStr = task.optString("url")
        // Sound is enabled only when notif_tone is exactly 1. A missing value or any other value
        // disables it.
        val sound = task.optInt("notif_tone", 0)
        var actions: NotificationAction? = null
        // If notif_action is present but not an object, getJSONObject throws and aborts the parse.
        if (task.has("notif_action")) {
            actions = parseNotificationAction(task.getJSONObject("notif_action"))
        }
        return ActionElement(tickerText, notificationTitle, notificationBody, contentMessage, urlStr, sound == 1, actions, type)
    }

    /**
     * Parses an auto test task from a JSON object.
     *
     * Without an auto test configuration, an empty task configuration is returned.
     *
     * @param taskConfig JSON object representing the task definition
     * @return [AutoTestTaskConfig] instance with the available configs
     */
    @VisibleForTesting
    @Throws(JSONException::class)
    fun parseAutoTestTask(taskConfig: JSONObject): AutoTestTaskConfig {
        // Without auto_cfg, every other field is ignored and an empty TaskConfigImpl with a null
        // auto test config is returned.
        if (taskConfig.has("auto_cfg")) {
            val jsonObject = taskConfig.getJSONObject("auto_cfg")
            val builder = AutoTestConfig.Builder(jsonObject)
            // -1 marks missing id, start and duration values.
            builder.setConfigId(taskConfig.optLong("id", -1))
            builder.setStartTimestamp(taskConfig.optLong("start_long", -1))
            val durMinutes = taskConfig.optLong("dur_min", -1)
            val areaBuilder = builder.setDuration(durMinutes)
            // These are the same keys parseLocationRadius reads. Each missing value defaults to
            // -1.0.
            val cLat = taskConfig.optDouble("center_lat", -1.0)
            val cLon = taskConfig.optDouble("center_lon", -1.0)
            val rLat = taskConfig.optDouble("radius_lat", -1.0)
            val rLon = taskConfig.optDouble("radius_lon", -1.0)
            areaBuilder.setBoundingArea(
                BoundingArea(cLat, cLon, rLat, rLon)
            )
            val autoTestConfig = builder.build()
            // The general task fields are parsed from the same top-level object.
            val taskConfigPart = parseTaskAction(taskConfig)
            return AutoTestTaskConfig(autoTestConfig, taskConfigPart)
        }
        return AutoTestTaskConfig(null, TaskConfigImpl())
    }

    /**
     * Parses ConnectionTestTask configuration time/location and notification related fields from the [task] JSON.
     *
     * @return [ConnTestTaskConfig] instance.
     */
    @VisibleForTesting
    @Throws(JSONException::class)
    fun parseConnectionTestTask(task: JSONObject): ConnTestTaskConfig {
        // 60 * 1000 is widened to Long before multiplying, so large values do not overflow. A
        // value of 15 gives 900000 ms, and a missing one gives 0.
        val connTestInterval = 60 * 1000 * task.optInt("conntest_interval_min").toLong()
        val locationGPS = task.optInt("conntest_location_gps") == 1
        val general = parseTaskAction(task)
        return ConnTestTaskConfig(connTestInterval, locationGPS, general)
    }

    /**
     * Parses a delete task.
     *
     * @param task JSON containing delete parameters.
     * @return [DeleteTaskConfig] containing deletion criteria.
     */
    @VisibleForTesting
    @Throws(JSONException::class)
    fun parseDeleteTask(task: JSONObject): DeleteTaskConfig {
        val type = task.optString("type_del")
        val name = task.optString("name_del")
        val id = task.optString("id_del")
        // Missing start or end timestamps default to 0, and a missing state defaults to -1.
        val startTime = task.optLong("start_long_del")
        val endTime = task.optLong("end_long_del")
        val status = task.optInt("state_del", -1)
        val general = parseTaskAction(task)
        return DeleteTaskConfig(type, name, id, startTime, endTime, status, general)
    }

    /**
     * Parses the geographic location filter from a task.
     *
     * Reads the center coordinates and the latitude/longitude radii.
     *
     * @param task [JSONObject] representing the task.
     * @return [GeoFencingElement] encapsulating location geofencing details.
     */
    @VisibleForTesting
    fun parseLocationRadius(task: JSONObject): GeoFencingElement {
        // Read from the task's top level, not from a nested object. A missing value defaults to
        // -1.0.
        val north = task.optDouble("center_lat", -1.0)
        val east = task.optDouble("center_lon", -1.0)
        val radiusNorth = task.optDouble("radius_lat", -1.0)
        val radiusEast = task.optDouble("radius_lon", -1.0)
        return GeoFencingElement(north, east, radiusNorth, radiusEast)
    }

    /**
     * Parses task notification properties from a task and convert it to a [NotificationAction] object.
     *
     * Maps the "type" key to a type enum and extracts the action.
     *
     * @param task JSON with notification action parameters.
     * @return [NotificationAction] built with values from the JSON object.
     */
    @VisibleForTesting
    fun parseNotificationAction(task: JSONObject): NotificationAction {
        val notifType =
            NotificationAction.NotificationTypes.fromName(task.optString("type"))
        val action = task.optString("action")
        return NotificationAction(notifType, action)
    }

    /**
     * Parses task rule properties from the rule JSON into a [RuleElement] instance.
     *
     * Includes hours of day, interval, recurrency, event count, delay and redial call configurations.
     *
     * @param task JSON containing rule parameters or an empty JSON object.
     * @return [RuleElement] built from parsed values; missing keys default to 0 or an empty string by [JSONObject]
     */
    @VisibleForTesting
    fun parseTaskRule(task: JSONObject): RuleElement {
        // Missing keys give 0, or an empty string for "type". That is why an empty JSON object is
        // a valid input.
        val rule = RuleElement(
            task.optInt("hour_of_day_start"),
            task.optInt("hour_of_day_end"),
            task.optInt("recurrency"),
            task.optInt("interval_sec"),
            task.optInt("num_of_events"),
            task.optInt("time_delay_min"),
            task.optInt("redial_call_min_dur_sec"),
            task.optInt("redial_call_max_dur_sec"),
            task.optInt("redial_call_timespan_sec"),
            task.optString("type"),
        )
        return rule
    }

    /**
     * Parses general task configuration properties from a JSON object and
     * orchestrates rule, notification, and location sub-parsing.
     *
     * Extracts the core fields required to define a [TaskConfig].
     *
     * @param task JSON containing the task definition.
     * @return [TaskConfigImpl] instance containing all parsed fields.
     */
    @VisibleForTesting
    @Throws(JSONException::class)
    fun parseTaskAction(task: JSONObject): TaskConfigImpl {
        // Computed in Int, so it is exact only up to 35791 minutes. A value of 5 gives 300000 ms.
        val txInterval = 60 * 1000 * task.optInt("tx_interval_min")
        val startRange = task.optLong("start_long")
        // Computed in Long. start_long 1000 with dur_min 2 gives 1000 + 120000 = 121000 ms. A
        // missing dur_min makes the end equal the start.
        val endRange = task.optLong("start_long") + 60 * task.optLong("dur_min") * 1000
        val networkType = TaskConfig.NetworkType.fromKey(task.optString("rattype"))
        val name = task.optString("name")
        val type = TaskConfig.TaskType.fromValue(task.optString("type"))
        val id = task.optString("id")
        // A missing or non-object task_rule becomes an empty object, so rule is never built from
        // null.
        val taskRule = task.optJSONObject("task_rule") ?: JSONObject()
        val rule = parseTaskRule(taskRule)
        // The same fallback applies here, so the action element always exists, with default
        // fields.
        val taskAction = task.optJSONObject("task_action") ?: JSONObject()
        val action = parseNotificationConfig(taskAction)
        val boundingArea = parseLocationRadius(task)
        return TaskConfigImpl(
            task,
            type,
            name,
            id,
            networkType,
            startRange,
            endRange,
            txInterval,
            geoFencingElement = boundingArea,
            taskRule = rule,
            taskAction = action
        )
    }
}
