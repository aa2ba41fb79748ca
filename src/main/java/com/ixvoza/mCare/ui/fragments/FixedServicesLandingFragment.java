/*
 * Builds a landing screen for fixed services in one of two modes, chosen once in inflateView: a
 * commercial-info mode, or a bundle mode that lists the user's cached products. Commercial-info
 * mode shows a banner, four text blocks, a coverage button and a sticky subscribe button. Bundle
 * mode adds a row to check coverage and a row to open commercial info. The subscribe button posts
 * to offersViewModel, and the result observer registered in onViewCreated either starts a call-me
 * request on the CallMeViewModel created in onCreate or opens a URL. That view model's events then
 * drive dialogs, the loader, scheduling and error screens. Selecting a service submits a login
 * request that switches the active service and, on success, returns to HomeActivity;
 * omnitureEntryPoint, set by trackEntryPoint, is the shared base for every later tracking state
 * name.
 */
package com.ixvoza.mCare.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.TrackingPairList;
import com.ixvoza.mCare.callables.LoginCallable;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.DayTimestamps;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.model.TextValuePair;
import com.ixvoza.mCare.model.MenuItem;
import com.ixvoza.mCare.model.Portfolio;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.requests.ServiceSwitcherRequest;
import com.ixvoza.mCare.model.responses.UserAccountResponse;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.custom.MenuCompositeButton;
import com.ixvoza.mCare.ui.helpers.CallMeContextFactory;
import com.ixvoza.mCare.ui.helpers.ListItemMapper;
import com.ixvoza.mCare.ui.helpers.OffersAndExtrasAdapter;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.ui.models.CallMeViewModel;
import com.ixvoza.mCare.ui.models.E2EViewModel;
import com.ixvoza.mCare.ui.models.TvNetVoiceLandingViewModel;
import com.ixvoza.mCare.utils.DeepLinkManager;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.koin.java.KoinJavaComponent;

public class FixedServicesLandingFragment extends SubscriptionControllerImpl {

    /**
     * Injected through Koin when the fragment is constructed; it supplies the subscribe button
     * label and the result events consumed in onViewCreated.
     */
    private final TvNetVoiceLandingViewModel offersViewModel = KoinJavaComponent.get(TvNetVoiceLandingViewModel.class);

    /**
     * Distinct from the inherited analyticsTracker; used only for trackScreenEvent calls that pair
     * the screen name with a short label.
     */
    private final AnalyticsTracker trackingHelper = KoinJavaComponent.get(AnalyticsTracker.class);

    /**
     * Attached to the untitled product section in bundle mode; each row's ServiceDetails is
     * forwarded to onServiceRowSelected.
     */
    private OffersAndExtrasAdapter.ItemListener<MenuItem<ServiceDetails>> serviceRowListener = new OffersAndExtrasAdapter.ItemListener<MenuItem<ServiceDetails>>() {

        @Override
        public void onItemClick(MenuItem<ServiceDetails> item) {
            onServiceRowSelected(item.data);
        }
    };

