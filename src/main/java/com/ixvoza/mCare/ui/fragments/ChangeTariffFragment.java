/*
 * Shows a confirmation overlay for switching the subscriber to a new tariff, then passes the work
 * to a TariffChangeViewModel and reacts to the LiveData events it emits. onCreate reads the
 * product and optional campaign from the arguments, closes the fragment when no product is given,
 * and otherwise binds the view model, registers observers for the mobile-site, loading, checkout,
 * swap and error events, and sends page-view tracking. populateBlocks fills the base overlay's two
 * blocks with the new plan and the current line, while onExecute and goBack track a click before
 * acting. The Omniture screen name and replacers set at the end of onCreate are reused to tag the
 * checkout and error screens.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.OmnitureReplacer;
import com.ixvoza.mCare.analytics.OmnitureTrackState;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.PaymentScreen;
import com.ixvoza.mCare.model.PegaCampaignContext;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.ui.models.TariffChangeViewModel;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.SerializableHolder;
import com.ixvoza.mCare.utils.ViewSlideUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.android.compat.ViewModelCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every method that reads tariffViewModel assumes onCreate found a product, because on the closing
 * path the field stays null and no observers are registered.
 */
public class ChangeTariffFragment extends AbstractConflictSolverOverlayFragment {

    /**
     * Adds a plan item view to the given container.
     *
     * @param inflater  the layout inflater
     * @param container holder container
     */
    private void addPlanItem(LayoutInflater inflater, ViewGroup container, String planName, String planDescription) {
        // Inflated with attachToRoot false, so the view is added to the container only after both
        // texts are set.
        View planView = inflater.inflate(R.layout.view_offers_and_extras_changeplan_item, container, false);
        ((TextView) planView.findViewById(R.id.view_offers_and_extras_changeplan_item_title)).setText(planName);
        ViewSlideUtils.setPossiblyEncodedText(((TextView) planView.findViewById(R.id.view_offers_and_extras_changeplan_item_description)),
                planDescription);
        container.addView(planView);
    }

    public static ChangeTariffFragment newInstance(Product productToActivate) {
        return newInstanceWithCampaign(productToActivate, null);
    }

    public static ChangeTariffFragment newInstanceWithCampaign(Product productToActivate, PegaCampaignContext campaign) {
        ChangeTariffFragment fragment = new ChangeTariffFragment();

        Bundle args = new Bundle();
        // The product is wrapped in a SerializableHolder so it can go into the Bundle as a
        // Serializable, and onCreate unwraps it with getValue. The campaign is stored only when it
        // is non-null, so a missing campaign reads back as null from getParcelable.
        args.putSerializable("ARG_PRODUCT", new SerializableHolder<>(productToActivate));
        if (campaign != null) {
            args.putParcelable("ARG_CAMPAIGN", campaign);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getTitle() {
        return getText("texts.screen.changetariff.title");
    }

    @Override
    protected void populateBlocks(LayoutInflater inflater, ViewGroup firstBlockContainer,
                                  ViewGroup secondBlockContainer) {
        // The first block shows the tariff being activated. The second shows the current line as
        // the session MSISDN, with the login username as its description, or null when there are
        // no login details.
        Product tariff = tariffViewModel.getProduct();
        Session session = Session.getInstance();

        addPlanItem(inflater,
                firstBlockContainer,
                tariff.getProductName(),
                tariff.getShortDescription());

        addPlanItem(inflater,
                secondBlockContainer,
                session.getMsisdn(),
                session.getLoginDetails() != null ? session.getLoginDetails().getUsername() : null);

    }

    @Override
    protected String getExtraDescription() {
        return null;
    }

    @Override
    protected String getCancelButtonText() {
        return getText("texts.screen.changetariff.cancel.button");
    }

    @Override
    protected String getExecuteButtonText() {
        return getText("texts.screen.changetariff.continue.button");
    }

    @Override
    protected String getFirstBlockTitle() {
        return getText("texts.screen.changetariff.newtariff");
    }

    @Override
    protected String getSecondBlockTitle() {
        return getText("texts.screen.changetariff.oldtariff");
    }

    @Override
    protected void goBack() {
        // The cancel click is tracked with the tariff name and the fixed category "Tariff" before
        // super.goBack() runs.
        analyticsTracker.trackClick(
                analyticsTracker.createClickContextWithData(
                        AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CANCEL_AT_TARIFF_PLAN_CHANGE,
                        new HashMap<Object, String>(2) {{
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME, tariffViewModel.getProduct().getProductName());
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY, "Tariff");
                        }}
                ),
                this
        );
        super.goBack();
    }

