package com.tm.tasks

import com.tm.configuration.CoreConfig
import com.tm.transmission.ServerHelper
import com.tm.util.Codec

/**
 * File-based task repository.
 *
 * Resolves a task file by ID and returns its byte content
 * for further parsing.
 *
 * This class contains no parsing or scheduling logic.
 */
class FileTaskRepository(private val config: CoreConfig) : BufferProvider {

    /**
     * Resolves and returns raw task file content for the given [id].
     *
     * @return task file bytes or null on failure
     */
    override fun readBytes(id: Long) =
        Codec.decryptBytes(ServerHelper.resolveUrl(config.tasksEndpoint, "$id.task"))
}
