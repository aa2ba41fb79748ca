/*
 * Shows the detail screen for one offer product and runs its activation or subscription flow:
 * tariffs, add-ons, promotions, special offers, supplementary services, IoT offers and
 * member-get-member campaigns. onViewCreated may first build a campaign view model, then wires the
 * call-me and subscription view models; their LiveData events drive loading, result, conflict,
 * payment and activation screens in this fragment. inflateView loads the tariff header or the
 * product list, records page tracking, and renders either tariff details or the generic product
 * detail. Both renderers end in setupActionButton, whose click path drives reloadProduct or
 * observeSubscriptionResult, and those call into SubscriptionViewModel. Every handler reads the
 * shared current product through getProduct, inherited from the superclass.
 */
package com.ixvoza.mCare.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.OmnitureReplacer;
import com.ixvoza.mCare.analytics.OmnitureTrackState;
import com.ixvoza.mCare.analytics.TrackingKey;
import com.ixvoza.mCare.analytics.TealiumTrackName;
import com.ixvoza.mCare.analytics.UdlScreenContext;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.ActionButton;
import com.ixvoza.mCare.model.CallbackType;
import com.ixvoza.mCare.model.DayTimestamps;
import com.ixvoza.mCare.model.PaymentScreen;
import com.ixvoza.mCare.model.PegaCampaignContext;
import com.ixvoza.mCare.model.Plan;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.ScreenContent;
import com.ixvoza.mCare.model.TariffBundle;
import com.ixvoza.mCare.model.TariffDetails;
import com.ixvoza.mCare.model.TextValuePair;
import com.ixvoza.mCare.model.responses.ProductChangeResponse;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.model.responses.ShortProductsResponse;
import com.ixvoza.mCare.model.responses.TariffDetailsResponse;
import com.ixvoza.mCare.model.types.ActivationType;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.model.types.TariffRequestType;
import com.ixvoza.mCare.network.ServiceStatus;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.base.MCareWebView;
import com.ixvoza.mCare.ui.helpers.CharacteristicAdapter;
import com.ixvoza.mCare.ui.helpers.CallMeContextFactory;
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.helpers.PegaCampaignKt;
import com.ixvoza.mCare.ui.helpers.ProductSubscriptionHelper;
import com.ixvoza.mCare.ui.helpers.SuccessMessageHelper;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.ui.models.BaseProductViewModel;
import com.ixvoza.mCare.ui.models.CallMeViewModel;
import com.ixvoza.mCare.ui.models.PegaTrackingViewModel;
import com.ixvoza.mCare.ui.models.SubscriptionViewModel;
import com.ixvoza.mCare.utils.DateUtils2;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.SerializableHolder;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.ValidationUtils;
import com.ixvoza.mCare.utils.ViewSlideUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.DeepLinkManager.PendingDeepLink;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.koin.android.compat.ViewModelCompat;

/**
 * The superclass supplies the product state (getProduct, getSection, product ids), content
 * containers, loading and tracking helpers and the product-list callbacks that this class
 * overrides.
 */
public class OffersAndExtrasDetailFragment extends SubscriptionController {

    /**
     * Created lazily by showStickyButton and added to rootLayout, so it stays null until the first
     * button is shown. setupActionButton hides the whole container when no button applies;
     * showSubscribeResult hides only the inner button after a successful subscription.
     */
    private ViewGroup stickyButtonContainer;
    /**
     * Inflated by populateProductDetail or populateTariffDetails, whichever runs first, and reused
     * by every later call, so views are looked up in the layout created on that first call.
     */
    private View detailView;


    /**
     * Obtained in observeCallMeViewModel. startCallMe, the "call me for more tariffs" button and
     * the number dialog all go through this one instance, and its events return through the
     * observers registered there.
     */
    private CallMeViewModel callMeViewModel;

    /**
     * Set only when initDetailViewModel finds campaign init data, otherwise it stays null. Every
     * use checks for null first, and observeDetailViewModel and openTariffChange pick their
     * campaign or plain variants from it.
     */
    private BaseProductViewModel detailViewModel;
    /**
     * Created in observeDetailViewModel during onViewCreated; reloadProduct and
     * observeSubscriptionResult dereference it, so neither may run before the view is created.
     */
    private SubscriptionViewModel subscriptionViewModel;

