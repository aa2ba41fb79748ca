/*
 * Turns a thread and a throwable into a crash report, then either stores it or submits it. The
 * class is called as a three-argument function taking the thread, the throwable and a fatal flag.
 * sendReport builds the device, event, application, exception and thread sections in turn and puts
 * them into one CrashModel. Fatal reports are saved through ConfigManager. Non-fatal reports are
 * handed straight to SubmitExceptions along with the trace source from SecLibInternal.
 */
package com.ixvoza.lib.seclibng.crashreport

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.util.Log
import android.view.Display
import android.view.Surface
import android.view.WindowManager
import androidx.core.content.pm.PackageInfoCompat
import com.ixvoza.lib.seclibng.ConfigManager
import com.ixvoza.lib.seclibng.SecLibInternal
import com.ixvoza.lib.seclibng.auto.ActivityLifecycleTracker
import com.ixvoza.lib.seclibng.comms.DeviceInfo
import com.ixvoza.lib.seclibng.comms.EventFlushHelper
import com.ixvoza.lib.seclibng.comms.EventHeaders
import com.ixvoza.lib.seclibng.comms.HeaderBuilder
import com.ixvoza.lib.seclibng.crashreport.model.ApplicationDetails
import com.ixvoza.lib.seclibng.crashreport.model.CrashEvent
import com.ixvoza.lib.seclibng.crashreport.model.CrashModel
import com.ixvoza.lib.seclibng.crashreport.model.CrashThread
import com.ixvoza.lib.seclibng.crashreport.model.Device
import com.ixvoza.lib.seclibng.crashreport.model.ExceptionDetails
import com.ixvoza.lib.seclibng.crashreport.model.Metadata
import com.ixvoza.lib.seclibng.crashreport.model.ThreadStackTrace

import java.io.IOException
import java.util.Date
import java.util.UUID

/**
 * Implementing Function3 lets an instance be passed wherever a (Thread, Throwable, Boolean) ->
 * Unit callback is expected; invoke is the single entry point.
 */
class CrashReporter(private val context: Context) : Function3<Thread, Throwable, Boolean, Unit> {

    /**
     * Looked up once when the reporter is built; it is used only to save fatal reports.
     */
    private val secLib: ConfigManager = ConfigManager.getInstance(context)

    /**
     * Reads device state at the moment of the call, so memory, storage, network and orientation
     * describe the device when the report is built.
     */
    private fun createDevice(): Device {
        val device = Device()
        device.model = Build.MODEL
        device.machine = Build.DEVICE
        device.memoryTotal = DeviceInfo.getTotalMemory(context)
        device.memoryUsed = DeviceInfo.getUsedMemory(context)
        // An IOException while reading CPU info is logged and leaves cPU unset; the rest of the
        // device section is still filled in.
        try {
            val deviceInfo = HeaderBuilder.getCpuInfo()
            device.cPU = deviceInfo["cpu_model"] as String?
        } catch (e: IOException) {
            Log.e("CrashReport", "createDevice: ${e.message}")
        }

        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = wm.defaultDisplay
        val multiWindowMode = if (ActivityLifecycleTracker.isInMultiWindowMode()) ":Multi-Window" else ""

        // A rotation of 90 or 270 degrees counts as landscape and anything else as portrait, with
        // the multi-window suffix appended, e.g. "Landscape:Multi-Window" or plain "Portrait".
        device.orientation =
            "${if (display.rotation == Surface.ROTATION_90 || display.rotation == Surface.ROTATION_270) "Landscape" else "Portrait"}$multiWindowMode"
        device.locale = EventHeaders.getCountryCode()

        device.platform = HeaderBuilder.getPlatform()
        device.screenSize = "${HeaderBuilder.getScreenWidth(context)} x ${HeaderBuilder.getScreenHeight(context)}"
        device.oSBuildVersion = HeaderBuilder.getOsBuildVersion()
        device.oSDisplayVersion = HeaderBuilder.getOsDisplayVersion()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        device.wifiState = cm?.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
        device.wifiSSID = HeaderBuilder.getWifiSsid(context)
        device.storageUsed = DeviceInfo.getRootStorageUsed()
        device.storageTotal = DeviceInfo.getRootStorageTotal()


        return device
    }

    /**
     * Every call produces a fresh random UUID and a timestamp in epoch milliseconds, so two
     * reports of the same crash get distinct ids.
     */
    private fun createMetadata(isFatal: Boolean): CrashEvent {
        val metadata = CrashEvent()
        metadata.id = UUID.randomUUID().toString()
        metadata.isFatal = isFatal
        metadata.timestamp = Date().time

        return metadata
    }

    private fun createException(exception: Throwable): ExceptionDetails {
        val exceptionDetails = ExceptionDetails()
        // canonicalName is null for anonymous and local classes, which then report "NA"; only the
        // class name is recorded, not the message.
        exceptionDetails.name =
            exception.javaClass.canonicalName ?: "NA"

        return exceptionDetails
    }