    @Override
    protected final void onExecute() {
        analyticsTracker.trackClick(
                analyticsTracker.createClickContextWithData(
                        AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONFIRM_AT_TARIFF_PLAN_CHANGE,
                        new HashMap<Object, String>(2) {{
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME, tariffViewModel.getProduct().getProductName());
                            put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY, "Tariff");
                        }}
                ),
                this
        );
        // The outcome is not returned here. It comes back through the observers from onCreate: the
        // subscribe event shows loading, and the checkout, swap or error event hides it again.
        tariffViewModel.subscribeToPlan(this);
    }

    /**
     * Set only in onCreate, and only when a product was found in the arguments.
     */
    private TariffChangeViewModel tariffViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Product product = null;
        PegaCampaignContext campaign = null;

        if (getArguments() != null) {
            // Reads back the keys written by newInstanceWithCampaign.
            product = (Product) ((SerializableHolder) getArguments().getSerializable("ARG_PRODUCT")).getValue();
            campaign = getArguments().getParcelable("ARG_CAMPAIGN");
        }

        // Without a product the fragment logs and closes, and it creates no view model and no
        // observers.
        if (product == null) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE,
                    "The provided data is not valid for this fragment! Closing fragment...");
            closeFragment();

        } else {
            tariffViewModel = ViewModelCompat.getViewModel(this, TariffChangeViewModel.class);
            tariffViewModel.setProductContext(product, campaign);
            // On a mobile-site event, the product's detail activation type is opened as a
            // VDF_MOBILE_SITE link with the flex tariffs title in the bundle. An Omniture state is
            // then tracked with "<tariff name>" replaced by the product name, followed by a screen
            // event.
            tariffViewModel.getMobileSiteEvents().observe(this, new Observer<Object>() {
                @Override
                public void onChanged(@Nullable Object ignored) {
                    Bundle bundle = new Bundle();
                    bundle.putString(BrowserActivity.titleKey, getText("texts.webviews.tariffs.flex"));

                    Link.fromPageTypeAndUrl(
                            MenuType.VDF_MOBILE_SITE,
                            tariffViewModel.getProduct().getDetailActivationType()
                    ).navigateFragmentWithBundle(ChangeTariffFragment.this, bundle);

                    omnitureTracker.trackByList(getActivity(), Session.getInstance(), new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>() {{
                        add(new OmnitureTrackState("offers and extras - webview change <tariff name>"));
                        add(new OmnitureReplacer("<tariff name>", tariffViewModel.getProduct().getProductName()));
                    }});

                    eventTracker.trackScreenEvent(getScreenName(), "open webview");
                }
            });

            // This observer only shows loading. The checkout, swap and error observers each call
            // hideLoading.
            tariffViewModel.getSubscribeEvents().observe(this, new Observer<Object>() {
                @Override
                public void onChanged(@Nullable Object ignored) {
                    showLoading();
                }
            });
            // mOmnitureTrackingScreen is assigned further down, after this registration. LiveData
            // delivers only once the fragment is started, so it is set by the time this runs.
            tariffViewModel.getCheckoutResultLive().observe(this, new Observer<PaymentScreen>() {
                @Override
                public void onChanged(@Nullable PaymentScreen paymentScreen) {
                    hideLoading();
                    // The checkout overlay gets the product, the campaign context and the payment
                    // screen. The tracking screen is passed only when it is set, suffixed " -
                    // checkout", for example "offers and extras - change <tariff name> -
                    // checkout". The replacers are passed only along with the screen and only when
                    // the list is not empty.
                    TariffChangeCheckoutOverlayFragment checkoutFragment = TariffChangeCheckoutOverlayFragment.newInstance(
                            tariffViewModel.getProduct(),
                            tariffViewModel.getPegaContext(),
                            paymentScreen
                    );
                    if (!TextUtils.isEmpty(mOmnitureTrackingScreen)) {
                        checkoutFragment.getArguments().putString("omnitureTrackScreen", mOmnitureTrackingScreen + " - checkout");
                        if (!ListUtils.isEmpty(mOmnitureTrackingReplacers)) {
                            checkoutFragment.getArguments().putParcelableArrayList("omnitureTrackReplacers", mOmnitureTrackingReplacers);
                        }
                    }
                    showFragment(checkoutFragment);
                }
            });
            tariffViewModel.getSwapResultLive().observe(this, new Observer<TariffChangeViewModel.SwapResult>() {
                @Override
                public void onChanged(@Nullable TariffChangeViewModel.SwapResult swapResult) {
                    hideLoading();
                    // Only the YORN swap type opens a follow-up form, which receives the product
                    // and the FIS_ID. Any other swap type just hides the loading indicator.
                    if (swapResult.getSwapType() == TariffChangeViewModel.SwapType.YORN) {
                        TariffChangeSwapYornFormOverlayFragment swapForm = new TariffChangeSwapYornFormOverlayFragment();
                        Bundle args = new Bundle();
                        args.putSerializable("EXTRA_PRODUCT", new SerializableHolder<>(tariffViewModel.getProduct()));
                        args.putString("FIS_ID", swapResult.getFisId());
                        swapForm.setArguments(args);
                        showFragment(swapForm);
                    }
                }
            });
            tariffViewModel.getErrorDialogEvents().observe(this, new Observer<TariffChangeViewModel.ErrorDialogData>() {
                @Override
                public void onChanged(@Nullable TariffChangeViewModel.ErrorDialogData errorData) {
                    // It stays empty when no screen name is set, and it is still passed as
                    // tracking data below.
                    List<Pair<OmnitureEntry.OmnitureKey, String>> trackingEntries = new ArrayList<>();
                    // The Omniture error state is sent only when a screen name exists. It is the
                    // screen name with " - error" appended, followed by the replacers.
                    if (!TextUtils.isEmpty(mOmnitureTrackingScreen)) {
                        trackingEntries.add(new OmnitureTrackState(mOmnitureTrackingScreen + " - error"));
                        if (!ListUtils.isEmpty(mOmnitureTrackingReplacers)) {
                            trackingEntries.addAll(mOmnitureTrackingReplacers);
                        }
                        omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingEntries);
                    }

                    // The analytics error page view is sent in every case, with the same tariff
                    // name and "Tariff" category pair as the click events.
                    analyticsTracker.trackScreen(
                            analyticsTracker.createScreenContextWithData(
                                    AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TARIFF_PLAN_CHANGED_WITH_ERROR,
                                    new HashMap<Object, String>(2) {{
                                        put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME, tariffViewModel.getProduct().getProductName());
                                        put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY, "Tariff");
                                    }}
                            )
                            , ChangeTariffFragment.this
                    );

                    hideLoading();
                    // An operation result leads to a full failure screen that clears the stack
                    // back to the last menu fragment. Without one, the title, message and buttons
                    // are shown in the parent ViewFlipper, which this cast requires the fragment's
                    // parent view to be, and the button returns to the previous fragment.
                    if (errorData.getOperationResult() != null) {
                        OperationResultFragment2 errorFragment = OperationResultFragment2.createFragment(getTitle(),
                                omnitureTracker.getPageName(trackingEntries),
                                errorData.getOperationResult(),
                                OperationResultFragment2.resultTypeFailure,
                                AbstractOverlayFragment.CloseMode.CLEARSTACK_TO_LAST_MENU_FRAGMENT);
                        showFragment(errorFragment);
                    } else {
                        UiMessageHelper.showErrorInFlipperWithBundle((ActivityBase) getActivity(),
                                (ViewFlipper) (getView().getParent()),
                                errorData.getTitle(),
                                errorData.getMessage(),
                                errorData.getPrimaryButton(),
                                errorData.getSecondaryButton(),
                                AbstractOperationEndFragment.ButtonAction.PREVIOUS_FRAGMENT,
                                omnitureTracker.getPageName(trackingEntries),
                                null);
                    }

                }
            });
            // These fields are read later by the checkout and error observers. The "<tariff name>"
            // placeholder is replaced by the product name, so for a product named "X" the tracked
            // page is "offers and extras - change X".
            mOmnitureTrackingScreen = "offers and extras - change <tariff name>";
            mOmnitureTrackingReplacers = new ArrayList<>();
            mOmnitureTrackingReplacers.add(new OmnitureReplacer("<tariff name>", product.getProductName()));
            // The list holds the track state first and then the replacers, the same order the
            // error observer uses.
            trackingData = new ArrayList<>();
            trackingData.add(new OmnitureTrackState(mOmnitureTrackingScreen));
            trackingData.addAll(mOmnitureTrackingReplacers);
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);

            // Page view for the change screen. It uses the view model's product, which
            // setProductContext has just set from the same product.
            analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(
                    AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TARIFF_PLAN_CHANGE,
                    new HashMap<Object, String>(2) {{
                        put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME, tariffViewModel.getProduct().getProductName());
                        put(AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY, "Tariff");
                    }}
            ), this);
        }
    }
}
