/*
 * Base fragment for the offers-and-extras screens. setupContentLayout inflates the shared layout
 * into the container, applies the user's wallpaper, finds the highlight carousel, content
 * container and header, then creates a ProductService on a TaskGroup before handing off to the
 * subclass's inflateView. Highlights are fetched at most once through fetchProductsOnce;
 * productsCallback stores them in Session history and fills the carousel, or collapses it and
 * shows the error view. Product, section and category loads go through ProductService. When a load
 * reports it was not handled, a loading layer is attached to overlayFlipper, and the listeners
 * remove it before navigating or showing an error dialog. Section ids such as "ID_ADDONS" map to
 * ProductType in both directions, fragment arguments carry the product and section extras, and
 * onDestroy cancels both the task group and the service.
 */
package com.ixvoza.mCare.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.model.DisplayProfile;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.OmnitureReplacer;
import com.ixvoza.mCare.analytics.OmnitureTrackState;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.ProductGroup;
import com.ixvoza.mCare.model.ProductInfo;
import com.ixvoza.mCare.model.ScreenContent;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.model.MenuItem;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.requests.HighlightsRequest;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.model.responses.HighlightsResponse;
import com.ixvoza.mCare.model.responses.TariffDetailsResponse;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.model.types.OfferType;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.network.ServiceStatus;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.react.ReactScreen;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.CarouselViewPager;
import com.ixvoza.mCare.ui.custom.ParallaxBackgroundScrollView;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.helpers.OffersAndExtrasAdapter;
import com.ixvoza.mCare.ui.helpers.OffersAndExtrasNavigator;
import com.ixvoza.mCare.ui.helpers.OffersPagerAdapter;
import com.ixvoza.mCare.ui.helpers.ProductService;
import com.ixvoza.mCare.ui.helpers.WallpaperHelper;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.SerializableHolder;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.ViewSlideUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses implement inflateView, which runs after the shared views, offersManager and
 * highlightsHelper are ready, and getTitle, which is read once for the page title. The section and
 * header helpers below use rootView, inflater and contentContainer, so they are only usable after
 * setupContentLayout has run.
 */
public abstract class SubscriptionController extends OffersAndExtrasAbstractMenuFragment {

