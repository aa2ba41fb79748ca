/*
 * Represents one remote task with its re-processing interval, last processing time, trigger
 * source, receive time and campaign ID. Identity is the task ID alone: equals and hashCode ignore
 * every other field, so list lookups and duplicate checks match entries by ID.
 */
package com.tm.tasks.id

import com.network.apis.SystemInfo
import kotlin.math.min

const val MAX_ID_STORE_AGE = 50
/**
 * Milliseconds in one day, 86,400,000.
 */
const val MS_PER_DAY = 24 * 60 * 60 * 1000L

data class RemoteTaskId(
    private val taskId: Long = -1,
    private val maxAgeSec: Long = 30L,
    private var lastTimeProcessed: Long = 0,
    private val source: TriggerType = TriggerType.UNKNOWN,
    private val receivedTs: Long = SystemInfo.getNowMillis(),
    private val campaignId: String = ""
) {

    /**
     * Defaults source to UNKNOWN; receivedTs takes the current time and campaignId stays empty.
     */
    constructor(taskId: Long, maxAgeSec: Long, lastTimeProcessed: Long) :
            this(taskId, maxAgeSec, lastTimeProcessed, TriggerType.UNKNOWN)

    /**
     * Truncate campaign id to at most 64 characters.
     */
    fun getTruncatedCampaignId(): String = campaignId.substring(0, min(campaignId.length, 64))

    fun setLastTimeProcessed(timeProcessed: Long) {
        this.lastTimeProcessed = timeProcessed
    }

    fun getLastTimeProcessed() = lastTimeProcessed

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RemoteTaskId) return false

        return taskId == other.taskId
    }

    fun getMaxAgeSec() = maxAgeSec

    fun getReceivedTs() = receivedTs

    fun getSource() = source

    override fun hashCode(): Int {
        return taskId.hashCode()
    }

    fun getTaskId() = taskId

    /**
     * The default -1, and any zero or negative ID, count as no task ID.
     */
    fun hasTaskId() = taskId > 0L

    companion object RemoteTaskIdCompanion
}
