/*
 * Buffers API-call events on disk and hands them out in one batch. recordApiCall turns a call's
 * timestamps into an EventLog, and addEntry appends it as an encoded record to ro_logs.dat.
 * appendLogs later reads and deletes that file and writes the records into a report builder. A
 * ReentrantLock guards entryCount and file access, and entryCount caps the number of appended
 * records until the next reset. The companion creates a shared instance on demand and supplies a
 * clock that can be replaced.
 */
package com.tm.util.logging

import android.annotation.SuppressLint
import android.os.SystemClock
import com.tm.message.Message2
import com.tm.monitoring.MonitorManager
import com.tm.util.FileStore
import com.tm.util.logging.EventLog.EventType
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

open class ApiLogger {

    private val lock = ReentrantLock()
    /**
     * Counts the records appended since the last reset. It only increases after persistEntry
     * returns without throwing.
     */
    private var entryCount = 0

    private fun addEntry(e: EventLog) {
        // Once 1000 records are counted, further events are dropped until appendLogs or resetCount
        // sets the count back to zero.
        if (isFull()) return

        lock.withLock {
            try {
                persistEntry(e)
                entryCount++
            } catch (error: Throwable) {
                MonitorManager.reportThrowable(error)
            }
        }
    }

    /**
     * Wraps the event in a Message2 under key "e" and encodes its text bytes as a record tagged
     * "apilogs". A null record is not written, but addEntry still counts it.
     */
    private fun persistEntry(e: EventLog) {
        val logEntry = Message2()
            .putElement("e", e)
            .toString()
            .toByteArray()

        val apiLogStoreId = "apilogs".toByteArray()
        val record = FileStore.encodeRecord(apiLogStoreId, logEntry)

        if (null != record) {
            FileStore.appendFile(record, "ro_logs.dat")
        }
    }

    private fun isFull() = (entryCount >= 1000)

    /**
     * Reading the file also deletes it. An empty or missing file gives null, so no record is
     * parsed.
     */
    private fun loadLogs() = FileStore.readAndDeleteFile("ro_logs.dat")
        ?.takeIf { 0 < it.size }
        ?.let { FileStore.parseRecords(it) }

    fun appendLogs(sb: StringBuilder) {
        lock.withLock {
            try {
                // When logging is off, any leftover data is dropped instead of reported. This
                // happens only if records were counted in this session.
                if (!LoggerFacade.isEnabled && 0 < entryCount) {
                    // remove potentially existing log data
                    FileStore.readAndDeleteFile("ro_logs.dat")
                    entryCount = 0
                    return
                }

                val logData = loadLogs()

                if (null == logData || true !=  logData.entries.isNotEmpty()) return

                // The file has already been consumed, so the cap is lifted for new events.
                resetCount()

                with(sb) {
                    append("APILogs")
                    // Output shape: APILogs{v{2}<record values in iteration order>}.
                    append("{").append("v{").append(2).append("}")
                    logData.entries.forEach { entry -> append(entry.value) }
                    append("}")
                }
            } catch (error: Throwable) {
                MonitorManager.reportThrowable(error)
            }
        }
    }

    @Synchronized
    @SuppressLint("SystemTimeDetected")
    open fun recordApiCall(className: String, methodName: String, detail: String?, startTs: Long, endTs: Long) {
        try {
            if (LoggerFacade.isEnabled) {
                // Duration is kept only when 1 <= startTs < endTs. For example, start 1000 and end
                // 1250 give 250. recordCall passes start equal to end, so it gives 0.
                val delta = if (startTs in 1L until endTs) (endTs - startTs) else 0L
                // startTs is compared with currentTime, which comes from the elapsed-realtime
                // clock. The wall-clock timestamp is moved back by the time since the call. For
                // example, with currentTime 5000 and startTs 3000, the stored timestamp is now
                // minus 2000 ms.
                val realTimestamp = System.currentTimeMillis() - (if (0 < startTs) LoggerFacade.currentTime - startTs else 0L)
                val apiCallWithPars = if (null != detail) "$methodName#$detail" else methodName

                addEntry(EventLog(EventType.API_CALL, realTimestamp, className, apiCallWithPars, delta))
            }
        } catch (error: Exception) {
            MonitorManager.reportException(error)
        }
    }

    fun resetCount() {
        lock.withLock {
            try {
                entryCount = 0
            } catch (error: Throwable) {
                MonitorManager.reportThrowable(error)
            }
        }
    }


    companion object LoggerFacade {

        private var instance: ApiLogger? = null

        private val isEnabled: Boolean
            get() {
                val provider = MonitorManager.getPermissionProvider()
                // With no permission provider, logging counts as enabled.
                return provider?.isLogServer ?: true
            }

        @Synchronized
        fun requireInstance(): ApiLogger {
            if (null == currentInstance) {
                setInstance(ApiLogger())
            }

            return checkNotNull(currentInstance)
        }

        fun setInstance(instance: ApiLogger?) {
            LoggerFacade.instance = instance
        }

        @JvmStatic
        fun recordCall(className: String, methodName: String, startTs: Long) = recordCallSpan(className, methodName, null,  startTs, startTs)
        @JvmStatic
        fun recordCallRange(className: String, methodName: String, startTs: Long, endTs: Long) = recordCallSpan(className, methodName, null,  startTs, endTs)
        @JvmStatic
        @Synchronized
        fun recordCallWithDetail(className: String, methodName: String, detail: String?, startTs: Long) {
            recordCallSpan(className, methodName, detail, startTs, startTs)
        }
        @JvmStatic
        fun recordCallSpan(className: String, methodName: String, detail: String?, startTs: Long, endTs: Long) {
            requireInstance().recordApiCall(className, methodName, detail, startTs, endTs)
        }

        val currentInstance: ApiLogger?
            get() = instance

        @JvmStatic
        val currentTime: Long
            @JvmName("currentTime") get() = clock.elapsedRealtime()

        /**
         * Source of currentTime. It can be replaced with a Clock subclass so that recordApiCall
         * uses different timestamps.
         */
        var clock: Clock = Clock()

    }


    open class Clock {
        @SuppressLint("SystemTimeDetected")
        open fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()
    }

}