    /**
     * The crashing thread always comes first and carries the throwable's frames and crashed flag
     * isFatal; every other live thread follows with its own current frames and crashed false.
     */
    private fun createThreads(
        thread: Thread,
        exception: Throwable,
        isFatal: Boolean
    ): List<CrashThread> {

        val threads =
            mutableListOf<CrashThread>()
        threads.add(
            CrashThread(
                thread.id.toString(),
                thread.name == "main",
                isFatal,
                thread.name,
                createStackTrace(thread, exception, isFatal)
            )
        )

        // Filtering by id keeps the crashing thread from appearing twice, since getAllStackTraces
        // normally includes it.
        Thread.getAllStackTraces().keys.filter { it.id != thread.id }.forEach {
            threads.add(
                CrashThread(
                    it.id.toString(),
                    it.name == "main",
                    false,
                    it.name,
                    createStackTrace(it, null, isFatal)
                )
            )
        }

        return threads;

    }

    private fun createApp(): ApplicationDetails {
        val app = ApplicationDetails()
        // The app is reported as "Background" whenever EventFlushHelper.isTracking() returns true,
        // and as "Foreground" otherwise.
        app.appStatus = if (EventFlushHelper.isTracking()) "Background" else "Foreground"
        app.batteryState = "${DeviceInfo.isCharging(context)}"
        app.carrier = HeaderBuilder.getCarrier(context)
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // If the package lookup failed, buildVersion and displayVersion both stay null.
        // PackageInfoCompat returns the long version code on newer platforms and the plain
        // versionCode on older ones.
        app.buildVersion = packageInfo?.let {
            PackageInfoCompat.getLongVersionCode(
                it
            ).toString()
        }
        app.bundleID = context.packageName
        app.currentView =
            ActivityLifecycleTracker.getPageName()
        app.displayVersion = packageInfo?.versionName
        app.name =
            HeaderBuilder.getAppName(context)
        app.installID = HeaderBuilder.getInstallId(context)
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = wm.defaultDisplay
        val multiWindowMode = if (ActivityLifecycleTracker.isInMultiWindowMode()) ":Multi-Window" else ""

        app.orientation =
            "${if (display.rotation == Surface.ROTATION_90 || display.rotation == Surface.ROTATION_270) "Landscape" else "Portrait"}$multiWindowMode"
        app.sDKVersion =
            HeaderBuilder.getSdkVersion()
        app.userID = SecLibInternal.getInstance().userId
        app.sessionID = EventFlushHelper.getSessionId()
        return app
    }

    /**
     * Returns null only when both thread and exception are null; a non-null source with no frames
     * gives an empty list.
     */
    private fun createStackTrace(
        thread: Thread?,
        exception: Throwable?,
        isFatal: Boolean
    ): List<ThreadStackTrace>? {

        // Only the top frame of the thrown exception is marked as the crashing frame, and only for fatal crashes
        if (exception != null) {
            val stackTrace = exception.stackTrace
            val stacks = ArrayList<ThreadStackTrace>(stackTrace.size)
            var exceptionCount = 0
            for (element in stackTrace) {
                // The postfix increment runs before the flag argument is evaluated. For the first
                // frame the index is 0 and the count is then 1, so the flag is isFatal; for the
                // second frame the index is 1, the count is 2, and the flag is false.
                val trace =
                    ThreadStackTrace(
                        exceptionCount++,
                        exceptionCount == 1 && isFatal,
                        element.toString(),
                        element.hashCode().toString(),
                        element.lineNumber,
                        element.className
                    )
                stacks.add(trace)
            }
            return stacks
        }

        // Used for the threads that did not throw: their current stack is read and no frame is
        // flagged.
        thread?.stackTrace?.let { stackTrace ->
            val stacks = ArrayList<ThreadStackTrace>(stackTrace.size)
            var exceptionCount = 0
            for (element in stackTrace) {
                val trace =
                    ThreadStackTrace(
                        exceptionCount++,
                        false,
                        element.toString(),
                        element.hashCode().toString(),
                        element.lineNumber,
                        element.className
                    )
                stacks.add(trace)
            }
            return stacks
        }
        return null
    }

    /**
     * All sections are gathered on the calling thread at report time, so on a fatal crash this
     * runs before the process ends.
     */
    private fun sendReport(thread: Thread, exception: Throwable, isFatal: Boolean) {

        val crashModel = CrashModel()
        val crashMetadata = Metadata()
        val device = createDevice()
        val metadata = createMetadata(isFatal)
        val application = createApp()
        val exceptionDetail = createException(exception)

        crashMetadata.event = metadata
        crashMetadata.device = device
        crashMetadata.application = application
        crashModel.metadata = crashMetadata
        crashModel.exception = exceptionDetail
        crashModel.threads = createThreads(thread, exception, isFatal)

        // Fatal reports are persisted through ConfigManager instead of being submitted here;
        // non-fatal ones are submitted at once with the current trace source.
        if (isFatal) {
            secLib.saveCrashReport(crashModel)
        } else {
            val reporter =
                SubmitExceptions(context)
            val traceSource = SecLibInternal.getInstance().traceSource
            reporter.submit(traceSource, crashModel)
        }
    }

    override fun invoke(exceptionThread: Thread, throwable: Throwable, fatal: Boolean) {
        sendReport(exceptionThread, throwable, fatal)
    }
}
