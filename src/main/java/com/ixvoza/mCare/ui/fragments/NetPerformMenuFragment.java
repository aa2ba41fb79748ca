/*
 * Shows a menu read from the session, with an optional header image, and gates two entries, usage
 * and speed test, behind service consent and runtime permissions. A row click stores its target in
 * pendingLink. A gated entry then shows a confirm dialog or requests permissions. The permission
 * outcome arrives as a BooleanEvent on EventBus. On API 30 and above, background location is
 * requested next in a separate step. If the service is still off, a consent request is sent. When
 * that succeeds, the observer callback update navigates to pendingLink once eventSource reports
 * the service enabled. pendingLink, awaitingNetPerformEnable and eventDisposable carry state
 * between these asynchronous steps.
 */
package com.ixvoza.mCare.ui.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.NetPerformController;
import com.ixvoza.mCare.analytics.NetPerformObserver;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.events.BooleanEvent;
import com.ixvoza.mCare.events.EventBus;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.links.LinkType;
import com.ixvoza.mCare.model.Menu;
import com.ixvoza.mCare.model.requests.NetPerformPermissionRequest;
import com.ixvoza.mCare.model.responses.PrivacyUpdateResponse;
import com.ixvoza.mCare.model.types.ConsentAction;
import com.ixvoza.mCare.model.types.ConsentType;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.helpers.MenuInflater;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.ui.rows.MenuIconRow;
import com.ixvoza.mCare.ui.rows.ModelRow;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.ui.rows.Row;
import com.ixvoza.mCare.ui.rows.RowViewHolder;
import com.ixvoza.mCare.ui.rows.SpacerRow;
import com.ixvoza.mCare.utils.AppInfo;
import com.ixvoza.mCare.utils.DimensionUtils;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.koin.java.KoinJavaComponent;

public class NetPerformMenuFragment extends AbstractMenuFragment implements Observer {


    protected RecyclerScrollView menuView;
    protected ImageView headerImage;
    protected ViewGroup headerImageContainer;
    /**
     * Target of the most recent row click, overwritten on every click. The permission callbacks
     * and update read it later, so it must be set before any of them fire.
     */
    private Link pendingLink;
    /**
     * Set only after a successful consent response and cleared in update. It limits each consent
     * request to a single navigation.
     */
    private boolean awaitingNetPerformEnable = false;
    /**
     * The handler of the pending permission request; replaced by each new request.
     */
    private Disposable eventDisposable;
    /**
     * Both dependencies are resolved from Koin in the constructor, not injected by the caller.
     */
    private final NetPerformController consentManager;
    private final NetPerformObserver eventSource;


    /**
     * Koin is queried during construction, so these types must already be registered whenever the
     * fragment is instantiated, including when the framework recreates it.
     */
    public NetPerformMenuFragment() {
        AppInfo appInfo = KoinJavaComponent.get(AppInfo.class);
        consentManager = KoinJavaComponent.get(NetPerformController.class);
        eventSource = KoinJavaComponent.get(NetPerformObserver.class);
    }

