package com.tm.speedtest.tasks

import android.os.Handler
import com.tm.speedtest.SpeedTestConfig
import com.tm.speedtest.utils.PingUtils
import com.tm.util.Codec
import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * ICMP ping task.
 *
 * Runs the system ping command against an address and reports its output.
 */
class IcmpPingTask(private val handler: Handler,
                   private val address: String,
                   private val pingType: IcmpPingTask.PingType,
                   stConfiguration: SpeedTestConfig) : SpeedTask() {

    /**
     * Defines the ping types of the task.
     */
    enum class PingType {
        ICMP_URL,
        ICMP_GATEWAY
    }

    /**
     * Held in a field so cancel(), called from another thread, can destroy it.
     */
    private var process: Process? = null

    /** An input stream to read data from process */
    private var processInput: InputStream? = null

    /** A stream to buffer output data from the process */
    private var outputBuffer: ByteArrayOutputStream? = null

    private var running = true

    /**
     * Always replaced by the configured value in init.
     */
    private var pingParams = "-c 5"

    init {
        pingParams = stConfiguration.pingIcmpParams
    }

    /**
     * Closing the streams and destroying the process ends a pending waitFor() or read in run().
     */
    override fun cancel() {
        running = false

        Codec.closeQuietly(processInput)
        Codec.closeQuietly(outputBuffer)

        process?.destroy()
    }

    override fun run() {
        val currentThread = Thread.currentThread()
        var message = ""
        var errorCode = 0

        // The body runs at most once: every path either breaks or clears running at the end.
        while (!currentThread.isInterrupted && running) {
            val runtime = Runtime.getRuntime()
            try {
                // Each parameter and the address go in as arguments of their own, with no shell involved.
                process = runtime.exec(arrayOf("ping", *pingParams.trim().split(Regex("\\s+")).toTypedArray(), address))
            } catch (e: Exception) {
                message = e.message ?: "n/a"
                errorCode = 506
                running = false
                break
            }
            if (process != null) {
                try {
                    // Sent once the process has started, before waiting for it.
                    handler.sendEmptyMessage(302)

                    // process will block until it finishes or fails, ensured by waitFor()
                    process!!.waitFor()
                } catch (e: Exception) {
                    message = e.message ?: "n/a"
                    errorCode = 506
                    running = false
                    break
                }

                // Output is read only after the process has exited.
                processInput = try {
                    process?.inputStream
                } catch (e: Exception) {
                    message = e.message ?: "n/a"
                    errorCode = 503
                    running = false
                    break
                }

                // Reads in 1024-byte chunks until read() returns -1. len starts at 0 so the loop
                // is entered.
                val buffer = ByteArray(1024)
                var len = 0
                outputBuffer = ByteArrayOutputStream()
                while (len > -1) {
                    try {
                        len = processInput!!.read(buffer)
                        if (len > 0) {
                            outputBuffer!!.write(buffer, 0, len)
                        }
                    } catch (e: Exception) {
                        message = e.message ?: "n/a"
                        running = false
                        break
                    }
                }

                // the output was not read to its end because of a read error
                if (len > -1) {
                    errorCode = 503
                }
            } else {
                message = "Ping failed"
                errorCode = 503
            }

            // Ends the single pass whether or not an error was recorded.
            running = false
        }

        Codec.closeQuietly(processInput)
        Codec.closeQuietly(process?.errorStream)
        Codec.closeQuietly(process?.outputStream)
        process?.destroy()

        // Null if no output buffer was created. Message 304 is sent on every exit, including
        // errors and cancellation.
        val data = outputBuffer?.toString()
        handler.obtainMessage(304, PingUtils.createPingResult(pingType, data, address, errorCode, message)).sendToTarget()
    }
}
