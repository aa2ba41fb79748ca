/*
 * Runs the confirm step of subscribing to an add-on, on top of the tariff-change screen it
 * extends. On view creation it sets up a SubscriptionViewModel with the product, the ADDON type
 * and a campaign context. It then observes the model's busy, operations and conflicts streams.
 * Confirming calls activate, and the result comes back through those observers. A success or error
 * page is shown in the parent ViewFlipper, while a conflict opens the conflict solver instead.
 * After a success, updateSubscriptionState either refreshes through a subscription controller or
 * edits the cached session response, depending on the subscribed flag.
 */
package com.ixvoza.mCare.ui.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ViewFlipper
import androidx.core.util.Pair
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.OmnitureEntry.OmnitureKey
import com.ixvoza.mCare.analytics.TrackingKey
import com.ixvoza.mCare.model.PaymentScreen
import com.ixvoza.mCare.model.PegaCampaignContext
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.model.types.ProductType
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.fragments.AbstractOperationEndFragment.ButtonAction
import com.ixvoza.mCare.ui.helpers.ProductSubscriptionHelper
import com.ixvoza.mCare.ui.helpers.SuccessMessageHelper
import com.ixvoza.mCare.ui.helpers.UiMessageHelper
import com.ixvoza.mCare.ui.helpers.PegaCampaignKt.buildOutboundCampaign
import com.ixvoza.mCare.ui.models.SubscriptionViewModel
import com.ixvoza.mCare.utils.SerializableHolder

class AddonSubscriptionFragment : TariffChangeFragment() {
    /**
     * Set to true only after a conflict screen has been opened. It decides which branch
     * updateSubscriptionState takes.
     */
    private var subscribed = false

    /**
     * Assigned in onViewCreated, so handleConfirm must not run before the view exists, or the
     * lateinit access throws.
     */
    private lateinit var subscriptionViewModel: SubscriptionViewModel

    override fun getTitle(): String? {
        // Uses the result screen's title text when its string form is non-empty, and otherwise
        // falls back to the title's key.
        var title = resultScreen?.titleScreen?.let {
            if (it.toString().isNotEmpty()) {
                it.toString()
            } else {
                it.key
            }
        }
        // Reached when there is no result screen or it has no titleScreen. The pending-payment
        // title text is then used.
        if (title == null){
            title = getText("texts.screen.subscribe.addon.pending.payment.title")
        }
        return title
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscriptionViewModel =
            ViewModelProviders.of(this).get(SubscriptionViewModel::class.java)

        // Only createAddonFragment stores this key. Fragments built by createFragmentForParent
        // always take the null branch and get a campaign built from the arguments and product.
        val pega = arguments?.getParcelable<PegaCampaignContext?>("ADDON_PEGA_DETAILS")
        if (pega == null) {
            subscriptionViewModel.setup(
                product,
                ProductType.ADDON,
                buildOutboundCampaign(arguments, product)
            )
        } else {
            subscriptionViewModel.setup(
                product,
                ProductType.ADDON,
                pega
            )
        }

        // Every emission shows the loader, whatever value it carries.
        subscriptionViewModel.busy.observe(viewLifecycleOwner, Observer {
            showLoading()
        })
        subscriptionViewModel.operations.observe(viewLifecycleOwner, Observer {
            // The loader is hidden before any checks, so a null result or a null product still
            // ends the loading state without showing any page.
            hideLoading()
            if (it != null) {
                val success = it.isSuccess
                val response = it.result
                val session = Session.getInstance()
                session.getStringOrKey("texts.error.message")
                if (product != null) {
                    // On success the text depends on the product's current isSubscribed value,
                    // which is read before it is set to true further down. On failure the error
                    // text is resolved from the session and the response.
                    val message = if (success) {
                        ProductSubscriptionHelper.getSubscriptionResultMessage(product.typeEnum, product.isSubscribed())
                    } else {
                        ProductSubscriptionHelper.resolveErrorMessage(session, response, product.typeEnum)
                    }
                    if (success) {
                        // The fragment's view must sit directly inside a ViewFlipper. The cast
                        // throws when the view is null or its parent is anything else.
                        SuccessMessageHelper.showSuccessInFlipperWithBundle(
                            (activity as ActivityBase?)!!,
                            this@AddonSubscriptionFragment.view?.parent as ViewFlipper,
                            getText("texts.success.title"),
                            message,
                            getText("texts.offersandextras.subscribe.success.button"),
                            ButtonAction.GO_TO_HOME_ACTIVITY,
                            omnitureTracker.getPageName(
                                mutableListOf(
                                    Pair(
                                        OmnitureKey.TRACK_STATE,
                                        "offers and extras - subscribe add-on - success"
                                    ),
                                    Pair(OmnitureKey.REPLACER, "<add-on>§${product.productName ?: ""}")
                                )
                            ),
                            Bundle()
                        )
                        // Marked only after the message and tracking name are built, so both
                        // reflect the state before subscribing.
                        product.subscribed = true
                        updateSubscriptionState()
                    } else {
                        // The error page goes back to the previous fragment. Its tracking adds a
                        // SET entry made of the page-error key and the message joined by "|".
                        UiMessageHelper.showErrorInFlipperWithBundle(
                            (activity as ActivityBase?)!!,
                            this@AddonSubscriptionFragment.view?.parent as ViewFlipper,
                            getText("texts.error.title"),
                            message,
                            null,
                            null,
                            ButtonAction.PREVIOUS_FRAGMENT,
                            omnitureTracker.getPageName(
                                mutableListOf(
                                    Pair(
                                        OmnitureKey.TRACK_STATE,
                                        "offers and extras - subscribe add-on - error"
                                    ),
                                    Pair(OmnitureKey.REPLACER, "<add-on>§${product.productName ?: ""}"),
                                    Pair(OmnitureKey.SET, "${TrackingKey.PageError.value}|$message")
                                )
                            ),
                            Bundle()
                        )
                    }
                }
            }
        })

        // A conflict opens the ConflictSolverFragment screen with the problems and solutions found. It
        // does not go through the operations result.
        subscriptionViewModel.conflicts.observe(viewLifecycleOwner, Observer {
            hideLoading()
            if (it != null) {
                // Conflicts bypass the operations observer entirely, so no success or error page
                // appears for them.
                showFragment(
                    ConflictSolverFragment.newInstance(
                        product,
                        it.problems,
                        it.solutions
                    )
                )
                subscribed = true
            }
        })
    }

