/*
 * Exposes Android utility calls to JavaScript under the name "Utils". They check which packages
 * are installed, return an app icon as Base64 PNG text, report whether location services are on,
 * and open the usage access, location and Wi-Fi settings screens. Private helpers turn an icon
 * drawable into a bitmap and then into Base64 text, and check that an intent resolves before it is
 * started.
 */
package com.ixvoza.react.netperform

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.provider.Settings
import android.util.Base64
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeArray
import java.io.ByteArrayOutputStream

class UtilsModule(private val reactContext: ReactApplicationContext)
    : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "Utils"
    }

    private fun bitmapToBase64(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument 100 has no effect; Base64.DEFAULT wraps its
        // output with newline characters.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            // Bitmap-backed drawables are used as they are; others, such as vector or adaptive
            // icons, are drawn onto a new ARGB_8888 bitmap below.
            return drawable.bitmap
        }
        // Fall back to 1 pixel for each non-positive intrinsic dimension
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The bounds match the canvas, so the drawable fills the whole bitmap at its intrinsic
        // size.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    private fun isValidIntent(context: Context, intent: Intent): Boolean {
        val packageManager = context.packageManager
        val activities = packageManager.queryIntentActivities(intent, 0)
        // True when at least one activity can handle the intent, so startActivity is called only
        // for an intent that resolves.
        return activities.size > 0
    }

    private fun isPackageInstalled(packageName: String): Boolean {
        return try {
            // Only whether the lookup succeeds matters; NameNotFoundException is the not-installed
            // signal.
            reactContext.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @ReactMethod
    fun filterAndReturnInstalledPackages(packagesList: ReadableArray, promise: Promise) {
        val installedPackages = WritableNativeArray()

        // Keeps the input order and any duplicates; each entry is turned into a string before the
        // lookup and pushed as that same string.
        for (packageName in packagesList.toArrayList()) {
            if (isPackageInstalled(packageName.toString())) {
                installedPackages.pushString(packageName.toString())
            }
        }

        promise.resolve(installedPackages)
    }

    @ReactMethod
    fun getPackageIcon(packageName: String, promise: Promise) {
        try {
            val icon = reactContext.packageManager.getApplicationIcon(packageName)
            val bitmap = drawableToBitmap(icon)
            val base64Icon = bitmapToBase64(bitmap)
            promise.resolve(base64Icon)
        } catch (e: PackageManager.NameNotFoundException) {
            // An unknown package resolves with an empty string instead of rejecting, so callers
            // have to test for empty output.
            promise.resolve("")
        }
    }

    @ReactMethod
    fun isPackageInstalled(packageName: String, promise: Promise) {
        promise.resolve(isPackageInstalled(packageName))
    }

    @ReactMethod
    fun openDataUsageAccess(cb: Callback) {
        val activity = currentActivity
        // The callback receives one of three kinds of value: false when there is no current
        // activity, true once the settings screen is started, or the exception message string on
        // failure.
        if (activity == null) {
            cb.invoke(false)
            return
        }
        try {
            activity.startActivity(Intent("android.settings.USAGE_ACCESS_SETTINGS")
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            cb.invoke(true)
        } catch (error: Exception) {
            cb.invoke(error.message)
        }
    }

    @ReactMethod
    fun IsLocationServicesEnabled(promise: Promise) {
        try {
            val context = reactApplicationContext
            // From API 28 the LocationManager flag is read directly; older releases read the
            // secure LOCATION_MODE setting and treat a missing value as off.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                promise.resolve(locationManager.isLocationEnabled)
            } else {
                val mode = Settings.Secure.getInt(
                        context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
                promise.resolve(mode != Settings.Secure.LOCATION_MODE_OFF)
            }
        } catch (e: Exception) {
            promise.reject("error", "Failed to get location settings")
        }
    }

    @ReactMethod
    fun openLocationSettings(promise: Promise) {
        try {
            var intent: Intent? = Intent("android.settings.LOCATION_SOURCE_SETTINGS")
            // NEW_TASK is required because these intents are started from the application context,
            // which has no activity task.
            intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (isValidIntent(reactContext, intent!!)) {
                reactContext.startActivity(intent)
                promise.resolve(true)
                return
            }
            // Falls back to the security settings screen when no activity handles the location
            // source action.
            intent = Intent("android.settings.SECURITY_SETTINGS")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (isValidIntent(reactContext, intent)) {
                reactContext.startActivity(intent)
                promise.resolve(true)
                return
            }
        } catch (ignored: Exception) {
        }
        // Reached when neither intent resolves or any step throws, because the catch above
        // swallows the exception.
        promise.reject("error", "Failed to open location settings")
    }

    @ReactMethod
    fun openWifiSettings() {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        reactContext.startActivity(intent)
    }
}
