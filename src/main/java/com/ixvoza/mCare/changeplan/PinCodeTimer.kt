/*
 * Supplies the PIN countdown texts and the resend decision for a PinTimerController. It fixes a
 * cutoff of total seconds minus the resend wait, and on each call asks the isFirstToken and
 * isLastToken lambdas for the current token state.
 */
package com.ixvoza.mCare.changeplan

import com.lorrania.foundation.localization.Localizer
import com.lorrania.purchase.pincode.PinTimerController
import com.lorrania.purchase.pincode.PinValidationListener
import com.lorrania.purchase.pincode.TimerListener

class PinCodeTimer (
        private val totalSeconds: Int,
        private val resendWaitSeconds: Int,
        private val isFirstToken: () -> Boolean,
        private val isLastToken: () -> Boolean
) : PinTimerController {


    init {
        totalSeconds.div(60).toString()
    }
    private val resendAvailableAfter : Int

    init {
        // Example: a 60-second total and a 31-second wait give a 29-second cutoff.
        resendAvailableAfter = totalSeconds - resendWaitSeconds
    }
    override fun setTickListener(callback: TimerListener) {
        callback.onTick(totalSeconds * 1000L)
    }

    /**
     * Example: 90000 ms is 90 seconds and 1 minute, so the text shows "1" with the singular minute
     * wording. Past the 29-second cutoff on a resent token, the first description replaces it. The
     * result is true only while the token is not the last and no more than 29 seconds have
     * elapsed.
     */
    override fun startTimer(elapsedTimeMillis: Long, callback: PinValidationListener) {
        val elapsedTimeSeconds = elapsedTimeMillis / 1000L
        val elapsedTimeMinutes = elapsedTimeSeconds / 60

        val elapsedTimeVal = if (elapsedTimeMinutes < 1) 1.toString() else elapsedTimeMinutes.toString()
        val elapsedTimeTxt = if (elapsedTimeMinutes < 2) {
            Localizer.translate("purchase_change_plan_validation_timer_second_description_min")
        } else {
            Localizer.translate("purchase_change_plan_validation_timer_second_description_mins")
        }

        if (elapsedTimeSeconds >= resendAvailableAfter && !isFirstToken()) {
            callback.onError(Localizer.translate("purchase_change_plan_validation_timer_first_description"))
        } else {
            callback.onError(Localizer.translate("purchase_change_plan_validation_timer_second_description", arrayOf(elapsedTimeVal, elapsedTimeTxt)))
        }

        callback.onResult(!isLastToken() && elapsedTimeSeconds <= resendAvailableAfter)
    }
}
