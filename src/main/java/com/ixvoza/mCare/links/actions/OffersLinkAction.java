package com.ixvoza.mCare.links.actions;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import org.koin.java.KoinJavaComponent;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.OmnitureTracker;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.extensions.OperationResultExtensionsKt;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.ProductGroup;
import com.ixvoza.mCare.model.PegaCampaignContext;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.ScreenContent;
import com.ixvoza.mCare.model.requests.GroupedTariffPlansRequest;
import com.ixvoza.mCare.model.requests.IotOfferRequest;
import com.ixvoza.mCare.model.requests.MgmCampaignRequest;
import com.ixvoza.mCare.model.requests.PegaProductRequest;
import com.ixvoza.mCare.model.requests.ProductRequest;
import com.ixvoza.mCare.model.requests.SessionAwareRequest;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.model.responses.CampaignResponse;
import com.ixvoza.mCare.model.responses.ProductResponse;
import com.ixvoza.mCare.model.responses.ResultsResponse;
import com.ixvoza.mCare.model.responses.ShortProductsResponse;
import com.ixvoza.mCare.model.types.ActivationType;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.react.ReactScreen;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.delegate.ClickDelegate;
import com.ixvoza.mCare.ui.fragments.SubscriptionController;
import com.ixvoza.mCare.ui.fragments.OffersAndExtrasBrowserFragment;
import com.ixvoza.mCare.ui.fragments.OffersAndExtrasDetailFragment;
import com.ixvoza.mCare.ui.fragments.SwapPre2PreHelper;
import com.ixvoza.mCare.ui.fragments.AbstractMenuFragment;
import com.ixvoza.mCare.ui.helpers.PegaCampaignKt;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.ParamUtils;
import com.ixvoza.mCare.utils.SerializableHolder;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Opens offers and extras from a link, either from a "$$"-separated tangled product id or from
 * section extras in the bundle.
 */
public class OffersLinkAction<T extends AbstractMenuFragment> extends FragmentLinkAction<T> {

    /**
     * Resolved from Koin when the action is constructed.
     */
    protected OmnitureTracker analytics = KoinJavaComponent.get(OmnitureTracker.class);

    public OffersLinkAction(@NonNull Class<T> fragmentClass) {
        super(fragmentClass);
    }

    /**
     * An empty product id is left out of the bundle. Promotions send the request name as
     * productType, other types the response name.
     */
    private void openSubscriptionProducts(ActivityBase activity, ProductType productType, boolean isListNavigation, String productId) {
        Bundle bundle = new Bundle();

        if (!StringUtils.isEmpty(productId)) {
            bundle.putString("productId", productId);
        }

        // "category" opens a list and "product" a single item.
        bundle.putString("productModel", isListNavigation ? "category" : "product");

        if (productType.equals(ProductType.PROMOTION)) {
            bundle.putString("productType", productType.getRequestName());
        } else {
            bundle.putString("productType", productType.getResponseName());
        }

        ReactActivity.launchActivity(activity, ReactScreen.SUBSCRIPTION_PRODUCTS, true, bundle);
    }

