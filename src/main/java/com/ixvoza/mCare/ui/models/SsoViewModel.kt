/*
 * Drives a single-sign-on login and the capture of a one-time code from an incoming SMS.
 * buildServerAuthInfo creates the authorization URL with a fresh random state and nonce, and it
 * records the device id and the state. When the redirect returns, processSsoSharedKey checks that
 * state and, only on a match, submits a login task carrying the returned code and the recorded
 * device id. Separately, startSmsRetrieverDelayed starts the GMS or HMS SMS retriever on a worker
 * thread and registers smsReceiver once the retriever is ready; the receiver posts the first
 * number found in the SMS to otp. stopSmsRetriever unregisters the receiver, and onCleared calls
 * it.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Tasks
import com.huawei.hms.support.sms.ReadSmsManager
import com.ixvoza.mCare.ConfigKey
import com.ixvoza.mCare.ConfigSource
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.callables.LoginCallable
import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.executors.TaskGroup
import com.ixvoza.mCare.model.requests.AccessTokenRequest
import com.ixvoza.mCare.model.types.CountryCode
import com.ixvoza.mCare.storage.AppPreferences
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.ui.fragments.OperationResultFragment
import com.ixvoza.mCare.utils.MobileServicesUtils
import com.ixvoza.mCare.utils.arch.SingleLiveEvent
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.random.asKotlinRandom

class SsoViewModel(application: Application, session: Session) : SessionViewModel(application, session) {

    // --------------------------------------------------
    // region ---------- Custom Types ----------
    // --------------------------------------------------

    data class AuthServerInfo(
            val serverUrl: String,
            val redirectUri: String?,
            val extraHeaders: HashMap<String, String> = HashMap(),
            val cookies: ArrayList<String>
    )

    // endregion --------------------

    // --------------------------------------------------
    // region ---------- Fields ----------
    // --------------------------------------------------

    private val maxStateLength = 8
    /**
     * The state uses 8 characters from 62 letters and digits. The nonce uses 5 decimal digits,
     * which gives 100000 possible values.
     */
    private val nonceLength = 5

    private val codeParam: String = "code"
    val errorParam: String = "error"
    private val redirectUriParam: String = "redirect_uri"
    private val stateParam: String = "state"

    /**
     * Read once, when the model is constructed. When it is non-empty, it is sent both as a header
     * and as a cookie by buildServerAuthInfo.
     */
    private val visitorId = OperationResultFragment.UdlContextFactory.analytics.getPersistentString(
            "visitor_id_amcvid")

    /**
     * Set only by buildServerAuthInfo and read by processSsoSharedKey. That read cannot fail on
     * the lateinit field, because the state check passes only after buildServerAuthInfo has
     * assigned the device id and then the state.
     */
    private lateinit var currentDeviceId: String

    /**
     * Null until the first URL is built. After that it holds the latest generated state, so only
     * the redirect from the most recent build can pass the check.
     */
    private var currentState: String? = null

    /**
     * Reading this before buildServerAuthInfo has run throws UninitializedPropertyAccessException.
     */
    lateinit var serverAuthInfo: AuthServerInfo

    // endregion --------------------

    // --------------------------------------------------
    // region ---------- OTP SMS Retriever ----------
    // --------------------------------------------------

    private val otpLiveData = SingleLiveEvent<String>()

    val otp: LiveData<String> get() = otpLiveData

    /**
     * Handles both the GMS and the HMS retrieval broadcasts in one receiver, because only one of
     * the two retrievers is started, and the intent action tells them apart.
     */
    private val smsReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return

            val extras = intent.extras

            if (intent.action == SmsRetriever.SMS_RETRIEVED_ACTION) {

                // The status extra is cast without a null check, so it is expected to be present
                // whenever the action matches.
                val status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status

                when (status.statusCode) {

                    CommonStatusCodes.SUCCESS -> {
                        val message = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                        AppLogger.logVerbose(AppLogger.LogCategory.MCARE, "SMS received.")

                        // Only a message containing a standalone number produces a value.
                        // Otherwise nothing is posted and the SMS is ignored.
                        val otp = extractOtp(message)

                        if (otp != null) {
                            AppLogger.logVerbose(AppLogger.LogCategory.MCARE, "OTP extracted.")

                            otpLiveData.postValue(otp)
                        }
                    }

                    CommonStatusCodes.TIMEOUT -> {
                        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "GMS SMS retriever timeout.")
                    }

                    else -> {
                        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unexpected status by GMS SMS retriever. ${status.statusCode}")
                    }
                }

            }else if (intent.action == "com.huawei.hms.auth.api.phone.SMS_RETRIEVED") {

                // The HMS branch mirrors the GMS one, but reads the HMS-specific extras and status
                // type.
                val status = extras?.get("com.huawei.hms.auth.api.phone.EXTRA_STATUS") as com.huawei.hms.support.api.client.Status

                // 0: success, 15: timeout
                when (status.statusCode) {

                    0 -> {
                        val message = extras.get("com.huawei.hms.auth.api.phone.EXTRA_SMS_MESSAGE") as String
                        AppLogger.logVerbose(AppLogger.LogCategory.MCARE, "SMS received.")

                        val otp = extractOtp(message)

                        if (otp != null) {
                            AppLogger.logVerbose(AppLogger.LogCategory.MCARE, "OTP extracted.")

                            otpLiveData.postValue(otp)
                        }
                    }

                    15 -> {
                        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "GMS SMS retriever timeout.")
                    }

                    else -> {
                        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unexpected status by SMS retriever. ${status.statusCode}")
                    }
                }
            }

        }
    }

    // endregion --------------------

    // --------------------------------------------------
    // region ---------- Public APIs ----------
    // --------------------------------------------------

    fun processSsoSharedKey(caller: BaseScreen?, uri: Uri?): Boolean {

        // get the code from query if exists
        val ssoSharedKey = uri?.getQueryParameter(codeParam)

        // Both a missing code and an empty code mean the uri is not an SSO redirect, so the caller
        // can fall back to other handling.
        if (ssoSharedKey.isNullOrEmpty()) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "SSO: No shared key found! skipping processSSOSharedKey")
            return false
        }

        // AccessTokenRequest and LoginCallable both need the calling screen, so without one no
        // login is attempted.
        if (caller == null) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "SSO: Without caller! Perhaps HomeActivity was null when this method was invoked?")
            return false
        }

        // the returned state must match the one generated when the url was built for sso
        val expectedState = currentState
        val returnedState = uri?.getQueryParameter(stateParam)

        // A null expected state means no URL has been built yet, so the redirect is rejected. A
        // returned state that is missing or different is rejected the same way.
        if (expectedState.isNullOrEmpty() || expectedState != returnedState) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "SSO: State does not match the requested one! skipping processSSOSharedKey")
            return false
        }

        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "SSO: Found an sso shared key! Logging in.")

        // create base access token request and set the shared key
        val taskExecutor = TaskExecutor.getDefault()
        val accessTokenRequest = AccessTokenRequest(caller)
        // The device id must be the one sent in the deviceId header when the URL was built.
        accessTokenRequest.deviceId = currentDeviceId // deviceId obtained when the url was built for sso
        accessTokenRequest.ssoSharedKey = ssoSharedKey

        val loginCallable = LoginCallable(caller, accessTokenRequest, false, false)

        // Submitted to the home activity task group, so the login runs through the shared executor
        // rather than inline on this call.
        taskExecutor.submitRequestInGroup(loginCallable, TaskGroup.ACTIVITY_HOME_GROUP)
        // end setting shared key

        return true
    }

    /**
     * startSmsRetriever blocks for up to a minute while awaiting the platform task, so it is kept
     * off the calling thread.
     */
    fun startSmsRetrieverDelayed() {
        // Start Sms Retriever on a background thread with the application context (unregistered when the model is cleared)
        thread {
            AppLogger.logVerbose(AppLogger.LogCategory.MCARE, "SMS Retriever called...")
            startSmsRetriever(application)
        }
    }

    /**
     * Unregistering a receiver that was never registered, or one that is already unregistered,
     * throws. Swallowing that exception lets this be called repeatedly, from onCleared and from
     * the failure listeners.
     */
    fun stopSmsRetriever() {
        AppLogger.logVerbose(AppLogger.LogCategory.MCARE, "Stopping any SMS retriever client pending...")

        // Stop Sms Retriever
        try {
            application.unregisterReceiver(smsReceiver)
        } catch (e: Exception) {
            // Already stopped
        }
    }

    override fun onCleared() {
        stopSmsRetriever()

        AppLogger.logVerbose(AppLogger.LogCategory.MCARE, "Model cleared!")
    }

    // endregion

    // --------------------------------------------------
    // region ---------- Private Utils ----------
    // --------------------------------------------------

    @WorkerThread
    private fun startSmsRetriever(context: Context) {

        // GMS is checked first, so it is used when both services are available. Only one
        // retriever, and therefore only one receiver registration, is started per call.
        when {
            MobileServicesUtils.isGmsAvailable(context) -> {
                startGmsSmsRetriever(context)

            }
            MobileServicesUtils.isHmsAvailable(context) -> {
                startHmsSmsRetriever(context)
            }
            else -> {
                AppLogger.logWarning(AppLogger.LogCategory.MCARE, "No Sms Retriever available")
            }
        }
    }

    @WorkerThread
    private fun startGmsSmsRetriever(context: Context) {
        AppLogger.logVerbose(AppLogger.LogCategory.MCARE, "Starting GMS SMS retriever client...")

        // A failure, an interruption, or the one-minute timeout of Tasks.await lands in the catch
        // block and is only logged, so the OTP simply never arrives.
        try {
            // Start listening for SMS via GMS
            val client = SmsRetriever.getClient(context)

            // Run the logic in the worker thread
            Tasks.await(
                client.startSmsRetriever()
                    .addOnFailureListener {

                        AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE,
                                "Error preparing SMS retriever client.", it)

                        // Stops any receiver left from an earlier start, so no stale registration
                        // remains after a failed start.
                        stopSmsRetriever()
                    }
                    .addOnSuccessListener { _ ->

                        AppLogger.logVerbose(AppLogger.LogCategory.MCARE, "SMS retriever client ready.")

                        // The receiver is registered only after the retriever has started. The
                        // permission argument restricts delivery to senders holding
                        // SmsRetriever.SEND_PERMISSION.
                        context.registerReceiver(smsReceiver,
                                IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                                SmsRetriever.SEND_PERMISSION, null)
                    },
                1, TimeUnit.MINUTES
            )

        } catch (e: Exception) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE,"Error preparing SMS retriever for OTP", e)
        }

    }

    @WorkerThread
    private fun startHmsSmsRetriever(context: Context) {
        AppLogger.logVerbose(AppLogger.LogCategory.MCARE, "Starting HMS SMS retriever client...")

        try {
            // Start listening for SMS via HMS
            val client = ReadSmsManager.start(context)

            // Run the logic in the worker thread
            com.huawei.hmf.tasks.Tasks.await(
                client.addOnFailureListener { e ->
                    AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE,
                            "Error preparing SMS retriever client.", e)

                    stopSmsRetriever()
            }
                    .addOnSuccessListener { it ->

                        AppLogger.logVerbose(AppLogger.LogCategory.MCARE, "SMS retriever client ready.")

                        // Unlike the GMS path, this registration passes no sender permission, so
                        // it is filtered by action only.
                        context.registerReceiver(smsReceiver,
                                IntentFilter("com.huawei.hms.auth.api.phone.SMS_RETRIEVED"))
                    },
                1, TimeUnit.MINUTES
            )

        } catch (e: Exception) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE,"Error preparing SMS retriever for OTP", e)
        }
    }

    // First standalone number found in the message
    private fun extractOtp(message: String) : String? {
        // \b requires a word boundary on both sides. For "ab12cd 4567", the digits 12 sit between
        // letters and are skipped, so "4567" is returned.
        return Regex("\\b\\d+\\b").find(message)?.value
    }

    // --- build url ---
    fun buildServerAuthInfo(): AuthServerInfo {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE,"SSO: buildServerAuthInfo url and its generated params")
        // The device id is created once and persisted, so every later build reuses it. The server
        // therefore sees the same device across sessions.
        var deviceId = AppPreferences.ssoDeviceIdPref.get()

        if (null == deviceId) {
            // Generate deviceId and store it
            deviceId = UUID.randomUUID().toString()

            AppLogger.logDebug(AppLogger.LogCategory.MCARE,"SSO: no deviceId in shared prefs, generating and saving new one")
            AppPreferences.ssoDeviceIdPref.writeValue(deviceId)
        }

        // Save deviceId for later reference
        this.currentDeviceId = deviceId
        AppLogger.logDebug(AppLogger.LogCategory.MCARE,"SSO: deviceId: $deviceId")

        // Select url form relevant resources string
        val configSource = KoinJavaComponent.get<ConfigSource>(ConfigSource::class.java)

        val builtUrl: String

        // The preprod URL is used only when the configured value equals the preprod resource
        // string exactly. Any other value, including null, selects prod.
        if (configSource.getString(ConfigKey.CFG_SSO_ENVIRONMENT) ==
                application.resources.getString(R.string.cfg_sso_environment_preprod)) {
            // PREPROD environment
            builtUrl = application.resources.getString(R.string.cfg_sso_url_preprod)
        }
        else {
            // PROD environment
            builtUrl = application.resources.getString(R.string.cfg_sso_url_prod)
        }

        // The new parameters are appended to whatever query the configured URL already contains.
        val builder = Uri.parse(builtUrl).buildUpon()

        // A SecureRandom is used so that the state and nonce cannot be predicted from earlier
        // values.
        val secureRandom = SecureRandom().asKotlinRandom()

        // add query parameters: STATE
        val stateAllowedChars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        // For example, this produces eight characters such as "aZ3k9QbX", each picked
        // independently.
        val state = (1..maxStateLength)
                .map { _ -> stateAllowedChars.random(secureRandom) }
                .joinToString("")

        // Save state for later verification of the redirect
        this.currentState = state
        // The state is stored before it is added to the URL, so a redirect from this URL can be
        // matched by processSsoSharedKey.
        builder.appendQueryParameter(stateParam, state)

        // add query parameters: NONCE
        val nonceAllowedChars = ('0'..'9')
        // For example, this produces five digits such as "04718"; a leading zero is kept because
        // the value is a string.
        val nonce = (1..nonceLength)
                .map { _ -> nonceAllowedChars.random(secureRandom) }
                .joinToString("")

        builder.appendQueryParameter("nonce", nonce)

        // add locale param
        val localeParam = if (CountryCode.PORTUGUESE == AppPreferences.getLocale()) "pt_PT" else "en_US"

        // "pt_PT" is used only when the stored locale is Portuguese, and "en_US" is used for every
        // other locale.
        builder.appendQueryParameter("ui_locales", localeParam)

        // get generated URL from builder
        val authUrl = builder.build()
        // The redirect_uri is read back from the built URL, so it is non-null only when the
        // configured URL already carries that parameter, because none of the appended parameters
        // is redirect_uri.
        val url = authUrl.toString()

        // get redirect URI
        val redirectUri = authUrl.getQueryParameter(redirectUriParam)

        val headers = HashMap<String, String>()

        // The deviceId header is always present, and the visitor header and cookie are added only
        // for a non-empty visitorId.
        headers["deviceId"] = deviceId

        if (!visitorId.isNullOrEmpty()) {
            headers["mva-vmid"] = visitorId
        }

        val cookies = if (!visitorId.isNullOrEmpty()) arrayListOf<String>("mva-vmid=$visitorId; Domain=.mobile-operator.example; Path=/; Secure") else arrayListOf<String>()

        // The result is stored in serverAuthInfo as well as returned, so callers can read it again
        // later through that property.
        serverAuthInfo = AuthServerInfo(serverUrl = url, redirectUri = redirectUri, extraHeaders = headers, cookies = cookies)

        AppLogger.logDebug(AppLogger.LogCategory.MCARE,"SSO: built URL ${serverAuthInfo.serverUrl} with redirect URI ${serverAuthInfo.redirectUri}")

        // Return the generated URL and any required data not provided by the URL
        return serverAuthInfo
    }

    // -----------------------------------------------------

    // endregion --------------------
}
