/*
 * Builds a URL by appending query parameters: a language chosen from the app locale, the session
 * refresh token as subjectToken, a new random transactionId, an app version, and the persistent
 * analytics visitor id. Any extra params come last. Every part begins with "&", so the given url
 * must already carry a query part.
 */
package com.ixvoza.mCare.ui.fragments

import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.model.types.CountryCode
import com.ixvoza.mCare.storage.AppPreferences
import com.ixvoza.mCare.utils.debug.AppLogger
import java.util.UUID
import org.koin.java.KoinJavaComponent

object DirectDebitUrlBuilder {

    /**
     * Resolved through Koin on first access rather than when the object loads.
     */
    private val analytics: AnalyticsTracker2 by KoinJavaComponent.inject<AnalyticsTracker2>(AnalyticsTracker2::class.java)

    fun buildUrl(url: String, params: HashMap<String, String>?): String {
        val langCode = if (CountryCode.PORTUGUESE == AppPreferences.getLocale())
            "&lang=pt_PT"
        else
            "&lang=en_PT"
        // A new UUID is made on every call, so two calls with the same input return different
        // URLs.
        val transactionId = UUID.randomUUID().toString()
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Happy transactionId: $transactionId")
        var result = url + langCode +
                "&subjectToken=" + Session.getInstance().refreshToken +
                "&transactionId=" + transactionId +
                "&appVersion=6.7.0" +
                "&visitor_id_amcvid=" + analytics.getPersistentString("visitor_id_amcvid")
        // A null or empty map adds nothing. An entry a=1 appends "&a=1", and entries follow the
        // HashMap's iteration order.
        params?.takeIf { it.isNotEmpty() }?.forEach(action = {
            result = "$result&${it.key}=${it.value}"
        })
        return result
    }
}
