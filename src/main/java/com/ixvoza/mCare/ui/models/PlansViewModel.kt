/*
 * Loads the plans of one product section and delivers results as single-shot LiveData events:
 * active and available products, plan groups, or an error status. initialize must be called before
 * loadPlans. It cancels and replaces the task group and product helper, then fixes the section,
 * using _UNKNOWN when none is given. The listener wraps each helper callback in a small holder
 * class and posts it.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.executors.TaskGroup
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.model.ProductGroup
import com.ixvoza.mCare.model.types.ProductType
import com.ixvoza.mCare.network.ServiceStatus
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.ui.helpers.ProductService
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class PlansViewModel : ViewModel() {

    /**
     * Set only by initialize; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var section: ProductType
        private set

    private var taskRunner: TaskGroup? = null
    private var productHelper: ProductService? = null

    // dummy event that indicates start/end of some generic actions
    private val resultEvents = SingleLiveEvent<Any>()
    val resultEventsLive: LiveData<Any> get() = resultEvents

    private val activeAvailableProducts = SingleLiveEvent<ActiveAvailableProducts>()
    val activeAvailableProductsLive: LiveData<ActiveAvailableProducts> get() = activeAvailableProducts

    private val planGroups = SingleLiveEvent<PlanGroups>()
    val planGroupsLive: LiveData<PlanGroups> get() = planGroups

    private val plansStatus = SingleLiveEvent<PlansStatus>()
    val plansStatusLive: LiveData<PlansStatus> get() = plansStatus

    private val plansCallback: ProductService.ProductListener = object : ProductService.ProductListener {
        override fun onError(statusCode: ServiceStatus, message: String?) {
            plansStatus.postValue(PlansStatus(statusCode, message))
        }

        override fun onActivated(activeProducts: List<Product>, availableProducts: List<Product>) {
            activeAvailableProducts.postValue(ActiveAvailableProducts(activeProducts, availableProducts))
        }

        override fun onTariffs(planGroups: List<ProductGroup>) {
            // The qualified this targets the view model's field, because the parameter with the
            // same name shadows it.
            this@PlansViewModel.planGroups.postValue(PlanGroups(planGroups))
        }
    }

    override fun onCleared() {
        taskRunner?.cancelAll()
        productHelper?.cancelAll()
        super.onCleared()
    }

    class PlanGroups(val planGroups: List<ProductGroup>)
    class ActiveAvailableProducts(val activeProducts: List<Product>, val availableProducts:List<Product>)
    class PlansStatus(val statusCode: ServiceStatus, val message: String?)

    fun initialize(productSection: ProductType?) {
        taskRunner?.cancelAll()
        taskRunner = TaskGroup()

        productHelper?.cancelAll()
        productHelper = ProductService.create(taskRunner)

        // ensure existence of a section
        section = productSection ?: ProductType._UNKNOWN
    }

    fun loadPlans(caller: BaseScreen) {
        // When the helper returns false, or is null because initialize has not run, true is posted
        // on resultEvents instead of waiting for callbacks.
        if (productHelper?.loadCategoryItems(caller, section, plansCallback) != true) {
            resultEvents.postValue(true)
        }
    }

}
