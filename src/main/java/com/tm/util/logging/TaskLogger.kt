/*
 * Writes each remote task outcome as a "RemoteTaskLog" metadata tag through MonitorManager. The
 * object registers itself as a report source on first access. That source gives its tag and
 * version but builds no report body.
 */
package com.tm.util.logging

import com.tm.message.Message2
import com.tm.monitoring.MonitorManager
import com.tm.monitoring.ReportSource
import com.tm.tasks.id.RemoteTaskId

object TaskLogger : ReportSource {

    init {
        // Runs once, on first access to the object, and adds this object as a header source.
        MonitorManager.getInstance().addHeader(this)
    }

    @JvmStatic
    fun logTask(taskId: RemoteTaskId, processed: Boolean) {
        // The tag name matches getTag, so logged tasks and the header share the name
        // "RemoteTaskLog".
        MonitorManager.getInstance().appendMetadataTag("RemoteTaskLog", buildMessage(taskId, processed).toString())
    }

    /**
     * Nests the task's times, age limit, id, source code and truncated campaign id under "e",
     * together with the processed flag.
     */
    private fun buildMessage(task: RemoteTaskId, processed: Boolean) = Message2()
        .putMessage(
            "e", Message2()
                .putTime        ("ts",          task.getReceivedTs())
                .putTime        ("tsLastProc",  task.getLastTimeProcessed())
                .putLong        ("maxAge",      task.getMaxAgeSec())
                .putLong        ("id",          task.getTaskId())
                .putBoolean     ("processed",   processed)
                .putInt         ("source",      task.getSource().code)
                .putString      ("campaignId",  task.getTruncatedCampaignId())
        )

    // this source contributes no report body
    private fun emptyBuilder(): StringBuilder? = null

    override fun getTag(): String = "RemoteTaskLog"

    override fun getVersion(): String = "v{1}"

    override fun getBuilder() = ReportSource.ReportBuilder { emptyBuilder() }

}
