/*
 * Creates the three change-plan ViewModels for the ViewModel framework, giving each the plan id
 * and the collaborators it needs from ChangePlanConfig. The when takes the first class check that
 * matches, and any other class throws IllegalStateException.
 */
package com.lorrania.purchase.ui.changeplan.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorrania.purchase.config.ChangePlanConfig
import com.lorrania.purchase.ui.changeplan.offering.OfferingViewModel
import com.lorrania.purchase.ui.changeplan.summary.SummaryViewModel
import com.lorrania.purchase.ui.changeplan.validation.PlanValidationViewModel

class ChangePlanViewModelFactory(
    private val planId: String,
    private val shoppingCartId: String? = null
) :
    ViewModelProvider.Factory {

    /**
     * Each branch tests whether the requested class is the concrete ViewModel or one of its
     * supertypes, so a request for a shared supertype gets the first matching branch in this
     * order.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {

        modelClass.isAssignableFrom(SummaryViewModel::class.java) ->
            SummaryViewModel(
                planId,
                ChangePlanConfig.repository,
                ChangePlanConfig.pinCodeManager,
                ChangePlanConfig.adapter,
                ChangePlanConfig.termsListener,
                ChangePlanConfig.fisIdListener
            )

        // A missing shopping cart id is passed on as an empty string.
        modelClass.isAssignableFrom(PlanValidationViewModel::class.java) ->
            PlanValidationViewModel(
                planId,
                shoppingCartId ?: "",
                ChangePlanConfig.repository,
                ChangePlanConfig.pinCodeManager
            )

        modelClass.isAssignableFrom(OfferingViewModel::class.java) ->
            OfferingViewModel(
                planId,
                ChangePlanConfig.repository,
                ChangePlanConfig.adapter
            )

        else -> throw IllegalStateException("ViewModel is not ChangePlanViewModel")
    } as T
}
