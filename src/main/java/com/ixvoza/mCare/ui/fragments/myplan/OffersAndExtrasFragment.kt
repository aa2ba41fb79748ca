/*
 * Shows one section of products, chosen by the ProductType stored in the fragment arguments, as
 * blocks of titled item rows inside contentRootView. onViewCreated registers LiveData observers on
 * a PlansViewModel, an OffersViewModel and, for promotions only, the Koin-provided
 * NotificationsViewModel, and only then starts the plan load. Plan results are turned into
 * categories on a posted Handler message, after the container has been cleared, and rendered by
 * addCategories; empty or failed results become an error row instead. A tap on a row tracks
 * analytics and then either loads that product's info, which opens the detail screen, or passes a
 * notification to the NotificationsViewModel.
 */
package com.ixvoza.mCare.ui.fragments.myplan

import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.OmnitureTrackState
import com.ixvoza.mCare.analytics.TealiumTrackName
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.MenuItem
import com.ixvoza.mCare.model.NotificationProduct
import com.ixvoza.mCare.model.ProductGroup
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.model.types.AppScreen
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.model.types.ProductType
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.helpers.ListItemMapper
import com.ixvoza.mCare.ui.helpers.OffersAndExtrasAdapter
import com.ixvoza.mCare.ui.helpers.OffersAndExtrasNavigator
import com.ixvoza.mCare.ui.models.NotificationsViewModel
import com.ixvoza.mCare.ui.models.OffersViewModel
import com.ixvoza.mCare.ui.models.PlansViewModel
import com.ixvoza.mCare.ui.rows.RecyclerScrollView
import com.ixvoza.mCare.ui.rows.ViewRow
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel

