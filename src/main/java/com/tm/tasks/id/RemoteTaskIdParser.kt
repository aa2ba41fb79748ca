/*
 * Parses remote task IDs from JSON. parseTaskIds reads the "tasks" array and turns each entry into
 * a RemoteTaskId through parseTaskId. It keeps only positive IDs in array order, and the first
 * occurrence of an ID wins. parseLandingZoneTasks runs the same parse and retags each result with
 * the LANDING_ZONE source.
 */
package com.tm.tasks.id

import androidx.annotation.VisibleForTesting
import org.json.JSONObject

class RemoteTaskIdParser {

    companion object RemoteTaskIdParserCompanion {

        @VisibleForTesting
        fun parseTaskIds(jsonObject: JSONObject): List<RemoteTaskId> {
            val remoteTaskIds = mutableListOf<RemoteTaskId>()
            if (jsonObject.has("tasks")) {
                val tasks = jsonObject.optJSONArray("tasks")
                var taskIds: RemoteTaskId
                tasks?.let {
                    for (index in 0 until tasks.length()) {
                        // A null or non-object entry yields the default ID -1, which hasTaskId
                        // then rejects.
                        taskIds = parseTaskId(tasks.optJSONObject(index))
                        // Duplicates aren't allowed.
                        if (taskIds.hasTaskId() && !remoteTaskIds.contains(taskIds)) {
                            remoteTaskIds.add(taskIds)
                        }
                    }
                }
            }

            return remoteTaskIds
        }

        fun parseLandingZoneTasks(jsonObject: JSONObject) = parseTaskIds(jsonObject)
                .map { it.copy(source = TriggerType.LANDING_ZONE) }

        fun parseTaskId(jsonObject: JSONObject?): RemoteTaskId {
            jsonObject ?: return RemoteTaskId()

            val taskId = if (jsonObject.has("id")) {
                jsonObject.optLong("id", 0L)
            } else 0L

            // A missing or non-numeric max_age_seconds falls back to 30 seconds.
            val maxAge = if (jsonObject.has("max_age_seconds")) {
                jsonObject.optLong("max_age_seconds", 30L)
            } else 30L

            val defaultTaskId = RemoteTaskId()

            return if (taskId > 0) {
                // The new ID starts with lastTimeProcessed 0, source UNKNOWN and receivedTs set to
                // now.
                RemoteTaskId(taskId, maxAge)
            } else {
                defaultTaskId
            }
        }

    }

}
