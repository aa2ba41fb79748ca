package com.lorrania.purchase.ui.changeplan

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.fragment.NavHostFragment
import com.ixvoza.mCare.R
import com.lorrania.foundation.localization.Localizer
import com.lorrania.foundation.ui.mva10layout.MVA10PinView
import com.lorrania.purchase.config.ChangePlanConfig
import com.lorrania.purchase.config.createArguments
import com.lorrania.purchase.pincode.PinCallback
import com.lorrania.purchase.pincode.PinCodePresenter
import com.lorrania.purchase.pincode.PinResultCallback
import com.lorrania.purchase.pincode.PinTextListener
import com.lorrania.purchase.pincode.PinTimerController
import com.lorrania.purchase.repositories.PurchaseRepository
import com.lorrania.purchase.vo.Price
import com.lorrania.purchase.vo.Product
import com.lorrania.purchase.vo.ProductOffering
import com.lorrania.purchase.vo.ProductOfferingPrice
import com.lorrania.purchase.vo.SubCategory
import com.lorrania.purchase.vo.eligibleproducts.EligibleProductsData
import com.lorrania.purchase.vo.productOrder.ProductOrderData
import com.lorrania.purchase.vo.purchasesummary.PurchaseSummaryData
import com.lorrania.purchase.vo.shoppingCart.ShoppingCartData
import com.lorvolix.mva10.changeplan.impl.ChangePlanDataProvider
import com.lorvolix.mva10.changeplan.impl.ChangePlanViewFactory
import com.lorvolix.mva10.changeplan.impl.ProductOrderCallbacks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The change-plan journey as the purchase library joins it (check, summary, SMS code, product order), on a
 * repository and a code presenter that answer from the plan asked for and the code typed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChangePlanJourneyTest {

    private val offering = ProductOffering(
        id = "RED-L", name = "Red L", description = "Unlimited calls",
        productOfferingPrice = listOf(ProductOfferingPrice("Price", "month", Price(29.5f, "€")))
    )
    private val current = Product(id = "RED-S", name = "Red S", description = "Calls and 5 GB")
    private val cartItems = mutableListOf<Any?>()
    private val orders = mutableListOf<ProductOrderData>()
    private val errors = mutableListOf<Throwable>()
    private var eligible = Result.success(EligibleProductsData(listOf(SubCategory(listOf(offering), listOf(current)))))

    private val repository = object : PurchaseRepository {
        override fun fetchEligibleProducts(productId: String): LiveData<Result<EligibleProductsData>> =
            MutableLiveData(eligible)

        override fun fetchPurchaseSummary(productId: String): LiveData<Result<PurchaseSummaryData>> =
            MutableLiveData(Result.success(PurchaseSummaryData(product = listOf(current), productOffering = listOf(offering), fisId = "")))

        override fun <T> fetchShoppingCart(incompatibilities: List<T>): LiveData<Result<ShoppingCartData>> {
            cartItems.addAll(incompatibilities)
            return MutableLiveData(Result.success(ShoppingCartData("cart-" + incompatibilities.first())))
        }

        override fun fetchProductOrder(productId: String?): LiveData<Result<ProductOrderData>> =
            MutableLiveData(Result.success(ProductOrderData(id = "order-$productId")))
    }

    private val pinCode = object : PinCodePresenter {
        override fun requestPin(pinCallback: PinCallback) = pinCallback.onSuccess()
        override fun setTextListener(textListener: PinTextListener) {}
        override fun setCallback(callback: PinCallback) = callback.onSuccess()
        override fun getTimerController(): PinTimerController? = null
        override fun getPinCode() = "91XXXX567"
        override fun verifyPin(pin: String, callback: PinResultCallback) =
            if (pin == "4321") callback.onResult(true, "") else callback.onResult(false, "Wrong code. 2 attempts left.")
    }

    @Test
    fun wrongCodeShowsTheValidationErrorAndTheRightOneOrdersTheChosenPlan() {
        val root = startJourney()
        assertTrue(texts(root).containsAll(listOf("Red S", "Red L", "Unlimited calls")))

        click(root, "Next")
        click(root, "Confirm change")
        assertEquals(listOf("RED-L", "RED-S"), cartItems)
        assertTrue(texts(root).contains("Enter the code sent to 91XXXX567"))

        val pinView = root.findViewById<MVA10PinView>(R.id.pinView)
        pinView.setText("1111")
        idle()
        assertTrue(texts(root).contains("Wrong code. 2 attempts left."))

        pinView.setText("4321")
        idle()
        click(root, "Change plan")
        assertEquals(listOf("order-cart-RED-L"), orders.map { it.id })
        assertTrue(errors.isEmpty())
    }

    @Test
    fun aPlanListThatFailsGoesToTheJourneyListener() {
        val failure = IllegalStateException("no eligible products")
        eligible = Result.failure(failure)
        startJourney()
        assertEquals(listOf<Throwable>(failure), errors)
    }

    private fun startJourney(): View {
        Localizer.init(RuntimeEnvironment.getApplication())
        ChangePlanConfig.Builder()
            .withRepository(repository)
            .withPinCodeManager(pinCode)
            .withViewDelegate(ChangePlanViewFactory(null, null))
            .withAdapter(ChangePlanDataProvider())
            .withJourneyListener(ProductOrderCallbacks({ _, order -> orders.add(order) }, { _, error -> errors.add(error) }))
            .build()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, NavHostFragment.create(R.xml.change_plan, createArguments("{\"planId\":\"RED-L\"}")))
            .commitNow()
        idle()
        return activity.findViewById(android.R.id.content)
    }

    private fun click(root: View, text: String) {
        find(root) { it is TextView && it.isShown && it.text.toString() == text }!!.performClick()
        idle()
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        }
        return null
    }

    private fun texts(root: View): List<String> {
        val texts = mutableListOf<String>()
        find(root) { if (it is TextView && it.isShown) texts.add(it.text.toString()); false }
        return texts
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