    /**
     * Cancelling just closes this fragment and leaves the view model idle.
     */
    override fun handleCancel() {
        closeFragment()
    }

    override fun handleConfirm() {
        // Passes this fragment as context. The outcome reaches the UI only through the busy,
        // operations and conflicts observers set up in onViewCreated.
        subscriptionViewModel.activate(this)
    }

    override fun getTitleDrawable(): Drawable? {
        return null
    }

    private fun updateSubscriptionState() {
        // After a conflict the product and parent IDs come from arguments. Only
        // createFragmentForParent sets those, so with createAddonFragment both are null.
        if (subscribed) {
            // A new controller is made on each call. refresh runs before updateSubscription marks
            // the add-on subscribed.
            val subscriptionController =
                SubscriptionControllerImpl()
            subscriptionController.refresh()
            subscriptionController.updateSubscription(
                ProductType.ADDON,
                requireArguments().getString("EXTRA_PRODUCT_ID"),
                requireArguments().getString("EXTRA_PARENT_PRODUCT_PARENT_ID"),
                true
            )
        } else {
            // Throws if the product has no ID.
            val productID = product.productID!!
            val cachedResponse = Session.getInstance().getCachedResponse(
                ProductType.ADDON,
                productID,
                requireArguments().getString("EXTRA_PARENT_PRODUCT_PARENT_ID")
            )
            // Only the first short product of the cached response is changed, in place. Later
            // readers of the cache then see it as subscribed and no longer subscribable.
            if (cachedResponse?.shortProducts?.firstOrNull() != null) {
                cachedResponse.shortProducts?.get(0)?.subscribable = false
                cachedResponse.shortProducts?.get(0)?.subscribed = true
            }
        }
    }

    companion object {
        /**
         * Wraps the product in a SerializableHolder under ARG_PRODUCT and stores the result screen
         * and campaign context. A null addonPegaDetails makes onViewCreated build the campaign
         * itself.
         */
        fun createAddonFragment(
            product: Product,
            checkoutResult: PaymentScreen,
            addonPegaDetails: PegaCampaignContext?
        ): AddonSubscriptionFragment {
            val fragment = AddonSubscriptionFragment()
            val args = Bundle()
            args.putSerializable(
                "ARG_PRODUCT",
                SerializableHolder(product)
            )
            args.putParcelable("ARG_RESULT_SCREEN_OBJECT", checkoutResult)
            args.putParcelable("ADDON_PEGA_DETAILS", addonPegaDetails)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun createFragmentForParent(product: Product, checkoutResult: PaymentScreen, parentId: String?, productId: String?): AddonSubscriptionFragment {
            val fragment = AddonSubscriptionFragment()
            val args = Bundle()
            args.putSerializable("ARG_PRODUCT", SerializableHolder(product))
            args.putParcelable("ARG_RESULT_SCREEN_OBJECT", checkoutResult)
            args.putString("EXTRA_PARENT_PRODUCT_PARENT_ID", parentId)
            args.putString("EXTRA_PRODUCT_ID", productId)
            fragment.arguments = args;
            return fragment
        }
    }
}
