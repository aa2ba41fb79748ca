/*
 * Starts the prepaid change-plan React journey from a given activity. It first builds a Bundle
 * with the session's current tariff and the target plan. Campaign identifiers, when present, are
 * added as a JSON map under "extraInfo".
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import com.google.gson.Gson
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.react.ReactActivity
import com.ixvoza.mCare.react.ReactScreen
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.utils.debug.AppLogger

class SwapPre2PreHelper {


    fun startChangePlanJourney(mCareActivity: ActivityBase, targetPlanId: String, campaignContactId: String?, campaignId: String?) {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Swap Pre2Pre Helper Processing Request")
        // Build the extra info for the journey
        val extraInfo = Bundle()
        // Stores null when the session has no settings, so the journey may receive no current plan
        // id.
        extraInfo.putString("currentPlanId", Session.getInstance().settings?.tariffID)
        extraInfo.putString("targetPlanId", targetPlanId)
        // The JSON is written when either id is non-null, even if both are empty. For example, two
        // empty strings still store "{}" under "extraInfo".
        if(campaignContactId != null || campaignId != null) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Contains Pega details, adding Extra Info")
            try {
                val pegaInfo = hashMapOf<String,String>()

                if(campaignContactId != null && campaignContactId.isNotEmpty()){
                    pegaInfo["campaignContactId"] = campaignContactId
                }
                if(campaignId != null && campaignId.isNotEmpty()){
                    pegaInfo["campaignId"] = campaignId
                }

                val extra = Gson().toJson(pegaInfo)
                extraInfo.putString("extraInfo", extra)
            } catch (e: Exception){
                AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Error building Pega Extra Info")
            }
        }
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Starting React Journey Change Plan Prepaid. Extra Info: ${extraInfo}")
        ReactActivity.launchActivity(mCareActivity, ReactScreen.CHANGE_PLAN_PREPAID, true, extraInfo)
    }
}
