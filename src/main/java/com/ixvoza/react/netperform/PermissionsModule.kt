/*
 * Bridges permission queries and requests between JavaScript and the NetPerform facade as the
 * Permissions module. Lookups resolve straight from the facade. requestMultiple stores its promise
 * and hands the permission list to a handler the host sets in onPermissionsRequested, and that
 * handler later answers through onPermissionResult.
 */
package com.ixvoza.react.netperform

import android.os.Build
import androidx.annotation.RequiresApi
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableNativeArray

internal class PermissionsModule (reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * Holds the promise of the latest requestMultiple call, and a newer request overwrites it.
   * Calling onPermissionResult before any request throws UninitializedPropertyAccessException.
   */
  private lateinit var permissionsResultPromise: Promise

  override fun getName(): String {
    return "Permissions"
  }

  /**
   * Must be set before requestMultiple, since it is the only path that settles the stored promise.
   */
  var onPermissionsRequested: ((ArrayList<String>, (Boolean) -> Unit) -> Unit)? = null

    fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
        permissionsResultPromise.resolve(true)
        } else {
        permissionsResultPromise.reject("PermissionResult", "false")
        }
    }

  @ReactMethod
  fun getRequiredPermissionsNotGranted(promise: Promise) {
    val array: WritableArray = WritableNativeArray()
    val permissionsArray = NetPerformFacade.getRequiredPermissions();
    // A null list rejects, while an empty list resolves to an empty array.
    if (permissionsArray != null) {
      for (value in permissionsArray) {
        array.pushString(value)
      }
      promise.resolve(array)
    } else {
      promise.reject("error", "No not granted permissions")
    }
  }

  @ReactMethod
  @RequiresApi(Build.VERSION_CODES.M)
  fun getUsageAccessState(promise: Promise) {
    promise.resolve(NetPerformFacade.getUsageAccessState().name)
  }

  @ReactMethod
  fun hasRequiredPermissionsGranted(promise: Promise) {
    promise.resolve(NetPerformFacade.hasUsageAccess())
  }

  @ReactMethod
  fun requestMultiple(permissionsArray: ReadableArray, promise: Promise) {
    permissionsResultPromise = promise
    // Each entry becomes a string via toString(), so a JavaScript number 1 arrives as "1.0".
    val permissions = permissionsArray.toArrayList().mapTo(ArrayList<String>(permissionsArray.size())) { it.toString() }
    // The registered handler reports the outcome back through onPermissionResult
    onPermissionsRequested?.invoke(permissions, this::onPermissionResult)
  }
}
