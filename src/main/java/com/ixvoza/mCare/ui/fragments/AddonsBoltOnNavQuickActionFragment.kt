/*
 * Shows up to three add-on price offers in a fixed horizontal list and subscribes to the one the
 * user taps as a bolt-on. Tapping an offer hands a minimal add-on Product to SubscriptionViewModel
 * and reveals the subscribe button, which toggles the subscription. The view model's busy,
 * operations and conflicts streams then show loading, push a result screen through the stored
 * navController, or open a conflict overlay. An ADDON product passed under ARG_PRODUCT skips the
 * list and is subscribed at once. Every result screen receives a copy of this fragment's
 * arguments.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Context
import android.widget.ViewFlipper
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.ActionButton
import com.ixvoza.mCare.model.PriceOffer
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.responses.ProductChangeResponse
import com.ixvoza.mCare.model.types.OperationResultType
import com.ixvoza.mCare.model.types.ProductType
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.SpacingItemDecoration
import com.ixvoza.mCare.ui.helpers.ProductSubscriptionHelper
import com.ixvoza.mCare.ui.models.SubscriptionViewModel
import com.ixvoza.mCare.utils.SerializableHolder
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

/**
 * Displays information about available addons data-sets and
 * allows to subscribe for selected one as a bolt-on.
 */
class AddonsBoltOnNavQuickActionFragment : NavQuickActionFragment() {

    /**
     * Filled from arguments in onCreate; stays null when the argument is absent, and the adapter
     * then reports zero items.
     */
    private var addons: MutableList<PriceOffer>? = null
    private lateinit var subscriptionViewModel: SubscriptionViewModel
    /**
     * Looked up from session config only once per fragment instance, on the first getProductId
     * call; a null or blank value hides the browse-all button.
     */
    private val seeAllProductId: String? by lazy {
        Session.getInstance().getConfigValue("ADDON_SEE_ALL_PRODUCT_ID")
    }

    companion object {
        const val EXTRA_ADDONS_LIST = "EXTRA_ADDONS_LIST"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reading this in onCreate means the list is ready before onViewCreated builds the adapter
        // from it.
        addons = arguments?.getParcelableArrayList(EXTRA_ADDONS_LIST)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.mva10_nav_quick_action_addons_bolton_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val subscribeButton: MCareButton = view.findViewById(R.id.addonBoltOnSubscribeButton)
        val browseAllButton: MCareButton = view.findViewById(R.id.addonBoltOnBrowseAllExtrasButton)
        val recycler: RecyclerView = view.findViewById(R.id.addonBoltOnRecyclerView)

        // Passing 3 as maxItems caps the list: with five offers only the first three appear. The
        // click handler keeps the subscribe button so it can relabel and reveal it on each tap.
        recycler.adapter = AddonAdapter (addons, 3, AddonItemClickHandler(subscribeButton, this))
        recycler.layoutManager = NonScrollingLayoutManager(recycler.context)

        val itemSpacing = recycler.resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val itemSpacing8 = recycler.resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        recycler.addItemDecoration(SpacingItemDecoration(itemSpacing, itemSpacing8))

        // The subscribe button toggles whichever product setup last received, either from an item
        // tap or from the direct ARG_PRODUCT path.
        subscribeButton.setOnClickListener(View.OnClickListener(this::onSubscribeClick))
        browseAllButton.setOnClickListener(View.OnClickListener(this::onBrowseAllClick))

        val productId: String? = getProductId()
        browseAllButton.visibility = if (!productId.isNullOrBlank()) View.VISIBLE else View.GONE

        val navController = Navigation.findNavController(view)
        // Must be stored before the view model observers are attached, because every result and
        // message screen navigates through this field.
        this.navController = navController

        // The view model is scoped to this fragment, while the observers follow the view
        // lifecycle, so they detach when the view is destroyed.
        subscriptionViewModel = ViewModelProviders.of(this).get(SubscriptionViewModel::class.java)
        subscriptionViewModel.busy.observe(viewLifecycleOwner, ::onSubscriptionChanged)
        subscriptionViewModel.operations.observe(viewLifecycleOwner, ::onOperationResult)
        subscriptionViewModel.conflicts.observe(viewLifecycleOwner, ::onConflictRequested)

        // The holder is kept only when its value is an ADDON product. The cast throws if a holder
        // is present but its value is not a Product.
        val productFromArgs = (arguments?.getSerializable("ARG_PRODUCT") as? SerializableHolder<*>)?.takeIf {
            (it.value as Product).typeEnum == ProductType.ADDON
        }
        val directProduct = productFromArgs?.value as Product?
        if (directProduct != null) {
            // Removing the key stops the later argument copies in the result bundles from carrying
            // the product, and stops a rebuilt view from subscribing a second time.
            arguments?.remove("ARG_PRODUCT")
            subscriptionViewModel.setup(directProduct, ProductType.ADDON)
            subscriptionViewModel.toggleSubscription(stealThunder = true)
        } else if (addons.isNullOrEmpty()) {
            // Data not provided or is empty, show message
            AppLogger.logError(AppLogger.LogCategory.UI, "No data addons were found.")
            // An empty list is handled only when no direct product was given; the message screen
            // is shown with back navigation disabled.
            showTextMessage("texts.mva10.addons.bolton.error.no.data.description", true)
        }
    }

