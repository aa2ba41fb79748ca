/*
 * Exposes the NetPerform facade to JavaScript as the NetPerformContext native module. Query
 * methods resolve their promise at once with the value the facade returns. Start, stop,
 * personalization, phone and user-id calls instead hand the facade an anonymous listener and
 * settle the promise only when that listener is called back. Failures from those listeners go
 * through rejectNetPerformError, so they share one code and message form. Initialization comes in
 * two forms, by environment key or by config file, and both pass the React application context
 * held by this module.
 */
package com.ixvoza.react.netperform

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class NetPerformContextModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return "NetPerformContext"
  }

  /**
   * The error's toString() becomes the rejection code. A null error yields the code "null" and the
   * message "An error has occurred: null", because Kotlin's toString() on null gives "null".
   */
  fun rejectNetPerformError(promise: Promise, error: ErrorType?) {
    promise.reject(error.toString(), "An error has occurred: $error")
  }

  @ReactMethod
  fun addCustomDataToNextMessage(key: String, value: String, promise: Promise) {
    // Resolves with whatever saveValue returns, true or false, without checking the collection
    // setting first. addCustomMessage below adds that check and turns false into a rejection.
    val dataAdded = NetPerformFacade.saveValue(key, value)
    promise.resolve(dataAdded)
  }

  @ReactMethod
  fun addCustomMessage(key: String, value: String, promise: Promise) {
    // Rejects before saving when collection is off, so saveValue is not reached in that state.
    if (!NetPerformFacade.isDataCollectionEnabled()) {
      promise.reject("custom data collection status ", "Custom data needs to be enabled by the NetPerform SDK")
      return
    }
    val didAdd = NetPerformFacade.saveValue(key, value)
    if (didAdd) {
      promise.resolve(didAdd)
    } else {
      promise.reject("Add custom data status", "can not add custom data to next message")
    }
  }

  @ReactMethod
  fun disableAutoSpeedTest (promise: Promise) {
    // Resolves with isSdkFlagSet() as returned and makes no other call; enableAutoSpeedTest below
    // does the same with isSdkOptionSet().
    promise.resolve(NetPerformFacade.isSdkFlagSet())
  }

  @ReactMethod
  fun enableAutoSpeedTest (promise: Promise) {
    promise.resolve(NetPerformFacade.isSdkOptionSet())
  }

  @ReactMethod
  @Throws(Exception::class)
  fun enableDeveloperLogging (enabled: Boolean) {
    NetPerformFacade.setEnabled(enabled)
  }

  @ReactMethod
  @Throws(Exception::class)
  fun initNetperform(netPerformEnvironment: String) {
    // When fromKey gives null, the elvis throws IllegalArgumentException before
    // initWithEnvironment runs.
    val netperformEnvironment2 = NetPerformFacade.Environment.fromKey(netPerformEnvironment)
      ?: throw IllegalArgumentException("$netPerformEnvironment is an invalid value. Value must be PRE_PROD_ENVIRONMENT or PROD_ENVIRONMENT" )
    NetPerformFacade.initWithEnvironment(reactContext, netperformEnvironment2)
  }

  @ReactMethod
  @Throws(Exception::class)
  fun initNetperformWithConfigFile(configFile: String, pinningConfigEnabled: Boolean) {
    NetPerformFacade.initWithConfigFile(reactContext, configFile, pinningConfigEnabled)
  }

  @ReactMethod
  fun isAutoSpeedTestEnabled(promise: Promise) {
    // This and the query methods below resolve immediately with the facade's result and have no
    // reject path.
    promise.resolve(NetPerformFacade.isPaused())
  }

  @ReactMethod
  fun isCustomDataCollectionEnabled(promise: Promise) {
    promise.resolve(NetPerformFacade.isDataCollectionEnabled())
  }

  @ReactMethod
  fun isDataCollectionActive(promise: Promise) {
    promise.resolve(NetPerformFacade.isConnected())
  }

  @ReactMethod
  fun isDisabledRemotely(promise: Promise) {
    promise.resolve(NetPerformFacade.isSpeedTestRunning())
  }

  @ReactMethod
  fun isOptedIn(promise: Promise) {
    promise.resolve(NetPerformFacade.isDataUsageTracking())
  }

  @ReactMethod
  fun isPersonalized(promise: Promise) {
    promise.resolve(NetPerformFacade.isPermissionGranted())
  }

  @ReactMethod
  fun resetUserId(promise: Promise) {
    // The promise stays pending until the facade calls this listener. A user id resolves it, while
    // a state change rejects it with the state's name as message, or with null when the state is
    // null.
    NetPerformFacade.setUserListener(object: UserStatusListener {
      override fun onUserId(userId: String) {
        promise.resolve(userId)
      }

      override fun onStateChanged(state: UserStatusListener.UserState?) {
        promise.reject("error", state?.name)
      }
    })
  }

  @ReactMethod
  fun start(promise: Promise) {
    // Resolves true on onStartSuccess, and onStartError rejects through rejectNetPerformError.
    NetPerformFacade.setStatusListener(object: NetPerformStartCallback {
      override fun onStartSuccess() {
        promise.resolve(true)
      }

      override fun onStartError(error: ErrorType?) {
        rejectNetPerformError(promise, error)
      }
    })
  }


  @ReactMethod
  fun startPersonalized(msisdn: String, promise: Promise) {
    // msisdn is passed to the facade together with the listener, and the promise settles on the
    // success or error callback.
    NetPerformFacade.registerMsisdnListener(object: NetPerformPersonalizedStartCallback {
      override fun onStartPersonalizedSuccess() {
        promise.resolve(true)
      }

      override fun onStartPersonalizedError(error: ErrorType?) {
        rejectNetPerformError(promise, error)
      }
    }, msisdn)
  }

  @ReactMethod
  fun stop(promise: Promise) {
    NetPerformFacade.setSpeedListener(object: NetPerformStopListener {
      override fun onStopError(error: ErrorType?) {
        rejectNetPerformError(promise, error)
      }

      override fun onStopSuccess() {
        promise.resolve(true)
      }
    })
  }

  @ReactMethod
  fun stopPersonalized(msisdn: Boolean, promise: Promise) {
    // Unlike in startPersonalized, the msisdn argument here is a Boolean, and it is forwarded
    // unchanged.
    NetPerformFacade.setEventListener(object: NetPerformStopCallback {
      override fun onStopPersonalizedSuccess() {
        promise.resolve(true)
      }

      override fun onStopPersonalizedError(error: ErrorType?) {
        rejectNetPerformError(promise, error)
      }
    }, msisdn)
  }

  @ReactMethod
  fun updatePhoneNumber(phoneNumber: String, promise: Promise) {
    // The listener has only a success callback, so the promise can only settle by resolving to
    // true.
    NetPerformFacade.registerPhoneListener(object: NetPerformPhoneUpdateCallback {
      override fun onUpdatePhoneNumberSuccess() {
        promise.resolve(true)
      }
    }, phoneNumber)
  }
}