    /**
     * Handed to dialNumber by openIvrActivation. Only result code 2 triggers a reaction, a dialog
     * asking the user to grant the permission manually; every other code is ignored here.
     */
    final ExternalActivityRequestAdapter.DialListener permissionCallback = new ExternalActivityRequestAdapter.DialListener() {
        @Override
        public void onDialResult(final int resultCode, final String messageID) {
            // 2: the permission is blocked and has to be enabled manually
            if (resultCode == 2) {
                // Built on the fragment's current context, it offers a single close button and can
                // also be cancelled by tapping outside or pressing back.
                new AlertDialog.Builder(getContext())
                        .setTitle("Sem permiss\u00f5es")
                        .setMessage("Por favor active as permiss\u00f5es manualmente nos detalhes da aplica\u00e7\u00e3o" +
                                " primeiro")
                        .setCancelable(true)
                        .setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();

                            }
                        }).create().show();
            }
        }
    };

    /**
     * Given to ConflictSolverFragment when the subscription hits a conflict. Only the success
     * status leads anywhere, to onSubscribedRefresh, which reloads non-tariff products; every
     * other status is dropped.
     */
    private AbstractOverlayFragment.ResultCallback2<ProductSubscriptionHelper.ProductAction> subscriptionCallback = new AbstractOverlayFragment.ResultCallback2<ProductSubscriptionHelper.ProductAction>() {
        @Override
        public void onResult(AbstractOverlayFragment.ResultCallback2.CallbackStatus status, ProductSubscriptionHelper.ProductAction parameter) {
            switch (status) {
                case success:
                    onSubscribedRefresh();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Passed as the second listener of fetchProductsWithCallback. Whatever response reaches it, it
     * hides the loading indicator and shows that response's status and user-facing messages as an
     * error page in the overlay flipper, under the change-to-plan title, with a button back to the
     * previous fragment.
     */
    private ServiceCallTask.ServiceCallListener changePlanCallback = new ServiceCallTask.ServiceCallListener() {
        @Override
        public void onServiceCallResult(ServiceCallTask task, BaseResponse response) {
            hideLoading();
            UiMessageHelper.showErrorInFlipper(((ActivityBase) getActivity()),
                    overlayFlipper,
                    getText("texts.tariff.changetoplan"),
                    response.getStatusMessage(),
                    response.getUiStatusMessage(Session.getInstance()),
                    null,
                    AbstractOperationEndFragment.ButtonAction.PREVIOUS_FRAGMENT,
                    OffersAndExtrasDetailFragment.class,
                    null);
        }

    };


    /**
     * First listener of fetchProductsWithCallback. It stores the received tariff details in the
     * session product info and then calls reloadProduct, so the subscription view model activates
     * against the refreshed data.
     */
    private ServiceCallTask.ServiceCallListener<TariffDetailsResponse> planInfoCallback = new ServiceCallTask.ServiceCallListener<TariffDetailsResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask task, TariffDetailsResponse tariffDetailsResponse) {
            hideLoading();
            Session.getInstance().updateProductInfo(tariffDetailsResponse);
            reloadProduct();

        }
    };


    /**
     * Waits for a fresh pending-swap check before acting. Old observers on the swaps LiveData are
     * removed so repeated clicks do not stack handlers, and the current value is kept as
     * staleSwap. LiveData redelivers its last value to a new observer; that replay is skipped by
     * the identity check. Example: if value A is held, the observer first receives A and returns;
     * only value B, posted after checkPendingSwap, is handled.
     */
    private void observeSubscriptionResult(final String actionToDo) {
        showLoading();
        subscriptionViewModel.getSwaps().removeObservers(getViewLifecycleOwner());
        final SubscriptionViewModel.PendingSwapOperation staleSwap = subscriptionViewModel.getSwaps().getValue();
        subscriptionViewModel.getSwaps().observe(getViewLifecycleOwner(), new Observer<SubscriptionViewModel.PendingSwapOperation>() {
            @Override
            public void onChanged(@Nullable SubscriptionViewModel.PendingSwapOperation swap) {
                // Comparison is by reference, so only the replayed object itself is skipped; a new
                // but equal object is still handled.
                if (swap == staleSwap) {
                    return;
                }
                // When a swap is allowed, "onSubscribe" activates the subscription and
                // "requestPlanInfo" fetches plan info through planInfoCallback and
                // changePlanCallback. Any other action string does nothing, and the loading shown
                // at the start is not hidden in this branch.
                if (swap.getCanSwap()) {
                    if (actionToDo.equals("onSubscribe")) {
                        reloadProduct();
                    } else if (actionToDo.equals("requestPlanInfo")) {
                        fetchProductsWithCallback(planInfoCallback, changePlanCallback);
                    }
                } else {

                    // A refused swap shows the operation result returned by the server. The first
                    // two buttons have their server action codes translated into the result
                    // screen's own ButtonAction names: go-back becomes GO_BACK and close becomes
                    // GO_TO_HOMEPAGE. Other action codes, and any button after the second, keep
                    // their values.
                    ScreenContent screenContent = swap.getResult().getOperationResult();

                    if (screenContent.getButtons().size() > 0) {
                        ActionButton a = screenContent.getButtons().get(0);
                        if (a.getAction().equals(ActionButton.ACTION_GO_BACK)) {
                            a.setAction(OperationResultFragment2.ButtonAction.GO_BACK.name());
                        } else if (a.getAction().equals(ActionButton.ACTION_CLOSE)) {
                            a.setAction(OperationResultFragment2.ButtonAction.GO_TO_HOMEPAGE.name());
                        }

                    }

                    if (screenContent.getButtons().size() > 1) {
                        ActionButton a = screenContent.getButtons().get(1);
                        if (a.getAction().equals(ActionButton.ACTION_GO_BACK)) {
                            a.setAction(OperationResultFragment2.ButtonAction.GO_BACK.name());
                        } else if (a.getAction().equals(ActionButton.ACTION_CLOSE)) {
                            a.setAction(OperationResultFragment2.ButtonAction.GO_TO_HOMEPAGE.name());
                        }

                    }

                   // The failure screen uses the change-tariff title and the POP close mode;
                   // loading is hidden only after the screen is requested.
                   showFragment(
                            OperationResultFragment2.createFragment(getText("texts.screen.changetariff.title"),
                                    null,
                                    screenContent,
                                    OperationResultFragment2.resultTypeFailure,
                                    AbstractOverlayFragment.CloseMode.POP));
                    hideLoading();
                }
            }
        });
        subscriptionViewModel.checkPendingSwap(this);
    }

    /**
     * Builds the label for a product that is not yet subscribed. The base key is "texts." plus the
     * type's button-text key. Tariffs use the change-plan text, and member-get-member products
     * with FORM activation return the form text at once. Other products get a suffix chosen by
     * activation type before lookup. Example: with key K and CALL_ME activation,
     * "texts.K.subscribe.callme" is resolved. Types missing from the switch look up the bare base
     * key.
     */
    private String getSubscribeButtonText(Product product) {
        String subscribeButtonText;
        subscribeButtonText = "texts." + product.getTypeEnum()
                .getProductTypeSubscribeButtonTextKey();
        final ProductType productType = getSection();
        if (productType == ProductType.TARIFF) {
            // Tariff special case: "Change Plan"
            subscribeButtonText = getText("texts.tariff.changeplan");
        } else {
            if (productType == ProductType.MEMBER_GET_MEMBER
                    && product
                    .getCharacteristics()
                    .getActivationTypeEnum() == ActivationType.FORM) {
                return getText("texts.membergetmember.form");

            } else {
                switch (product
                        .getCharacteristics()
                        .getActivationTypeEnum()) {
                    case CALL_ME:
                        subscribeButtonText += ".subscribe.callme";
                        break;
                    case RBTREAL:
                    case CPREAL:
                        subscribeButtonText += ".subscribe.ringding";
                        break;
                    case DEEP_LINK:
                        subscribeButtonText +=
                                ".subscribe.deeplink";
                        break;

                    case URL:
                        subscribeButtonText += ".subscribe.url";
                        break;
                    case VDF_MOBILE_SITE:
                        subscribeButtonText +=
                                ".subscribe.vdfmobilesite";
                        break;
                    case IVR:
                        subscribeButtonText += ".subscribe.ivr";
                        break;
                    case CALL_ME_BYSIDE:
                        subscribeButtonText += ".subscribe.byside";
                        break;
                    // SIEBEL activation uses the plain ".subscribe" suffix, while unlisted
                    // activation types (default) add nothing.
                    case SIEBEL:
                        subscribeButtonText += ".subscribe";
                        break;

                    default:
                        break;
                }
            }
            // The key is resolved only here, for the non-tariff path; the tariff branch has
            // already stored resolved text and skips this lookup.
            subscribeButtonText = getText(subscribeButtonText);
            if (!TextUtils.isEmpty(subscribeButtonText)) {
                // Surrounding whitespace is trimmed before any number is added, so an IVR number
                // follows the label with no separating space.
                subscribeButtonText = "" + subscribeButtonText.trim();

            }
            // IVR products show the number to dial after the label. The target comes from
            // getProduct(), and a leading "tel:" is dropped: "tel:1234" appends "1234", while a
            // plain "1234" is appended unchanged.
            if (product.getCharacteristics() != null && product.getCharacteristics().getActivationTypeEnum() == ActivationType.IVR) {

                if (getProduct().getCharacteristics().getDetailactivationtype().startsWith("tel:")) {
                    subscribeButtonText += getProduct().getCharacteristics()
                            .getDetailactivationtype()
                            .substring(4);
                } else
                    subscribeButtonText += getProduct().getCharacteristics()
                            .getDetailactivationtype();
            }
        }
        return subscribeButtonText;

    }

    /**
     * Unsubscribe labels have no activation-type variants: the key is always "texts." plus the
     * type's button-text key plus ".unsubscribe".
     */
    private String getUnsubscribeButtonText(Product product) {
        String unsubscribeButtonText;

        unsubscribeButtonText = getText("texts." + product.getTypeEnum()
                .getProductTypeSubscribeButtonTextKey() + ".unsubscribe");
        return unsubscribeButtonText;
    }

    /**
     * The product's subscription state chooses the label: subscribed products get the unsubscribe
     * text, all others the subscribe text with its activation-type variants.
     */
    private String getActionButtonText(Product product) {
        if (product.isSubscribed()) {
            return getUnsubscribeButtonText(product);
        }
        return getSubscribeButtonText(product);
    }

    /**
     * Returns null unless the product is subscribed and has a renew date, and setupExpiry then
     * hides the expiry line. The renew flag chooses the label: true gives the renewal text, false
     * the expire-in text. Either label is followed by a space and the date formatted by
     * DateUtils2.formatShortDate.
     */
    private String getRenewalText(Product product) {
        String renewText = null;

        if (product.isSubscribed() && product.getRenewDate() != null) {
            if (product.isRenewFlag()) {
                renewText = getText("texts.usage.renewal") + " " + DateUtils2.formatShortDate(product.getRenewDate());
            } else {
                renewText = getText("texts.usage.expirein") + " " + DateUtils2.formatShortDate(product.getRenewDate());
            }
        }
        return renewText;
    }

    /**
     * Builds the validity line for member-get-member campaigns. A date counts as present only if
     * it is non-null and its time value is above zero, so a zero timestamp behaves like a missing
     * one. Both dates fill the between template, only a start fills the from template, only an end
     * fills the until template. If both fields exist but are zero, the result stays null and the
     * line is hidden.
     */
    private String getValidityText(Product product) {
        String validityText = null;

        if (product.getSubscriptionStartDate() != null || product.getSubscriptionEndDate() != null) {
            // Pattern gives two-digit day, two-digit month and four-digit year joined by hyphens,
            // in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

            boolean startDateAvailable = (product.getSubscriptionStartDate() != null && product.getSubscriptionStartDate().getTime() > 0);
            boolean endDateAvailable = (product.getSubscriptionEndDate() != null && product.getSubscriptionEndDate().getTime() > 0);
            String startDate = "";
            if (startDateAvailable) {
                startDate = sdf.format(product.getSubscriptionStartDate().getTime());
            }

            String endDate = "";
            if (endDateAvailable) {
                endDate = sdf.format(product.getSubscriptionEndDate().getTime());
            }

            if (startDateAvailable && endDateAvailable) {
                // Placeholders are plain text replacements; a template without the {{startDate}}
                // or {{endDate}} token is returned unchanged.
                validityText = getText("texts.membergetmember.valid.between")
                        .replace("{{startDate}}", startDate)
                        .replace("{{endDate}}", endDate);
            } else if (startDateAvailable) {
                validityText = getText("texts.membergetmember.valid.from")
                        .replace("{{startDate}}", startDate);
            } else if (endDateAvailable) {
                validityText = getText("texts.membergetmember.valid.until")
                        .replace("{{endDate}}", endDate);
            }
        }

        return validityText;
    }

    /**
     * Starts the call-me request for the product configured in observeCallMeViewModel. Its
     * outcome, such as an invalid number, a confirmation or scheduling, arrives through that
     * method's observers.
     */
    private void startCallMe() {
        callMeViewModel.callMeNow(this);
    }

    /**
     * Opens the invite form only for member-get-member products; for any other product, or when
     * there is none, it does nothing. The form's arguments get a tracking screen name containing a
     * campaign placeholder, plus a one-entry replacer list that swaps the placeholder for the
     * product name.
     */
    private void openMgmForm() {
        Product product = getProduct();
        if (product != null && product.getTypeEnum() == ProductType.MEMBER_GET_MEMBER) {
            InviteMemberFragment fragment = InviteMemberFragment.newInstance(product.getMgmDetails());

            fragment.getArguments()
                    .putString("omnitureTrackScreen", "member get member - <mgm campaign name> - form");
            fragment.getArguments()
                    .putParcelableArrayList("omnitureTrackReplacers",
                            new ArrayList<>(Collections.singletonList(new OmnitureReplacer("<mgm campaign name>",
                                    product.getProductName()))));

            showFragment(fragment);
        }
    }


    /**
     * Dials the raw detail activation value, any "tel:" prefix included, unlike the button label,
     * which strips it. A permission block comes back through permissionCallback.
     */
    private void openIvrActivation() {
        ((ActivityBase) getActivity()).getExternalRequestAdapter().dialNumber(getProduct().getCharacteristics()
                        .getDetailactivationtype(),
                permissionCallback);
    }

    /**
     * Runs on each reset event from the subscription view model. Supplementary services,
     * promotions, add-ons, special offers and IoT offers each send a track state and a replacer
     * that fills the type's placeholder with the product name. Member-get-member products, tariffs
     * and unknown types send nothing.
     */
    private void trackSubscribeStart() {
        final Product product = getProduct();
        if (product != null) {
            switch (product.getTypeEnum()) {
                case MEMBER_GET_MEMBER:
                    break;
                case SUPPLEMENTARY_SERVICE:
                    // Double-brace initialisation: an anonymous ArrayList subclass whose
                    // initializer adds the two entries, built from the helper pair types.
                    omnitureTracker.trackByList(getActivity(), Session.getInstance(), new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {{
                        add(new OmnitureTrackState("offers and extras - subscribe " +
                                "supplementary " +
                                "service"));
                        add(new OmnitureReplacer("<supplementary service>", product.getProductName()));

                    }});
                    break;
                case PROMOTION:
                    omnitureTracker.trackByList(getActivity(), Session.getInstance(), new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {{
                        add(new OmnitureTrackState("offers and extras - subscribe promotion"));
                        add(new OmnitureReplacer("<promotion name>", product.getProductName()));

                    }});
                    break;
                case ADDON:
                    omnitureTracker.trackByList(getActivity(), Session.getInstance(), new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {{
                        add(new OmnitureTrackState("offers and extras - subscribe add-on"));
                        add(new OmnitureReplacer("<add-on>", product.getProductName()));

                    }});
                    break;
                case SPECIAL_OFFER:
                    omnitureTracker.trackByList(getActivity(), Session.getInstance(), new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {{
                        add(new OmnitureTrackState("offers and extras - subscribe special " +
                                "offer"));
                        add(new OmnitureReplacer("<special offer name>", product.getProductName()));

                    }});
                    break;
                case TARIFF:
                    break;
                case IOT_OFFERS:
                    omnitureTracker.trackByList(getActivity(), Session.getInstance(), new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {{
                        add(new OmnitureTrackState("offers and extras - subscribe iot offer"));
                        add(new OmnitureReplacer("<iot offer name>", product.getProductName()));

                    }});
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Does nothing when the product is already the current plan. Otherwise it hides loading and
     * opens the change-tariff screen, passing the campaign init data whenever the campaign view
     * model holds some.
     */
    private void openTariffChange() {
        if (!isDifferentProduct()) {
            return;
        }
        hideLoading();
        if (detailViewModel == null || detailViewModel.getInitData() == null) {
            showFragment(ChangeTariffFragment.newInstance(getProduct()));
        } else {
            showFragment(
                    ChangeTariffFragment.newInstanceWithCampaign(
                            getProduct(),
                            detailViewModel.getInitData()
                            )
                    );
        }
    }

    /**
     * Tracks the call-me outcome against the product held by the call-me view model's helper. That
     * may be an account-plan product after the "call me for more tariffs" button, not the viewed
     * product. Each type gets a track state ending in " - success" or " - error" and a replacer of
     * placeholder, section sign and name. Example: an add-on success gives "offers and extras -
     * add-on - call me - success".
     */
    private void trackCallMeResult(boolean success) {
        Product product = callMeViewModel.getProductHelper().getProduct();

        if (product != null) {
            List<Pair<OmnitureEntry.OmnitureKey, String>> omnitureList = new ArrayList<>(2);
            switch (product.getTypeEnum()) {
                case TARIFF:
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE,
                            "offers and extras - tariff - call me" + (success ? " - success" : " - error")));
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER,
                            "<tariff name>\u00a7" + product.getProductName()));
                    break;
                case ADDON:
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE,
                            "offers and extras - add-on - call me" + (success ? " - success" : " - error")));
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER,
                            "<add-on>\u00a7" + product.getProductName()));
                    break;
                case SPECIAL_OFFER:
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE,
                            "offers and extras - special offer - call me" + (success ? " - success" : " - " +
                                    "error")));
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER,
                            "<special offer name>\u00a7" + product.getProductName()));
                    break;
                case PROMOTION:
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE,
                            "offers and extras - promotion - call me" + (success ? " - success" : " - error")));
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER,
                            "<promotion name>\u00a7" + product.getProductName()));
                    break;
                case SUPPLEMENTARY_SERVICE:
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE,
                            "offers and extras - " + "supplementary service - call me" + (success ? " - " +
                                    "success" : " - error")));
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER,
                            "<supplementary " + "service>\u00a7" + product.getProductName()));
                    break;
                case IOT_OFFERS:
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE,
                            "offers and extras - " + "iot offer - call me" + (success ? " - " +
                                    "success" : " - error")));
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER,
                            "<iot offer name>\u00a7" + product.getProductName()));
                    break;
                // Unlisted types leave the list empty, and that empty list is still handed to the
                // tracker.
                default:
                    break;
            }
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), omnitureList);
        }
    }

    /**
     * Sends the call-me confirmation page view. The page name is type-specific, for example
     * "offers and extras - tariff - " plus the product name, and the success flag picks the
     * success or error screen event. For unlisted types the map stays empty but the event is still
     * sent.
     */
    private void trackCallMePageView(boolean success) {
        Product product = callMeViewModel.getProductHelper().getProduct();
        if (product != null) {
            HashMap<Object, String> dynamicKvs = new HashMap<>(1);
            switch (product.getTypeEnum()) {
                case TARIFF:
                    dynamicKvs.put(AnalyticsTracker2.DynamicKey.PAGE_NAME, "offers and extras - tariff - " + product.getProductName());
                    break;
                case ADDON:
                    dynamicKvs.put(AnalyticsTracker2.DynamicKey.PAGE_NAME, "offers and extras - add-on - " + product.getProductName());
                    break;
                case SPECIAL_OFFER:
                    dynamicKvs.put(AnalyticsTracker2.DynamicKey.PAGE_NAME, "offers and extras - special " +
                            "offer - " + product.getProductName());
                    break;
                case PROMOTION:
                    dynamicKvs.put(AnalyticsTracker2.DynamicKey.PAGE_NAME, "offers and extras - " + "promotion - " + product.getProductName());
                    break;
                case SUPPLEMENTARY_SERVICE:
                    dynamicKvs.put(AnalyticsTracker2.DynamicKey.PAGE_NAME, "offers and extras - supplementary " + "service - " + product.getProductName());
                    break;
                case IOT_OFFERS:
                    dynamicKvs.put(AnalyticsTracker2.DynamicKey.PAGE_NAME, "offers and extras - iot offer - " + product.getProductName());
                    break;
                default:
                    break;
            }
            if (success) {
                analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CALL_ME_CONFIRMATION_SUCCESS, dynamicKvs), this);
            } else {
                analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CALL_ME_CONFIRMATION_ERROR, dynamicKvs), this);
            }
        }
    }

    /**
     * Picks the sticky button in priority order: a deep-link activation first, then the current
     * plan when the user group asks for other tariffs, then the current plan when it asks for a
     * call-me, then the generic subscribe or unsubscribe button if shouldShowActionButton allows
     * it. If none applies, the container is hidden. The return value tells callers whether to
     * reserve button space.
     */
    private boolean setupActionButton(final Product product) {
        if (product.getCharacteristics() != null && product
                .getCharacteristics()
                .getActivationTypeEnum() == ActivationType.DEEP_LINK) {
            showStickyButton(product,
                    getActionButtonText(product),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The detail activation value is parsed as a deep link. When its clean
                            // path equals the change-plan destination label, the product itself is
                            // passed along wrapped in a SerializableHolder under EXTRA_PRODUCT;
                            // any other destination gets an empty bundle.
                            final PendingDeepLink deepLink = new
                                    PendingDeepLink(Uri.parse(product
                                            .getCharacteristics()
                                            .getDetailactivationtype()));

                            Bundle extras = new Bundle();
                            if (deepLink
                                    .getCleanPath()
                                    .equals(LinkDestination.CHANGE_PLAN
                                            .getLabel())) {
                                extras.putSerializable("EXTRA_PRODUCT", new SerializableHolder<>(product));
                            }

                            Link.fromUrl(deepLink.getUriString())
                                    .navigateFragmentWithBundle(OffersAndExtrasDetailFragment.this,
                                            extras
                                    );
                        }
                    });
            return true;
        }
        // myTariff change to other tariffs
        else if (isCurrentPlan() && Session.getInstance()
                .getUserGroup()
                != null && Session.getInstance()
                .getUserGroup()
                .getMyTariffActionTypeEnum()
                == TariffRequestType.SEE_MORE_TARIFFS) {
            // Opens the tariff home with a tracking screen name, and passes no product data.
            showStickyButton(product,
                    getText("texts.screen.offersandextras.find.other.tariffs"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();
                            args.putString("omnitureTrackScreen", "offers and extras - my tariff - other tariffs");
                            Link.fromLinkDescriptor(LinkDestination.TARIFF_HOME)
                                    .navigateFragmentWithBundle(OffersAndExtrasDetailFragment.this, args);
                        }
                    });
            return true;
        }
        // myTariff, call me to get similar plan
        else if (isCurrentPlan() && Session.getInstance()
                .getUserGroup()
                != null && Session.getInstance()
                .getUserGroup()
                .getMyTariffActionTypeEnum()
                == TariffRequestType.CALL_ME_FOR_MORE_TARIFFS) {
            showStickyButton(product,
                    getText("texts.screen.offersandextras.callme.other.tariffs"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME), OffersAndExtrasDetailFragment.this);
                            // Swaps the call-me context from the viewed product to one built from
                            // the account plan and the configured call-me value, so this request
                            // and its tracking refer to that plan. The swap persists for later
                            // call-me events on this view model.
                            callMeViewModel
                                    .setProductHelper(
                                            CallMeContextFactory
                                                    .createFromAccountPlan(Session.getInstance()
                                                                    .getSettings(),
                                                            Session
                                                                    .getInstance()
                                                                    .getConfigValue("MY_TARIFF_BUTTON_TYPE_CALL_ME_FOR_MORE_TARIFFS")));
                            callMeViewModel
                                    .callMeNow(OffersAndExtrasDetailFragment.this);

                        }
                    });
            return true;
        } else if (shouldShowActionButton(product)) {

            showStickyButton(product,
                    getActionButtonText(product),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Runs on every press: an event is tracked first, then the campaign
                            // view model is notified, then more click analytics are sent, and
                            // finally activation is routed.
                            eventTracker.trackScreenEvent(getScreenName(), "subscribe button");

                            final ProductType productType = getSection();
                            // Supplementary services not activated by IVR track an unsubscribe or
                            // subscribe click depending on current state. Any product with IVR
                            // activation tracks a free-call click whose label includes the dial
                            // target. The IVR comparison ignores case.
                            if (product.isSubscribed() && productType == ProductType.SUPPLEMENTARY_SERVICE
                                    && !product.getCharacteristics().getActivationtype().equalsIgnoreCase(ActivationType.IVR.toString())) {
                                // create data for event - click_subscribed_service_page_detail_unsubscribe
                                analyticsTracker.trackClick(analyticsTracker.createClickContext(TealiumTrackName.EVENT_CLICK_SUBSCRIBED_SERVICE_PAGE_DETAIL_UNSUBSCRIBE.getValue(), new HashMap<String, String>(1) {{
                                    put(AnalyticsTracker2.DynamicKey.EVENT_ACTION.getValue(), "Service - " + product.getProductName());
                                }}), OffersAndExtrasDetailFragment.this);

                            } else if (!product.isSubscribed() && productType == ProductType.SUPPLEMENTARY_SERVICE
                                    && !product.getCharacteristics().getActivationtype().equalsIgnoreCase(ActivationType.IVR.toString())) {
                                // create data for event - click_service_page_detail_subscribe
                                analyticsTracker.trackClick(analyticsTracker.createClickContext(TealiumTrackName.EVENT_CLICK_SERVICE_PAGE_DETAIL_SUBSCRIBE.getValue(), new HashMap<String, String>(1) {{
                                    put(AnalyticsTracker2.DynamicKey.EVENT_ACTION.getValue(), "Service - " + product.getProductName());
                                }}), OffersAndExtrasDetailFragment.this);
                            } else if (product.getCharacteristics() != null && ActivationType.IVR.toString().equalsIgnoreCase(product.getCharacteristics().getActivationtype())) {
                                // create data for event - click_service_page_detail_free_call
                                analyticsTracker.trackClick(analyticsTracker.createClickContext(TealiumTrackName.EVENT_CLICK_SERVICE_PAGE_DETAIL_FREE_CALL.getValue(), new HashMap<String, String>(2) {{
                                    put(AnalyticsTracker2.DynamicKey.EVENT_ACTION.getValue(), "Service - " + product.getProductName());
                                    put(AnalyticsTracker2.DynamicKey.EVENT_LABEL.getValue(), "Call " + getProduct().getDetailActivationType());
                                }}), OffersAndExtrasDetailFragment.this);
                            }
                            // The campaign view model, if present, hears about the click. Tariffs
                            // and non-callback activation types bind this view. IVR reports
                            // CLICK2CALL, and both call-me variants report CALLME. A non-tariff
                            // product without characteristics or an activation enum sends nothing.
                            if (detailViewModel != null) {
                                if (productType == ProductType.TARIFF) {
                                    detailViewModel.bindView(OffersAndExtrasDetailFragment.this);
                                } else if (product.getCharacteristics() != null && product.getCharacteristics()
                                        .getActivationTypeEnum() != null) {
                                    switch (product.getCharacteristics().getActivationTypeEnum()) {
                                        case IVR:
                                            detailViewModel.onProductChanged(OffersAndExtrasDetailFragment.this, CallbackType.CLICK2CALL);
                                            break;
                                        case CALL_ME:
                                        case CALL_ME_BYSIDE:
                                            detailViewModel.onProductChanged(OffersAndExtrasDetailFragment.this, CallbackType.CALLME);
                                            break;
                                        case DEEP_LINK:
                                        case URL:
                                        case VDF_MOBILE_SITE:
                                        case RBTREAL:
                                        case CPREAL:
                                        default:
                                            detailViewModel.bindView(OffersAndExtrasDetailFragment.this);
                                            break;
                                    }
                                }
                            }

                            // Extra click analytics exist only for tariffs (with name and a fixed
                            // category), promotions and special offers.
                            if (productType == ProductType.TARIFF) {
                                analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.
                                        EVENT_CLICK_CHANGE_TARIFF_PLAN, new HashMap<Object, String>(2) {{
                                    put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME, product.getProductName());
                                    put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY, "Tariff");
                                }}), OffersAndExtrasDetailFragment.this);

                            } else if (productType == ProductType.PROMOTION) {
                                analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.
                                        CLICK_EVENT_PROMOTION_SUBSCRIBE, new HashMap<Object, String>(1) {{
                                    put(AnalyticsTracker2.TrackingKey.CONTEXT_PRODUCT_NAME, product.getProductName());
                                }}), OffersAndExtrasDetailFragment.this);

                            } else if (productType == ProductType.SPECIAL_OFFER) {
                                analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.
                                        CLICK_EVENT_SPECIAL_OFFER_SUBSCRIBE, new HashMap<Object, String>(1) {{
                                    put(AnalyticsTracker2.TrackingKey.CONTEXT_PRODUCT_NAME, product.getProductName());
                                }}), OffersAndExtrasDetailFragment.this);
                            }

                            // A tariff, unknown or missing section without both customer id and
                            // account number must load customer product data first. A tariff waits
                            // for a fresh swap check, and only then fetches. The others fetch at
                            // once, and planInfoCallback later activates the subscription.
                            if ((productType == null || productType == ProductType._UNKNOWN || productType == ProductType.TARIFF) && !hasCustomerData()) {
                                if (productType == ProductType.TARIFF) {

                                    observeSubscriptionResult("requestPlanInfo");

                                } else {

                                    fetchProductsWithCallback(planInfoCallback, changePlanCallback);
                                }
                            } else {
                                // Ring-back activations ask for confirmation first. The confirm
                                // text sits on the negative button, which carries the action; the
                                // positive button shows the cancel text and has no listener here.
                                if (product.getCharacteristics() != null && (ActivationType.CPREAL.toString()
                                        .equalsIgnoreCase(product.getCharacteristics()
                                                .getActivationtype()) || ActivationType.RBTREAL.toString()
                                        .equalsIgnoreCase(product.getCharacteristics()
                                                .getActivationtype()))) {
                                    (new MCareDialog.MCareDialogBuilder(getActivity()))
                                            .setScreenName(getScreenName())
                                            .setTitle(getText("texts.ringding.confirmation.dialog.title"))
                                            .setMessage(getText("texts.ringding.confirmation.dialog.message"))
                                            .setCancelable(true)
                                            .setNegativeButton(getText("texts.inapp.confirm"),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            dialog.dismiss();

                                                            // Tariffs go through the swap check before
                                                            // activating, while every other section activates at
                                                            // once through reloadProduct.
                                                            if (productType == ProductType.TARIFF) {
                                                                observeSubscriptionResult("onSubscribe");
                                                            } else {
                                                                reloadProduct();
                                                            }
                                                        }
                                                    }
                                            )
                                            .setPositiveButton(getText("texts.inapp.cancel"))
                                            .create()
                                            .show();
                                } else {
                                    if (productType == ProductType.TARIFF) {
                                        observeSubscriptionResult("onSubscribe");
                                    } else {
                                        reloadProduct();
                                    }
                                }
                            }


                        }

                    });
            return true;
        } else {
            // No button applies, so the whole container is hidden and the caller collapses the
            // button space.
            if (stickyButtonContainer != null) {
                stickyButtonContainer.setVisibility(View.GONE);
            }
            return false;
        }

    }

    /**
     * Opens the product's detail activation value as a URL page through the app's link navigation.
     */
    private void openUrl() {
        Link.fromPageTypeAndUrl(MenuType.URL, getProduct().getCharacteristics()
                .getDetailactivationtype()).navigateFragment(this);
    }

    /**
     * Tariffs build their header from the product already held; a member-get-member campaign's
     * or a special offer's product comes whole from its link's own request, with no list to load;
     * other types load the product list instead.
     */
    private void loadPlanDetails() {
        // The tariff header is built from data already held, so tariffs make no request here.
        // Products other than tariffs, member-get-member campaigns and special offers are loaded
        // with the final flag false; onSubscribedRefresh passes true on the same call.
        if (getSection() == ProductType.TARIFF) {
            setupTariffHeader();
        } else if (getSection() != ProductType.MEMBER_GET_MEMBER && getSection() != ProductType.SPECIAL_OFFER) {
            openProduct(getSection(), getProductId(), getProductParentId(), false);
        }
    }

    /**
     * Both the customer id and the account number in the session must be non-empty; either one
     * missing sends tariff and unknown products down the fetch-first path.
     */
    private boolean hasCustomerData() {
        return !StringUtils.isEmpty(Session.getInstance().getCustomerId()) && !StringUtils.isEmpty(Session.getInstance().getAccountNumber());
    }

    /**
     * Asks the user for the number to call back, prefilled when possible, and submits it to the
     * call-me view model. Tracking arguments are set only for the six listed types. For a
     * member-get-member or unknown product, or with no product, the bundle is left empty.
     */
    private void showCallMeMsisdnDialog(@Nullable String numberToPrefill) {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Going to launch overlay for user to fill msisdn for CallMe");

        CallMeMsisdnDialogFragment dialog = new CallMeMsisdnDialogFragment(numberToPrefill, new StringCallback() {
            @Override
            public void onResult(String s) {
                if (callMeViewModel != null) {
                    callMeViewModel.submitPhoneNumber(OffersAndExtrasDetailFragment.this, s);
                }
            }
        });
        Bundle bundle = new Bundle();

        Product product = getProduct();
        if (product != null) {
            String trackState = null, trackReplacer = null;
            switch (product.getTypeEnum()) {
                case ADDON:
                    trackState = "offers and extras - add-on - call me";
                    trackReplacer = "<add-on>";
                    break;
                case PROMOTION:
                    trackState = "offers and extras - promotion - call me";
                    trackReplacer = "<promotion name>";
                    break;
                case SUPPLEMENTARY_SERVICE:
                    trackState = "offers and extras - supplementary service - call me";
                    trackReplacer = "<supplementary service>";
                    break;
                case TARIFF:
                    trackState = "offers and extras - tariff - call me";
                    trackReplacer = "<tariff name>";
                    break;
                case SPECIAL_OFFER:
                    trackState = "offers and extras - special offer - call me";
                    trackReplacer = "<special offer name>";
                    break;
                case IOT_OFFERS:
                    trackState = "offers and extras - iot offer - call me";
                    trackReplacer = "<iot offer name>";
                    break;
            }
            if (trackState != null) {
                bundle.putString("omnitureTrackScreen", trackState);
                bundle.putParcelableArrayList("omnitureTrackReplacers",
                        new ArrayList<>(Collections.singletonList(new OmnitureReplacer(trackReplacer, product.getProductName())))
                );
            }
        }

        dialog.setArguments(bundle);

        // Shown as a child fragment under a fixed tag, so it follows this fragment's child
        // fragment manager.
        dialog.show(getChildFragmentManager(), "callme_msisdn_dialog_fragment");
    }

    /**
     * Asks the subscription view model to activate the current product. Results come back through
     * the busy, operations, conflicts, installs, cancels, actions and reset observers set up in
     * observeDetailViewModel.
     */
    private void reloadProduct() {
        subscriptionViewModel.activate(this);
    }

    /**
     * Compares the current plan's name with the product name; an equal name means the same
     * product. Example: plan "A" and product "A" give false; with no plan in the session the
     * product always counts as different.
     */
    private boolean isDifferentProduct() {
        Plan currentTariff = Session.getInstance().getSettings();

        if (currentTariff != null && currentTariff.getName().equals(getProduct().getProductName())) {
            return false;
        }
        return true;
    }

    /**
     * Only tariffs get the header; loadPlanDetails calls this for tariffs only, so the check
     * repeats that rule.
     */
    private void setupTariffHeader() {
        if (getSection() == ProductType.TARIFF) {
            populateTariffHeader();
        }
    }

    /**
     * Adds a header section with the tariff name, up to four bundle specs and an optional price.
     * The content container loses its background and its bottom padding, while its other paddings
     * are kept. Each spec line shows the value above the name with an icon loaded from the spec's
     * URL.
     */
    private void populateTariffHeader() {
        Product product = getProduct();
        LinearLayout header = (LinearLayout) addSectionView(R.layout.view_offers_and_extras_plan_header);
        TextView title = header.findViewById(R.id.view_offers_and_extras_plan_header_title);
        TextView price = header.findViewById(R.id.view_offers_and_extras_plan_header_price);
        ViewGroup specContainer = header.findViewById(R.id.view_offers_and_extras_plan_header_specs_container);
        View divider = header.findViewById(R.id.view_offers_and_extras_plan_header_divider);

        getContentContainer().setBackground(null);
        getContentContainer().setPadding(getContentContainer().getPaddingLeft(), getContentContainer().getPaddingTop(), getContentContainer().getPaddingRight(), 0);

        title.setText(product.getProductName());

        List<TariffBundle> specs = product.getTariffBundles();
        if (!ListUtils.isEmpty(specs)) {
            // show at most 4 specs
            for (int i = 0; i < specs.size() && i < 4; ++i) {
                TariffBundle spec = specs.get(i);
                View entry = getLayoutInflater().inflate(R.layout.view_offers_and_extras_plan_header_spec_item, specContainer, false);

                TextView entryTitle = entry.findViewById(R.id.view_offers_and_extras_plan_header_spec_item_title);
                ImageView icon = entry.findViewById(R.id.view_offers_and_extras_plan_header_spec_item_icon);
                entryTitle.setText(spec.getValue() + "\n" + spec.getName());
                ImageLoader.with(getContext(), Session.getInstance()).load(spec.getIcon()).into(icon);
                specContainer.addView(entry);
            }
        }

        // A price tag of "0" counts as no price, as does an empty one; the divider is shown or
        // hidden together with the price.
        if (!StringUtils.isEmpty(product.getPriceTag()) && !"0".equalsIgnoreCase(product.getPriceTag())) {
            divider.setVisibility(View.VISIBLE);
            price.setVisibility(View.VISIBLE);
            price.setText(product.getPriceTag());
        } else {
            divider.setVisibility(View.GONE);
            price.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the call-me view model scoped to this fragment and configures it with the viewed
     * product's context and the push target number. Its observers are bound to the view lifecycle,
     * so they stop when the view is destroyed and are registered again on the next onViewCreated.
     */
    private void observeCallMeViewModel() {
        callMeViewModel = ViewModelProviders.of(this)
                .get(CallMeViewModel.class);

        callMeViewModel.configure(CallMeContextFactory.createFromProduct(getProduct()), null, getPushTargetMsisdn());

        callMeViewModel.getInvalidNumberEvent()
                .observe(getViewLifecycleOwner(),
                        new Observer<Object>() {
                            @Override
                            public void onChanged(@Nullable Object o) {
                                // The session number is offered as a prefill only when it passes
                                // mobile-number validation; otherwise the dialog opens empty.
                                String msisdn = Session.getInstance().getMsisdn();
                                if (ValidationUtils.isValidMobileNumber(msisdn)) {
                                    showCallMeMsisdnDialog(msisdn);
                                } else {
                                    showCallMeMsisdnDialog(null);
                                }
                            }
                        });


        callMeViewModel.getCallMeNowEvent()
                .observe(getViewLifecycleOwner(),
                        new Observer<Object>() {
                            @Override
                            public void onChanged(Object o) {
                                // The view model pauses before calling and waits for the user
                                // here. Confirm (negative button) resumes the request, and cancel
                                // just closes the dialog.
                                new MCareDialog.MCareDialogBuilder(getActivity()).setScreenName(getScreenName())
                                        .setTitle(getText("texts.callme.confirmation.dialog.title"))
                                        .setMessage(getText("texts.callme.confirmation.dialog.message"))
                                        .setCancelable(true)
                                        .setNegativeButton(getText("texts.inapp.confirm"),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        callMeViewModel
                                                                .resumeRequest(OffersAndExtrasDetailFragment.this);
                                                    }
                                                }
                                        )

                                        .setPositiveButton(getText("texts.inapp.cancel"))
                                        .create()
                                        .show();
                            }
                        });

        callMeViewModel.getRequestingEvent()
                .observe(getViewLifecycleOwner(), new Observer<Object>() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        // Each requesting event shows loading; the selection, dates and result
                        // events each hide it.
                        showLoading();
                    }
                });

        callMeViewModel.getSelectionEvent()
                .observe(getViewLifecycleOwner(), new Observer<Pair<DayTimestamps, TextValuePair>>() {
                    @Override
                    public void onChanged(@Nullable final Pair<DayTimestamps, TextValuePair> event) {
                        // A chosen callback slot counts as success for both tracking calls. The
                        // final call-me screen starts in a new menu activity for the current menu
                        // entry, then the back stack is popped to the scheduling screen.
                        hideLoading();
                        trackCallMeResult(true);
                        trackCallMePageView(true);
                        final ActivityBase activity = (ActivityBase) getActivity();
                        MenuActivity.start(activity, activity.getMenuEntry(), CallMeFinalFragment.class, null);
                        popTo(CallMeSchedulingMenuFragment.class, true);
                        }
                });

        callMeViewModel.getDatesEvent()
                .observe(getViewLifecycleOwner(), new Observer<Pair<ArrayList<DayTimestamps>, String>>() {
                    @Override
                    public void onChanged(@Nullable Pair<ArrayList<DayTimestamps>, String> event) {
                        // The requested time is not possible, so the attempt is tracked as an
                        // error and a scheduling screen opens with the helper, the phone number
                        // and the list of possible days.
                        hideLoading();

                        trackCallMeResult(false);

                        if (event != null) {
                            AppLogger.logDebug(AppLogger.LogCategory.MCARE,
                                    "Now is not a possible call time! Going to launch a CallMe Scheduling Fragment");
                            CallMeSchedulingMenuFragment fragment = CallMeSchedulingMenuFragment.newInstance(callMeViewModel
                                            .getProductHelper(),
                                    callMeViewModel.getPhoneNumber(),
                                    event.first
                            );
                            final Product product = callMeViewModel.getProductHelper().getProduct();

                            // Tracking uses the helper's product, so after an account-plan swap
                            // the names follow that plan. Types other than the six listed get no
                            // tracking arguments.
                            if (product != null) {
                                String trackState = null, trackReplacer = null;
                                switch (product.getTypeEnum()) {
                                    case ADDON:
                                        trackState = "offers and extras - add-on - call me - scheduling";
                                        trackReplacer = "<add-on>";
                                        break;
                                    case PROMOTION:
                                        trackState = "offers and extras - promotion - call me - scheduling";
                                        trackReplacer = "<promotion name>";
                                        break;
                                    case SUPPLEMENTARY_SERVICE:
                                        trackState = "offers and extras - supplementary service - call me - scheduling";
                                        trackReplacer = "<supplementary service>";
                                        break;
                                    case TARIFF:
                                        trackState = "offers and extras - tariff - call me - scheduling";
                                        trackReplacer = "<tariff name>";
                                        break;
                                    case SPECIAL_OFFER:
                                        trackState = "offers and extras - special offer - call me - scheduling";
                                        trackReplacer = "<special offer name>";
                                        break;
                                    case IOT_OFFERS:
                                        trackState = "offers and extras - iot offer - call me - scheduling";
                                        trackReplacer = "<iot offer name>";
                                        break;
                                }
                                if (trackState != null) {
                                    fragment.getArguments().putString("omnitureTrackScreen", trackState);
                                    fragment.getArguments().putParcelableArrayList("omnitureTrackReplacers",
                                            new ArrayList<>(Collections.singletonList(new OmnitureReplacer(trackReplacer, product.getProductName())))
                                    );
                                }
                            }

                            showFragment(fragment);
                        }
                    }
                });

        callMeViewModel.getResultEvent()
                .observe(getViewLifecycleOwner(), new Observer<CallMeViewModel.CallMeResult>() {
                    @Override
                    public void onChanged(@Nullable CallMeViewModel.CallMeResult event) {
                        // Both error tracking calls fire even when the event is null, but the
                        // error dialog appears only for a non-null result. It shows the event's
                        // title, message and subtitle, with an action that pops this fragment.
                        hideLoading();

                        trackCallMeResult(false);

                        trackCallMePageView(false);

                        if (event != null) {
                            UiMessageHelper.showErrorDialogWithDefaultBackground((ActivityBase) getActivity(),
                                    event.getTitle(),
                                    event.getMessage(),
                                    null,
                                    event.getSubtitle(),
                                    OperationEndMenuFragment.OperationEndAction.POP_FRAGMENT,
                                    OffersAndExtrasDetailFragment.class,
                                    null);
                        }

                    }
                });
    }

    /**
     * Builds campaign context from the fragment arguments and the product. The campaign view
     * model, obtained through the dependency-injection helper, is created only when that context
     * exists. Must run before observeDetailViewModel, which reads detailViewModel to choose its
     * setup; onViewCreated keeps that order.
     */
    private void initDetailViewModel() {
        PegaCampaignContext initData = PegaCampaignKt.buildOutboundCampaign(getArguments(), getProduct());
        if (initData != null) {
            detailViewModel = ViewModelCompat.getViewModel(this, PegaTrackingViewModel.class);
            detailViewModel.setInitData(initData);
        }
    }

    /**
     * Configures the subscription view model with campaign data when present, and plain product
     * and section otherwise, then registers one observer per event stream. Each handler except
     * busy, actions and reset hides loading first, so the indicator shown on busy is cleared by
     * whichever outcome arrives.
     */
    private void observeDetailViewModel() {
        subscriptionViewModel = ViewModelProviders.of(this)
                .get(SubscriptionViewModel.class);

        if (detailViewModel != null && detailViewModel.getInitData() != null) {
            subscriptionViewModel.setup(getProduct(),
                    getSection(),
                    detailViewModel.getInitData());
        } else {
            subscriptionViewModel.setupWithoutDetails(getProduct(), getSection());
        }

        subscriptionViewModel.getBusy()
                .observe(getViewLifecycleOwner(), new Observer<Object>() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        showLoading();
                    }
                });

        subscriptionViewModel.getOperations()
                .observe(getViewLifecycleOwner(), new Observer<SubscriptionViewModel.SubscriptionOperation>() {
                    @Override
                    public void onChanged(@Nullable SubscriptionViewModel.SubscriptionOperation operation) {
                        hideLoading();
                        // A null operation only hides loading; a non-null one goes to
                        // showSubscribeResult with its success flag and response.
                        if (operation != null) {
                            showSubscribeResult(operation.isSuccess(), operation.getResult());
                        }
                    }
                });

        subscriptionViewModel.getConflicts()
                .observe(getViewLifecycleOwner(),
                        new Observer<SubscriptionViewModel.SubscriptionConflict>() {
                            @Override
                            public void onChanged(@Nullable SubscriptionViewModel.SubscriptionConflict conflict) {
                                hideLoading();

                                // Conflicts open a resolver screen with the problems and
                                // solutions. Its result returns through subscriptionCallback, so a
                                // successful resolution reloads the product.
                                if (conflict != null) {
                                    AbstractOverlayFragment fragment = ConflictSolverFragment
                                            .newInstance(getProduct(),
                                                    conflict.getProblems(),
                                                    conflict.getSolutions());
                                    fragment.setCallback(subscriptionCallback);
                                    showFragment(fragment);
                                }
                            }
                        });

        subscriptionViewModel.getInstalls()
                .observe(getViewLifecycleOwner(),
                        new Observer<PaymentScreen>() {
                            @Override
                            public void onChanged(@Nullable PaymentScreen screen) {
                                hideLoading();

                                Product product = getProduct();
                                // Only add-ons handle a pending payment, opening a screen with a
                                // pending-topup tracking name and an add-on replacer. Other types
                                // just lose the loading indicator.
                                if (screen != null && product != null) {
                                    switch (product.getTypeEnum()) {
                                        case ADDON:
                                            AddonPendingPaymentFragment addonPendingPaymentFragment = AddonPendingPaymentFragment.newInstance(product, screen);
                                            addonPendingPaymentFragment.getArguments()
                                                    .putString(
                                                            "omnitureTrackScreen",
                                                            "offers and extras - subscribe add-on - pending topup"
                                                    );
                                            addonPendingPaymentFragment.getArguments()
                                                    .putParcelableArrayList(
                                                            "omnitureTrackReplacers",
                                                            new ArrayList<>(Arrays.asList(
                                                                            new OmnitureReplacer("<add-on>", product.getProductName())
                                                                    )
                                                            )
                                                    );
                                            showFragment(addonPendingPaymentFragment);
                                            break;
                                    }
                                }
                            }
                        });

        subscriptionViewModel.getCancels()
                .observe(getViewLifecycleOwner(),
                        new Observer<PaymentScreen>() {
                            @Override
                            public void onChanged(PaymentScreen screen) {
                                hideLoading();

                                Product product = getProduct();
                                // Cancels also apply only to add-ons: they open the add-on
                                // subscription screen for the parent, keyed by the parent's parent
                                // id and this product id.
                                if (screen != null && product != null) {
                                    switch (product.getTypeEnum()) {
                                        case ADDON:
                                            AddonSubscriptionFragment fragment = AddonSubscriptionFragment
                                                    .createFragmentForParent(product,
                                                            screen, getParentProductParentId(),
                                                            getProductId());
                                            showFragment(fragment);

                                            break;
                                    }
                                }
                            }
                        });

        subscriptionViewModel.getActions()
                .observe(getViewLifecycleOwner(),
                        new Observer<SubscriptionViewModel.ActivationAction>() {
                            @Override
                            public void onChanged(@Nullable SubscriptionViewModel.ActivationAction action) {
                                // Routes the activation kind chosen by the view model to its
                                // handler. A null action or any kind without a case is ignored,
                                // and this observer does not touch the loading indicator.
                                if (action != null) {
                                    switch (action) {
                                        case CALL_ME:
                                            startCallMe();
                                            break;
                                        case FORM:
                                            openMgmForm();
                                            break;
                                        case IVR:
                                            openIvrActivation();
                                            break;
                                        case VDF_SITE:
                                            openProductWebView(getProduct());
                                            break;
                                        case URL:
                                            openUrl();
                                            break;
                                        case TARIFF_CHANGE:
                                            openTariffChange();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        });

        subscriptionViewModel.getResetEvents()
                .observe(getViewLifecycleOwner(),
                        new Observer<Object>() {
                            @Override
                            public void onChanged(@Nullable Object o) {
                                // Every reset event sends the subscribe-start tracking for the
                                // current product.
                                trackSubscribeStart();
                            }
                        });
    }

    /**
     * Decides whether the generic button shows. VDF_MOBILE_SITE activation always shows it, even
     * for tariffs. A tariff is hidden when it is the current plan, already subscribed, or the user
     * is on a non-prepaid plan; otherwise it shows if it differs from the current plan. Missing
     * session settings do not block a tariff.
     */
    private boolean shouldShowActionButton(Product product) {
        ProductType productType = getSection();

        if (product.getCharacteristics() != null
                && product.getCharacteristics()
                .getActivationTypeEnum() ==
                ActivationType.VDF_MOBILE_SITE) {

            return true;

        }

        if (productType == ProductType.TARIFF) {

            if (isCurrentPlan()) {
                return false;
            }

            if (product.isSubscribed()) {
                return false;
            }

            UserSession user = Session.getInstance();
            if (user.getSettings() != null && !user.getSettings()
                    .isPrepaid()) {
                return false;
            }

            return isDifferentProduct();
        }

        // Other products are hidden if any of these holds: subscribed with deactivation not
        // allowed, not subscribable, or missing characteristics or activation type. Example:
        // subscribed, deactivation allowed, subscribable, type set → shown as an unsubscribe
        // button. The single bar evaluates every operand, and each operand does its own null
        // checks.
        return !(
                (product.isSubscribed()
                        &&
                        (product.getCharacteristics() != null
                                && !product
                                .getCharacteristics()
                                .allowDeactivation()))
                        |
                        !product
                                .isSubscribable()
                        |
                        (product.getCharacteristics() == null
                                ||
                                product
                                        .getCharacteristics()
                                        .getActivationtype() == null));
    }

    /**
     * Tracks the page view and renders the body. A tariff with details gets tariff tracking and
     * the tariff layout. Everything else, a tariff without details included, gets the generic
     * detail view after type-specific tracking.
     */
    private void trackProductPageView(final Product product) {
        if (product != null && product.getTypeEnum() == ProductType.TARIFF && product.getTariffDetails() != null) {
            analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TARIFF_PLAN_DETAILS, new HashMap<Object, String>(2) {{
                put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME, product.getProductName());
                put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY, "Tariff");
            }}), this);

            populateTariffDetails(product.getTariffDetails());
        } else {
            if (ProductType.PROMOTION.equals(product.getTypeEnum())) {
                HashMap<Object, String> dynamicKeys = new HashMap<>(2);
                dynamicKeys.put(AnalyticsTracker2.DynamicKey.PAGE_NAME, "Promotion - " + product.getProductName());
                dynamicKeys.put(AnalyticsTracker2.TrackingKey.CONTEXT_PRODUCT_NAME, product.getProductName());

                analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_PROMOTION_PAGE_DETAIL, dynamicKeys), this);
            } else if (ProductType.ADDON.equals(product.getTypeEnum())) {
                // An add-on without a parent class id is tracked as a category page; with one, its
                // subscription state picks the subscribed or plain detail page, both named "Addon
                // - " plus the name.
                if (StringUtils.isEmpty(product.getParentClassId())) {
                    HashMap<Object, String> dynamicKvs = new HashMap<>(1);
                    dynamicKvs.put(AnalyticsTracker2.DynamicKey.PAGE_NAME, "Addon Category - " + product.getProductName());

                    analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_ADDONS_CATEGORY, dynamicKvs), this);
                } else {
                    if (product.isSubscribed()) {
                        HashMap<Object, String> dynamicKvs = new HashMap<>(1);
                        dynamicKvs.put(AnalyticsTracker2.DynamicKey.PAGE_NAME, "Addon - " + product.getProductName());

                        analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_SUBSCRIBED_ADDON_PAGE_DETAIL, dynamicKvs), this);
                    } else {
                        HashMap<Object, String> dynamicKvs = new HashMap<>(1);
                        dynamicKvs.put(AnalyticsTracker2.DynamicKey.PAGE_NAME, "Addon - " + product.getProductName());

                        analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_ADDON_PAGE_DETAIL, dynamicKvs), this);
                    }

                }
            } else if (ProductType.SPECIAL_OFFER.equals(product.getTypeEnum())) {
                analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_SPECIAL_OFFER_DETAILS, new HashMap<Object, String>(1) {{
                    put(AnalyticsTracker2.TrackingKey.CONTEXT_PRODUCT_NAME, product.getProductName());

                }}), this);
            }
            populateProductDetail(product);
        }
    }

    /**
     * Shows and tracks the outcome of a subscription change. The on-screen message follows the
     * success flag, while tracking uses changeSuccess, which also requires the response to report
     * a change. isSubscribed is read before setSubscribed(true) runs, so message and view name
     * reflect the state before the change. Example: a subscribed service that succeeds gets the
     * unsubscribe-success view.
     */
    private void showSubscribeResult(boolean success, @NonNull ProductChangeResponse result) {
        final Session config = Session.getInstance();
        boolean changeSuccess = (success && result.isChangeSuccess());
        config.getStringOrKey("texts.error.message");
        Product product = getProduct();
        if (product != null) {
            String message = success
                    ? ProductSubscriptionHelper.getSubscriptionResultMessage(product.getTypeEnum(), product.isSubscribed())
                    : ProductSubscriptionHelper.resolveErrorMessage(config, result, product.getTypeEnum());


            // Stays null for tariffs and unlisted types, and null is still passed to the tracker.
            List<Pair<OmnitureEntry.OmnitureKey, String>> omnitureList = null;

            TealiumTrackName tealiumView = null;

            switch (product.getTypeEnum()) {
                case TARIFF:
                    break;
                case ADDON:
                    if (changeSuccess) {
                        omnitureList = new ArrayList<>(2);
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe add-on - success"));
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<add-on>\u00a7" + product.getProductName()));
                    } else {
                        // Failure entries add a third item whose value is the page-error key and
                        // the message joined by a bar.
                        omnitureList = new ArrayList<>(3);
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - " + "subscribe add-on - error"));
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<add-on>\u00a7" + product.getProductName()));
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.SET, TrackingKey.PageError.getValue() + "|" + message));
                    }
                    break;
                case SPECIAL_OFFER:
                    if (changeSuccess) {
                        omnitureList = new ArrayList<>(2);
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - " + "subscribe special offer - success"));
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<special offer name>\u00a7" + product.getProductName()));
                    } else {
                        omnitureList = new ArrayList<>(3);
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe special offer - error"));
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<special offer name>\u00a7" + product.getProductName()));
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.SET, TrackingKey.PageError.getValue() + "|" + message));
                    }
                    break;
                case PROMOTION:
                    if (changeSuccess) {
                        omnitureList = new ArrayList<>(2);
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe promotion - success"));
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<promotion name>\u00a7" + product.getProductName()));
                    } else {
                        omnitureList = new ArrayList<>(3);
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe promotion - error"));
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<promotion name>\u00a7" + product.getProductName()));
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.SET, TrackingKey.PageError.getValue() + "|" + message));
                    }
                    break;
                case SUPPLEMENTARY_SERVICE:
                    if (changeSuccess) {
                        omnitureList = new ArrayList<>(2);
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe supplementary service - success"));
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<supplementary service>\u00a7" + product.getProductName()));


                        // Only supplementary services set a view name for the result screen,
                        // chosen by prior subscription state and outcome.
                        if (product.isSubscribed()) {
                            tealiumView = TealiumTrackName.PAGE_VIEW_SUBSCRIBED_SERVICE_PAGE_DETAIL_UNSUBSCRIBE_SUCCESS;
                        } else {
                            tealiumView = TealiumTrackName.PAGE_VIEW_SERVICE_PAGE_DETAIL_SUBSCRIBE_SUCCESS;
                        }

                    } else {
                        omnitureList = new ArrayList<>(3);
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe supplementary service - error"));
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<supplementary service>\u00a7" + product.getProductName()));
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.SET, TrackingKey.PageError.getValue() + "|" + message));
                        if (product.isSubscribed()) {
                            tealiumView = TealiumTrackName.PAGE_VIEW_SUBSCRIBED_SERVICE_PAGE_DETAIL_UNSUBSCRIBE_ERROR;
                        } else {
                            tealiumView = TealiumTrackName.PAGE_VIEW_SERVICE_PAGE_DETAIL_SUBSCRIBE_ERROR;

                        }
                    }
                    break;
                case IOT_OFFERS:
                    if (changeSuccess) {
                        omnitureList = new ArrayList<>(2);
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe iot offer - success"));
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<iot offer name>\u00a7" + product.getProductName()));
                    } else {
                        omnitureList = new ArrayList<>(3);
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe iot offer - error"));
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<iot offer name>\u00a7" + product.getProductName()));
                        omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.SET, TrackingKey.PageError.getValue() + "|" + message));
                    }
                    break;
                default:
                    break;
            }

            omnitureTracker.trackByList(getActivity(), Session.getInstance(), omnitureList);

            // The view name, when set, travels in the bundle so the result screen can report it;
            // otherwise the bundle is empty.
            Bundle bundleForOperationEnd = new Bundle();
            if (tealiumView != null) {
                bundleForOperationEnd.putString("TealiumUDL.extra.view", tealiumView.getValue());
            }

            if (success) {
                SuccessMessageHelper.showSuccessInFlipperWithBundle(((ActivityBase) getActivity()),
                        overlayFlipper,
                        getText("texts.success.title"),
                        message,
                        getText("texts.offersandextras.subscribe.success.button"),
                        AbstractOperationEndFragment.ButtonAction.GO_TO_HOME_ACTIVITY,
                        null,
                        bundleForOperationEnd);

                // Success marks the in-memory product subscribed, hides only the inner sticky
                // button and updates the cached list entry, so lists that read the cache show the
                // new state.
                product.setSubscribed(true);
                ViewGroup container = stickyButtonContainer;
                if (container != null) {
                    View button = container.findViewById(R.id.view_offers_and_extras_sticky_button);
                    if (button != null) {
                        button.setVisibility(View.GONE);
                    }
                }

                markSubscribed();

            } else {
                UiMessageHelper.showErrorInFlipperWithBundle(((ActivityBase) getActivity()),
                        overlayFlipper,
                        getText("texts.error.title"),
                        message,
                        null,
                        null,
                        AbstractOperationEndFragment.ButtonAction.PREVIOUS_FRAGMENT,
                        null,
                        bundleForOperationEnd);
            }
        }
    }

    /**
     * Renders the generic detail view. The short description becomes the title, or the title is
     * hidden when empty. The long description is wrapped in an HTML page whose inline style loads
     * a font from the app assets. Links inside the page are routed through the app's link
     * navigation and never open in the WebView. The product image shows only when its URL is
     * non-empty.
     */
    private void populateProductDetail(final Product product) {
        if (detailView == null) {
            detailView = getLayoutInflater().inflate(R.layout.view_product_detail, getContentContainer(), false);
            getContentContainer().addView(detailView);
        }
        final TextView title = (TextView) detailView.findViewById(R.id.view_product_detail_title);
        final String shortDescription = product.getShortDescription();
        if (!TextUtils.isEmpty(shortDescription)) {
            title.setVisibility(View.VISIBLE);
            ViewSlideUtils.setPossiblyEncodedText(title, shortDescription);

        } else {
            title.setVisibility(View.GONE);
        }

        MCareWebView mCareWebView = (MCareWebView) detailView.findViewById(R.id.view_product_detail_text);
        mCareWebView.setFocusable(false);
        final String mimeType = "text/html";
        final String encoding = "UTF-8";
        final String css = "<style type=\"text/css\">@font-face {font-family: " +
                "VodafoneRegular; " +
                "src: url(" +
                "\"file" +
                ":///android_asset/fonts/VodafoneRegular.ttf\") format('truetype');} " +
                "body {color:black; font-family: VodafoneRegular; margin:0;}</style>";
        final String html = "<html><head>" + css + "</head><body>" + product.getLongDescription() + "</body></html>";
        mCareWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        // Empty base URL; the font is referenced by a file path into the assets folder.
        mCareWebView.loadDataWithBaseURL("", html, mimeType, encoding, null);
        mCareWebView.setOnShouldOverrideUrlLoadingListener(new MCareWebView.OnShouldOverrideUrlLoadingListener() {
            @Override
            public boolean onShouldOverrideUrlLoading(WebView view, String url) {
                Link.fromUrl(url).navigateFragment(OffersAndExtrasDetailFragment.this);
                // Returning true tells the WebView the URL was handled, so it does not load the
                // page itself.
                return true;
            }
        });

        ImageView image = (ImageView) detailView.findViewById(R.id.view_product_detail_image);

        final TextView expiry = (TextView) detailView.findViewById(R.id.view_product_detail_expiry_text);
        if (!StringUtils.isEmpty(product.getProductImageUrl())) {
            image.setVisibility(View.VISIBLE);
            ImageLoader.with(getContext(), Session.getInstance()).load(product.getProductImageUrl()).into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        // The button is set up for getProduct() rather than the parameter; its result collapses or
        // reserves the space under the content.
        final boolean showButton = setupActionButton(getProduct());

        detailView.findViewById(R.id.view_product_detail_button_space).setVisibility(showButton ? View.VISIBLE : View.GONE);

        setupExpiry(expiry, getProduct());

    }

    /**
     * Inflates the sticky button layout into rootLayout once, then reuses it. Each call replaces
     * the text, but the listener is replaced only when one is given, so a null listener keeps the
     * previous handler.
     */
    private void showStickyButton(Product product, String text, View.OnClickListener clickListener) {
        if (stickyButtonContainer == null) {
            stickyButtonContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.view_offers_and_extras_sticky_button, rootLayout, false);
            rootLayout.addView(stickyButtonContainer);
        }
        if (stickyButtonContainer != null) {
            Button button = (Button) stickyButtonContainer.findViewById(R.id.view_offers_and_extras_sticky_button);
            if (button != null) {
                button.setText(text);
                if (clickListener != null) {
                    button.setOnClickListener(clickListener);
                }
            }
        }
    }

    /**
     * Add-ons show renewal or expiry, member-get-member campaigns show validity, and every other
     * type hides the line because its text stays null.
     */
    private void setupExpiry(TextView text, Product product) {
        String expiryText = null;
        switch (product.getTypeEnum()) {
            case ADDON:
                expiryText = getRenewalText(product);
                break;
            case MEMBER_GET_MEMBER:
                expiryText = getValidityText(product);
                break;
        }

        if (!StringUtils.isEmpty(expiryText)) {
            text.setText(expiryText);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
    }

    /**
     * Renders tariff details into their own layout. The main title is always hidden. The main,
     * supplementary and extra HTML sections each load only when non-empty and are hidden
     * otherwise, and all route link clicks through the app's navigation. An empty extra
     * description also hides its container. The action button is set up last, as in the generic
     * view.
     */
    private void populateTariffDetails(final TariffDetails tariffDetails) {
        if (detailView == null) {
            detailView = getLayoutInflater().inflate(R.layout.view_tariff_plan_details, getContentContainer(), false);
            getContentContainer().addView(detailView);
        }

        TextView mainTitle = (TextView) detailView.findViewById(R.id.planDetailsMainTitle);
        mainTitle.setVisibility(View.GONE);

        MCareWebView mainDescription = (MCareWebView) detailView.findViewById(R.id.planDetailsMainDescription);
        if (!StringUtils.isEmpty(tariffDetails.getMainDescription())) {
            mainDescription.setFocusable(false);
            final String mimeType = "text/html";
            final String encoding = "UTF-8";
            final String css = "<style type=\"text/css\">@font-face {font-family: " +
                    "VodafoneRegular; " +
                    "src: url(" +
                    "\"file" +
                    ":///android_asset/fonts/VodafoneRegular.ttf\") format('truetype');} " +
                    "body {color:black; font-family: VodafoneRegular; margin:0;}</style>";
            final String html = "<html><head>" + css + "</head><body>" + tariffDetails.getMainDescription() + "</body></html>";
            mainDescription.setLayerType(View.LAYER_TYPE_NONE, null);
            mainDescription.loadDataWithBaseURL("", html, mimeType, encoding, null);
            mainDescription.setOnShouldOverrideUrlLoadingListener(new MCareWebView.OnShouldOverrideUrlLoadingListener() {
                @Override
                public boolean onShouldOverrideUrlLoading(WebView view, String url) {
                    Link.fromUrl(url).navigateFragment(OffersAndExtrasDetailFragment.this);
                    return true;
                }
            });
        } else {
            mainDescription.setVisibility(View.GONE);
        }

        RecyclerView characteristics = (RecyclerView) detailView.findViewById(R.id.planDetailsCharacteristics);
        // Characteristics use a RecyclerView adapter with a spacing decoration; an empty or
        // missing list hides the view.
        if (!ListUtils.isEmpty(tariffDetails.getCharacteristics())) {
            CharacteristicAdapter adapter = new CharacteristicAdapter(tariffDetails.getCharacteristics());
            characteristics.addItemDecoration(new CharacteristicAdapter.SpacingItemDecoration(getContext()));
            characteristics.setAdapter(adapter);
        } else {
            characteristics.setVisibility(View.GONE);
        }

        MCareWebView supplementaryDescription = (MCareWebView) detailView.findViewById(R.id.planDetailsSupplementaryDescription);
        if (!StringUtils.isEmpty(tariffDetails.getSupplementaryDescription())) {
            supplementaryDescription.setFocusable(false);
            final String mimeType = "text/html";
            final String encoding = "UTF-8";
            final String css = "<style type=\"text/css\">@font-face {font-family: " +
                    "VodafoneRegular; " +
                    "src: url(" +
                    "\"file" +
                    ":///android_asset/fonts/VodafoneRegular.ttf\") format('truetype');} " +
                    "body {color:black; font-family: VodafoneRegular; margin:0;}</style>";
            final String html = "<html><head>" + css + "</head><body>" + tariffDetails.getSupplementaryDescription() + "</body></html>";
            supplementaryDescription.setLayerType(View.LAYER_TYPE_NONE, null);
            supplementaryDescription.loadDataWithBaseURL("", html, mimeType, encoding, null);
            supplementaryDescription.setOnShouldOverrideUrlLoadingListener(new MCareWebView.OnShouldOverrideUrlLoadingListener() {
                @Override
                public boolean onShouldOverrideUrlLoading(WebView view, String url) {
                    Link.fromUrl(url).navigateFragment(OffersAndExtrasDetailFragment.this);
                    return true;
                }
            });
        } else {
            supplementaryDescription.setVisibility(View.GONE);
        }

        ImageView banner = (ImageView) detailView.findViewById(R.id.planDetailsBannerView);
        if (!StringUtils.isEmpty(tariffDetails.getBannerUrl())) {
            ImageLoader.with(getContext(), Session.getInstance()).load(tariffDetails.getBannerUrl()).into(banner);
        } else {
            banner.setVisibility(View.GONE);
        }

        TextView extraTitle = (TextView) detailView.findViewById(R.id.planDetailsExtraTitle);
        if (!StringUtils.isEmpty(tariffDetails.getExtraTitle())) {
            ViewSlideUtils.setPossiblyEncodedText(extraTitle, tariffDetails.getExtraTitle());
        } else {
            extraTitle.setVisibility(View.GONE);
        }

        MCareWebView extraDescription = (MCareWebView) detailView.findViewById(R.id.planDetailsExtraDescription);
        if (!StringUtils.isEmpty(tariffDetails.getExtraDescription())) {
            extraDescription.setFocusable(false);
            final String mimeType = "text/html";
            final String encoding = "UTF-8";
            final String css = "<style type=\"text/css\">@font-face {font-family: " +
                    "VodafoneRegular; " +
                    "src: url(" +
                    "\"file" +
                    ":///android_asset/fonts/VodafoneRegular.ttf\") format('truetype');} " +
                    "body {color:black; font-family: VodafoneRegular; margin:0;}</style>";
            final String html = "<html><head>" + css + "</head><body>" + tariffDetails.getExtraDescription() + "</body></html>";
            extraDescription.setLayerType(View.LAYER_TYPE_NONE, null);
            extraDescription.loadDataWithBaseURL("", html, mimeType, encoding, null);
            extraDescription.setOnShouldOverrideUrlLoadingListener(new MCareWebView.OnShouldOverrideUrlLoadingListener() {
                @Override
                public boolean onShouldOverrideUrlLoading(WebView view, String url) {
                    Link.fromUrl(url).navigateFragment(OffersAndExtrasDetailFragment.this);
                    return true;
                }
            });
        } else {
            extraDescription.setVisibility(View.GONE);
            detailView.findViewById(R.id.planDetailsExtraDescriptionContainer).setVisibility(View.GONE);
        }

        final boolean showButton = setupActionButton(getProduct());

        detailView.findViewById(R.id.planDetailsButtonSpace).setVisibility(showButton ? View.VISIBLE: View.GONE);

    }

    /**
     * After a conflict is solved, non-tariff sections clear the content and reload the product
     * with the final flag true. Tariffs and a null section are left unchanged.
     */
    private void onSubscribedRefresh() {
        ProductType productType = getSection();
        if (productType != null && productType != ProductType.TARIFF) {
            clearContent();
            openProduct(getSection(),
                    getProductId(),
                    getProductParentId(), true);
        }
    }

    /**
     * Updates the first product of the cached short-products response for this product id and its
     * parent's parent id, making it subscribed and no longer subscribable. Unknown types and
     * tariffs are skipped, as are a missing cache entry, an empty list or a null first entry.
     */
    private void markSubscribed() {
        final Product product = getProduct();
        ProductType productType = product.getTypeEnum();
        if (productType != ProductType._UNKNOWN &&
                productType != ProductType.TARIFF) {
            ShortProductsResponse response = Session.getInstance()
                    .getCachedResponse(productType,
                            product.getProductID(),
                            getParentProductParentId());

            if (response != null) {
                List<Product> shortProductsResponses = response.getShortProducts();
                if (!ListUtils.isEmpty(shortProductsResponses) && shortProductsResponses.get(0) != null) {
                    shortProductsResponses.get(0)
                            .setSubscribable(false);
                    shortProductsResponses.get(0)
                            .setSubscribed(true);
                }
            }
        }
    }

    /**
     * Rendering starts first. Tracking entries are then stored as the tracking data and sent, and
     * trackProductPageView renders the detail views for the current product.
     */
    @Override
    protected void inflateView(LayoutInflater inflater,
                               ViewGroup container,
                               @Nullable Bundle savedInstanceState) {
        // Runs first so the tariff header is added to the content before any detail view.
        loadPlanDetails();

        final Product product = getProduct();

        if (product != null) {
            // Every type gets a track state with a placeholder and a replacer: the placeholder, a
            // section sign and the product name. Member-get-member builds its pair from the helper
            // types instead.
            List<Pair<OmnitureEntry.OmnitureKey, String>> omnitureList = new ArrayList<>(2);
            switch (product.getTypeEnum()) {
                case ADDON:
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - <add-on> details"));
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<add-on>\u00a7" + product.getProductName()));

                    break;
                case MEMBER_GET_MEMBER:
                    omnitureList.add(new OmnitureTrackState("member get member - <mgm campaign name>"));
                    omnitureList.add(new OmnitureReplacer("<mgm campaign name>", product.getProductName()));
                    break;
                case PROMOTION:
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - <promotion name> details"));
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<promotion name>\u00a7" + product.getProductName()));

                    break;
                case SPECIAL_OFFER:
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - <special offer name> details"));
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<special offer name>\u00a7" + product.getProductName()));

                    break;
                case SUPPLEMENTARY_SERVICE:
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - <supplementary service> details"));
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<supplementary service>\u00a7" + product.getProductName()));
                    // Supplementary services also send an analytics screen. Both subscription
                    // branches set PAGE_NAME to the product name, so it is always set; the parent
                    // class id only changes the event label and category. An unsubscribed
                    // service's screen context is marked ignore before it is tracked.
                    HashMap<Object, String> dynamicKvs = new HashMap<>(3);
                    if (StringUtils.isEmpty(product.getParentClassId())) {
                        dynamicKvs.put(AnalyticsTracker2.DynamicKey.PAGE_NAME, product.getProductName());
                        dynamicKvs.put(AnalyticsTracker2.DynamicKey.EVENT_LABEL, "Service - " + product.getProductName());
                    } else {
                        dynamicKvs.put(AnalyticsTracker2.DynamicKey.EVENT_CATEGORY, product.getProductName());
                        dynamicKvs.put(AnalyticsTracker2.DynamicKey.EVENT_LABEL, "Service Category - " + product.getProductName());
                    }

                    if (product.isSubscribed()) {
                        dynamicKvs.put(AnalyticsTracker2.DynamicKey.PAGE_NAME, product.getProductName());
                        analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_SUBSCRIBED_SERVICE_PAGE_DETAIL, dynamicKvs), this);

                    } else {
                        dynamicKvs.put(AnalyticsTracker2.DynamicKey.PAGE_NAME, product.getProductName());
                        final UdlScreenContext ignoredScreenContext = analyticsTracker.createScreenContextWithData(
                                AnalyticsTracker2.ScreenEvent.PAGE_VIEW_SERVICE_PAGE_DETAIL
                                , dynamicKvs);
                        ignoredScreenContext.setIgnore(true);
                        analyticsTracker.trackScreen(ignoredScreenContext, this);
                    }
                    break;
                case IOT_OFFERS:
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - <iot offer name> details"));
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<iot offer name>\u00a7" + product.getProductName()));

                    break;
                case TARIFF:
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - <tariff name> details"));
                    omnitureList.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<tariff name>\u00a7" + product.getProductName()));

                    // The current plan also sends the tariffs page view alongside its tariff
                    // detail tracking.
                    if (isCurrentPlan()) {
                        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TARIFFS), this);
                    }
                    break;
                case _UNKNOWN:
                default:
                    break;
            }
            // The entries are stored as the tracking data before trackPageState sends them; a null
            // product skips both.
            setTrackingData(omnitureList);
            trackPageState();
        }

        trackProductPageView(product);
    }

    /**
     * Any product loading error, whatever its status or code, clears the content and shows the
     * no-data dialog.
     */
    @Override
    protected void showProductError(ServiceStatus serviceStatus, String errorCode) {
        clearContent();
        showNoDataDialog();
    }

    @Override
    protected String getTitle() {
        // Tariffs use a fixed screen title; every other section uses the product name.
        if (getSection() == ProductType.TARIFF) {
            return getText("texts.screen.offers.tariff.title");
        }
        return getProduct().getProductName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops the campaign view model's binding each time the screen resumes, so only a later
        // button press binds it again.
        if (detailViewModel != null) {
            detailViewModel.unbindView(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: the campaign view model must exist before observeDetailViewModel picks
        // the campaign or plain setup; the call-me observers are independent of it.
        initDetailViewModel();
        observeCallMeViewModel();
        observeDetailViewModel();
    }

    /**
     * Replaces the current product with the first loaded product whose id matches, then tracks and
     * renders it. Example: if the second of three products matches, it becomes current. With no
     * match the existing product is rendered unchanged.
     */
    @Override
    protected void handleProductList(List<Product> products) {
        Product curProduct = getProduct();
        for (Product p : products) {
            if (p.getProductID().equals(curProduct.getProductID())) {
                setProduct(p);
                break;
            }
        }
        trackProductPageView(getProduct());
    }

}