    private fun getProductId(): String? = seeAllProductId

    private fun onSubscribeClick(view: View) {
        subscriptionViewModel.toggleSubscription()
    }

    private fun onBrowseAllClick(view: View) {
        // Opens the offers browser on the ADDON section, focused on the configured product, with
        // the parent id explicitly cleared.
        val link = Link.fromLinkDescriptor(LinkDestination.OFFERS_AND_EXTRAS_BROWSER)

        val activity = activity as ActivityBase
        val bundle = Bundle()
        bundle.putString(
            "EXTRA_SECTION",
            com.ixvoza.mCare.model.types.ProductType.ADDON.toString()
        )
        bundle.putString("EXTRA_PRODUCT_ID", getProductId())
        bundle.putString("EXTRA_PRODUCT_PARENT_ID", null)
        link.navigateWithBundle(activity, bundle)
        resetNavQuickAction()
    }

    private fun onSubscriptionChanged(value: Any?) {
        // Any busy emission calls hideKeyboardAndShowLoading, whatever its value.
        hideKeyboardAndShowLoading()
    }

    /**
     * The quick-action stack is popped first, so the result screen replaces the current one; a
     * null emission only pops.
     */
    private fun onOperationResult(value: SubscriptionViewModel.SubscriptionOperation?) {
        goBack()
        value?.let {
            if (it.isSuccess) {
                showSuccessResult(it.result)
            } else {
                showErrorResult(it.result)
            }
        }
    }

    private fun onConflictRequested(value: SubscriptionViewModel.SubscriptionConflict?) {
        goBack()
        value?.let {
            showConflictOverlay(it)
        }
    }