    /**
     * Declared with a raw type so it can be handed to the additional-services section, whose items
     * are raw MenuItem objects carrying Integer codes.
     */
    private OffersAndExtrasAdapter.ItemListener commercialInfoListener = new OffersAndExtrasAdapter.ItemListener<MenuItem<Object>>() {

        @Override
        public void onItemClick(MenuItem<Object> item) {

            // Rows without data are ignored, so the switch and the casts below never receive null.
            if (item == null || item.data == null) {
                return;
            }

            if (item.data instanceof Integer) {
                // The codes match those assigned in setupBundleInfo: 1 is the coverage row, 2 is
                // the commercial-info row, and any other integer does nothing.
                switch ((int) item.data) {
                    case 1:
                        openCoverageCheck();
                        break;
                    case 2:
                        //open commercial info
                        Bundle constants = new Bundle();
                        // Sets the argument key that inflateView reads to force commercial-info
                        // mode, and carries the current entry point so the next screen's tracking
                        // names build on it.
                        constants.putBoolean("ARG_FIXED_CLIENT_COMMERCIAL_INFO", true);
                        if (omnitureEntryPoint != null) {
                            constants.putString("ARG_OMNITURE_ENTRY_POINT", omnitureEntryPoint);
                        }
                        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_TV_NET_VOZ_COMMERCIAL_INFO), FixedServicesLandingFragment.this);
                        Link.fromLinkDescriptor(LinkDestination.FIXED_SERVICES_HOME).navigateFragmentWithBundle(FixedServicesLandingFragment.this, constants);
                        break;
                    default:
                        break;
                }
            } else if (item.data instanceof ServiceDetails) {
                //selectService
                analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_TV_NET_VOZ_FIXED_SERVICE_ROW_ENTRY), FixedServicesLandingFragment.this);
                // Rows holding ServiceDetails instead of a code switch the active service through
                // selectService.
                selectService((ServiceDetails) item.data);
            }
        }
    };

    /**
     * Result listener for the service-switch task submitted in selectService; it always hides the
     * loader first.
     */
    private ServiceCallTask.ServiceCallListener<UserAccountResponse> homeRedirectCallback = new ServiceCallTask.ServiceCallListener<UserAccountResponse>() {

        @Override
        public void onServiceCallResult(ServiceCallTask<UserAccountResponse> task, UserAccountResponse result) {
            hideLoading();
            // When a switch target was supplied, selectService has already stored a pending deep
            // link for it, and the home-screen redirect is skipped.
            if (getArguments() != null && getArguments().getString("ARG_SWITCH_TARGET") != null) {
                return;
            }
            // The same string is used as both extra key and value, so HomeActivity receives an
            // extra named "goToHomeScreen" whose value is also "goToHomeScreen".
            openHomeScreen("goToHomeScreen");
        }
    };

    /**
     * Error listener for the same task. It requires this fragment's root view to sit directly
     * inside a ViewFlipper, because the parent is cast to one to show the status error there.
     */
    private ServiceCallTask.ServiceCallListener<UserAccountResponse> serviceCallErrorCallback = new ServiceCallTask.ServiceCallListener<UserAccountResponse>() {

        @Override
        public void onServiceCallResult(ServiceCallTask<UserAccountResponse> task, UserAccountResponse result) {
            hideLoading();
            UiMessageHelper.showStatusErrorInFlipper((ActivityBase) getActivity(), (ViewFlipper) getView().getParent(),
                    Session.getInstance(), result);
        }

    };
    /**
     * Created in observeViewModels during onCreate and null before that, which is why the
     * phone-number callback checks it.
     */
    private CallMeViewModel fixedServicesViewModel;
    /**
     * Header image whose height is set to half its measured width by the layout listener in
     * inflateView.
     */
    private ImageView headerBanner;
    /**
     * Parent for the title and description blocks that addInfoHeader appends in either mode.
     */
    private ViewGroup descriptionContainer;
    /**
     * Base tracking state set by trackEntryPoint; call-me tracking and child screens append
     * suffixes such as " - call me" or " - call me - scheduling" to it.
     */
    private String omnitureEntryPoint;
    /**
     * Field copy of the mode chosen in inflateView, where a local variable of the same name is
     * computed first.
     */
    protected boolean showCommercialInfo;

    /**
     * Both strings are set directly as text, so callers pass texts already resolved through
     * getText. When extraSpacingBefore is true, the block's top padding view is made visible to
     * separate it from the block above.
     */
    private void addInfoHeader(ViewGroup container, String headerKey, String textKey, boolean extraSpacingBefore) {

        View headerView = getLayoutInflater().inflate(R.layout.view_fixedservice_header, container, false);
        TextView text = headerView.findViewById(R.id.view_fixedservice_header_title);
        TextView description = headerView.findViewById(R.id.view_fixedservice_header_description);
        text.setText(headerKey);
        description.setText(textKey);
        if (extraSpacingBefore) {
            headerView.findViewById(R.id.view_fixedservice_header_top_padding).setVisibility(View.VISIBLE);
        }
        container.addView(headerView);
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity in the task is brought forward and
     * the activities above it are finished, rather than a new instance being stacked. The
     * transition then fades this screen out with no enter animation.
     */
    private void openHomeScreen(String action) {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra(action, action);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, R.anim.fade_out);
    }

    private void setupCommercialInfo(View main) {
        // Commercial mode uses the no-service header image key from the session config; bundle
        // mode uses a different key.
        showInfoPopup(headerBanner, Session.getInstance().getConfigValue("TVNETVOICE_NO_SERVICE_LANDINGPAGE_HEADER_IMAGE"));

        // Only the first of the four blocks omits the extra top spacing, so it sits directly under
        // the banner while the others are spaced apart.
        addInfoHeader(descriptionContainer, getText("texts.fixedservices.commercial_info_title1"), getText("texts.fixedservices.commercial_info_text1"), false);
        addInfoHeader(descriptionContainer, getText("texts.fixedservices.commercial_info_title2"), getText("texts.fixedservices.commercial_info_text2"), true);
        addInfoHeader(descriptionContainer, getText("texts.fixedservices.commercial_info_title3"), getText("texts.fixedservices.commercial_info_text3"), true);
        addInfoHeader(descriptionContainer, getText("texts.fixedservices.commercial_info_title4"), getText("texts.fixedservices.commercial_info_text4"), true);

        //Update Check coverage button
        MenuCompositeButton checkCoverage = main.findViewById(R.id.fragment_menu_offers_and_extras_fixedservices_landing_check_coverage);
        checkCoverage.setRightIcon(R.drawable.ic_arrow_simple_right_red);
        checkCoverage.setLeftIconVisible(false);
        // Made visible only in this mode; bundle mode leaves this button as the layout defines it
        // and offers coverage as a list row instead.
        checkCoverage.setVisibility(View.VISIBLE);
        checkCoverage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openCoverageCheck();
            }
        });

        //Show sticky subscribe button
        MCareButton subscribeButton = (MCareButton) inflateLayout(R.layout.view_offers_and_extras_sticky_button).findViewById(R.id.view_offers_and_extras_sticky_button);
        // Guards against the inflated sticky layout lacking the expected button id.
        if (subscribeButton != null) {
            // The label is read once from the LiveData's current value, so later changes to the
            // messages do not update the button.
            subscribeButton.setText(offersViewModel.getMessages().getValue());
            subscribeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The click only posts a pending result; the outcome is handled by the
                    // observer registered in onViewCreated.
                    offersViewModel.postPendingResult();
                }
            });
        }
    }

    private void setupBundleInfo(View main) {
        showInfoPopup(headerBanner, Session.getInstance().getConfigValue("MY_TVNETVOICE_SERVICE_LANDINGPAGE_HEADER_IMAGE"));

        addInfoHeader(descriptionContainer, getText("texts.fixedservices.bundle_title"), getText("texts.fixedservices.bundle_description"), false);

        // Untitled first section built from the session's cached products; its rows go to
        // serviceRowListener.
        addSection(null, ListItemMapper.mapItems(getCachedProducts()), serviceRowListener);

        List<MenuItem> additionalServices = new ArrayList<>();

        // The data values 1 and 2 are the codes that commercialInfoListener switches on, so
        // changing them here requires changing them there too.
        MenuItem checkCoverageItem = new MenuItem();
        checkCoverageItem.title = getText("texts.fixedservices.check_coverage");
        checkCoverageItem.data = 1;
        additionalServices.add(checkCoverageItem);

        MenuItem commercialInfoItem = new MenuItem();
        commercialInfoItem.title = getText("texts.fixedservices.commercial_info");
        commercialInfoItem.data = 2;
        additionalServices.add(commercialInfoItem);

        addSection(getText("texts.fixedservices.additional_address"), additionalServices, commercialInfoListener);
    }

    private void trackEntryPoint(boolean showCommercials, String pageName) {

        // Example: pageName "offers and extras - tv net voz" in commercial mode becomes "offers
        // and extras - tv net voz - commercial details".
        omnitureEntryPoint = pageName;
        if (showCommercials) {
            omnitureEntryPoint += " - commercial details";

        } else {
            omnitureEntryPoint += " - fixed services listing";
        }
        // The new state is appended to trackingData, and then the whole list is sent.
        trackingData.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, omnitureEntryPoint));
        omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);
    }

    private void trackCallMeResult(boolean success) {
        // Unlike trackEntryPoint, this builds a fresh list, so only one state is sent, for example
        // the entry point followed by " - call me - error".
        TrackingPairList pairs = new TrackingPairList();
        pairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, omnitureEntryPoint + " - call me" + (success ? " - success" : " - error")));
        omnitureTracker.trackByList(getActivity(), Session.getInstance(), pairs);
    }

    /**
     * Returns false both when the session has no portfolio and when its fixed-service list is
     * empty; either case forces commercial-info mode in inflateView.
     */
    private boolean hasFixedServices() {
        Portfolio portfolio = Session.getInstance().getPortfolio();

        if (portfolio != null) {
            return !ListUtils.isEmpty(portfolio.getAllFixedServices());
        } else {
            return false;
        }
    }

    /**
     * Shared by the coverage button and row code 1; the click is tracked before navigating to the
     * eligibility destination.
     */
    private void openCoverageCheck() {
        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_TV_NET_VOZ_CHECK_COVERAGE), FixedServicesLandingFragment.this);
        Link.fromLinkDescriptor(LinkDestination.ELIGIBILITY_HOME).navigateFragment(FixedServicesLandingFragment.this);
    }

    private void observeViewModels() {

        Product product = new Product();
        product.setProductID("0");
        product.setType(ProductType.FIXED_SERVICE.getResponseName());

        // Scoped to this fragment through ViewModelProviders, and observed with the fragment
        // itself as lifecycle owner, so these observers stay registered across view recreation and
        // are added once per onCreate.
        fixedServicesViewModel = ViewModelProviders.of(this).get(CallMeViewModel.class);
        fixedServicesViewModel.prepare(CallMeContextFactory.createFixedServiceForUrl(getScreenName()));

        // Fired when the view model has no usable phone number: a dialog prefilled with its
        // current number asks the user, and the entered number is submitted back to the view
        // model.
        fixedServicesViewModel.getInvalidNumberEvent().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {

                AppLogger.debug(AppLogger.LogCategory.MCARE, "Going to launch overlay for user to fill msisdn for CallMe");
                CallMeMsisdnDialogFragment dialog = new CallMeMsisdnDialogFragment(fixedServicesViewModel.getPhoneNumber(), new StringCallback() {
                    @Override
                    public void onResult(String phoneNumber) {
                        if (fixedServicesViewModel != null) {
                            fixedServicesViewModel.submitPhoneNumber(FixedServicesLandingFragment.this, phoneNumber);
                        }
                    }
                });

                Bundle arguments = new Bundle();
                // The dialog's tracking screen name is derived from the entry point chosen in
                // inflateView.
                arguments.putString("omnitureTrackScreen", omnitureEntryPoint + " - call me");

                dialog.setArguments(arguments);
                dialog.show(getChildFragmentManager(), "callme_msisdn_dialog_fragment");
            }
        });

        // Asks the user to confirm a call-me request before it is sent.
        fixedServicesViewModel.getCallMeNowEvent().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                Dialog dialog = new MCareDialog.MCareDialogBuilder(getActivity())
                        .setScreenName(getScreenName())
                        .setTitle(getText("texts.callme.confirmation.dialog.title"))
                        .setMessage(getText("texts.callme.confirmation.dialog.message"))
                        .setCancelable(true)
                        .setNegativeButton(getText("texts.inapp.confirm"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<Object, String> data = new HashMap(1);
                                data.put(AnalyticsTracker2.TrackingKey.EVENT_CATEGORY, "TV Net Voz Commercial");
                                analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME_CONFIRM, data), FixedServicesLandingFragment.this);
                                dialog.dismiss();
                                fixedServicesViewModel.resumeRequest(FixedServicesLandingFragment.this);
                            }
                        }).setPositiveButton(getText("texts.inapp.cancel"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<Object, String> data = new HashMap(1);
                                data.put(AnalyticsTracker2.TrackingKey.EVENT_CATEGORY, "TV Net Voz Commercial");
                                analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME_CANCEL, data), FixedServicesLandingFragment.this);
                                dialog.dismiss();
                            }
                        })
                        .create();
                // The page view is tracked as the confirmation dialog is shown, separately from
                // the click events of its buttons.
                HashMap<Object, String> data = new HashMap(1);
                data.put(AnalyticsTracker2.TrackingKey.PAGE_NAME, "TV Net Voz Commercial");
                analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CALL_ME, data), FixedServicesLandingFragment.this);
                dialog.show();
            }
        });

        // Shows the loader when a request starts; the success, dates and result events below each
        // hide it again.
        fixedServicesViewModel.getRequestingEvent().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                showLoader();
            }
        });

        // Success path: it tracks the confirmation page and a success state, opens
        // CallMeFinalFragment in a new MenuActivity for the current menu entry, then calls popTo
        // with CallMeSchedulingMenuFragment.
        fixedServicesViewModel.getSelectionEvent().observe(this, new Observer<Pair<DayTimestamps, TextValuePair>>() {
            @Override
            public void onChanged(@Nullable Pair<DayTimestamps, TextValuePair> c) {
                hideLoading();
                HashMap<Object, String> data = new HashMap(1);
                data.put(AnalyticsTracker2.DynamicKey.PAGE_NAME, "TV Net Voz Commercial");
                analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CALL_ME_CONFIRMATION_SUCCESS, data), FixedServicesLandingFragment.this);
                trackCallMeResult(true);
                Bundle arguments = new Bundle();
                arguments.putString(CallMeFinalFragment.eventCategoryArgKey, "TV Net Voz Commercial");
                MenuActivity.start((ActivityBase) getActivity(), ((ActivityBase) getActivity()).getMenuEntry(), CallMeFinalFragment.class, arguments);
                popTo(CallMeSchedulingMenuFragment.class, true);
            }
        });

        // Fired when the call cannot be placed now; tracking counts this as an error state. With a
        // non-null pair, the first element's list of days is passed to a scheduling fragment,
        // while a null pair only hides the loader and tracks.
        fixedServicesViewModel.getDatesEvent().observe(this, new Observer<Pair<ArrayList<DayTimestamps>, String>>() {
            @Override
            public void onChanged(@Nullable Pair<ArrayList<DayTimestamps>, String> e) {
                hideLoading();
                trackCallMeResult(false);

                if (e != null) {
                    AppLogger.debug(AppLogger.LogCategory.MCARE, "Now is not a possible call time! Going to launch a CallMe Scheduling Fragment");

                    CallMeSchedulingMenuFragment fragment = CallMeSchedulingMenuFragment.newInstance(fixedServicesViewModel.getProductHelper(), fixedServicesViewModel.getPhoneNumber(), e.first);
                    // Relies on newInstance having set an arguments bundle, since the tracking
                    // name is added to it directly.
                    fragment.getArguments().putString("omnitureTrackScreen", omnitureEntryPoint + " - call me - scheduling");
                    showFragment(fragment);
                }
            }
        });

        // Error path: the error dialog appears only when a non-null result arrives and the host
        // activity is an ActivityBase; otherwise the loader is just hidden and the error is
        // tracked.
        fixedServicesViewModel.getResultEvent().observe(this, new Observer<CallMeViewModel.CallMeResult>() {
            @Override
            public void onChanged(@Nullable CallMeViewModel.CallMeResult e) {
                hideLoading();
                trackCallMeResult(false);

                if (e != null && getActivity() instanceof ActivityBase) {
                    UiMessageHelper.showErrorDialogActivityWithDefaultBg(
                            (ActivityBase) getActivity(),
                            e.getTitle(),
                            AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CALL_ME_CONFIRMATION_ERROR.getValue(),
                            e.getMessage(),
                            null,
                            e.getSubtitle(),
                            AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME_CONFIRMATION_ERROR_GO_BACK.getValue(),
                            OperationEndMenuFragment.OperationEndAction.POP_FRAGMENT,
                            OffersAndExtrasFragment.class,
                            null,
                            "TV Net Voz Commercial");
                }
            }
        });
    }

    /**
     * Switches the active service: the service id goes into a ServiceSwitcherRequest wrapped in a
     * LoginCallable, submitted in the home activity task group. The loader shown at the end is
     * hidden by whichever listener fires.
     */
    private void selectService(ServiceDetails service) {
        trackingHelper.trackScreenEvent(getScreenName(), "change user accept");

        ServiceSwitcherRequest request = new ServiceSwitcherRequest(this);
        request.setSelectService(service.getServiceIdentifier());
        LoginCallable loginCall = new LoginCallable(this, request, true, false);

        // The pending deep link is stored before the request is submitted, and
        // homeRedirectCallback checks the same argument to skip the home redirect.
        if (getArguments() != null && getArguments().getString("ARG_SWITCH_TARGET") != null) {
            DeepLinkManager.setPendingLink(Uri.parse(DeepLinkManager.buildDeepLink(MenuType.PAGE, getArguments().getString("ARG_SWITCH_TARGET"))));
        }

        ServiceCallTask<UserAccountResponse> task = TaskExecutor.getDefault().submitRequestInGroup(loginCall, TaskGroup.ACTIVITY_HOME_GROUP);
        task.setResultListener(homeRedirectCallback);
        task.setErrorListener(serviceCallErrorCallback);

        showLoader();
    }

    @Override
    protected void inflateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Local value that shadows the field; the field receives the final value only after the
        // checks at the assignment below.
        boolean showCommercialInfo = false;
        String pageName = null;

        if (getArguments() != null) {
            showCommercialInfo = getArguments().getBoolean("ARG_FIXED_CLIENT_COMMERCIAL_INFO", false);
            // The default page name applies only when an arguments bundle exists.
            pageName = getArguments().getString("ARG_OMNITURE_ENTRY_POINT", "offers and extras - tv net voz");
        }

        // Inflated directly into the base class's content container, which showContentContainer
        // reveals at the end.
        View main = inflater.inflate(R.layout.fragment_menu_offers_and_extras_fixedservices_landing, getContentContainer(), true);

        headerBanner = main.findViewById(R.id.fragment_menu_offers_and_extras_fixedservices_landing_header_banner);
        // Keep the banner at a 2:1 aspect ratio once its width is known
        headerBanner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // removeOnGlobalLayoutListener needs API level 16, hence the annotation.
            @TargetApi(16)
            @Override
            public void onGlobalLayout() {
                // Layout passes with zero width are ignored. On the first pass with a real width,
                // the listener removes itself so the height is set once, for example to 540 pixels
                // for a width of 1080.
                if (headerBanner.getWidth() > 0) {
                    headerBanner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams params = headerBanner.getLayoutParams();
                    params.height = (int) (headerBanner.getWidth() * 0.5);
                    headerBanner.setLayoutParams(params);
                }
            }
        });

        descriptionContainer = main.findViewById(R.id.fragment_menu_offers_and_extras_fixedservices_landing_header_description);

        // Commercial mode is forced by the argument flag, by having no fixed services, or by not
        // being eligible in the session. Bundle mode needs the flag off, a non-empty fixed-service
        // list and eligibility all at once.
        showCommercialInfo = showCommercialInfo || !hasFixedServices() || !Session.getInstance().isTvNetEligible();
        this.showCommercialInfo = showCommercialInfo;

        // Runs before either setup, so omnitureEntryPoint is set before any listener or dialog
        // appends to it.
        trackEntryPoint(showCommercialInfo, pageName);

        if (showCommercialInfo) {
            analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TV_NET_VOZ_COMMERCIAL_INFO), FixedServicesLandingFragment.this);
            setupCommercialInfo(main);
        } else {
            analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TV_NET_VOZ), FixedServicesLandingFragment.this);
            setupBundleInfo(main);
        }

        showContentContainer();
    }

    @Override
    protected String getTitle() {
        return getText("texts.screen.offers.fixedservice.title");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here, before onViewCreated, guarantees fixedServicesViewModel exists when
        // the subscribe result observer calls callMeNow.
        observeViewModels();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle, so it is removed with the view and added again for each new
        // view. Each SingleEvent is consumed here, and a null result matches neither branch below
        // and does nothing.
        offersViewModel.getResult().observe(getViewLifecycleOwner(), new Observer<com.lorrania.foundation.vo.SingleEvent<E2EViewModel.E2EResult>>() {
            @Override
            public void onChanged(com.lorrania.foundation.vo.SingleEvent<E2EViewModel.E2EResult> event) {
                E2EViewModel.E2EResult result = event.consume();
                // The call-me option is tracked as a subscribe click and then starts an immediate
                // call-me request, whose outcome arrives through the observers set up in
                // observeViewModels.
                if (result instanceof TvNetVoiceLandingViewModel.CallMeOption) {
                    trackingHelper.trackScreenEvent(getScreenName(), "subscribe button");
                    HashMap<Object, String> data = new HashMap(1);
                    data.put(AnalyticsTracker2.TrackingKey.EVENT_CATEGORY, "TV Net Voz Commercial");
                    analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME, data), FixedServicesLandingFragment.this);
                    fixedServicesViewModel.callMeNow(FixedServicesLandingFragment.this);
                } else if (result instanceof E2EViewModel.E2ESubscriptionAction) {
                    // A subscription action carries a URL and extras; both are tracked and then
                    // passed on to a mobile-site link that opens the URL.
                    final String action = ((E2EViewModel.E2ESubscriptionAction) result).getUrl();
                    final Bundle constants = ((E2EViewModel.E2ESubscriptionAction) result).getExtras();

                    HashMap<Object, String> data = new HashMap<>(2);
                    data.put(AnalyticsTracker2.TrackingKey.ACTION_URL, action);
                    data.put(AnalyticsTracker2.DynamicKey.EVENT_CATEGORY, "TV Net Voz Commercial");
                    analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_TV_NET_VOZ_REDIRECT_DETAILS, data), FixedServicesLandingFragment.this);

                    //Redirect to VDF site action
                    Link.fromPageTypeAndUrl(MenuType.VDF_MOBILE_SITE, action).navigateFragmentWithBundle(FixedServicesLandingFragment.this, constants);
                }
            }
        });
    }

    @Override
    public String getScreenName() {
        // Fixed screen name used in tracking calls and to build the call-me context in
        // observeViewModels.
        return "offers and extras view";
    }

    private void onServiceRowSelected(ServiceDetails item) {
    }
}
