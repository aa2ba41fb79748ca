/*
 * Shows the plan-change comparison screen, backed by an OfferingViewModel built for changePlanId
 * through ChangePlanViewModelFactory. onCreateContent inflates the layout straight into the
 * container and hands the view model to data binding. onViewCreated then marks the CHECK progress
 * step and observes two event streams: errors go to purchaseConfig.onError, and a confirmed event
 * navigates to the next step. Finally it records a page view.
 */
package com.lorrania.purchase.ui.changeplan.offering

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.lorrania.purchase.PurchaseIds
import com.lorrania.purchase.databinding.ChangePlanOfferingBinding
import com.lorrania.purchase.ui.changeplan.base.BaseChangePlanFragment
import com.lorrania.purchase.ui.changeplan.base.ChangePlanViewModelFactory
import com.lorrania.purchase.ui.changeplan.progress.ProgressStep

class OfferingFragment : BaseChangePlanFragment() {
    private val viewModel: OfferingViewModel by viewModels {
        ChangePlanViewModelFactory(changePlanId)
    }

    override fun onCreateContent(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        val binding: ChangePlanOfferingBinding = ChangePlanOfferingBinding.inflate(inflater, container, true)
        // Setting the lifecycle owner lets the layout's LiveData bindings refresh while the view
        // is alive.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.changePlanOffering = viewModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressController.setCurrentStep(ProgressStep.CHECK)
        viewModel.errorEvent.observe(viewLifecycleOwner) { event ->
            event.consume()?.let {
                purchaseConfig.onError(view, it)
            }
        }
        viewModel.confirmState.observe(viewLifecycleOwner) { event ->
            if (event.consume() == true) {
                navigateTo(view, PurchaseIds.actionOfferingNext)
            }
        }

        viewModel.trackPageView()
    }
}
