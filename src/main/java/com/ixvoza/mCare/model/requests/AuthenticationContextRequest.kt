/*
 * Requests an authentication context for a type placed in the path at index 0, with an optional
 * payload sent as JSON. The call override runs the inherited request first. In debug builds it
 * then reads an override identity from the configuration source and, when one is present, puts it
 * in place of each response cookie that contains the identity name, logging each swap and showing
 * a toast.
 */
package com.ixvoza.mCare.model.requests

import android.widget.Toast
import com.ixvoza.mCare.BuildConfig
import com.ixvoza.mCare.ConfigKey
import com.ixvoza.mCare.ConfigSource
import com.ixvoza.mCare.MCareApplication
import com.ixvoza.mCare.model.responses.AuthenticationResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.IndexedMethod
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent

@OverrideUrlServiceCall(
        target = "authentication/context/{0}",
        serviceContentType = ServiceType.MVA,
        requestContentType = ContentType.JSON,
        resultType = AuthenticationResponse::class)
class AuthenticationContextRequest(
  caller: BaseScreen?,
  @get:IndexedMethod(index = 0) val type: String) : SessionAwareRequest<AuthenticationResponse>(caller) {

    var payload: String? = null

    override fun call(): AuthenticationResponse? {
        // The inherited call produces the response, and the override only edits its cookie list
        // afterwards, so a null response is returned unchanged.
        val response = super.call()

        // Debug override: replaces the identity cookie with the configured value
        if (BuildConfig.DEBUG) {
            val overrideIdentity = KoinJavaComponent.get<ConfigSource>(ConfigSource::class.java).getString(ConfigKey.CFG_WEBVIEW_OVERRIDE_SM_IDENTITY)

            // A missing or empty override value leaves the cookies exactly as the server returned
            // them.
            if (!overrideIdentity.isNullOrEmpty() && response != null) {

                // Each matching cookie string is replaced whole by the override value, so a cookie
                // containing x-sm-identity=abc becomes exactly the configured string.
                response.authentication?.cookies?.forEachIndexed { index, cookie ->
                    if (cookie.contains(IDENTITY_NAME)) {
                        // A failure while replacing, logging or toasting is logged and does not
                        // stop the loop or the return of the response.
                        try {
                            AppLogger.logDebug(AppLogger.LogCategory.NET, "Debug Setting overriding cookie $IDENTITY_NAME to $overrideIdentity!")
                            response.authentication?.cookies?.set(index, overrideIdentity)
                            Toast.makeText(MCareApplication.instance, "Override $IDENTITY_NAME [$overrideIdentity]", Toast.LENGTH_SHORT).show()
                        } catch (ex: Exception) {
                            AppLogger.logDebugWithThrowable(AppLogger.LogCategory.NET, "Failed to override cookie $IDENTITY_NAME", ex)
                        }
                    }
                }
            }
        }

        return response
    }

    companion object {
        /**
         * Substring looked for in each cookie to find the identity cookie.
         */
        private const val IDENTITY_NAME = "x-sm-identity"
    }
}
