/*
 * Attaches logging listeners to HMS tasks, so each named operation reports its failure, success
 * and completion at debug level under the UI category.
 */
package com.ixvoza.mCare.nearby

import com.huawei.hmf.tasks.Task
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

/**
 * Sugar class to add and handle task logs.
 */
object TaskLogger {
    fun observeTask(task: Task<Void>?, tag: String) {
        addTaskListeners(task, tag)
    }

    private fun addTaskListeners(task: Task<Void>?, tag: String) {
        // A null task is ignored; otherwise all three listeners carry the same tag, so each log
        // line names its operation.
        if (task == null) return
        task.addOnFailureListener { e: Exception -> logFailure(tag, e) }
            .addOnSuccessListener { v: Void? -> logSuccess(tag, v) }
            .addOnCompleteListener { task1: Task<Void> -> logComplete(tag, task1) }
    }

    private fun logFailure(tag: String, e: Exception) {
        AppLogger.logDebug(LogCategory.UI, tag + ".onFailure " + e)
    }

    private fun logSuccess(tag: String, result: Void?) {
        AppLogger.logDebug(LogCategory.UI, tag + ".onSuccess " + result)
    }

    private fun logComplete(tag: String, task: Task<*>) {
        AppLogger.logDebug(LogCategory.UI, tag + ".onComplete " + task)
    }
}