    @Override
    public void inflateFooter(LayoutInflater inflater, RecyclerScrollView view, @Nullable Bundle savedInstanceState) {
        trackPageState(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "network - landing"));
        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_VODAFONE_NETWORK), NetPerformMenuFragment.this);
        Session session = Session.getInstance();

        // With attachToRoot true, inflate returns the root it was given, so menuView is the same
        // RecyclerScrollView passed in as view.
        menuView = (RecyclerScrollView) inflater.inflate(R.layout.fragment_menu_netperform, view, true);
        menuView.setDefaultRowBackgroundColor(ContextCompat.getColor(getContext(), R.color.PALETTE_Vodafone_Neutral_EB));

        // These rows are used below either to load the header image or to remove the whole
        // container row.
        headerImageContainer = (ViewGroup) menuView.findViewByRowViewId(R.id.fragment_menu_netperform_image_container);
        headerImage = (ImageView) menuView.findViewByRowViewId(R.id.fragment_menu_netperform_image);

        // The menu is looked up by the NETPERFORM_HOME label. If it is missing or has no entries,
        // the only effect is a log line, and the screen shows at most the header image.
        Menu menu = session.findMenuByTitle(LinkDestination.NETPERFORM_HOME.getLabel());
        if (menu == null || ListUtils.isEmpty(menu.getMenuEntrys())) {
            AppLogger.logError(AppLogger.LogCategory.MCARE, "Netperform menu not found.");
        } else {
            // The spacer's height is 5 dp converted to pixels for this context. It is handed to
            // MenuInflater together with the menu rows.
            SpacerRow rowable = new SpacerRow(DimensionUtils.dpToPx(getContext(), 5.0F), 0, 0, 0);
            MenuInflater.inflateMenu(this, menuView, menu, MenuIconRow.class, rowable, 4, rowClickListener, getScreenName());
        }

        String imageUrl = session.getConfigValue("NETPERFORM_LANDINGPAGE_HEADER_IMAGE");
        String headerUrl = session.getConfigValue("NETPERFORM_LANDINGPAGE_HEADER_URL");

        // If there is no image URL, the header row is removed, and any header URL is ignored. The
        // click target is kept in the view's tag, where headerClickListener reads it back.
        if (!StringUtils.isEmpty(imageUrl)) {
            ImageLoader.with(getContext(), session).loadDeprecated(imageUrl).into(headerImage);
            if (!StringUtils.isEmpty(headerUrl)) {
                headerImage.setTag(headerUrl);
                headerImage.setOnClickListener(headerClickListener);
            }
        } else {
            menuView.removeRowByView(headerImageContainer);
        }
    }

    protected View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // This listener is attached only after the tag has been set to a non-empty string, so
            // the cast always sees a String.
            String url = (String) view.getTag();
            Link.fromPageTypeAndUrl(MenuType.URL, url).navigateFragment(NetPerformMenuFragment.this);
        }
    };

    protected Row.OnRowClickListener rowClickListener = new Row.OnRowClickListener() {
        @Override
        public void onRowClick(RowViewHolder holder, Row menuRow) {
            // The flag marks the two destinations that need consent and permissions before
            // navigation.
            boolean netPerformConsumptionMonitor = false;
            HashMap<Object, String> params = new HashMap<>(1);
            params.put(AnalyticsTracker2.DynamicKey.EVENT_LABEL, ((ModelRow) menuRow).getModel().getTrackingValue());
            analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_VODAFONE_NETWORK_ROW_ENTRY, params), NetPerformMenuFragment.this);
            // The row's destination is compared, ignoring case, with the keys of NETPERFORM_USAGE
            // and then NETPERFORM_SPEED_TEST. A match is replaced with a link built from that
            // LinkType. Any other destination keeps the link built from the row model.
            pendingLink = Link.fromPageModel(((ModelRow) menuRow).getModel());
            LinkType linkType = LinkType.NETPERFORM_USAGE;
            if (linkType.getKey().equalsIgnoreCase(pendingLink.getDestination())) {
                pendingLink = Link.fromLinkType(linkType);
                netPerformConsumptionMonitor = true;
            } else {
                linkType = LinkType.NETPERFORM_SPEED_TEST;
                if (linkType.getKey().equalsIgnoreCase(pendingLink.getDestination())) {
                    pendingLink = Link.fromLinkType(linkType);
                    netPerformConsumptionMonitor = true;
                }
            }

            // If the service is off, a confirm dialog appears; OK starts the permission flow and
            // Cancel does nothing. If the service is on but any of the six listed permissions is
            // missing, the permissions are requested. Otherwise the link opens at once.
            if (netPerformConsumptionMonitor) {
                if (!consentManager.isServiceEnabled()) {
                    new MCareDialog.MCareDialogBuilder(getContext())
                            .setTitle(getText("texts.netperform.main.dialog.start.service.title"))
                            .setMessage(getText("texts.netperform.main.dialog.start.service.summary"))
                            .setNegativeButton(Session.getInstance().getStringOrResource("texts.inapp.cancel", R.string.texts_inapp_cancel))
                            .setPositiveButton(Session.getInstance().getStringOrResource("texts.inapp.ok", R.string.texts_inapp_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    requestLocationPermissions();
                                }
                            }).create().show();
                } else if (!((ActivityBase) requireActivity()).getPermissionHelper().hasAllPermissions(requireActivity(), new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_CALL_LOG
                })) {
                    requestLocationPermissions();
                } else {
                    pendingLink.navigateFragment(NetPerformMenuFragment.this);
                }
            } else {
                pendingLink.navigateFragment(NetPerformMenuFragment.this);
            }
        }
    };

    /**
     * On success, opt-in is recorded and the loading indicator is left showing until update sees
     * the service enabled. On failure, loading is hidden and an error is shown. The tracking list
     * stays empty on success and gets one error state entry on failure.
     */
    TaskFuture.OnCompletedListener<PrivacyUpdateResponse> netPerformCallback = new TaskFuture.OnCompletedListener<PrivacyUpdateResponse>() {
        @Override
        public void onTaskCompleted(TaskFuture<PrivacyUpdateResponse> taskFuture, PrivacyUpdateResponse response) {
            List<Pair<OmnitureEntry.OmnitureKey, String>> variables = new ArrayList<>(1);
            if (response.getStatusCodeEnum().isSuccess()) {
                consentManager.setOptedIn(true);
                awaitingNetPerformEnable = true;
            } else {
                hideLoading();
                variables.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "settings - net perform permissions - error"));
                // The fragment's view must sit directly inside a ViewFlipper, because its parent
                // is cast to one to host the error page.
                UiMessageHelper.showErrorInFlipper(
                        (ActivityBase) getActivity(),
                        (ViewFlipper) getView().getParent(),
                        getText("texts.screen.settings.permissions.netperform.error.title"),
                        getText("texts.screen.settings.permissions.netperform.error.description"),
                        response.getUiStatusMessage(Session.getInstance()),
                        null,
                        AbstractOperationEndFragment.ButtonAction.PREVIOUS_FRAGMENT,
                        null, omnitureTracker.getPageName(variables)
                );
            }
            // Runs on both branches, so a tracking call is made even when the variable list is
            // empty.
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), variables);
        }
    };

    /**
     * The observer is registered only while the fragment is resumed. Notifications sent while
     * paused are missed, so onResume calls update directly to pick up a change that happened in
     * the meantime.
     */
    @Override
    public void onPause() {
        super.onPause();
        eventSource.deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        eventSource.addObserver(this);
        update(eventSource, null);
    }

    /**
     * Disposing the pending permission subscription stops its callback from running against a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (eventDisposable != null) {
            eventDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * The arg parameter is ignored. Navigation happens only when the service is enabled and a
     * consent request has succeeded. Clearing the flag first makes repeated notifications navigate
     * just once.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof NetPerformObserver) {
            if (consentManager.isServiceEnabled()) {
                if (awaitingNetPerformEnable) {
                    hideLoading();
                    awaitingNetPerformEnable = false;
                    pendingLink.navigateFragment(this);
                }
            }
        }
    }

    /**
     * The loading indicator shown here is hidden either by the failure branch of
     * netPerformCallback or by update.
     */
    private void requestNetPerformEnable() {
        showLoading();
        NetPerformPermissionRequest request = new NetPerformPermissionRequest(this, ConsentType.NETPERFORM_ENABLED, ConsentAction.ACCEPT);
        TaskExecutor.getDefault().submitRequest(request).setOnCompletedListener(netPerformCallback);
    }

    /**
     * Any earlier subscription is disposed, so only one permission listener is live at a time. The
     * subscription is made before the request is sent, so the result event cannot be missed.
     * Events with isEnabled false are ignored and leave the listener active until the next request
     * or onDestroy. On API 29 background location is requested together with the foreground
     * permissions; on other versions it is left out of this request.
     */
    private void requestLocationPermissions() {
        if (eventDisposable != null) {
            eventDisposable.dispose();
        }
        eventDisposable = EventBus.observeEvents(BooleanEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(event -> {
                    if (event.isEnabled()) {
                        // The listener disposes itself on the first positive event, so later
                        // BooleanEvents do not restart the flow.
                        if (eventDisposable != null) {
                            eventDisposable.dispose();
                        }
                        // From API 30 the platform requires background location to be requested
                        // separately, after foreground location has been granted, so it becomes a
                        // second step here.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                            requestBackgroundLocation();
                        } else {
                            if (!consentManager.isServiceEnabled()) {
                                requestNetPerformEnable();
                            } else {
                                pendingLink.navigateFragment(NetPerformMenuFragment.this);
                            }
                        }
                    }
                })
                .subscribe();
        ((ActivityBase) requireActivity()).getPermissionHelper().checkAndRequestPermissions(
                requireActivity(), android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.Q ?
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.READ_CALL_LOG
                        } :
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.READ_CALL_LOG
                        }
                , "texts.mva10.netperform.permissions.android.subtitle"
        );
    }

    /**
     * Uses the same subscribe-then-request pattern as requestLocationPermissions, but for
     * background location only. A positive result leads to the consent request if the service is
     * still off, or straight to pendingLink if it is on.
     */
    private void requestBackgroundLocation() {
        if (eventDisposable != null) {
            eventDisposable.dispose();
        }
        eventDisposable = EventBus.observeEvents(BooleanEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(event -> {
                    if (event.isEnabled()) {
                        if (eventDisposable != null) {
                            eventDisposable.dispose();
                        }
                        if (!consentManager.isServiceEnabled()) {
                            requestNetPerformEnable();
                        } else {
                            pendingLink.navigateFragment(NetPerformMenuFragment.this);
                        }
                    }
                })
                .subscribe();
        ((ActivityBase) requireActivity()).getPermissionHelper().checkAndRequestPermissions(
                requireActivity(), new String[]{
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                }
                , "texts.mva10.netperform.permissions.android.subtitle"
        );
    }
}
