/*
 * Koin module that registers the app's analytics trackers as singletons, each resolving its
 * constructor arguments from the graph with get(). It also exposes the AnalyticsTracker2 singleton
 * as the foundation library's AnalyticsTracker through an adapter. Purchase screens that call the
 * foundation interface therefore end up in AnalyticsTracker2's click and screen tracking.
 */
package com.ixvoza.mCare.di

import com.lorrania.foundation.analytics.AnalyticsTracker
import com.lorrania.purchase.config.ChangePlanConfig
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.AnalyticsTracker as ApplicationTracker
import com.ixvoza.mCare.analytics.NetPerformController
import com.ixvoza.mCare.analytics.NetPerformObserver
import com.ixvoza.mCare.analytics.OmnitureTracker
import com.ixvoza.mCare.analytics.UdlTracker
import com.ixvoza.mCare.changeplan.ChangePlanRepository
import org.koin.dsl.module

val analyticsModule = module {
    single { OmnitureTracker(get()) }
    single { AnalyticsTracker2(get(), get(), get()) }
    single { ApplicationTracker(get()) }
    single { UdlTracker(get()) }
    single { NetPerformController(get(), get(), get()) }
    single { NetPerformObserver(get()) }
    // Bound under the foundation AnalyticsTracker type and wrapping the same AnalyticsTracker2
    // singleton that is registered above.
    single { get<AnalyticsTracker2>().toFoundationAnalytics() }
}

private fun AnalyticsTracker2.toFoundationAnalytics(): AnalyticsTracker {
    return object : AnalyticsTracker {
        /**
         * For these change-plan click titles, the caller's parameters are dropped and replaced by
         * the selected plan id alone.
         */
        private val clickEventTitles = listOf(
            "Event Click MVA10-Purchase Change Plan Comparison Confirm",
            "Event Click MVA10-Purchase Change Plan Summary Confirm",
            "Event Click MVA10-Purchase Change Plan Validation Confirm",
            "Event Click MVA10-Purchase Change Plan Successful Change Subscribe Electronic Bill"
        )
        private val pageViewTitles = listOf(
            "Page View MVA10-Purchase Change Plan Comparison",
            "Page View MVA10-Purchase Change Plan Summary",
            "Page View MVA10-Purchase Change Plan Validation",
            "Page View MVA10-Purchase Change Plan Validation Send Success",
            "Page View MVA10-Purchase Change Plan Validation Invalid Code",
            "Page View MVA10-Purchase Change Plan Error",
            "Page View MVA10-Purchase Change Plan Successful Change",
            "Page View MVA10-Purchase Change Plan Validation Code Expired",
            "Page View MVA10-Purchase Change Plan Validation Too Many Code Generations Attempts",
            "Page View MVA10-Purchase Change Plan Validation Too Many Code Validation Attempts"
        )

        /**
         * Converts each value with toString, so a null value becomes the text "null"; a null map
         * stays null.
         */
        private fun Map<String, *>?.stringify() = this?.mapValues { it.value.toString() }

        override fun trackEvent(eventTitle: String, parameters: Map<String, *>?) {
            if (eventTitle in clickEventTitles) {
                // The cast throws ClassCastException if ChangePlanConfig holds any repository
                // other than this app's ChangePlanRepository. For example, "Event Click
                // MVA10-Purchase Change Plan Summary Confirm" is sent only with
                // CONTEXT_TARIFF_NAME mapped to selectedPlanId.
                val repository = ChangePlanConfig.repository as ChangePlanRepository
                trackClick(
                    createClickContext(
                        eventTitle,
                        mapOf(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME.value to repository.selectedPlanId)
                    )
                )
            } else {
                // Any other title keeps its own parameters, stringified.
                trackClick(createClickContext(eventTitle, parameters.stringify()))
            }
        }

        override fun trackScreen(screenTitle: String, parameters: Map<String, *>?) {
            if (screenTitle in pageViewTitles) {
                val repository = ChangePlanConfig.repository as ChangePlanRepository
                // This one-argument call goes to AnalyticsTracker2's own trackScreen, not back
                // into this two-argument override.
                trackScreen(
                    createScreenContext(
                        screenTitle,
                        mapOf(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME.value to repository.selectedPlanId)
                    )
                )
            } else {
                trackScreen(createScreenContext(screenTitle, parameters.stringify()))
            }
        }
    }
}