    @Override
    public void performActivityAction(@NonNull Link link, @NonNull ActivityBase activity, @Nullable ViewFlipper viewFlipper, @Nullable Bundle bundle) {

        // Checked despite @NonNull because the fragment path can pass a null activity.
        if (activity == null) {
            AppLogger.logError(AppLogger.LogCategory.LINKS, "Activity instance cannot be null. Cancelling open action.");
            return;
        }
        // An empty bundle lets the lookups below and the writes in openDestination run without
        // null checks.
        if (bundle == null) {
            bundle = new Bundle();
        }

        final String productTangledId = bundle.getString("EXTRA_PRODUCT_TANGLED");

        if (!TextUtils.isEmpty(productTangledId)) {
            // The tangled id holds three parts split on "$$": a parent id or "0", a product type
            // number and a product id. For example, "0$$5$$X9" gives list navigation, type 5 and
            // id X9, while "P1$$5$$X9" gives parent P1, type 5 and id X9.
            String[] params = productTangledId.split("\\$\\$");
            Integer type = null;
            boolean isListNavigation;
            String parentId = null;

            // With a single part, params[1] is out of range. That exception is caught here too, so
            // type stays null and the code goes on to the length check.
            try {
                type = Integer.parseInt(params[1]);
            } catch (Exception e) {
                AppLogger.logWarning(AppLogger.LogCategory.LINKS, "Invalid destination product type" + (params.length > 1 ? params[1] : ""));
            }

            // Fewer than three parts only logs a warning, and nothing is opened.
            if (params.length > 2) {
                if ("0".equals(params[0])) {
                    isListNavigation = true;
                } else {
                    isListNavigation = false;
                    parentId = params[0];
                }

                HashMap<String, String> queryParameters = ParamUtils.getHashMapExtra(bundle, "ARG_QUERY_PARAMETERS", new HashMap<>());

                String campaignContactId = null;
                String campaignCode = null;

                // A push campaign wins over the link's "campaign" query parameter, so at most one
                // of campaignContactId and campaignCode is set.
                if (bundle.containsKey("EXTRA_PUSH_CAMPAIGN_ID")) {
                    // Push campaign
                    PegaCampaignContext campaignContext = PegaCampaignKt.getOutboundCampaign(bundle);

                    if (campaignContext != null && campaignContext.getDetails() != null) {
                        campaignContactId = campaignContext.getDetails().getCampaignContactId();
                    }
                } else if (queryParameters.containsKey("campaign")) {
                    // Campaign code from the link's query parameters
                    campaignCode = queryParameters.get("campaign");
                }

                ProductType productType = ProductType.fromTypeNumber(type);

                // Addons and supplementary services go straight to the subscription screen, so
                // openDestination never rewrites the bundle for them.
                if (productType == ProductType.ADDON || productType == ProductType.SUPPLEMENTARY_SERVICE) {
                    openSubscriptionProducts(activity, productType, isListNavigation, params[2]);
                } else {
                    // Open Detail or List view of products with prefilled and expanded bundle parameters
                    openDestination(activity, bundle, link, OffersAndExtrasDetailFragment.class, type, params[2], parentId, isListNavigation, campaignContactId, campaignCode);
                }
            } else {
                AppLogger.logWarning(AppLogger.LogCategory.LINKS, "Incomplete destination url? " + productTangledId);
            }
        } else {
            if (ProductType.ADDON.toString().equals(bundle.getString("EXTRA_SECTION")) || ProductType.SUPPLEMENTARY_SERVICE.toString().equals(bundle.getString("EXTRA_SECTION"))) {
                // Promotions and Addons are displayed same way, but show filtered by Addon type
                AppLogger.logWarning(AppLogger.LogCategory.LINKS, "Incomplete destination url? " + productTangledId);

                ProductType productType = ProductType.fromString(bundle.getString("EXTRA_SECTION"));

                // A missing parent id means list navigation.
                openSubscriptionProducts(activity, productType, StringUtils.isEmpty(bundle.getString("EXTRA_PRODUCT_PARENT_ID")), bundle.getString("EXTRA_PRODUCT_ID"));
            } else if (ProductType.fromString(bundle.getString("EXTRA_SECTION")) == ProductType.TARIFF && StringUtils.isEmpty(bundle.getString("EXTRA_PRODUCT_LIST")) && !StringUtils.isEmpty(bundle.getString("EXTRA_PRODUCT_ID"))) {
                // Open product detail view with prefilled data bundle as we have exact product searching params
                openProductDetail(activity,
                                  bundle,
                                  link,
                                  OffersAndExtrasDetailFragment.class,
                                  ProductType.TARIFF.productTypeNumber,
                                  bundle.getString("EXTRA_PRODUCT_ID"),
                                  bundle.getString("EXTRA_PRODUCT_PARENT_ID"),
                                  false);
            } else if (ProductType.fromString(bundle.getString("EXTRA_SECTION")) == ProductType.PROMOTION && StringUtils.isEmpty(bundle.getString("EXTRA_PRODUCT_LIST")) && !StringUtils.isEmpty(bundle.getString("EXTRA_PRODUCT_ID"))) {
                // Open product detail and navigate to product
                openProductDetail(activity,
                                  bundle,
                                  link,
                                  OffersAndExtrasDetailFragment.class,
                                  ProductType.PROMOTION.productTypeNumber,
                                  bundle.getString("EXTRA_PRODUCT_ID"),
                                  bundle.getString("EXTRA_PRODUCT_PARENT_ID"),
                                  false);
            } else {
                // Used when the section is neither an addon nor a supplementary service, and is
                // not a tariff or promotion with a product id and no product list. The bundle is
                // passed on unchanged.
                MenuActivity.start(activity, link.getAction(), getFragmentClass(), bundle);
            }
        }
    }

    @Override
    public void performFragmentAction(@NonNull Link link, @NonNull BaseFragment baseFragment, @Nullable Bundle bundle) {
        // getActivity() can be null for a detached fragment. performActivityAction then logs and
        // returns.
        performActivityAction(link, (ActivityBase)baseFragment.getActivity(), null, bundle);
    }