    /**
     * Listener handed to ProductService.loadHighlights by fetchProductsOnce. On success it records
     * the highlights in Session history under the request's feature type, clears the loading flags
     * and fills the carousel. On failure it collapses the highlights area and shows
     * highlightsError.
     */
    protected ServiceCallTask.ServiceCallListener productsCallback = new ServiceCallTask.ServiceCallListener<HighlightsResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask task, final HighlightsResponse response) {
            if (response.getStatusCodeEnum().isSuccess()) {

                // The history step needs the originating HighlightsRequest. When the result
                // arrives without a task, it is skipped but the highlights are still shown.
                if (task != null) {
                    HighlightsRequest request = (HighlightsRequest) task.getCallable();
                    Session.getInstance().putHistory(request.getFeatureType(), response.getHighlights());
                }
                showHighlightsView();

                // The spinner is only hidden when fetchProductsOnce started a network load and
                // showed it. A result served from cache never set loadingInProgress.
                if (loadingInProgress) hideLoadingShowHighlights();

                loadingInProgress = false;
                // Once dataLoaded is true, every later fetchProductsOnce call returns without
                // loading. The failure branch clears only loadingInProgress, so a later
                // fetchProductsOnce can try again.
                dataLoaded = true;

                final List<ProductInfo> highlights = response.getHighlights();
                // Adapter and pager work is posted to the main looper, so it runs on the UI thread
                // whichever thread delivered the callback. The list is captured in a final local
                // for the Runnable.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showHighlights(highlights);
                    }
                });
            } else {
                loadingInProgress = false;
                // Animated collapse of the highlights area. The error view is made visible
                // separately, so it shows even though the carousel goes away.
                hideHighlights(true);
                highlightsError.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Click listener given to each OffersPagerAdapter built in showHighlights. It records the
     * tracking event before routing. Any exception thrown while routing is logged rather than
     * propagated, so one bad highlight does not break the click handler.
     */
    OffersAndExtrasAdapter.ItemListener<ProductInfo> highlightClickListener = new OffersAndExtrasAdapter.ItemListener<ProductInfo>() {
        @Override
        public void onItemClick(ProductInfo highlight) {
            eventTracker.trackScreenEvent(getScreenName(), "highlight");

            try {
                // When this fragment is an OffersAndExtrasBrowserFragment, its initialLoad flag is
                // cleared before onHighlightClicked navigates away.
                if (SubscriptionController.this instanceof OffersAndExtrasBrowserFragment) {
                    ((OffersAndExtrasBrowserFragment) SubscriptionController.this).initialLoad = false;
                }
                onHighlightClicked(highlight);
            } catch (Exception e) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "Error on Highlights click", e);
            }
        }
    };

    /**
     * Owned by this fragment. It is passed to ProductService.create and cancelled in onDestroy.
     */
    private TaskGroup executorManager = new TaskGroup();
    private ProductService offersManager;
    /**
     * Together with dataLoaded, guards fetchProductsOnce so only one highlights load is started
     * and none after a success.
     */
    private boolean loadingInProgress = false;
    private boolean dataLoaded = false;

    /**
     * Set in setupContentLayout. findViewInRoot searches it, and showHighlights re-lays it out
     * after the carousel expands.
     */
    private ViewGroup rootView;
    /**
     * Holds the views added by addSectionView, and becomes visible on the first such call.
     */
    protected ViewGroup customHeader;
    /**
     * Receives the sections built by addSection and addErrorSection. clearContent empties it.
     */
    private MCareLinearLayout contentContainer;
    private View highlightsLoading;
    private View highlightsView;
    private CarouselViewPager highlightsViewPager;
    private View highlightsError;

    /**
     * Builds the row views for addSection. Its product id is set to the screen name at the end of
     * setupContentLayout.
     */
    private OffersAndExtrasAdapter highlightsHelper;
    /**
     * When set through setProduct, this value wins over the EXTRA_PRODUCT argument in getProduct.
     */
    private Product product;
    /**
     * Last product chosen from a highlight. handleProductList uses it when the loaded list is
     * empty or has more than one entry.
     */
    private Product parentProduct;
    /**
     * Kept from setupContentLayout for later inflation in addSection, addErrorSection and
     * addSectionView.
     */
    private LayoutInflater inflater;

    @Override
    public void setupContentLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot true and a non-null container, inflate returns the container itself.
        // So rootView is the container, and its parent is cast below to the parallax scroll view.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_menu_offers_and_extras_abstract, container, true);

        ParallaxBackgroundScrollView parrallaxBackgroundScrollView = (ParallaxBackgroundScrollView) rootView.getParent();
        // The wallpaper comes from the session's user group and home background icon. The two
        // trailing false flags are passed through unchanged.
        DisplayProfile currentUserWallpaperCode = Session.getInstance().getUserGroup();
        int currentWallpaperIsStatic = Session.getInstance().getHomeBackgroundIcon();

        WallpaperHelper.setUserWallpaper(getContext(), parrallaxBackgroundScrollView, currentUserWallpaperCode, currentWallpaperIsStatic, false, false);

        // All shared views are looked up before inflateView runs, so subclass code there can
        // already use them.
        highlightsViewPager = (CarouselViewPager) findViewInRoot(R.id.fragment_menu_offers_and_extras_view_highlights_viewpager);
        contentContainer = (MCareLinearLayout) findViewInRoot(R.id.fragment_menu_offers_and_extras_content_container);
        customHeader = (ViewGroup) findViewInRoot(R.id.fragment_menu_offers_and_extras_customheader);
        highlightsLoading = findViewInRoot(R.id.fragment_menu_offers_and_extras_view_highlights_loading);
        highlightsView = findViewInRoot(R.id.fragment_menu_offers_and_extras_view_highlights);
        highlightsError = findViewInRoot(R.id.fragment_menu_offers_and_extras_view_highlights_error);
        TextView page_title = (TextView) findViewInRoot(R.id.fragment_menu_offers_and_extras_page_title);

        page_title.setText(getTitle());

        this.inflater = inflater;

        // The service is created on this fragment's task group, which onDestroy cancels together
        // with the service.
        offersManager = ProductService.create(executorManager);
        highlightsHelper = new OffersAndExtrasAdapter(getContext(), inflater);

        // Called after offersManager and highlightsHelper exist, so a subclass may start fetches
        // or add sections from inside inflateView.
        inflateView(inflater, container, savedInstanceState);

        highlightsHelper.setProductId(getScreenName());
    }

    protected abstract void inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract String getTitle();

    /**
     * The highlights area is made visible first because hideHighlights may have set it to GONE.
     * Only then does the spinner inside it show.
     */
    public void showLoading() {
        showHighlightsView();
        highlightsLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Called from productsCallback and again when the expand animation ends. clearAnimation stops
     * any running spinner animation before hiding it. INVISIBLE keeps the spinner's space in the
     * layout.
     */
    private void hideLoadingShowHighlights() {
        highlightsLoading.clearAnimation();
        highlightsLoading.setVisibility(View.INVISIBLE);
        highlightsViewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Default source is every fixed service in the session portfolio. Subclasses may override it.
     */
    protected List<ServiceDetails> getCachedProducts() {
        return Session.getInstance().getPortfolio().getAllFixedServices();
    }

    /**
     * No-op hook, reached through productsListener.onActivated once openSectionByKey's category
     * load finishes.
     */
    protected void onProductsLoaded(List<Product> activated, List<Product> deactivated) {
    }

    @Override
    public void inflateFooter(LayoutInflater inflater, @Nullable RecyclerScrollView container, @Nullable Bundle savedInstanceState) {
        // Do nothing
    }

    @Override
    protected boolean isParallax() {
        return false;
    }

    /**
     * Undoes showLoadingLayer by going back in overlayFlipper. It is skipped when the fragment has no
     * activity. The activity must be an ActivityBase.
     */
    public void hideLoadingLayer() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((ActivityBase) activity).goBack(overlayFlipper, R.anim.fade_and_zoom_in, 0);
        }
    }

    /**
     * Attaches a LoadingLayerFragment into overlayFlipper. It is skipped when the fragment has no
     * activity.
     */
    public void showLoadingLayer() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((ActivityBase) activity).attachFragment(overlayFlipper, new LoadingLayerFragment(), null, R.anim.fade_and_zoom_in, 0, true);
        }
    }

    /**
     * Converts the clicked highlight into a Product, then routes on the activation type. BANNER
     * and _UNKNOWN do nothing. URL_DIRECT and both WTAI types open the activation detail string as
     * a link. Every other activation type is routed by product type. Overriders must call super to
     * keep this routing.
     */
    @CallSuper
    protected void onHighlightClicked(ProductInfo info) {

        Product product = offersManager.toProduct(info);

        ProductType productTypeEnum = product.getTypeEnum();

        // This "0" parent class id is what the final branch passes to openProduct as parentId.
        product.setParentClassId("0");

        switch (info.getActivationType()) {
            case BANNER:
            case _UNKNOWN:
                break;
            case URL_DIRECT:
                Link.fromPageTypeAndUrl(MenuType.URL, info.getActivationTypeDetail()).navigateFragment(this);
                break;
            case WTAI:
            case WTAI_DIRECT:
                Link.fromPageTypeAndUrl(MenuType.WTAI, info.getActivationTypeDetail()).navigateFragment(this);
                break;
            default:
                // Add-ons and supplementary services open the SUBSCRIPTION_PRODUCTS screen in a
                // ReactActivity. The bundle carries the type name, the model "product" and the
                // product id.
                if (productTypeEnum == ProductType.ADDON ||
                        productTypeEnum == ProductType.SUPPLEMENTARY_SERVICE) {
                    Bundle bundle = new Bundle();
                    bundle.putString("productType", productTypeEnum.toString());
                    bundle.putString("productModel", "product");
                    bundle.putString("productId", product.getProductID());
                    getActivity().startActivity(ReactActivity.createIntent(getActivity(), ReactScreen.SUBSCRIPTION_PRODUCTS, true, bundle));
                } else if (productTypeEnum == ProductType.TARIFF) {
                    // Tariffs go straight to the product detail page without a load. The parent
                    // product is still recorded.
                    setParentProduct(product);
                    openProductPage(product.getTypeEnum(), product);
                } else if (productTypeEnum != ProductType._UNKNOWN) {
                    // For the remaining known types, the parent is stored before openProduct so
                    // handleProductList can fall back on it. finishOnDismiss is false, so an error
                    // dialog here does not go back. A product of type _UNKNOWN does nothing.
                    setParentProduct(product);
                    openProduct(product.getTypeEnum(), product.getProductID(), product.getParentClassId(), false);
                }
                break;
        }
    }

    protected void showContentContainer() {
        contentContainer.setVisibility(View.VISIBLE);
    }

    protected void hideContentContainer() {
        contentContainer.setVisibility(View.GONE);
    }

    // Click methods

    protected final void openProductWebView(Product product) {
        String webviewKey;

        List<Pair<OmnitureEntry.OmnitureKey, String>> omnitureKeyList = new ArrayList<>(2);
        switch (product.getTypeEnum()) {
            case ADDON:
                omnitureKeyList.add(new OmnitureTrackState("offers and extras - mobile site subscription"));
                omnitureKeyList.add(new OmnitureReplacer("<product type>", "add-ons"));
                omnitureKeyList.add(new OmnitureReplacer("<product name>", product.getProductName()));

                webviewKey = "texts.webviews.addons.";
                break;
            case TARIFF:
                omnitureKeyList.add(new OmnitureTrackState("offers and extras - webview change <tariff name>"));
                omnitureKeyList.add(new OmnitureReplacer("<tariff name>", product.getProductName()));

                webviewKey = "texts.webviews.tariffs.";
                break;
            case PROMOTION:
                omnitureKeyList.add(new OmnitureTrackState("offers and extras - mobile site subscription"));
                omnitureKeyList.add(new OmnitureReplacer("<product type>", "promotions"));
                omnitureKeyList.add(new OmnitureReplacer("<product name>", product.getProductName()));

                webviewKey = "texts.webviews.promotions.";
                break;
            case SUPPLEMENTARY_SERVICE:
                omnitureKeyList.add(new OmnitureTrackState("offers and extras - mobile site subscription"));
                omnitureKeyList.add(new OmnitureReplacer("<product type>", "supplementary services"));
                omnitureKeyList.add(new OmnitureReplacer("<product name>", product.getProductName()));

                webviewKey = "texts.webviews.supplementaryservices.";
                break;
            case IOT_OFFERS:
                omnitureKeyList.add(new OmnitureTrackState("offers and extras - mobile site subscription"));
                omnitureKeyList.add(new OmnitureReplacer("<product type>", "iot offers"));
                omnitureKeyList.add(new OmnitureReplacer("<product name>", product.getProductName()));

                webviewKey = "texts.webviews.iotoffers.";
                break;
            case SPECIAL_OFFER:
                omnitureKeyList.add(new OmnitureTrackState("offers and extras - mobile site subscription"));
                omnitureKeyList.add(new OmnitureReplacer("<product type>", "special offers"));
                omnitureKeyList.add(new OmnitureReplacer("<product name>", product.getProductName()));

                webviewKey = "texts.webviews.specialoffers.";
                break;
            case MEMBER_GET_MEMBER:
                omnitureKeyList.add(new OmnitureTrackState("offers and extras - mobile site subscription"));
                omnitureKeyList.add(new OmnitureReplacer("<product type>", "member get member"));
                omnitureKeyList.add(new OmnitureReplacer("<product name>", product.getProductName()));

                webviewKey = "texts.webviews.membergetmember.";
                break;
            default:
                AppLogger.logWarning(AppLogger.LogCategory.UI, "Handling of Vodafone Mobile Site for subscriptions not executed. Product type " + product.getTypeEnum() + " not supported.");
                return;
        }

        Bundle bundle = new Bundle();
        // The title key is the type prefix chosen above with the product id appended.
        bundle.putString(BrowserActivity.titleKey, getText(webviewKey + product.getProductID()));
        Link.fromPageTypeAndUrl(MenuType.VDF_MOBILE_SITE, product.getDetailActivationType()).navigateFragmentWithFlag(this, bundle, false);

        // Tracking is sent after navigation has been requested, using the entries collected in the
        // switch.
        omnitureTracker.trackByList(getActivity(), Session.getInstance(), omnitureKeyList);
    }

    /**
     * Opens the same activation detail as openProductWebView, but as a NATIVE_BROWSER link with no
     * extras and no tracking.
     */
    protected final void openNativeBrowser(Product product) {
        Link.fromPageTypeAndUrl(MenuType.NATIVE_BROWSER, product.getDetailActivationType()).navigateFragmentWithFlag(this, null, false);
    }

    /**
     * Maps the current section to its id and back to a ProductType, then clears that category.
     * With no or an unknown EXTRA_SECTION, the id is "" and clearCategory receives null.
     */
    protected void reloadSection() {
        offersManager.clearCategory(getSectionFromId(getSectionId()));
    }

    /**
     * Only calls clearCategory for the given type. It starts no request itself.
     */
    protected void loadSection(ProductType type) {
        offersManager.clearCategory(type);
    }

    /**
     * Inverse of getSectionId for its five ids. Any other id, including "", returns null. A null
     * id throws NullPointerException, because a Java switch on a null String does.
     */
    ProductType getSectionFromId(String id) {
        switch (id) {
            case "ID_ADDONS":
                return ProductType.ADDON;
            case "ID_PLANS":
                return ProductType.TARIFF;
            case "ID_PROMOTIONS":
                return ProductType.PROMOTION;
            case "ID_SERVICES":
                return ProductType.SUPPLEMENTARY_SERVICE;
            case "ID_IOTS":
                return ProductType.IOT_OFFERS;
            default:
                return null;
        }
    }

    protected boolean hasProductListExtra() {
        // True only when arguments exist and contain the EXTRA_PRODUCT_LIST key, whatever its
        // value.
        return getArguments() != null && getArguments().containsKey("EXTRA_PRODUCT_LIST");
    }

    protected void showInfoPopup(View customTitle, String message) {
        ImageLoader.with(getContext(), Session.getInstance()).loadDeprecated(message).into(customTitle);
    }

    protected void openSectionList(ProductType type, Product parent) {
        OffersAndExtrasNavigator.openOffersAndExtras(this, type, parent);
    }

    protected void openSectionListWithBundle(ProductType type, Product parent, Bundle bundle) {
        OffersAndExtrasNavigator.openOffersAndExtrasWithBundle(this, type, parent, bundle);
    }

    /**
     * Also forwards this fragment's EXTRA_PRODUCT_ID argument, so arguments must be set.
     */
    protected void openProductPage(ProductType type, Product product) {
        OffersAndExtrasNavigator.openProductDetail(this, type, product, getProductId());
    }

    protected void openProductPageWithBundle(ProductType type, Product product, Bundle bundle) {
        OffersAndExtrasNavigator.openProductDetailWithBundle(this, type, product, getProductId(), bundle);
    }

    /**
     * Example: on first call loadHighlights may report a cache hit; then no spinner shows and
     * loadingInProgress stays false. Otherwise the flag is set and the spinner shown until
     * productsCallback runs. After a success, dataLoaded blocks every further call.
     */
    protected void fetchProductsOnce(OfferType offerType) {
        if (!loadingInProgress && !dataLoaded) {
            boolean fetchedFromCache = offersManager.loadHighlights(this, offerType, productsCallback);
            if (!fetchedFromCache) {
                loadingInProgress = true;
                showLoading();
            }
        }
    }

    protected void fetchProductsWithCallback(ServiceCallTask.ServiceCallListener<TariffDetailsResponse> tariffCallback, ServiceCallTask.ServiceCallListener otherCallback) {
        offersManager.loadOffers(this, tariffCallback, otherCallback);
    }

    /**
     * Returns the service's handled flag. When it is false, the result arrives later through the
     * listener from createProductsListener, so a loading layer covers the screen until then.
     */
    protected boolean openProduct(ProductType type, String productId, String parentId, boolean finishOnDismiss) {
        boolean handled = offersManager.loadProducts(this, type, productId, parentId, createProductsListener(finishOnDismiss));

        if (!handled)
            showLoadingLayer();

        return handled;
    }

    /**
     * Both outcomes remove the loading layer first. On failure, the error dialog uses this
     * fragment's section. finishOnDismiss decides whether dismissing that dialog triggers a back
     * press.
     */
    ProductService.ProductCallback createProductsListener(final boolean finishOnDismiss) {
        return new ProductService.ProductCallback() {
            @Override
            public void onFailure(ServiceStatus srvStatusCode, String httpStatusCode, ScreenContent screenContent) {
                hideLoadingLayer();
                showError((ActivityBase) getActivity(), getSection(), srvStatusCode, httpStatusCode, finishOnDismiss);
            }

            @Override
            public void onProducts(List<Product> products) {
                hideLoadingLayer();
                // Routing depends on the list size. See handleProductList.
                handleProductList(products);
            }
        };
    }

    /**
     * Order of precedence: the field set by setProduct, then the Product wrapped in the
     * EXTRA_PRODUCT SerializableHolder, then null. A cast or unwrap failure is logged and yields
     * null.
     */
    protected Product getProduct() {
        if (product != null) return product;
        else if ((getArguments() != null && getArguments().containsKey("EXTRA_PRODUCT"))) {
            try {
                return (Product) ((SerializableHolder) getArguments().getSerializable("EXTRA_PRODUCT")).getValue();
            } catch (Exception e) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "OffersAndExtrasAbstractFragment - Error getting Serializable Product", e);
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // Pending work on both the task group and the service is cancelled. The null check covers
        // a fragment destroyed before setupContentLayout created offersManager.
        super.onDestroy();

        executorManager.cancelAll();

        if (offersManager != null)
            offersManager.cancelAll();
    }

    // Getter and Setters

    protected void setProduct(Product product) {
        this.product = product;
    }

    /**
     * Requires arguments to be set. Unlike getSection, there is no null check, and a missing key
     * gives null.
     */
    protected String getProductId() {
        return getArguments().getString("EXTRA_PRODUCT_ID");
    }

    protected String getProductParentId() {
        return getArguments().getString("EXTRA_PRODUCT_PARENT_ID");
    }

    protected String getParentProductParentId() {
        return getArguments().getString("EXTRA_PARENT_PRODUCT_PARENT_ID");
    }

    protected void setParentProduct(Product product) {
        this.parentProduct = product;
    }

    protected Product getParentProduct() {
        return parentProduct;
    }

    /**
     * Reverse of getSectionFromId. Types without an id here, and a missing section, give "".
     */
    protected String getSectionId() {
        ProductType section = getSection();
        if (section != null)
            switch (section) {
                case ADDON:
                    return "ID_ADDONS";
                case TARIFF:
                    return "ID_PLANS";
                case PROMOTION:
                    return "ID_PROMOTIONS";
                case SUPPLEMENTARY_SERVICE:
                    return "ID_SERVICES";
                case IOT_OFFERS:
                    return "ID_IOTS";
                default:
                    return "";
            }
        return "";
    }

    /**
     * valueOf needs the exact enum constant name. An unknown name or a null string value throws,
     * and that is logged and turned into null.
     */
    protected ProductType getSection() {
        if (getArguments() != null) {
            try {
                if (getArguments().containsKey("EXTRA_SECTION")) {
                    return ProductType.valueOf(getArguments().getString("EXTRA_SECTION"));
                }
            } catch (Exception e) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "OffersAndExtrasAbstractFragment - getSectionEnum", e);
            }
        }

        return null;
    }

    /**
     * Requires arguments to be set. A missing key gives null.
     */
    protected String getPushTargetMsisdn() {
        return getArguments().getString("EXTRA_PUSH_TARGET_MSISDN");
    }

    protected boolean isCurrentPlan() {
        // Defaults to false when the key is absent. Arguments must be set.
        return getArguments().getBoolean("EXTRA_TARIFF_IS_CURRENT_PLAN", false);
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must run on a looper thread. The
     * back press runs after the current message finishes, not inside the caller's stack.
     */
    protected void goBackDeferred() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Example: one product opens that product's page. Two or more open the section list for the
     * parent's type. An empty list opens the parent product's own page. In the last two cases a
     * parent product must already be set, as onHighlightClicked does before openProduct.
     */
    protected void handleProductList(List<Product> products) {
        if (products.size() == 1) {
            openProductPage(products.get(0).getTypeEnum(), products.get(0));
        } else if (products.size() > 1) {
            openSectionList(getParentProduct().getTypeEnum(), getParentProduct());
        } else {
            openProductPage(getParentProduct().getTypeEnum(), getParentProduct());
        }
    }

    /**
     * No-op hook, reached through productsListener.onTariffs.
     */
    protected void onPromotionsLoaded(List<ProductGroup> tariffs) {
    }

    /**
     * Listener used by openSectionByKey. Each callback removes the loading layer before passing
     * the result on. Errors go through showProductError, so dismissing that dialog goes back.
     */
    private ProductService.ProductListener productsListener = new ProductService.ProductListener() {
        @Override
        public void onError(ServiceStatus srvStatusCode, String httpStatusCode) {
            hideLoadingLayer();
            showProductError(srvStatusCode, httpStatusCode);
        }

        @Override
        public void onActivated(List<Product> activated, List<Product> deactivated) {
            hideLoadingLayer();
            onProductsLoaded(deactivated, activated);
        }

        @Override
        public void onTariffs(List<ProductGroup> tariffs) {
            hideLoadingLayer();
            onPromotionsLoaded(tariffs);
        }
    };

    /**
     * The title and message depend on the status. SRV_SERVICE_EXCEPTION uses a warning title and a
     * type- and HTTP-code-specific key. SUCCESS means an empty result and uses a type-specific "no
     * available" text. Any other status keeps the error title and asks BaseResponse for the
     * message.
     */
    public static void showError(final ActivityBase activity, ProductType type, ServiceStatus srvStatusCode, String httpStatusCode, final boolean finishOnDismiss) {
        Session session = Session.getInstance();

        String title = session.getStringOrKey("texts.error.title");
        String message = null;

        // Fallback text for the lookups below. Example: TARIFF with SRV_SERVICE_EXCEPTION and HTTP
        // code "503" reads "texts.exception.tariff.503", or this text when that key is absent.
        String defaultMessage = session.getStringOrKey("texts.screen.offers.errors.nodata");
        if (srvStatusCode == ServiceStatus.SRV_SERVICE_EXCEPTION) {
            title = session.getStringOrKey("texts.warning.title");
            if (type != null) {
                switch (type) {
                    case ADDON:
                        message = session.getStringOr("texts.exception.addons." + httpStatusCode, defaultMessage);
                        break;
                    case TARIFF:
                        message = session.getStringOr("texts.exception.tariff." + httpStatusCode, defaultMessage);
                        break;
                    case PROMOTION:
                        message = session.getStringOr("texts.exception.promotions." + httpStatusCode, defaultMessage);
                        break;
                    case SUPPLEMENTARY_SERVICE:
                        message = session.getStringOr("texts.exception.supplementaryservices." + httpStatusCode, defaultMessage);
                        break;
                    default:
                        break;
                }
            }
        } else if (srvStatusCode == ServiceStatus.SUCCESS) {
            title = session.getStringOrKey("texts.warning.title");
            // Types without their own case under SUCCESS keep this no-data message.
            message = session.getStringOrKey("texts.screen.offers.errors.nodata");
            if (type != null) {
                switch (type) {
                    case ADDON:
                        message = session.getStringOr("texts.addons.noavailableaddons", defaultMessage);
                        break;
                    case TARIFF:
                        message = session.getStringOr("texts.addons.noavailabletariffs", defaultMessage);
                        break;
                    case PROMOTION:
                        message = session.getStringOr("texts.promotion.noavailablepromos", defaultMessage);
                        break;
                    case SUPPLEMENTARY_SERVICE:
                        message = session.getStringOr("texts.addons.noavailablesupplementaryservices", defaultMessage);
                        break;
                    default:
                        break;
                }
            }
        } else {
            message = BaseResponse.getUiStatusMessage(session, srvStatusCode, httpStatusCode);
        }

        // The dialog is only built for a live activity. Otherwise the error is only logged, and no
        // back navigation happens even with finishOnDismiss.
        if (activity == null || activity.isFinishing()) {
            AppLogger.logWarning(AppLogger.LogCategory.UI, "Was executing OffersAndExtrasAbstractFragment.showError() but activity is finishing!");
        } else {
            final MCareDialog.MCareDialogBuilder mCareAlertDialog = new MCareDialog.MCareDialogBuilder(activity);

            mCareAlertDialog.setCancelable(true);
            mCareAlertDialog.setTitle(title);
            mCareAlertDialog.setMessage(message);
            mCareAlertDialog.setNegativeButton(session.getStringOrResource("texts.inapp.ok", R.string.texts_inapp_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            Dialog dialog = mCareAlertDialog.create();
            dialog.setCanceledOnTouchOutside(true);

            // The dismiss listener fires for the OK button, a back-key cancel and a touch outside
            // alike, so any of these goes back when finishOnDismiss is true.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (finishOnDismiss) activity.onBackPressed();
                }
            });

            dialog.show();
        }
    }

    private void showHighlightsView() {
        highlightsView.setVisibility(View.VISIBLE);
    }

    /**
     * Fixed no-data warning. Dismissing it in any way always goes back, using getActivity, which
     * must still be attached then.
     */
    protected void showNoDataDialog() {
        MCareDialog.MCareDialogBuilder mCareAlertDialog = new MCareDialog.MCareDialogBuilder(getContext());

        mCareAlertDialog.setCancelable(true);
        mCareAlertDialog.setTitle(Session.getInstance().getStringOrResource("texts.warning.title", R.string.texts_warning_title));
        mCareAlertDialog.setMessage(getText("texts.screen.offers.errors.nodata"));
        mCareAlertDialog.setNegativeButton(Session.getInstance().getStringOrResource("texts.inapp.ok", R.string.texts_inapp_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = mCareAlertDialog.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getActivity().onBackPressed();
            }
        });
        dialog.show();
    }

    protected void showProductError(ServiceStatus srvStatusCode, String httpStatusCode) {
        // Unlike createProductsListener's path, this always passes finishOnDismiss true, so the
        // screen backs out after the dialog.
        showError((ActivityBase) getActivity(), getSection(), srvStatusCode, httpStatusCode, true);
    }

    /**
     * A null or empty list collapses the highlights area with animation. Otherwise a new pager
     * adapter is built on the child fragment manager with highlightClickListener, set on the
     * carousel and expanded.
     */
    protected void showHighlights(@Nullable List<ProductInfo> highlights) {
        if (!ListUtils.isEmpty(highlights)) {
            showHighlightsView();

            OffersPagerAdapter offersPagerAdapter = new OffersPagerAdapter(getChildFragmentManager(), highlights, highlightClickListener);
            highlightsViewPager.setCarouselAdapter(getActivity(), offersPagerAdapter);

            // Keep the carousel height proportional to its width
            highlightsViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener stays registered, so this runs on every global layout pass.
                    // Example: a width of 1080 px gives a height of (int) 1015.2 = 1015 px.
                    highlightsViewPager.setViewPagerHeight((int) (highlightsViewPager.getWidth() * 0.94));
                }
            });

            // When the expand ends, the spinner is hidden, the pager shown and the root re-laid
            // out to take the new height.
            ViewSlideUtils.expand(highlightsViewPager, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    hideLoadingShowHighlights();
                    rootView.requestLayout();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        } else {
            hideHighlights(true);
        }
    }

    /**
     * An empty item list adds nothing. A null title leaves the title view as the layout defines
     * it. The local contentContainer is the section's inner list. this.contentContainer is the
     * fragment's container that receives the section.
     */
    protected void addSection(String title, List<MenuItem> items, OffersAndExtrasAdapter.ItemListener itemListener) {
        if (items.size() > 0) {
            // attachToRoot false resolves layout params against the container without adding the
            // view. It is added explicitly below with match-parent width.
            ViewGroup section = (ViewGroup) inflater.inflate(R.layout.fragment_menu_offers_and_extras_section, contentContainer, false);

            TextView sectionTitle = (TextView) section.findViewById(R.id.fragment_menu_offers_and_extras_section_title);
            if (title != null) {
                sectionTitle.setText(title);
                sectionTitle.setVisibility(View.VISIBLE);
            }

            LinearLayout contentContainer = (LinearLayout) section.findViewById(R.id.fragment_menu_offers_and_extras_section_content);

            for (MenuItem item : items) {
                // Each row is built by highlightsHelper with the caller's listener and stretched
                // to full width.
                View childView = highlightsHelper.createItemView(contentContainer, item, itemListener);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentContainer.addView(childView, layoutParams);
            }

            LinearLayout.LayoutParams sectionParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            this.contentContainer.addView(section, sectionParams);
        }
    }

    /**
     * Always adds one section, even when every text is empty. Each of the title, subtext and
     * call-to-action views is hidden when its text is empty and filled otherwise.
     */
    protected void addErrorSection(String title, String subtext, String failCTA, View.OnClickListener failCTAListener) {
        ViewGroup section = (ViewGroup) inflater.inflate(R.layout.fragment_menu_offers_and_extras_section, contentContainer, false);
        ViewGroup contentContainer = (ViewGroup) section.findViewById(R.id.fragment_menu_offers_and_extras_section_content);

        // Inflated with no parent, so its root layout attributes are not applied. addView gives it
        // default params.
        LinearLayout errorContent = (LinearLayout) inflater.inflate(R.layout.view_offers_and_extras_error_content, null);
        contentContainer.addView(errorContent);

        // The lookups search the section's inner container, which now holds the error content
        // added above.
        MCareTextView titleView = (MCareTextView) contentContainer.findViewById(R.id.view_offers_and_extras_error_content_title);
        if (StringUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        MCareTextView subtextView = (MCareTextView) contentContainer.findViewById(R.id.view_offers_and_extras_error_content_text);
        if (StringUtils.isEmpty(subtext)) {
            subtextView.setVisibility(View.GONE);
        } else {
            subtextView.setVisibility(View.VISIBLE);
            subtextView.setText(subtext + " ");
        }

        MCareTextView failCTAView = (MCareTextView) contentContainer.findViewById(R.id.view_offers_and_extras_error_content_text_bold);
        if (StringUtils.isEmpty(failCTA)) {
            failCTAView.setVisibility(View.GONE);
        } else {
            failCTAView.setVisibility(View.VISIBLE);
            SpannableString failCTASStr = new SpannableString(failCTA);
            // The underline spans the whole call-to-action text. The listener is only attached
            // when that text is shown.
            failCTASStr.setSpan(new UnderlineSpan(), 0, failCTASStr.length(), 0);
            failCTAView.setText(failCTASStr);
            failCTAView.setOnClickListener(failCTAListener);
        }

        this.contentContainer.addView(section);
    }

    protected void clearContent() {
        contentContainer.removeAllViews();
    }

    /**
     * The animated path sets GONE only when the collapse ends. The other path hides the view at
     * once.
     */
    protected void hideHighlights(boolean animated) {
        if (animated) {
            ViewSlideUtils.collapse(highlightsView, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    highlightsView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        } else {
            highlightsView.setVisibility(View.GONE);
        }
    }

    /**
     * Works only after setupContentLayout has set rootView.
     */
    protected View findViewInRoot(int id) {
        return findChildView(rootView, id);
    }

    protected ViewGroup getContentContainer() {
        return contentContainer;
    }

    /**
     * Each call adds another view to customHeader, sized against it, and makes the header visible.
     * The caller fills in the returned view.
     */
    protected View addSectionView(int res) {
        View view = inflater.inflate(res, customHeader, false);
        customHeader.addView(view);
        customHeader.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Maps the section id first. An unknown id passes a null type to openProduct.
     */
    protected boolean openProductBySection(String section, String productId, String parentId, boolean finishOnDismiss) {
        return openProduct(getSectionFromId(section), productId, parentId, finishOnDismiss);
    }

    /**
     * Loads the category for the mapped section. The results reach productsListener, and a loading
     * layer is shown when the service reports the load as not handled.
     */
    protected boolean openSectionByKey(String section) {
        boolean handled = offersManager.loadCategoryItems(this, getSectionFromId(section), productsListener);

        if (!handled) {
            showLoadingLayer();
        }

        return handled;
    }
}