    private fun showErrorResult(result: ProductChangeResponse?) {
        val navController = navController
        val bundle = Bundle()
        arguments?.let { bundle.putAll(it) }

        // A server-supplied operationResult wins. Otherwise an ERROR screen is built from the
        // message the helper resolves for this response, together with a close button.
        val opResult = result?.operationResult ?: buildOperationResult(
            OperationResultType.ERROR,
            GenericText(
                ProductSubscriptionHelper.resolveErrorMessage(
                    Session.getInstance(),
                    result,
                    ProductType.ADDON
                )
            ),
            GenericText("texts.mva10.addons.bolton.error.button"))

        bundle.putParcelable("OPERATION_RESULT", opResult)
        // Error screens allow going back so the user can retry; success screens set this flag to
        // false.
        bundle.putBoolean("nav_quick_action_back_enabled", true)
        navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, bundle)
    }

    private fun showSuccessResult(result: ProductChangeResponse?) {
        val navController = navController
        val bundle = Bundle()
        arguments?.let { bundle.putAll(it) }

        val opResult = result?.operationResult ?: buildOperationResult(OperationResultType.SUCCESS, GenericText("texts.mva10.addons.bolton.success.description"), GenericText("texts.mva10.addons.bolton.success.button"))

        bundle.putParcelable("OPERATION_RESULT", opResult)
        bundle.putBoolean("nav_quick_action_back_enabled", false)
        navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, bundle)
    }

    private fun showConflictOverlay(result: SubscriptionViewModel.SubscriptionConflict) {
        // The overlay needs HomeActivity's primary flipper. Any other host gets the no-data text
        // instead, with back navigation enabled.
        if(activity is HomeActivity) {
            val activity = activity as HomeActivity
            val flipper = activity.getPrimaryFlipper()
            // The solver receives the product currently held by the view model together with the
            // conflict's problems and solutions.
            val solver = ConflictSolverFragment.newInstance(subscriptionViewModel.subscription, result.problems, result.solutions)
            solver.setButtonClickListener { v -> handleConflictButtons(solver, v) }

            activity.attachFragment(flipper, solver, null, R.anim.fade_in, R.anim.fade_out, true)
            resetNavQuickAction()
        }
        else {
            showTextMessage("texts.mva10.addons.bolton.error.no.data.description", false, true)
        }
    }

    /**
     * Cancel only closes the solver. Execute reopens the bolt-on destination inside the flipper,
     * using a copy of the solver's arguments, and then closes the solver.
     */
    private fun handleConflictButtons(solver: ConflictSolverFragment, view: View) {
        when (view.id) {
            R.id.fragment_overlay_conflict_solver_cancel_button -> {
                solver.closeWithDefault()
            }
            R.id.fragment_overlay_conflict_solver_execute_button -> {
                val link = Link.fromLinkDescriptor(LinkDestination.ADDONS_BOLT_ON)
                val activity = solver.activity as ActivityBase
                val flipper: ViewFlipper = (solver.activity as HomeActivity).getPrimaryFlipper()
                val arguments = Bundle()

                arguments.putAll(solver.getArguments())

                link.navigateInFlipperWithBundle(activity, flipper, arguments)
                solver.closeWithDefault()
            }
        }
    }

    private fun showTextMessage(messageKey: String, isError: Boolean, backEnabled: Boolean = false) {
        showOperationResult(StringUtils.getText(messageKey), isError, backEnabled)
    }

    private fun showOperationResult(stringResult: String, isError: Boolean, backEnabled: Boolean) {
        val navController = navController
        val bundle = Bundle()
        arguments?.let { bundle.putAll(it) }
        // isError decides only whether a close button is added; the screen type is ERROR in both
        // branches.
        val opResult: ScreenContent = if(isError)
            buildOperationResult(OperationResultType.ERROR, GenericText(stringResult),  GenericText("texts.mva10.addons.bolton.error.button"))
        else
            buildOperationResult(OperationResultType.ERROR, GenericText(stringResult))
        bundle.putParcelable("OPERATION_RESULT", opResult)
        bundle.putBoolean("nav_quick_action_back_enabled", backEnabled)
        navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, bundle)
    }

    /**
     * Builds a single main button with ACTION_CLOSE when a label is given; without a label,
     * buttons is null.
     */
    private fun buildOperationResult(screenType: OperationResultType, description: GenericText, button: GenericText? = null): ScreenContent {
        val result = ScreenContent()
        result.screenType = screenType
        result.description = description
        result.buttons = if(button != null) {
            val actionButton = ActionButton()
            actionButton.label = button
            actionButton.type = ActionButton.ButtonType.main
            actionButton.action = ActionButton.ACTION_CLOSE
            ArrayList(listOf(actionButton))
        } else null

        return result
    }

    /**
     * Turning off horizontal scrolling keeps the capped list fixed in place inside the quick
     * action.
     */
    private class NonScrollingLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {
        override fun canScrollHorizontally() = false
    }

    class AddonAdapter(private val addons: MutableList<PriceOffer>?, private val maxItems: Int, val listener: ItemClickListener?): RecyclerView.Adapter<AddonAdapter.ItemViewHolder>() {

        /**
         * -1 means no item is selected, so every row is drawn unselected until the first tap.
         */
        private var selectedPosition = -1

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // The non-null assertion holds because getItemCount returns 0 for a null list, so no
            // row is ever bound.
            holder.bind(addons!![position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.mva10_nav_quick_action_addons_bolton_data_item, parent, false)
            return ItemViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Returns the smaller of the list size and maxItems. For example, two offers give 2,
            // seven give 3, and a null list gives 0.
            return if ((addons?.size ?: 0) > maxItems) maxItems else addons?.size ?: 0
        }

        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val titleView: MCareTextView = itemView.findViewById(R.id.addonBoltOnDataTitle)
            private val subtitleView: MCareTextView = itemView.findViewById(R.id.addonBoltOnDataSubtitle)

            fun bind(item: PriceOffer, position: Int) {
                // Selection state lives in the adapter, not the holder, so recycled views still
                // show the correct row as selected.
                itemView.isSelected = this@AddonAdapter.selectedPosition == position
                itemView.setOnClickListener(View.OnClickListener {
                    this@AddonAdapter.listener?.onItemClick(item)
                    // The listener fires on every tap, including a repeat tap on the selected row.
                    // The redraw happens only when the selection moves, and rebinding every row
                    // clears the previously selected one.
                    if (selectedPosition != position) {
                        selectedPosition = position
                        notifyDataSetChanged()
                    }
                })

                titleView.text = item.valueTag
                subtitleView.text = item.priceTag
            }
        }

        interface ItemClickListener {
            fun onItemClick(item: PriceOffer?)
        }
    }

    internal class AddonItemClickHandler(private val button: MCareButton, private val fragment: AddonsBoltOnNavQuickActionFragment) : AddonAdapter.ItemClickListener {
        override fun onItemClick(item: PriceOffer?) {

            // The button is hidden first, so a null item leaves it hidden.
            button.setVisibility(View.GONE)
            if (item != null) {
                var subscribeText: String? = StringUtils.getText("texts.mva10.addons.bolton.subscribe.button")
                val valueTag = item.valueTag
                if (valueTag != null) {
                    // The "{{value}}" placeholder in the localized label is replaced by the
                    // offer's valueTag. For example, "Get {{value}}" with a valueTag of "5GB"
                    // becomes "Get 5GB". Without a valueTag, the raw template is shown.
                    subscribeText = subscribeText?.replace("{{value}}", valueTag)
                }

                button.setText(subscribeText)
                button.setVisibility(View.VISIBLE)

                // Only the id and the type are set. That is all this product carries into
                // setup.
                val id = Product()
                id.productID = item.id
                id.type = ProductType.ADDON.responseName
                // Reaches the fragment's private lateinit view model. This is safe only because
                // taps occur after onViewCreated has assigned it.
                fragment.subscriptionViewModel.setup(id, ProductType.ADDON)
            }
        }
    }
}
