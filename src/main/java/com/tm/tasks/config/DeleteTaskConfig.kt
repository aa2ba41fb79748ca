/*
 * Describes which stored tasks to delete, by type, name, id, timestamp range and states; other
 * members forward to config.
 */
package com.tm.tasks.config

data class DeleteTaskConfig(
        val typeToDelete: String,
        val nameToDelete: String,
        val idToDelete: String,
        val startTsToDelete: Long,
        val endTsToDelete: Long,
        val statesToDelete: Int,
        private val config: TaskConfigImpl
) : TaskConfig by config
