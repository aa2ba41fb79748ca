/*
 * React Native bridge module for onboarding. One method records completion by persisting the
 * walkthrough flag and the accepted terms version, setting RESULT_OK on the current activity and
 * optionally finishing it. The other stores the portfolio username and derives the logged-in flag
 * from it.
 */
package com.ixvoza.mCare.react.nativemodules

import android.app.Activity
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.UserSession
import com.ixvoza.mCare.storage.AppPreferences
import com.ixvoza.mCare.ui.helpers.TermsHelper
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

class RNOnboardingModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    override fun getName(): String {
        return "RNOnboardingModule"
    }

    @ReactMethod
    fun onboardingCompleted(closeActivity: Boolean?) {

        AppLogger.logDebug(LogCategory.REACT, "onboardingCompleted($closeActivity) Called")

        AppPreferences.walkthroughViewedPref.writeValue(true)

        TermsHelper.saveAcceptedTermsVersion()

        // The result is set whether or not the activity closes. A null closeActivity counts as
        // false, so the activity stays open.
        currentActivity?.setResult(Activity.RESULT_OK)

        if (closeActivity == true) {
            AppLogger.logDebug(LogCategory.REACT, "Will close ReactActivity immediately")
            currentActivity?.finish()
        }
    }

    @ReactMethod
    fun setPortfolioUsername(username: String?) {

        AppLogger.logDebug(LogCategory.REACT, "setPortfolioUsername('$username') Called")

        Session.getInstance().also {
            // Logged in only for a non-empty username. A null or empty value logs out but is still
            // passed to both setters.
            it.isLoggedIn = !username.isNullOrEmpty()
            it.setPortfolioUsername(username)
            UserSession.setPrimaryPortfolioUsername(username)
        }
    }
}