    /**
     * Returns null when the bundle or key is missing. A failed read or cast is logged and also
     * yields null.
     */
    protected Product readProduct(Bundle bundle) {
        if (bundle != null && bundle.containsKey("EXTRA_PRODUCT")) {
            try {
                return ((SerializableHolder<Product>)bundle.getSerializable("EXTRA_PRODUCT")).getValue();
            } catch (Exception e) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE,
                                                "OffersAndExtrasAbstractFragment - Error getting Serializable Product", e);
            }
        }
        return null;
    }

    protected void openProductDetail(ActivityBase activity,
                                     Bundle bundle,
                                     Link link,
                                     Class<? extends AbstractMenuFragment> destinationFragment,
                                     Integer type,
                                     String productId,
                                     String parentId,
                                     boolean isListNavigation) {
        // No campaign data is passed, so a special offer here always uses a plain ProductRequest.
        openDestination(activity, bundle, link, destinationFragment, type, productId, parentId, isListNavigation, null, null);
    }

    /**
     * Writes section, product id and list or parent id into the caller's bundle, which is then
     * handed to the started activity. Types without a case below keep their existing
     * EXTRA_SECTION.
     */
    protected void openDestination(ActivityBase activity,
                                   Bundle bundle,
                                   Link link,
                                   Class<? extends AbstractMenuFragment> destinationFragment,
                                   Integer type,
                                   String productId,
                                   String parentId,
                                   boolean isListNavigation,
                                   String campaignContactId,
                                   String campaignCode) {
        // Overwrite section data by data from address
        ProductType productType = ProductType.fromTypeNumber(type);

        if (productType == ProductType.PROMOTION) {
            bundle.putString("EXTRA_SECTION", ProductType.PROMOTION.toString());
        } else if (productType == ProductType.TARIFF) {
            bundle.putString("EXTRA_SECTION", ProductType.TARIFF.toString());
        } else if (productType == ProductType.SPECIAL_OFFER) {
            bundle.putString("EXTRA_SECTION", ProductType.SPECIAL_OFFER.toString());
        } else if (productType == ProductType.MEMBER_GET_MEMBER) {
            bundle.putString("EXTRA_SECTION", ProductType.MEMBER_GET_MEMBER.toString());
        } else if (productType == ProductType.IOT_OFFERS) {
            bundle.putString("EXTRA_SECTION", ProductType.IOT_OFFERS.toString());
        }
        bundle.putString("EXTRA_PRODUCT_ID", productId);

        // In list navigation the product id doubles as the list id, and any parent id already in
        // the bundle is left as it was.
        if (isListNavigation) {
            bundle.putString("EXTRA_PRODUCT_LIST", productId);
        } else {
            bundle.putString("EXTRA_PRODUCT_PARENT_ID", parentId);
        }

        SessionAwareRequest request = null;
        if (productType != null) {
            switch (productType) {
                // Promotions leave before any request is built, so ClickDelegate is never notified
                // for them.
                case PROMOTION:
                    // Promotion got its own dedicated REACT browser
                    openSubscriptionProducts(activity, productType, false, productId);
                    return;
                case TARIFF:
                    // A tariff list is fetched by request. A single tariff opens without one and
                    // returns here.
                    if (isListNavigation) {
                        request = new GroupedTariffPlansRequest(this);
                    } else {
                        // Products with a web activation are opened here without a request
                        Product product = readProduct(bundle);
                        // For each activation type, a null or empty detail activation URL means
                        // nothing is opened.
                        if (product != null && ActivationType.VDF_MOBILE_SITE == ActivationType.fromString(product.getActivationType())) {
                            if (product.getDetailActivationType() != null && !product.getDetailActivationType().isEmpty()) {
                                Bundle bundle1 = new Bundle();
                                bundle1.putString(BrowserActivity.titleKey, StringUtils.getText("texts.webviews.tariffs.flex"));
                                Link link1 = Link.fromPageTypeAndUrl(MenuType.VDF_MOBILE_SITE, product.getDetailActivationType());
                                link1.navigateWithBundle(activity, bundle1);
                            }
                        } else if (product != null && ActivationType.EXTERNAL_BROWSER == ActivationType.fromString(product.getActivationType())) {
                            if (product.getDetailActivationType() != null && !product.getDetailActivationType().isEmpty()) {
                                Link link1 = Link.fromPageTypeAndUrl(MenuType.NATIVE_BROWSER, product.getDetailActivationType());
                                link1.navigateWithBundle(activity, new Bundle());
                            }
                        } else if (product != null && ActivationType.URL == ActivationType.fromString(product.getActivationType())) {
                            if (product.getDetailActivationType() != null && !product.getDetailActivationType().isEmpty()) {
                                Link link1 = Link.fromPageTypeAndUrl(MenuType.URL, product.getDetailActivationType());
                                link1.navigateWithBundle(activity, new Bundle());
                            }
                        } else {
                            // Reached when no product is stored or its activation type is none of
                            // the three above.
                            new SwapPre2PreHelper().startChangePlanJourney(activity, bundle.getString("EXTRA_PRODUCT_ID"), campaignContactId, campaignCode);
                        }
                        return;
                    }
                    break;
                case SPECIAL_OFFER:
                    // Either campaign value switches to PegaProductRequest, which also changes how
                    // errors are shown in the error listener.
                    if (campaignContactId != null || campaignCode != null) {
                        request = new PegaProductRequest(this, ProductType.SPECIAL_OFFER.getRequestName(), productId, campaignContactId, campaignCode);
                    } else {
                        request = new ProductRequest(this, ProductType.SPECIAL_OFFER.getRequestName(), productId);
                    }
                    break;
                case MEMBER_GET_MEMBER:
                    request = new MgmCampaignRequest(this, productId);
                    break;
                case IOT_OFFERS:
                    request = new IotOfferRequest(this, productId, isListNavigation);
                    break;
                default:
                    break;
            }
        }

        // A null type, or a type with no case above, ends with an invalid-operation message and no
        // request.
        if (request == null) {
            showMessage(activity, StringUtils.getText("texts.link.operation.invalid"));
            return;
        }

        // Every result and error path below calls onRequestFinished after this onPrimaryClick.
        // Keep them paired when adding a path, or the button stays disabled.
        if (activity instanceof ClickDelegate) { // for management enabling/disabling click on the button
            ((ClickDelegate)activity).onPrimaryClick();
        }

        final ServiceCallTask task = TaskExecutor.getDefault().submitRequest(request);

        // The listener's response type must match the request. TARIFF only gets this far in list
        // navigation, where GroupedTariffPlansRequest was built.
        if (ProductType.TARIFF == productType) {
            task.setResultListener(new ServiceCallTask.ServiceCallListener<ResultsResponse>() {
                @Override
                public void onServiceCallResult(ServiceCallTask<ResultsResponse> task, ResultsResponse result) {
                    if (activity instanceof ClickDelegate) { // for management enabling/disabling click on the button
                        ((ClickDelegate)activity).onSecondaryClick();
                    }

                    // Banners are refreshed on any successful response, even when the wanted
                    // product is then not found.
                    if (result.getStatusCodeEnum().isSuccess()) {
                        Session.getInstance().setBanners(result.getResults());
                    }

                    if (result.getResults() != null) {

                        for (ProductGroup group : result.getResults()) {

                            if (group.getPlansList() != null) {
                                for (Product product : group.getPlansList()) {

                                    // The first plan whose id matches, across all groups, is
                                    // opened. If none matches, the error dialog below is shown
                                    // even for a successful status.
                                    if (product.getProductID().equals(productId)) {
                                        bundle.putSerializable("EXTRA_PRODUCT", new SerializableHolder<>(product));
                                        MenuActivity.start(activity, link.getAction(), destinationFragment, bundle);
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    // *** Internal error *** cannot find product
                    SubscriptionController.showError(activity, productType, result.getStatusCodeEnum(), result.getStatusMessage(), false);
                }
            });
        } else if (ProductType.MEMBER_GET_MEMBER == productType) {
            // Create the product from the campaign directly here and open it on success
            task.setResultListener(new ServiceCallTask.ServiceCallListener<CampaignResponse>() {
                @Override
                public void onServiceCallResult(ServiceCallTask<CampaignResponse> task, CampaignResponse result) {
                    if (activity instanceof ClickDelegate) { // for management enabling/disabling click on the button
                        ((ClickDelegate)activity).onSecondaryClick();
                    }

                    if (result.getStatusCodeEnum().isSuccess()) {
                        Product product = Product.fromMemberGetMemberCampaignResponse(result.getCampaign());
                        bundle.putSerializable("EXTRA_PRODUCT", new SerializableHolder<>(product));
                        MenuActivity.start(activity, link.getAction(), destinationFragment, bundle);
                    } else {

                        // *** Internal error *** cannot find product
                        SubscriptionController.showError(activity, productType, result.getStatusCodeEnum(), result.getStatusMessage(), false);
                    }
                }
            });
        } else if (ProductType.SPECIAL_OFFER == productType) {
            // Open the product from the response on success
            task.setResultListener(new ServiceCallTask.ServiceCallListener<ProductResponse>() {
                @Override
                public void onServiceCallResult(ServiceCallTask task, ProductResponse result) {
                    if (activity instanceof ClickDelegate) { // for management enabling/disabling click on the button
                        ((ClickDelegate)activity).onSecondaryClick();
                    }
                    if (result.getStatusCodeEnum().isSuccess()) {
                        bundle.putSerializable("EXTRA_PRODUCT", new SerializableHolder<>(result.getProduct()));
                        MenuActivity.start(activity, link.getAction(), destinationFragment, bundle);
                    } else {
                        // *** Internal error *** cannot find product
                        SubscriptionController.showError(activity, productType, result.getStatusCodeEnum(), result.getStatusMessage(), false);
                    }
                }
            });
        } else {
            task.setResultListener(new ServiceCallTask.ServiceCallListener<ShortProductsResponse>() {
                @Override
                public void onServiceCallResult(ServiceCallTask task, ShortProductsResponse result) {
                    if (activity instanceof ClickDelegate) { // for management enabling/disabling click on the button
                        ((ClickDelegate)activity).onSecondaryClick();
                    }
                    if (result.getStatusCodeEnum().isSuccess()) {
                        // The parent id is not stored for list navigation, matching the bundle
                        // where EXTRA_PRODUCT_PARENT_ID was not written.
                        Session.getInstance().updateProductList(productType, productId, isListNavigation ? null : parentId, result);
                    }

                    List<Product> productList = result.getShortProducts();
                    if (!ListUtils.isEmpty(productList)) {
                        Class<? extends AbstractMenuFragment> fragmentClass = OffersAndExtrasBrowserFragment.class;

                        // Exactly one product opens the detail fragment with that product. Several
                        // open the browser fragment. A null or empty list shows the error dialog
                        // whatever the status.
                        if (productList.size() == 1) {
                            // We have single product in destination, open detail directly with pre-filled product details
                            fragmentClass = destinationFragment;
                            bundle.putSerializable("EXTRA_PRODUCT", new SerializableHolder<>(productList.get(0)));
                        }

                        MenuActivity.start(activity, link.getAction(), fragmentClass, bundle);
                    } else {
                        SubscriptionController.showError(activity, productType, result.getStatusCodeEnum(), result.getStatusMessage(), false);
                    }
                }
            });
        }

        // The request variable is reassigned above, so the anonymous listener below can only
        // capture this final copy.
        final SessionAwareRequest finalRequest = request;
        task.setErrorListener(new ServiceCallTask.ServiceCallListener() {
            @Override
            public void onServiceCallResult(ServiceCallTask task, BaseResponse result) {
                // Only responses carrying an operation result are tracked in analytics. The others
                // just get the status error dialog.
                if (result.getOperationResult() != null) {
                    analytics.trackByList(activity, Session.getInstance(), new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {{
                        add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - error - offer not accessible"));
                    }});

                    if (activity instanceof ClickDelegate) { // for management enabling/disabling click on the button
                        ((ClickDelegate)activity).onSecondaryClick();
                    }

                    final ScreenContent operationResult = result.getOperationResult();
                    // Only campaign requests, built when a contact id or campaign code was
                    // present, show the landing-page overlay. Everything else uses the standard
                    // result screen.
                    if (finalRequest instanceof PegaProductRequest) {
                        // Campaign landing page -> use the result overlay
                        AnalyticsTracker2 tracker = KoinJavaComponent.get(AnalyticsTracker2.class);
                        OperationResultExtensionsKt.showOperationResultOverlay(activity,
                                                   "OperationResultOverlay",
                                                   operationResult,
                                                   tracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CAMPAIGN_LANDING_PAGE_ERROR),
                                                   builder -> {
                                                       builder.setTitle(operationResult.getTitle().toString());
                                                       builder.setSubtitle(operationResult.getDescription().toString());
                                                       builder.setContentStyle(R.style.Mva10ChangePlanResultOverlayContentStyle);
                                                       // Java lambdas for a Kotlin function type must
                                                       // return a value; null is returned because no result
                                                       // is needed.
                                                       return null;
                                                   });
                    } else {
                        UiMessageHelper.showOperationResultScreen(activity, operationResult, null);
                    }
                } else {
                    // *** Some internal error ***
                    if (activity instanceof ClickDelegate) { // for management enabling/disabling click on the button
                        ((ClickDelegate)activity).onSecondaryClick();
                    }
                    SubscriptionController.showError(activity, productType, result.getStatusCodeEnum(), result.getStatusMessage(), false);
                }
            }
        });
    }
}
