/*
 * Loads the eligible products for a plan and derives every value the comparison screen binds to.
 * The init block subscribes _planOfferInfo to the repository result. A success stores the first
 * subcategory and clears isLoading; a failure is posted as a one-shot SingleEvent on errorEvent.
 * Every other LiveData is a map chain off _planOfferInfo: the offered plan is its first
 * productOffering, the current plan its first product, and the qualifications come from the
 * subcategory itself. The ChangePlanOfferingProvider formats the text and lists. onConfirmClick
 * logs analytics and emits the confirm event that the fragment turns into navigation.
 */
package com.lorrania.purchase.ui.changeplan.offering

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import com.lorrania.foundation.localization.Localizer
import com.lorrania.foundation.vo.SingleEvent
import com.lorrania.purchase.config.ChangePlanOfferingProvider
import com.lorrania.purchase.repositories.PurchaseRepository
import com.lorrania.purchase.ui.changeplan.ChangePlanAnalytics
import com.lorrania.purchase.vo.Price
import com.lorrania.purchase.vo.Product
import com.lorrania.purchase.vo.ProductOffering
import com.lorrania.purchase.vo.SubCategory

open class OfferingViewModel(
    private val planId: String,
    private val repo: PurchaseRepository,
    private val adapter: ChangePlanOfferingProvider
) : ViewModel() {
    /**
     * A MediatorLiveData so it can take the repository LiveData as a source; its value is the root
     * that every map below recomputes from.
     */
    private val _planOfferInfo = MediatorLiveData<SubCategory>()

    /**
     * Starts as SingleEvent(false), so the first emission an observer sees never triggers
     * navigation.
     */
    private val _confirmState = MutableLiveData(SingleEvent(false))
    val confirmState: MutableLiveData<SingleEvent<Boolean>> get() = _confirmState

    private val _isLoading = MutableLiveData(true)
    val isLoading: MutableLiveData<Boolean> get() = _isLoading

    private val _errorEvent = MutableLiveData<SingleEvent<Throwable>>()
    val errorEvent: LiveData<SingleEvent<Throwable>> get() = _errorEvent

    /**
     * The offered plan is the first productOffering entry; the name, description, price, period
     * and characteristic maps below all read from it.
     */
    private val planOffering: LiveData<ProductOffering> = _planOfferInfo.map { subCategory ->
        subCategory.productOffering?.firstOrNull()!!
    }

    /**
     * Blank names become null, so "  " and a missing name look the same to the view.
     */
    private val _planOfferingName: LiveData<String?> = planOffering.map { offering ->
        offering.name?.takeIf { it.isNotBlank() }
    }

    val planOfferingName: LiveData<String?> get() = _planOfferingName

    /**
     * Wraps the name in a one-element array, with "" when there is none: null gives [""] and
     * "Plus" gives ["Plus"].
     */
    val planOfferingNameArray: LiveData<Array<String>> = _planOfferingName.map { name ->
        arrayOf(name ?: "")
    }

    private val _planOfferingDescription: LiveData<String?> = planOffering.map { offering ->
        offering.description?.takeIf { it.isNotBlank() }
    }

    val planOfferingDescription: LiveData<String?> get() = _planOfferingDescription

    /**
     * Takes the first price entry whose priceType equals "Price" ignoring case, so "PRICE" matches
     * too; with no such entry the result is null.
     */
    private val _planOfferingPrice: LiveData<Price?> = planOffering.map { offering ->
        offering.productOfferingPrice
            ?.firstOrNull { it.priceType.equals("Price", ignoreCase = true) }
            ?.price
    }

    val planOfferingPrice: LiveData<Price?> get() = _planOfferingPrice

    /**
     * Uses the same "Price" entry as the price above, but exposes its recurring charge period
     * passed through formatCode; it is null when that entry or its period is absent.
     */
    private val _planRecurringPeriod: LiveData<String?> = planOffering.map { offering ->
        offering.productOfferingPrice
            ?.firstOrNull { it.priceType.equals("Price", ignoreCase = true) }
            ?.recurringChargePeriodType
            ?.let(adapter::formatCode)
    }

    val planRecurringPeriod: LiveData<String?> get() = _planRecurringPeriod

    private val _planCharacteristics: LiveData<List<PlanCharacteristic>?> = planOffering.map { offering ->
        offering.prodSpecCharValueUse?.let(adapter::buildOfferingItems)
    }

    val planCharacteristics: LiveData<List<PlanCharacteristic>?> get() = _planCharacteristics

    private val _planCharacteristicSummary: LiveData<String?> = planOffering.map { offering ->
        offering.prodSpecCharValueUse?.let(adapter::buildSummaryText)?.takeIf { it.isNotBlank() }
    }

    val planCharacteristicSummary: LiveData<String?> get() = _planCharacteristicSummary

    private val _planInfoText: LiveData<String?> = planOffering.map { offering ->
        offering.prodSpecCharValueUse?.let(adapter::buildDescription)?.takeIf { it.isNotBlank() }
    }

    val planInfoText: LiveData<String?> get() = _planInfoText

    /**
     * Reads the subcategory rather than the offering; a missing qualification or item list gives
     * an empty list, never null.
     */
    private val _planQualifications: LiveData<List<String>> = _planOfferInfo.map { subCategory ->
        subCategory.productOfferingQualification
            ?.productOfferingQualificationItem
            ?.let(adapter::extractLabels).orEmpty()
    }

    val planQualifications: LiveData<List<String>> get() = _planQualifications

    /**
     * The plan the user holds now is the first product of the subcategory.
     */
    private val currentPlan: LiveData<Product> = _planOfferInfo.map { subCategory ->
        subCategory.product?.firstOrNull()!!
    }

    private val _currentPlanName: LiveData<String?> = currentPlan.map { plan ->
        plan.name?.takeIf { it.isNotBlank() }
    }

    val currentPlanName: LiveData<String?> get() = _currentPlanName

    private val _currentPlanDescription: LiveData<String?> = currentPlan.map { plan ->
        plan.description?.takeIf { it.isNotBlank() }
    }

    val currentPlanDescription: LiveData<String?> get() = _currentPlanDescription

    /**
     * Current-plan characteristics come from the plan's nested product list, while the offer's
     * come from prodSpecCharValueUse.
     */
    private val _currentPlanCharacteristics: LiveData<List<PlanCharacteristic>?> = currentPlan.map { plan ->
        plan.product?.let(adapter::buildOfferingItemsFromPlans)
    }

    val currentPlanCharacteristics: LiveData<List<PlanCharacteristic>?> get() = _currentPlanCharacteristics

    init {
        // MediatorLiveData observes this source only while _planOfferInfo itself has active
        // observers, which it gains through the map chains the layout binds.
        _planOfferInfo.addSource(repo.fetchEligibleProducts(planId)) { result ->
            result.onSuccess {
                // Only the first subcategory is kept; an empty or absent list stores null.
                _planOfferInfo.value = it.subCategory?.firstOrNull()
                _isLoading.value = false
            }
            // Checked apart from onSuccess, so each failed result becomes its own error event for
            // the fragment.
            result.exceptionOrNull()?.let {
                _errorEvent.value = SingleEvent(it)
            }
        }
    }

    /**
     * Logs the click before emitting the event the fragment navigates on.
     */
    fun onConfirmClick() {
        ChangePlanAnalytics.trackButtonClick(
            Localizer.translate("purchase_change_plan_check_next_button"),
            "Event Click MVA10-Purchase Change Plan Comparison Confirm"
        )
        _confirmState.value = SingleEvent(true)
    }

    fun trackPageView() {
        ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Comparison")
    }
}
