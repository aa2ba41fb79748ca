/*
 * Shows one "offers and extras" section (tariffs, add-ons, IoT offers, supplementary services or
 * promotions) by driving the loading methods of SubscriptionController and rendering the lists
 * they deliver back. onViewCreated sets up tracking, wires a NotificationsViewModel for promotions
 * and calls reloadContent, whose results come back through onProductsLoaded, handleProductList or
 * onPromotionsLoaded and are drawn by showPromotions or showTariffPlans. Row taps go through
 * offerRowListener, which sends analytics and then opens a web view, the browser or a detail page,
 * clearing initialLoad on the way. For tariffs, requestTariffUpdate fills a collapsible
 * current-plan footer and is re-run on every ModelEvent until the subscription is disposed.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;

import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.TealiumTrackName;
import com.ixvoza.mCare.events.EventBus;
import com.ixvoza.mCare.events.ModelEvent;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.ProductGroup;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.model.responses.TariffDetailsResponse;
import com.ixvoza.mCare.model.types.ActivationType;
import com.ixvoza.mCare.model.types.AppScreen;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.model.types.OfferType;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.model.MenuItem;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.NotificationProduct;
import com.ixvoza.mCare.network.ServiceStatus;
import com.ixvoza.mCare.ui.custom.RotatingAnimatedView;
import com.ixvoza.mCare.ui.helpers.ListItemMapper;
import com.ixvoza.mCare.ui.helpers.OffersAndExtrasAdapter;
import com.ixvoza.mCare.ui.models.LinkStateHolder;
import com.ixvoza.mCare.ui.models.LinkWithExtras;
import com.ixvoza.mCare.ui.models.NotificationsViewModel;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.ViewSlideUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.koin.android.compat.ViewModelCompat;

public class OffersAndExtrasBrowserFragment extends SubscriptionController {

    /**
     * Read once, when the class is first loaded, from the application resources; it is the
     * duration passed to the footer arrow rotation.
     */
    private static final int transitionTimeMs = MCareApplication.getInstance().getResources().getInteger(R.integer.tm_default_interactive_transition_time_ms);
    /**
     * Inflated on the first showCurrentPlanFooter call and reused by later calls, which only
     * rewrite its texts and click listener.
     */
    private View currentPlanFooter;
    /**
     * Only assigned for the PROMOTION section, so it stays null elsewhere; the row listener and
     * onResume check for that.
     */
    private NotificationsViewModel viewModel;
    /**
     * ModelEvent subscription that exists only for the TARIFF section; disposed in onDestroyView
     * and before onViewCreated replaces it.
     */
    private Disposable disposable;

    /**
     * True while the page shows its product lists; cleared once a product is opened, so that
     * items loaded afterwards open the matching item or category instead of being listed.
     */
    protected boolean initialLoad = true;

    /**
     * Stops requestTariffUpdate from starting a second tariff fetch while one is running; either
     * of the two fetch callbacks clears it.
     */
    private boolean requestInFlight = false;
    /**
     * Set when reloadContent could not start a load, so later reloads are dropped; cleared by the
     * three load callbacks and by onViewCreated.
     */
    private boolean loadPending = false;
    /**
     * Latest visible notifications from the view model; null until the first emission, then drawn
     * as the new and other campaign sections.
     */
    private List<NotificationProduct> promotionList = null;

    /**
     * Attached to the "no available plans" error section; it records the support-call click and
     * follows a WTAI link built from the assistance number text.
     */
    View.OnClickListener assistanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CALL_CLIENT_SUPPORT), OffersAndExtrasBrowserFragment.this);
            Link.fromPageTypeAndUrl(MenuType.WTAI, Session.getInstance().getStringOrKey("texts.screen.offers.assistance.number")).navigateFragment(OffersAndExtrasBrowserFragment.this);
        }
    };

    /**
     * One listener serves every section added by this fragment; it first records analytics by
     * section and product type, then decides where the tapped row leads.
     */
    private OffersAndExtrasAdapter.ItemListener offerRowListener = new OffersAndExtrasAdapter.ItemListener<MenuItem>() {
        @Override
        public void onItemClick(MenuItem item) {
            final ProductType productType = getSection();
            switch (productType) {
                case PROMOTION:
                    eventTracker.trackScreenEvent(getScreenName(), "promotion");
                    break;
                case TARIFF:
                    eventTracker.trackScreenEvent(getScreenName(), "tariff");
                    break;
                case SUPPLEMENTARY_SERVICE:
                    eventTracker.trackScreenEvent(getScreenName(), "supplementary service");
                    break;
            }
            // Only Product rows are tracked in detail and navigated here; NotificationProduct rows
            // are handled at the end of this method.
            if (item.data instanceof Product) {
                final Product product = (Product) item.data;

                //For tracking purposes we need to distinguish between Subscribed Services and Available Services
                if (ProductType.SUPPLEMENTARY_SERVICE == productType && product.isSubscribed()) {
                    // A subscribed service is reported as an active-service row, whether or not it
                    // has a parent class.
                    analyticsTracker.trackClick(analyticsTracker.createClickContext(TealiumTrackName.CLICK_EVENT_OFFERS_AND_EXTRAS_ACTIVE_SERVICE_ROW_ENTRY.getValue(),
                            new HashMap<String, String>(1) {{
                                put(AnalyticsTracker2.DynamicKey.EVENT_LABEL.getValue(), "Service - " + product.getProductName());
                            }}), OffersAndExtrasBrowserFragment.this);
                } else if (ProductType.SUPPLEMENTARY_SERVICE == productType && !product.isSubscribed()) {

                    if (StringUtils.isEmpty(product.getParentClassId())) { //Service Category
                        analyticsTracker.trackClick(analyticsTracker.createClickContext(TealiumTrackName.EVENT_CLICK_AVAILABLE_SERVICE_ROW_ENTRY.getValue(),
                                new HashMap<String, String>(1) {{
                                    put(AnalyticsTracker2.DynamicKey.EVENT_LABEL.getValue(), "Service Category - " + product.getProductName());
                                }}), OffersAndExtrasBrowserFragment.this);
                    } else { //Service
                        analyticsTracker.trackClick(analyticsTracker.createClickContext(TealiumTrackName.EVENT_CLICK_AVAILABLE_SERVICE_ROW_ENTRY.getValue(),
                                new HashMap<String, String>(1) {{
                                    put(AnalyticsTracker2.DynamicKey.EVENT_LABEL.getValue(), "Service - " + product.getProductName());
                                }}), OffersAndExtrasBrowserFragment.this);
                    }
                }

                //Tracking for tariffs
                else if (ProductType.TARIFF == product.getTypeEnum()) {
                    // The tariff and add-on branches test the product's own type, not the section,
                    // and are only reached when the section is not SUPPLEMENTARY_SERVICE.
                    HashMap<Object, String> trackingContextData = new HashMap<>(2);
                    trackingContextData.put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME, product.getProductName());
                    trackingContextData.put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY, "Tariff");
                    analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_TARIFF_PLAN_ROW_ENTRY, trackingContextData), OffersAndExtrasBrowserFragment.this);
                }

                //Tracking for addon
                else if (ProductType.ADDON == product.getTypeEnum()) {
                    eventTracker.trackScreenEvent(getScreenName(), "addon");

                    //Addon
                    HashMap trackingContextData = new HashMap<>(3);

                    // Event action depends on subscription state and the label on whether the
                    // product has a parent class id; an empty one marks a category.
                    if (product.isSubscribed()) {
                        trackingContextData.put(AnalyticsTracker2.DynamicKey.EVENT_ACTION, "Active Addons");
                    } else {
                        trackingContextData.put(AnalyticsTracker2.DynamicKey.EVENT_ACTION, "Available Addons");
                    }
                    trackingContextData.put(AnalyticsTracker2.DynamicKey.EVENT_CATEGORY, product.getProductName());
                    if (StringUtils.isEmpty(product.getParentClassId())) {//Addon category
                        trackingContextData.put(AnalyticsTracker2.DynamicKey.EVENT_LABEL, "Addon Category - " + product.getProductName());
                    } else { //Addon
                        trackingContextData.put(AnalyticsTracker2.DynamicKey.EVENT_LABEL, "Addon - " + product.getProductName());
                    }
                    analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_ADDON_ROW_ENTRY, trackingContextData), OffersAndExtrasBrowserFragment.this);
                }


                // A tariff whose activation type is the mobile site opens in the in-app web view,
                // and one with external-browser activation opens the device browser; either needs
                // a non-empty detail activation type, otherwise the tariff falls through to the
                // detail path below.
                if (ProductType.TARIFF == productType &&
                        ActivationType.VDF_MOBILE_SITE == ActivationType.fromString(product.getActivationType()) &&
                        !TextUtils.isEmpty(product.getDetailActivationType())
                        ) {

                    openProductWebView(product);

                } else if (ProductType.TARIFF == productType &&
                        ActivationType.EXTERNAL_BROWSER == ActivationType.fromString(product.getActivationType()) &&
                        !TextUtils.isEmpty(product.getDetailActivationType())
                        ) {
                    openNativeBrowser(product);

                } else {

                    // Must be cleared before setParentProduct, so that the items loaded for the detail
                    // view go through the open-item or open-category path in handleProductList rather
                    // than being listed again.
                    initialLoad = false;
                    // Kept so handleProductList can use it as the parent when the detail load
                    // returns several items.
                    OffersAndExtrasBrowserFragment.this.setParentProduct(product);
                    // Tariffs open their page straight away; every other section sends the
                    // promotion row event and asks the superclass to load the products under this
                    // one.
                    if (ProductType.TARIFF == productType) {
                        openProductPage(productType, product);
                    } else {
                        HashMap clickContextMap = new HashMap(1);
                        clickContextMap.put(AnalyticsTracker2.TrackingKey.EVENT_LABEL, "Promotion - " + product.getProductName());
                        clickContextMap.put(AnalyticsTracker2.TrackingKey.EVENT_ACTION, product.isSubscribed() ? "Active Promotions" : "Available");
                        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_PROMOTION_ROW_ENTRY, clickContextMap), OffersAndExtrasBrowserFragment.this);//Promotions
                        openProductBySection(getSectionId(),product.getProductID(),product.getParentClassId(),false);
                    }
                }
            }
            // Selection is handed to the view model; any resulting navigation arrives through the
            // navigation observer set up in onViewCreated.
            if (item.data instanceof NotificationProduct) {
                if (null != viewModel) {
                    viewModel.selectNotification((NotificationProduct) item.data);
                }
            }
        }
    };

    /**
     * Loads either the product list named by the fragment's product-list arguments or the whole
     * section; the result arrives later through one of the load callbacks.
     */
    private void reloadContent() {
        // While a refresh reported it could not start loading, further refreshes are dropped until
        // one of the load callbacks clears loadPending; onViewCreated also clears it, so a
        // new view always refreshes once.
        if (loadPending) {
            return;
        }

        boolean loading;
        if (hasProductListExtra()) {
            final String parentId = getProductId();
            final String classId = getProductParentId();
            loading = openProductBySection(getSectionId(), parentId, classId, true);
        } else {
            loading = openSectionByKey(getSectionId());
        }
        // Clearing here removes lists left from the previous load. Example: a reload that cannot
        // start sets loadPending, so a second reload before any callback returns at once.
        if (!loading) {
            loadPending = true;
            clearContent();
        }
    }

    /**
     * Parameters arrive as available then active, and showPromotions takes active first, hence the
     * swapped order in the call.
     */
    @Override
    protected void onProductsLoaded(List<Product> availableSubscriptions, List<Product> activeSubscriptions) {
        loadPending = false;
        showPromotions(activeSubscriptions, availableSubscriptions);
    }

    /**
     * On first arrival the single list is split by isSubscribed into active and available. After a
     * product was opened, one returned item opens its page directly and two or more open a list
     * under the parent product; for example, a category with three products shows a list, one with
     * a single product shows that product. Only the single-item path checks for a null section.
     */
    @Override
    protected void handleProductList(List<Product> items) {
        loadPending = false;
        if (initialLoad) {
            // we've just arrived on the page, we need to split the items for promotions
            showPromotions(filterSubscribed(items), filterAvailable(items));
        } else {
            // we've returned from a details view
            if (items.size() == 1) {
                final ProductType productType = getSection();
                if (productType != null) {
                    openProductPageWithBundle(productType, items.get(0), new Bundle());
                }
            } else {
                openSectionListWithBundle(getSection(), getParentProduct(), new Bundle());
            }
        }
    }

    /**
     * Groups delivered here are drawn as tariff plans.
     */
    @Override
    protected void onPromotionsLoaded(List<ProductGroup> plans) {
        loadPending = false;
        showTariffPlans(plans);
    }

    /**
     * Maps the section id to a localized header; the available flag is ignored for plans, and an
     * unmatched id gives null.
     */
    protected String getListHeader(boolean available) {
        final String sectionId = getSectionId();
        switch (sectionId) {
            case "ID_PLANS":
                return getText("texts.screen.offers.tariff.availableItems");
            case "ID_ADDONS":
                return getText(available ? "texts.screen.offers.addons.availableItems" : "texts.screen.offers.addons.activeItems");
            case "ID_IOTS":
                return getText(available ? "texts.screen.offers.iots.availableItems" : "texts.screen.offers.iots.activeItems");
            case "ID_SERVICES":
                return getText(available ? "texts.screen.offers.supplementaryservices.availableItems" : "texts.screen.offers.supplementaryservices.activeItems");
            case "ID_PROMOTIONS":
                return getText(available ? "texts.screen.offers.promotions.availableItems"
                                                    : "texts.screen.offers.promotions.activeItems");
        }
        return null;
    }

    /**
     * Same section-id mapping as the list header, giving null for an unmatched id.
     */
    @Override
    protected String getTitle() {
        final String sectionId = getSectionId();
        switch (sectionId) {
            case "ID_PLANS":
                return getText("texts.screen.offers.tariff.title");
            case "ID_ADDONS":
                return getText("texts.screen.offers.addons.title");
            case "ID_IOTS":
                return getText("texts.screen.offers.iots.title");
            case "ID_SERVICES":
                return getText("texts.screen.offers.supplementaryservices.title");
            case "ID_PROMOTIONS":
                return getText("texts.screen.offers.promotions.title");
        }
        return null;
    }

    /**
     * Tariff errors replace the whole content with one status message and no assistance action;
     * other sections use the superclass handling, and a null section shows nothing.
     */
    @Override
    protected void showProductError(ServiceStatus status, String message) {
        final ProductType productType = getSection();
        if (productType == null) {
            return;
        }
        switch (productType) {
            case TARIFF:
                final Session session = Session.getInstance();
                hideLoading();
                clearContent();
                addErrorSection(BaseResponse.getUiStatusMessage(session, status, message), null, null, null);
                break;
            default:
                super.showProductError(status, message);
        }
    }

    /**
     * Adds no layout of its own; content is built later through addSection and addErrorSection.
     */
    @Override
    protected void inflateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    }

    /**
     * A non-empty list gives one section of plan groups under the plans header; an empty list
     * records the unavailable page view and shows an error with the assistance number, whose tap
     * runs assistanceClickListener.
     */
    private void showTariffPlans(List<ProductGroup> plans) {
        if (plans.size() > 0) {
            analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TARIFF_PLANS), OffersAndExtrasBrowserFragment.this);
            hideLoading();
            clearContent();
            addSection(getListHeader(false), ListItemMapper.mapProductGroups(plans), offerRowListener);
        } else {
            analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TARIFF_PLANS_UNAVAILABLE), OffersAndExtrasBrowserFragment.this);
            final Session session = Session.getInstance();
            hideLoading();
            clearContent();
            addErrorSection(session.getStringOrKey("texts.tariff.noavailableplans"),
                    session.getStringOrKey("texts.screen.offers.assistance"),
                    session.getStringOrKey("texts.screen.offers.assistance.number"),
                    assistanceClickListener);
        }
    }

    /**
     * Sections are added in the order new campaigns, other campaigns, active, available.
     */
    private void showPromotions(List<Product> activePromotions, List<Product> availablePromotions) {

        if (getSection() == ProductType.PROMOTION) {
            // For promotions the notifications count as content too, so the no-data dialog appears
            // only when all three lists are empty. Example: two unread and one read notification
            // with no products gives two bold rows under new campaigns and one under other
            // campaigns.
            if (ListUtils.isEmpty(activePromotions) && ListUtils.isEmpty(availablePromotions) && ListUtils.isEmpty(promotionList)) {
                showNoDataDialog();
            } else {
                hideLoading();
                clearContent();
                final List<MenuItem> newPromotions = new ArrayList<>();
                final List<MenuItem> otherPromotions = new ArrayList<>();
                if (!ListUtils.isEmpty(this.promotionList)) {
                    for (NotificationProduct notification : this.promotionList) {
                        final MenuItem item = new MenuItem();
                        item.boldTitle = notification.isUnread();
                        item.title = notification.getName();
                        item.description= notification.getShortDescription();
                        item.longdescription= notification.getLongDescription();
                        item.iconUrl = notification.getImage();
                        item.data = notification;
                        if (notification.isUnread()) {
                            newPromotions.add(item);
                        } else {
                            otherPromotions.add(item);
                        }
                    }
                }
                addSection(getText("texts.screen.offers.promotions.new.campaigns"), newPromotions, offerRowListener);
                addSection(getText("texts.screen.offers.promotions.other.campaigns"), otherPromotions, offerRowListener);
                addSection(getListHeader(false), ListItemMapper.mapProducts(activePromotions), offerRowListener);
                addSection(getListHeader(true), ListItemMapper.mapProducts(availablePromotions), offerRowListener);
            }
        } else {
            // Other sections only look at products; one empty list is enough to keep the page as
            // long as the other has items.
            if (ListUtils.isEmpty(activePromotions) && ListUtils.isEmpty(availablePromotions)) {
                showNoDataDialog();
            } else {
                hideLoading();
                clearContent();
                addSection(getListHeader(false), ListItemMapper.mapProducts(activePromotions), offerRowListener);
                addSection(getListHeader(true), ListItemMapper.mapProducts(availablePromotions), offerRowListener);
            }
        }
    }

    /**
     * Keeps input order; together with filterAvailable every product ends up in exactly one of the
     * two lists.
     */
    private List<Product> filterSubscribed(List<Product> products) {
        ArrayList<Product> subscribed = new ArrayList<>();
        for (Product product : products) {
            if (product.isSubscribed()) {
                subscribed.add(product);
            }
        }
        return subscribed;
    }

    /**
     * Complement of filterSubscribed, keeping products with isSubscribed false in input order.
     */
    private List<Product> filterAvailable(List<Product> products) {
        ArrayList<Product> available = new ArrayList<>();
        for (Product product : products) {
            if (!product.isSubscribed()) {
                available.add(product);
            }
        }
        return available;
    }

    /**
     * Only the four listed product types map to an offer type; any other type, IOT_OFFERS
     * included, makes no fetch.
     */
    private void selectCategory(ProductType type) {
        OfferType offertType = null;
        switch (type) {
            case PROMOTION:
                offertType = OfferType.PROMOTION;
                break;
            case ADDON:
                offertType = OfferType.ADDON;
                break;
            case TARIFF:
                offertType = OfferType.TARIFF;
                break;
            case SUPPLEMENTARY_SERVICE:
                offertType = OfferType.SUPPLEMENTARY_SERVICE;
                break;
        }
        if (offertType != null) {
            fetchProductsOnce(offertType);
        }
    }

    /**
     * Both listeners are passed, and whichever returns first clears the flag. Example: for tariffs
     * onViewCreated calls this twice in a row, and the second call is dropped while the first is
     * still running.
     */
    private void requestTariffUpdate() {
        if (!requestInFlight) {
            requestInFlight = true;
            fetchProductsWithCallback(tariffServiceCallback, subscribedServiceCallback);
        }
    }

    /**
     * The session is updated only on success, but the footer is redrawn from the response in every
     * case.
     */
    private ServiceCallTask.ServiceCallListener tariffServiceCallback = new ServiceCallTask.ServiceCallListener<TariffDetailsResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask task, TariffDetailsResponse response) {
            requestInFlight = false;
            if (response.getStatusCodeEnum().isSuccess()) {
                Session.getInstance().updateProductInfo(response);
            }
            showCurrentPlanFooter(response);
        }
    };

    /**
     * Only releases the in-flight flag so the next tariff update can start.
     */
    private ServiceCallTask.ServiceCallListener<BaseResponse> subscribedServiceCallback = new ServiceCallTask.ServiceCallListener<BaseResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask task, BaseResponse response) {
            requestInFlight = false;
        }
    };

    /**
     * The title replaces the plan placeholder with the plan name, or with an empty string when the
     * name is null; the description is the normalized short description or empty.
     */
    private void showCurrentPlanFooter(TariffDetailsResponse response) {
        final String name = response.getName();
        final String shortDescription = response.getShortDescription();
        final String description = !StringUtils.isEmpty(shortDescription) ? StringUtils.normalize(shortDescription) : "";
        if (currentPlanFooter == null) {
            final View footerView = inflateLayout(R.layout.view_offers_and_extras_currentplan_footer);
            currentPlanFooter = footerView.findViewById(R.id.view_offers_and_extras_currentplan_footer_container);
        }
        final TextView titleView = currentPlanFooter.findViewById(R.id.view_offers_and_extras_currentplan_footer_title);
        final TextView descriptionView = currentPlanFooter.findViewById(R.id.view_offers_and_extras_currentplan_footer_description);
        final View loadingView = currentPlanFooter.findViewById(R.id.view_offers_and_extras_currentplan_footer_loading);
        final RotatingAnimatedView arrow = currentPlanFooter.findViewById(R.id.view_offers_and_extras_currentplan_footer_arrow);
        titleView.setText(getText("texts.screen.offers.tariff.currentplan").replace("{{plan}}", name != null ? name : ""));
        descriptionView.setText(description);

        // While the arrow is rotated, the loading view and the description swap visibility
        // depending on whether the description is null.
        if (arrow.isRotated()) {
            loadingView.setVisibility(description != null ? View.GONE : View.VISIBLE);
            descriptionView.setVisibility(description != null ? View.VISIBLE : View.GONE);
        }

        // The view that the footer click will slide, chosen from this response's description.
        final View target = description == null ? loadingView : descriptionView;

        // Each call sets a new listener, so the slide target always follows the latest response.
        // The slide runs only when toggleRotation returns true: collapse when the arrow ends
        // rotated, expand otherwise.
        currentPlanFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrow.toggleRotation(transitionTimeMs)) {
                    if (arrow.isRotated()) {
                        ViewSlideUtils.collapse(target);
                    } else {
                        ViewSlideUtils.expand(target);
                    }
                }
            }
        });
    }

    /**
     * Ends the ModelEvent subscription before the view goes, so tariff refreshes stop with it.
     */
    @Override
    public void onDestroyView() {
        final Disposable disposable = this.disposable;
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks only the notifications in the last list received; nothing happens until the view
        // model has delivered one.
        if (null != viewModel && null != promotionList) {
            // Mark all NBA as viewed
            for (NotificationProduct notification : promotionList) {
                viewModel.markViewed(notification);
            }
        }
    }

    /**
     * Adds nothing to the superclass start.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sets up the section: promotion wiring first, then tracking, then the category fetch, and
     * finally the load and, for tariffs, the footer refresh.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showContentContainer();
        final ProductType productType = getSection();
        if (productType != null) {
            if (productType == ProductType.PROMOTION) {
                analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_PROMOTIONS), OffersAndExtrasBrowserFragment.this);
                viewModel = ViewModelCompat.getViewModel(this, NotificationsViewModel.class);
                viewModel.setNbaAppContainer(AppScreen.OFFERS_FOR_YOU);
                // Each emission replaces promotionList and reloads, so notification changes redraw
                // the promotion sections; the reload is dropped while loadPending is set.
                viewModel.getVisibleNotifications().observe(getViewLifecycleOwner(), new Observer<List<NotificationProduct>>() {
                    @Override
                    public void onChanged(List<NotificationProduct> notifications) {
                        OffersAndExtrasBrowserFragment.this.promotionList = notifications;
                        reloadContent();
                    }
                });

                // Navigates only when consume returns a link; a null result skips navigation.
                viewModel.getNavigation().observe(getViewLifecycleOwner(), new Observer<LinkStateHolder>() {
                    @Override
                    public void onChanged(LinkStateHolder holder) {
                        LinkWithExtras linkWithExtras = holder.consume();
                        if (linkWithExtras != null) {
                            linkWithExtras.getLink().navigateFragmentWithBundle(OffersAndExtrasBrowserFragment.this, linkWithExtras.getExtras());
                        }
                    }
                });
            }

            // A track-state string passed in the arguments overrides the per-section default. In
            // that case the tariff switch branch, and its update request, is skipped.
            final List<Pair<OmnitureEntry.OmnitureKey, String>> params = new ArrayList<>(1);
            if (getArguments() != null && getArguments().containsKey("omnitureTrackScreen")) {
                params.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, getArguments().getString("omnitureTrackScreen")));
            } else {
                switch (productType) {
                    case TARIFF:
                        params.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - view tariffs"));
                        requestTariffUpdate();
                        break;
                    case ADDON:
                        params.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - view add-ons"));
                        break;
                    case PROMOTION:
                        params.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - view promotions"));
                        break;
                    case SUPPLEMENTARY_SERVICE:
                        params.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - view supplementary services"));
                        break;
                    case IOT_OFFERS:
                        params.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - view iot offers"));
                        break;
                }
            }

            setTrackingData(params);
            trackPageState();

            // Services also send a page view with the page name "Services", in addition to the
            // track state above.
            if (productType.equals(ProductType.SUPPLEMENTARY_SERVICE)) {
                final HashMap<String, String> action = new HashMap<>(1);
                action.put(AnalyticsTracker2.DynamicKey.PAGE_NAME.getValue(), "Services");
                analyticsTracker.trackScreen(analyticsTracker.createScreenContext(TealiumTrackName.PAGE_VIEW_SERVICES.getValue(), action), OffersAndExtrasBrowserFragment.this);
            }

            selectCategory(productType);
        }
        // Reset so a recreated view lists products again instead of opening a detail page, and so
        // its first reload is not blocked.
        initialLoad = true;
        loadPending = false;
        reloadContent();
        // Any earlier subscription is disposed before a new one can replace it.
        final Disposable disposable = this.disposable;
        if (disposable != null) {
            disposable.dispose();
        }
        // The update request is dropped if the one started in the tariff switch is still running.
        // Events are handled on the main thread, so the in-flight flag is only touched there.
        if (productType == ProductType.TARIFF) {
            requestTariffUpdate();
            // refresh the current plan whenever the model changes
            this.disposable = EventBus.observeEvents(ModelEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<ModelEvent>() {
                        @Override
                        public void accept(ModelEvent o) {
                            requestTariffUpdate();
                        }
                    })
                    .subscribe();
        }
    }
}