class OffersAndExtrasFragment : MyPlanScrollFragment() {
    companion object {
        /**
         * The section type is stored under "ARG_SECTION_TYPE", the same key onViewCreated reads
         * back, so the two strings must change together; a missing or mismatched value ends in the
         * generic error.
         */
        fun newInstance(sectionType: ProductType): OffersAndExtrasFragment {
            val fragment = OffersAndExtrasFragment()
            val args = Bundle()
            args.putSerializable("ARG_SECTION_TYPE", sectionType)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Resolved lazily through Koin's viewModel delegate. Its notification list is observed only
     * for the PROMOTION section, so outside promotions notificationProducts stays null.
     */
    private val extrasViewModel: NotificationsViewModel by viewModel()

    /**
     * Created in onCreateView; while it is null, addCategories still adds category titles but
     * skips every item view.
     */
    private var adapter: OffersAndExtrasAdapter? = null
    /**
     * Holds a PlansViewModel despite its name. It stays null until initOffersViewModel runs, and
     * its section value drives the category titles, the analytics labels and the page names.
     */
    private var offersViewModel: PlansViewModel? = null
    /**
     * Loads the details of a tapped Product; its productInfoLive result is what opens the detail
     * screen.
     */
    private var productsViewModel: OffersViewModel? = null
    /**
     * The latest list delivered by extrasViewModel, or null before the first delivery. Null and
     * empty are treated alike when building promotions, and every entry is marked viewed when the
     * page becomes visible.
     */
    private var notificationProducts: List<NotificationProduct>? = null

    fun hasAsyncContent(): Boolean {
        return true
    }

    override fun inflateContent(
        inflater: LayoutInflater,
        container: RecyclerScrollView,
        savedInstanceState: Bundle?
    ) {
        // Rows are added once the section data has loaded
    }

    /**
     * Retry repeats the plan load on the already initialized view model; if that model was never
     * created, the generic error is shown again.
     */
    override fun onRetry() {
        loadOffers()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The adapter exists before the base view is built and receives screenName through
        // setProductId.
        adapter = OffersAndExtrasAdapter(context, inflater).apply {
            setProductId(screenName)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast gives null both when the argument is missing and when it holds another
        // type, and both cases fall through to showGenericError.
        val productType =
            arguments?.getSerializable("ARG_SECTION_TYPE") as? ProductType
        if (productType != null) {
            // Observers are registered before loadOffers so that results emitted by the load reach
            // them. For promotions, each notification delivery calls onExtrasLoaded, which reloads
            // the plans, so promotion rows are rebuilt with the newest notifications.
            observeProducts()
            initOffersViewModel(productType)
            if (productType == ProductType.PROMOTION) {
                observeExtras()
            }
            loadOffers();

        } else {
            showGenericError()
        }
    }

    /**
     * Passes the fragment itself to loadPlans; without an initialized view model there is nothing
     * to load, so the generic error is shown.
     */
    private fun loadOffers() {
        if (offersViewModel != null) {
            offersViewModel!!.loadPlans(this)
        } else {
            showGenericError()
        }
    }

    private fun observeExtras() {
        // The container screen is set before the observers are attached.
        extrasViewModel.setNbaAppContainer(AppScreen.MY_PLAN)
        extrasViewModel.visibleNotifications.observe(
            viewLifecycleOwner
        ) { notifications -> onExtrasLoaded(notifications) }
        // Navigates only when consume returns a link.
        extrasViewModel.getNavigation().observe(viewLifecycleOwner) { x ->
            val linkWithExtras = x.consume()
            if (linkWithExtras != null) {
                linkWithExtras.link.navigateFragmentWithBundle(this, linkWithExtras.extras)
            }
        }
    }

    /**
     * Stores the list first, because the plan reload it triggers ends in buildPromotionCategories,
     * which reads notificationProducts.
     */
    private fun onExtrasLoaded(products: List<NotificationProduct>?) {
        notificationProducts = products
        loadOffers()
    }

    private fun initOffersViewModel(section: ProductType) {
        // ViewModelProviders.of(this) scopes the model to this fragment. initialize(section) runs
        // before the four observers: result events show loading, status shows an error,
        // active/available products render promotions, and plan groups render extras.
        offersViewModel = ViewModelProviders.of(this).get(
            PlansViewModel::class.java
        )
        offersViewModel?.initialize(section)
        offersViewModel?.resultEventsLive?.observe(viewLifecycleOwner) { onOffersDataChanged() }
        offersViewModel?.plansStatusLive?.observe(viewLifecycleOwner) { status: PlansViewModel.PlansStatus? ->
            onOffersError(
                status
            )
        }
        offersViewModel?.activeAvailableProductsLive?.observe(viewLifecycleOwner) { active: PlansViewModel.ActiveAvailableProducts? ->
            onPromotionsLoaded(
                active
            )
        }
        offersViewModel?.planGroupsLive?.observe(viewLifecycleOwner) { extras: PlansViewModel.PlanGroups? ->
            onExtraProductsLoaded(
                extras
            )
        }
    }

    private fun observeProducts() {
        // Also scoped to this fragment. Action events put the parent into its loading state, any
        // status event restores the content, and product info opens the detail screen.
        productsViewModel = ViewModelProviders.of(this).get(OffersViewModel::class.java)
        productsViewModel?.actionEventsLive?.observe(viewLifecycleOwner) { onOffersRefreshed() }
        productsViewModel?.offersStatusLive?.observe(viewLifecycleOwner) { event: OffersViewModel.OffersStatus? ->
            onProductsEvent(
                event
            )
        }
        productsViewModel?.productInfoLive?.observe(viewLifecycleOwner) { product: Product? ->
            onProductChanged(
                product
            )
        }
    }

    private fun onOffersRefreshed() {
        this.showLoadingInParent(true)
    }

    /**
     * Content is restored even when the product is null; only a non-null product opens the detail
     * screen, with the current section and two null extras.
     */
    private fun onProductChanged(product: Product?) {
        showContentInParent(true)

        product?.let {
            OffersAndExtrasNavigator.openProductDetailWithBundle(
                this,
                offersViewModel?.section,
                it,
                null,
                null
            )
        }
    }

    /**
     * Any status event ends the parent loading state that onOffersRefreshed started.
     */
    private fun onProductsEvent(status: OffersViewModel.OffersStatus?) {
        this.showContentInParent(true)
    }

    private fun onOffersDataChanged() {
        this.showLoading()
    }

    /**
     * A status that is present supplies its code and message; a null status falls back to the
     * generic error.
     */
    private fun onOffersError(status: PlansViewModel.PlansStatus?) {
        if (status != null) {
            this.showError(
                status.statusCode,
                status.message
            )
        } else {
            this.showGenericError()
        }
    }

    /**
     * Content is shown before rendering, and a null payload becomes the empty state, which clears
     * the rows and shows the generic error.
     */
    private fun onPromotionsLoaded(activeAvailable: PlansViewModel.ActiveAvailableProducts?) {
        showContent()
        if (activeAvailable != null) {
            this.showPromotions(activeAvailable.activeProducts, activeAvailable.availableProducts)
        } else {
            this.showEmptyState()
        }
    }

    /**
     * Same flow as onPromotionsLoaded, but for plan groups.
     */
    private fun onExtraProductsLoaded(groups: PlansViewModel.PlanGroups?) {
        showContent()
        if (groups != null) {
            this.showExtras(groups.planGroups)
        } else {
            this.showEmptyState()
        }
    }

    private fun showEmptyState() {
        this.clearContainer()
        this.showGenericError()
    }

    private fun clearContainer() {
        this.contentRootView.removeAllRows()
    }

    /**
     * Clearing happens immediately, while the category build runs on a message posted to the
     * Handler's looper, after the current callback returns.
     */
    private fun showExtras(planGroups: List<ProductGroup>) {
        clearContainer()
        val handler = Handler()
        handler.post { this.buildExtrasCategories(planGroups) }
    }

    private fun showPromotions(
        activatedProducts: List<Product>,
        availableProducts: List<Product>
    ) {
        clearContainer()
        // This list is created here but only filled inside the posted block by
        // buildPromotionCategories.
        val categoryOffers = ArrayList<ProductListModel>()
        val handler = Handler()
        handler.post {
            this.buildPromotionCategories(
                activatedProducts, availableProducts,
                categoryOffers
            )
        }
    }

    /**
     * Produces one of three results. For PROMOTION: with no active products, no available products
     * and no notifications, a single error row; otherwise four categories in order (unread
     * notifications, read notifications, active products, available products). Other sections get
     * the same error row or just the last two categories. Example: 2 unread and 1 read
     * notification, 0 active and 3 available products give blocks of 2, 1 and 3 rows, because
     * addCategories skips the empty active category.
     */
    private fun buildPromotionCategories(
        activatedProducts: List<Product>,
        availableProducts: List<Product>,
        categoryOffers: MutableList<ProductListModel>
    ) {
        // Holds either the error-row title or the active-items category title, depending on the
        // branch taken.
        val unavailableTitle: String?

        if (offersViewModel?.section == ProductType.PROMOTION) {
            // For PROMOTION, notifications alone are enough to avoid the error row.
            if ((activatedProducts.isEmpty() && availableProducts.isEmpty()) &&
                (notificationProducts == null || notificationProducts!!.isEmpty())
            ) {
                unavailableTitle =
                    getText("texts.screen.offers.promotions.noavailableproducts.title")
                val message = getText("texts.screen.offers.promotions.noavailableproducts.message")
                this.addErrorRow(unavailableTitle, message, null, null)
            } else {
                val recentProducts: MutableList<MenuItem<*>> = ArrayList<MenuItem<*>>()
                val oldProducts: MutableList<MenuItem<*>> = ArrayList<MenuItem<*>>()
                // Each notification becomes a MenuItem whose data is the NotificationProduct
                // itself, so itemSelectedListener routes a tap on it to selectNotification. An
                // unread notification gets a bold title and goes to the recent list.
                notificationProducts?.forEach { prod ->
                    val item: MenuItem<Any?> = MenuItem()
                    item.boldTitle = prod.isUnread
                    item.title = prod.name
                    item.description = prod.shortDescription
                    item.longdescription = prod.longDescription
                    item.iconUrl = prod.image
                    item.data = prod
                    if (prod.isUnread) {
                        recentProducts.add(item)
                    } else {
                        oldProducts.add(item)
                    }
                }

                val newTitle: String? = getText("texts.screen.offers.promotions.new.campaigns")
                categoryOffers.add(
                    ProductListModel(
                        newTitle,
                        recentProducts,
                        this.itemSelectedListener
                    )
                )
                val otherTitle: String? = getText("texts.screen.offers.promotions.other.campaigns")
                categoryOffers.add(
                    ProductListModel(
                        otherTitle,
                        oldProducts,
                        this.itemSelectedListener
                    )
                )
                // getCategoryTitle(false) gives the active-items title; true gives the
                // available-items title.
                unavailableTitle = getCategoryTitle(false);
                val activated = ListItemMapper.mapProducts(activatedProducts)
                categoryOffers.add(
                    ProductListModel(
                        unavailableTitle,
                        activated, this.itemSelectedListener
                    )
                )
                val availableTitle = getCategoryTitle(true)
                val available = ListItemMapper.mapProducts(availableProducts)
                categoryOffers.add(
                    ProductListModel(
                        availableTitle,
                        available, this.itemSelectedListener
                    )
                )
                if (categoryOffers.isNotEmpty()) {
                    addCategories(categoryOffers)
                }

            }
        } else if (activatedProducts.isEmpty() && availableProducts.isEmpty()) {
            unavailableTitle =
                getText("texts.screen.offers.promotions.noavailableproducts.title")
            val message = getText("texts.screen.offers.promotions.noavailableproducts.message")
            this.addErrorRow(unavailableTitle, message, null, null)
        } else {
            unavailableTitle = getCategoryTitle(false)
            val activated = ListItemMapper.mapProducts(activatedProducts)
            categoryOffers.add(
                ProductListModel(
                    unavailableTitle,
                    activated, this.itemSelectedListener
                )
            )
            val availableTitle = getCategoryTitle(true)
            val available = ListItemMapper.mapProducts(availableProducts)
            categoryOffers.add(
                ProductListModel(
                    availableTitle,
                    available, this.itemSelectedListener
                )
            )
            if (categoryOffers.isNotEmpty()) {
                addCategories(categoryOffers)
            }
        }
    }

    /**
     * A non-empty list becomes one category holding every group mapped by
     * ListItemMapper.mapProductGroups, under the active-items title. An empty list becomes an
     * error row with the no-plans text, the assistance text and a tappable assistance number wired
     * to assistanceClickListener.
     */
    private fun buildExtrasCategories(planExtraContainers: List<ProductGroup>) {
        val categoryExtras: MutableList<ProductListModel>
        if (planExtraContainers.isNotEmpty()) {
            categoryExtras = ArrayList()
            val title = getCategoryTitle(false)
            categoryExtras.add(
                ProductListModel(
                    title,
                    ListItemMapper.mapProductGroups(planExtraContainers), this.itemSelectedListener
                )
            )
            if (categoryExtras.isNotEmpty()) {
                addCategories(categoryExtras)
            }
        } else {
            addErrorRow(
                getText("texts.tariff.noavailableplans"),
                getText("texts.screen.offers.assistance"),
                getText("texts.screen.offers.assistance.number"),
                this.assistanceClickListener
            )
        }
    }

    /**
     * Maps the section and the flag to a text key. Example: ADDON with false gives
     * "texts.screen.offers.addons.activeItems". TARIFF returns its available-items text for both
     * flag values. Any other section, including a null one, yields null, and addCategories then
     * adds no title view.
     */
    private fun getCategoryTitle(available: Boolean): String? {
        return when (offersViewModel?.section) {
            ProductType.ADDON -> if (available) {
                getText("texts.screen.offers.addons.availableItems")
            } else {
                getText("texts.screen.offers.addons.activeItems")
            }

            ProductType.PROMOTION -> if (available) {
                getText("texts.screen.offers.promotions.availableItems")
            } else {
                getText("texts.screen.offers.promotions.activeItems")
            }
            ProductType.SUPPLEMENTARY_SERVICE -> if (available) {
                getText("texts.screen.offers.supplementaryservices.availableItems")
            } else {
                getText("texts.screen.offers.supplementaryservices.activeItems")
            }
            ProductType.TARIFF -> getText("texts.screen.offers.tariff.availableItems")
            else -> null
        }
    }

    /**
     * Builds a single error row in which each of the title, text and call parts is hidden when it
     * is null or blank. The text gets a trailing space appended. The call text is underlined over
     * its full length, and the listener is attached only when the call part is shown.
     */
    private fun addErrorRow(
        title: String?,
        text: String?,
        callText: String?,
        listener: View.OnClickListener?
    ) {
        // This method is also reached from posted Handler blocks, which can run after the fragment
        // is no longer added; in that case no row is built and a debug line is logged instead.
        if (isAdded) {
            val errorRow =
                LayoutInflater.from(context)
                    .inflate(R.layout.view_offers_and_extras_error_content, null) as LinearLayout
            val title_tv =
                errorRow.findViewById<MCareTextView>(R.id.view_offers_and_extras_error_content_title)
            if (title == null || title.isBlank()) {
                title_tv.visibility = View.GONE
            } else {
                title_tv.visibility = View.VISIBLE
                title_tv.text = title
            }
            val text_tv =
                errorRow.findViewById<MCareTextView>(R.id.view_offers_and_extras_error_content_text)
            if (text == null || text.isBlank()) {
                text_tv.visibility = View.GONE
            } else {
                text_tv.visibility = View.VISIBLE
                val textBuilder = StringBuilder().append(text)
                    .append(" ")
                text_tv.text = textBuilder.toString()
            }
            val callButton =
                errorRow.findViewById<MCareTextView>(R.id.view_offers_and_extras_error_content_text_bold)
            if (callText == null || callText.isBlank()) {
                callButton.visibility = View.GONE
            } else {
                callButton.visibility = View.VISIBLE
                val str = SpannableString(callText)
                str.setSpan(UnderlineSpan(), 0, str.length, 0)
                callButton.text = str
                callButton.setOnClickListener(listener)
            }
            this.contentRootView.addRow(
                ViewRow(
                    errorRow,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                )
            )
        } else {
            AppLogger.logDebug(
                AppLogger.LogCategory.UI,
                "Called addProductListError but fragment is not available, skipping"
            )
        }
    }


    /**
     * Inflates one section layout without attaching it, fills its content LinearLayout and adds
     * the whole section as a single row. Within the section, each category that has items
     * contributes an optional themed, centered title and then one adapter-made view per item;
     * categories without items add nothing. It skips all work when the fragment is not added.
     */
    fun addCategories(categories: List<ProductListModel>) {
        if (isAdded) {
            // create layout and add categories
            val root = layoutInflater.inflate(
                R.layout.fragment_menu_offers_and_extras_section,
                contentRootView,
                false
            ) as ViewGroup
            val sectionContent =
                root.findViewById<LinearLayout>(R.id.fragment_menu_offers_and_extras_section_content)
            if (categories.isNotEmpty()) {
                // add all categories
                for (pl in categories) {
                    // An empty category is skipped along with its title, so the no-items case
                    // shows no orphan heading.
                    if (!pl.productListItems.isEmpty()) {
                        if (!pl.title.isNullOrEmpty()) {
                            // create and append category title
                            val categoryTitle =
                                TextView(
                                    ContextThemeWrapper(
                                        context,
                                        R.style.MCareTextView_Section_SubMenu_Title_Centered
                                    )
                                )
                            categoryTitle.text = pl.title
                            sectionContent.addView(
                                categoryTitle,
                                LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                            )
                        }
                        // create and append children
                        for (ml in pl.productListItems) {
                            if (adapter != null) {

                                // The adapter builds each row and binds the category's listener; a
                                // null view is simply not added.
                                val pView = adapter!!.createItemView(
                                    sectionContent, ml, pl.itemSelectedListener
                                )
                                if (pView != null) sectionContent.addView(
                                    pView,
                                    LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                    )
                                )
                            }
                        }
                    }
                }
                // add to main layout
                this.contentRootView.addRow(
                    ViewRow(
                        root,
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    )
                )
            }
        } else {
            AppLogger.logDebug(
                AppLogger.LogCategory.UI,
                "Called addOffers but fragment is not available, skipping"
            )
        }
    }

    /**
     * Every tap first tracks the section as a screen event. A Product then records
     * section-specific analytics and loads that product, whose info later opens the detail screen
     * through onProductChanged. A NotificationProduct is passed to extrasViewModel, whose
     * navigationAction drives the navigation.
     */
    private val itemSelectedListener: OffersAndExtrasAdapter.ItemListener<MenuItem<*>> =
        OffersAndExtrasAdapter.ItemListener { item ->
            when (offersViewModel?.section) {
                // Each section type maps to a fixed screen-event label; sections outside these
                // four send no screen event.
                ProductType.ADDON -> eventTracker.trackScreenEvent(
                    screenName, "addon"
                )
                ProductType.PROMOTION -> eventTracker.trackScreenEvent(
                    screenName, "promotion"
                )
                ProductType.SUPPLEMENTARY_SERVICE -> eventTracker.trackScreenEvent(
                    screenName,
                    "supplementary service"
                )
                ProductType.TARIFF -> eventTracker.trackScreenEvent(
                    screenName, "tariff"

                )
                else -> {
                }
            }
            // The row's data decides the path: a Product triggers click analytics and a product
            // load, a NotificationProduct goes to extrasViewModel, and any other data gets only
            // the screen event.
            val data = item.data
            if (data is Product) {
                // Click analytics depends on section and subscription: promotions send a labelled
                // promotion-row event; supplementary services send the active-service event when
                // subscribed and the available-service event otherwise. Example: a subscribed
                // service named "Roaming" is labelled "Service - Roaming". Add-ons and tariffs
                // send no click event.
                if (ProductType.PROMOTION == offersViewModel?.section) {
                    analyticsTracker.trackClick(
                        analyticsTracker.createClickContextWithData(
                            AnalyticsTracker2.ScreenEvent.CLICK_EVENT_PROMOTION_ROW_ENTRY,
                            mapOf(
                                AnalyticsTracker2.TrackingKey.EVENT_LABEL to "Promotion - " + data.productName!!
                            )
                        ), this
                    )
                } else if ((ProductType.SUPPLEMENTARY_SERVICE == offersViewModel?.section) && data.isSubscribed()) {
                    analyticsTracker.trackClick(
                        analyticsTracker.createClickContext(
                            TealiumTrackName.CLICK_EVENT_OFFERS_AND_EXTRAS_ACTIVE_SERVICE_ROW_ENTRY.value,
                            mapOf(
                                AnalyticsTracker2.TrackingKey.EVENT_LABEL.value to "Service - " + data.productName!!
                            )
                        )
                    )
                } else if ((ProductType.SUPPLEMENTARY_SERVICE == offersViewModel?.section) && !data.isSubscribed()) {
                    analyticsTracker.trackClick(
                        analyticsTracker.createClickContext(
                            TealiumTrackName.EVENT_CLICK_AVAILABLE_SERVICE_ROW_ENTRY.value,
                            mapOf(
                                AnalyticsTracker2.TrackingKey.EVENT_LABEL.value to "Service Category - " + data.productName!!
                            )
                        )
                    )
                }

                // The product is identified by its id and type enum before loading, and the
                // fragment is passed as the caller.
                productsViewModel?.initialize(data.productID, data.typeEnum)
                productsViewModel?.loadOffers(this)
            } else if (data is NotificationProduct) {
                extrasViewModel.selectNotification(data)
            }
        }
    /**
     * Opens the assistance number text as a WTAI link, with a null text replaced by an empty
     * string.
     */
    private val assistanceClickListener = View.OnClickListener {
        val url: String? = getText("texts.screen.offers.assistance.number");
        val link: Link = Link.fromPageTypeAndUrl(MenuType.WTAI, url ?: "")
        openLink(link)
    }

    /**
     * On becoming visible, the section picks a page name for an OmnitureTrackState; this includes
     * IOT_OFFERS, which has no category titles. A null section, as before initOffersViewModel has
     * run, tracks nothing. super is called in both cases, after the tracking.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            val pageName = when (offersViewModel?.section) {
                ProductType.ADDON -> ("offers and extras - view add-ons")
                ProductType.PROMOTION -> ("offers and extras - view promotions")
                ProductType.SUPPLEMENTARY_SERVICE -> ("offers and extras - view supplementary services")
                ProductType.TARIFF -> ("offers and extras - view tariffs")
                ProductType.IOT_OFFERS -> ("offers and extras - view iot offers")
                else -> null
            }

            if (pageName != null) {
                trackAnalytics(OmnitureTrackState(pageName))
            }
            // Only the promotion and add-on sections also send a screen event through analyticsTracker.
            if (offersViewModel?.section == ProductType.PROMOTION) {
                analyticsTracker.trackScreen(
                    analyticsTracker.createScreenContextFromEvent(
                        AnalyticsTracker2.ScreenEvent.PAGE_VIEW_PROMOTIONS
                    ), this
                )
            } else if (offersViewModel?.section == ProductType.ADDON) {
                analyticsTracker.trackScreen(
                    analyticsTracker.createScreenContextFromEvent(
                        AnalyticsTracker2.ScreenEvent.PAGE_VIEW_ADDONS
                    ), this
                )
            }
            // Marks every notification currently held as viewed; nothing happens while the list is
            // null.
            notificationProducts?.forEach { prod ->
                extrasViewModel.markViewed(prod)
            }
        }
        super.setUserVisibleHint(isVisibleToUser)
    }
}
