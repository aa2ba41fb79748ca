/*
 * Holds the dashboard's state as LiveData: four fixed card slots (top, left, right top, right
 * bottom), a discovery list of widgets, a notification count, a search flag and several events.
 * loadDiscovery reads the card and discovery layouts from the Session and posts placeholder items
 * at once. It then submits one request per data-backed card or discovery follow-up into
 * TaskGroup.HOME_DASHBOARD_GROUP, and each completion listener replaces the matching placeholder
 * with a CONTENT, ERROR or GONE item. The discovery list lives in discoveryContent; every updater
 * copies it, edits the copy, reassigns the field and posts the copy. SVA submenu visibility
 * follows the network through a ConnectivityManager callback that feeds onNetworkChanged, and the
 * card slots must be created by clearState (main thread) or the getters before anything posts into
 * them.
 */
package com.ixvoza.mCare.ui.models;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.model.Card;
import com.ixvoza.mCare.model.CardLayout;
import com.ixvoza.mCare.model.DashboardItemConfigMenu;
import com.ixvoza.mCare.model.DashboardItemConfigSimple;
import com.ixvoza.mCare.model.NotificationProduct;
import com.ixvoza.mCare.model.WidgetMenuItem;
import com.ixvoza.mCare.model.requests.DashboardBalanceRequest;
import com.ixvoza.mCare.model.requests.DashboardBillingRequest;
import com.ixvoza.mCare.model.requests.DashboardClubeVivaRequest;
import com.ixvoza.mCare.model.requests.DashboardCountersRequest;
import com.ixvoza.mCare.model.requests.DashboardTvNetVozRequest;
import com.ixvoza.mCare.model.requests.DashboardYornPartnersRequest;
import com.ixvoza.mCare.model.requests.DashboardYornShakesRequest;
import com.ixvoza.mCare.model.requests.DeviceInsuranceStatusRequest;
import com.ixvoza.mCare.model.requests.FhcStatusRequest;
import com.ixvoza.mCare.model.responses.AddressResponse;
import com.ixvoza.mCare.model.responses.BalanceResponse;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.model.responses.BenefitStatusResponse;
import com.ixvoza.mCare.model.responses.BillingResponse;
import com.ixvoza.mCare.model.responses.CodesResponse;
import com.ixvoza.mCare.model.responses.CountersResponse;
import com.ixvoza.mCare.model.responses.PointsResponse;
import com.ixvoza.mCare.model.responses.ShakesResponse;
import com.ixvoza.mCare.model.types.AddonStatus;
import com.ixvoza.mCare.model.types.BenefitStatus;
import com.ixvoza.mCare.model.types.WidgetType;
import com.ixvoza.mCare.ui.base.BaseScreen;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.NetworkUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.arch.SingleLiveEvent;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Overrides onUserDataChanged and onCleared from SessionViewModel; the constructor only forwards
 * the application and session to it.
 */
public class DashboardViewModel extends SessionViewModel {

    /**
     * Each getter creates its LiveData on first use; the three that onUserDataChanged posts to exist from the start,
     * since a session's user data can change before any screen has asked for them.
     */
    public LiveData<Boolean> getSearchEnabled() {
        if (searchEnabledData == null) {
            searchEnabledData = new MutableLiveData<>();
        }
        return searchEnabledData;
    }

    public LiveData<DashboardItem> getTopCard() {
        if (topCardData == null) {
            topCardData = new MutableLiveData<>();
        }
        return topCardData;
    }

    public LiveData<DashboardItem> getLeftCard() {
        if (leftCardData == null) {
            leftCardData = new MutableLiveData<>();
        }
        return leftCardData;
    }

    public LiveData<DashboardItem> getRightTopCard() {
        if (rightTopCardData == null) {
            rightTopCardData = new MutableLiveData<>();
        }
        return rightTopCardData;
    }

    public LiveData<DashboardItem> getRightBottomCard() {
        if (rightBottomCardData == null) {
            rightBottomCardData = new MutableLiveData<>();
        }
        return rightBottomCardData;
    }

    public LiveData<List<DashboardItem>> getDiscoveryList() {
        if (discoveryListData == null) {
            discoveryListData = new MutableLiveData<>();
        }
        return discoveryListData;
    }

    public LiveData<Integer> getNotificationCount() {
        if (notificationCountData == null) {
            notificationCountData = new MutableLiveData<>();
        }
        return notificationCountData;
    }

    public SingleLiveEvent<Boolean> getResetEvent() {
        if (resetEvent == null) {
            resetEvent = new SingleLiveEvent<>();
        }
        return resetEvent;
    }

    public SingleLiveEvent<Boolean> getRefreshEvent() {
        if (refreshEvent == null) {
            refreshEvent = new SingleLiveEvent<>();
        }
        return refreshEvent;
    }

    public SingleLiveEvent<Boolean> getDiscoveryLoadedEvent() {
        if (discoveryLoadedEvent == null) {
            discoveryLoadedEvent = new SingleLiveEvent<>();
        }
        return discoveryLoadedEvent;
    }

    public SingleLiveEvent<Boolean> getSvaVisibilityEvent() {
        if (svaVisibilityEvent == null) {
            svaVisibilityEvent = new SingleLiveEvent<>();
        }
        return svaVisibilityEvent;
    }

    /**
     * Resets every piece of dashboard state with setValue, which delivers at once and so needs the
     * main thread, unlike the postValue calls elsewhere. The getter calls come first because the
     * four card slots and the four events have no initializer and could still be null. Cards and
     * the discovery list become null, the count becomes 0 and every flag and event becomes false.
     */
    @MainThread
    public void clearState() {
        getTopCard();
        getLeftCard();
        getRightTopCard();
        getRightBottomCard();
        getDiscoveryList();
        getNotificationCount();
        getSearchEnabled();
        getDiscoveryLoadedEvent();
        getRefreshEvent();
        getSvaVisibilityEvent();
        getResetEvent();
        topCardData.setValue(null);
        leftCardData.setValue(null);
        rightTopCardData.setValue(null);
        rightBottomCardData.setValue(null);
        discoveryListData.setValue(null);
        notificationCountData.setValue(0);
        searchEnabledData.setValue(false);
        refreshEvent.setValue(false);
        discoveryLoadedEvent.setValue(false);
        svaVisibilityEvent.setValue(false);
        resetEvent.setValue(false);
        // Clearing onHomeOperator makes the next onNetworkChanged treat any connected state as a
        // change.
        this.notificationProducts = null;
        this.onHomeOperator = null;
        // Re-attaches discoveryListener to the shared dashboard group on every clear, so the SVA
        // visibility event is posted for this view model. The cardsConfig, discoveryContent and
        // notificationCount fields are not touched here and keep their values until the next load
        // or reset.
        TaskGroup.HOME_DASHBOARD_GROUP.setOnTaskConsumedListener(discoveryListener);

    }

    /**
     * Uses postValue, so it may be called from any thread; clearState sets the event back to
     * false.
     */
    public void triggerRefresh() {
        getRefreshEvent().postValue(true);
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // Variables
    //----------------------------------------------------------------------------------------------------------------------------
    public enum CardState {
        /**
         * LOADING marks a placeholder while a request is pending, CONTENT a ready item, ERROR a
         * card whose request failed (errorMessage set), and GONE a discovery widget that should
         * not be shown; failed FHC and device insurance requests give GONE rather than ERROR.
         */
        CONTENT, LOADING, GONE, ERROR
    }

    /**
     * One entry posted to a card slot or placed in the discovery list. Besides state and config,
     * at most one response field is filled, chosen by the widget type of config, plus the count or
     * list that type needs. Updaters build new items instead of editing posted ones; being a
     * non-static inner class, each item keeps a reference to the view model that built it.
     */
    public class DashboardItem {
        public CardState state;
        public Card config;

        /**
         * Set on ERROR items and on GONE device insurance or FHC items: the generic dashboard
         * error text when no response arrived, otherwise the response's own UI status message.
         */
        public String errorMessage;
        /**
         * Each item gets only the response field that matches the request its widget type
         * triggered; MENU items may also carry fhcResponse from the FHC status request.
         */
        public CountersResponse countersResponse;
        public BalanceResponse balanceResponse;
        public BillingResponse billResponse;
        public AddressResponse tvNetVozResponse;
        public PointsResponse clubeVivaResponse;
        public BenefitStatusResponse fhcResponse;
        public ShakesResponse shakeItResponse;
        public CodesResponse partnersResponse;
        /**
         * Set only on NOTIFICATIONS_M and NOTIFICATIONS_L cards, from the count given to
         * updateNotificationCount or the stored notificationCount; otherwise it stays 0.
         */
        public int notificationCount;

        /**
         * campaigns is set only on CAMPAIGNS_XL items and is the notificationProducts list
         * reference itself; submenus is set only on MENU items and holds the entries after the
         * visibility rules were applied.
         */
        public List<NotificationProduct> campaigns;
        public List<WidgetMenuItem> submenus;


        DashboardItem(CardState state, Card config) {
            this.state = state;
            this.config = config;
        }

        /**
         * Returns the warning flag of the first non-null response among balanceResponse,
         * billResponse and tvNetVozResponse, checked in that order; no response of those kinds
         * gives false. Example: an item holding only a bill response returns that response's
         * isApplyWarning.
         */
        public boolean hasApplyWarning() {
            if (balanceResponse != null) {
                return balanceResponse.isApplyWarning();
            } else if (billResponse != null) {
                return billResponse.isApplyWarning();
            } else if (tvNetVozResponse != null) {
                return tvNetVozResponse.isApplyWarning();
            } else {
                return false;
            }
        }

        /**
         * A missing response counts as timestamp -1, so two nulls match and a null matches a
         * present response only if its timestamp is also -1. Example: balance responses stamped
         * 1000 and 2000 differ, while two responses stamped 1000 match even if their contents
         * differ.
         */
        boolean isSameResponseTimestamp(BaseResponse response1, BaseResponse response2) {
            long timestamp1 = response2 == null ? -1 : response2.getResponseTimestampMs();
            long timestamp2 = response1 == null ? -1 : response1.getResponseTimestampMs();
            return timestamp1 == timestamp2;
        }

        /**
         * Two items are equal when state, config, widget type, item identifier, every response
         * timestamp, notification count, campaigns and submenus all agree. errorMessage is not
         * compared, so two ERROR items with the same config but different messages are equal. Only
         * the instanceof test guards obj, and config is read on both sides without a null check.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof DashboardItem)) {
                return false;
            }

            DashboardItem other = (DashboardItem) obj;

            boolean result = this.state == other.state;
            // config.equals is checked together with explicit type and identifier comparisons, so
            // a difference in any one of the three makes the items unequal.
            result &= this.config.equals(other.config);
            result &= this.config.getType() == other.config.getType();
            result &= Objects.equals(this.config.getItemIdentifier(), other.config.getItemIdentifier());
            result &= isSameResponseTimestamp(this.balanceResponse, other.balanceResponse);
            result &= isSameResponseTimestamp(this.billResponse, other.billResponse);
            result &= isSameResponseTimestamp(this.clubeVivaResponse, other.clubeVivaResponse);
            result &= isSameResponseTimestamp(this.fhcResponse, other.fhcResponse);
            result &= isSameResponseTimestamp(this.countersResponse, other.countersResponse);
            result &= isSameResponseTimestamp(this.tvNetVozResponse, other.tvNetVozResponse);
            result &= isSameResponseTimestamp(this.partnersResponse, other.partnersResponse);
            result &= isSameResponseTimestamp(this.shakeItResponse, other.shakeItResponse);
            result &= this.notificationCount == other.notificationCount;

            // Lists are compared element by element only when both exist; otherwise reference
            // equality decides, so null equals null but null never equals an empty list.
            if (this.campaigns != null && other.campaigns != null) {
                result &= this.campaigns.equals(other.campaigns);
            } else {
                result &= this.campaigns == other.campaigns;
            }

            if (this.submenus != null && other.submenus != null) {
                result &= this.submenus.equals(other.submenus);
            } else {
                result &= this.submenus == other.submenus;
            }

            return result;
        }
    }

    /**
     * Fallback config with the _UNKNOWN widget type, used by postErrorCard when a slot has no
     * config of its own.
     */
    private final Card unknownConfig = new DashboardItemConfigSimple(WidgetType._UNKNOWN);

    /**
     * The four card slots start null and are created by their getters or clearState; loadCards and
     * updateNotificationCount post into them and need them to exist first.
     */
    private MutableLiveData<DashboardItem> topCardData;
    private MutableLiveData<DashboardItem> leftCardData;
    private MutableLiveData<DashboardItem> rightTopCardData;
    private MutableLiveData<DashboardItem> rightBottomCardData;
    private MutableLiveData<List<DashboardItem>> discoveryListData = new MutableLiveData<>();
    private MutableLiveData<Integer> notificationCountData = new MutableLiveData<>();
    private MutableLiveData<Boolean> searchEnabledData = new MutableLiveData<>();
    private SingleLiveEvent<Boolean> svaVisibilityEvent;
    private SingleLiveEvent<Boolean> refreshEvent;
    private SingleLiveEvent<Boolean> discoveryLoadedEvent;
    private SingleLiveEvent<Boolean> resetEvent;
    /**
     * Master copy of the discovery list. Updaters copy it into a new ArrayList, swap entries, then
     * reassign the field and post the copy, so a list already handed to observers is never changed
     * in place. Null means no list was built, the zone was empty, or onUserDataChanged cleared it;
     * the update listeners then drop their responses.
     */
    private List<DashboardItem> discoveryContent;
    /**
     * Card layout read by the last loadCards; updateNotificationCount uses it to find which slots
     * hold notification widgets.
     */
    private CardLayout cardsConfig;
    /**
     * Last count given to updateNotificationCount; a notification card loaded afterwards by
     * loadCardContent starts with this value, which is 0 until a count arrives.
     */
    private int notificationCount;
    /**
     * Campaign products from setNotificationProducts; they may arrive before or after the
     * discovery list is built, and both buildDiscoveryContent and updateDiscoveryNotifications
     * read them.
     */
    private List<NotificationProduct> notificationProducts;
    /**
     * Last home-operator result, set by buildDiscoveryContent and onNetworkChanged and compared
     * with fresh checks, so only a real flip rebuilds SVA entries.
     */
    private Boolean onHomeOperator;

    // Fires once every task of the dashboard group has been consumed
    private TaskGroup.OnTaskConsumedListener discoveryListener = new TaskGroup.OnTaskConsumedListener() {
        @Override
        public void onTaskConsumed(TaskGroup group, TaskFuture task) {
            // The check runs after each consumed task, so with three dashboard requests in flight
            // nothing is posted for the first two and the event fires only when countTasks reports
            // zero.
            if (group.countTasks() == 0) {
                getSvaVisibilityEvent().postValue(true);
            }
        }
    };

    //----------------------------------------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------------------------------------
    public DashboardViewModel(@NonNull Application application, @NonNull Session session) {
        super(application, session);
    }

    /**
     * Returns true only when config is a notification widget and a CONTENT card carrying the count
     * was posted. A null config posts an error card into the slot and returns false.
     * updateNotificationCount uses the return value to learn whether any slot now shows the count.
     */
    private boolean postNotificationCard(int notifCount, MutableLiveData<DashboardItem> cardData, Card config) {
        if (config == null) {
            AppLogger.logError(AppLogger.LogCategory.UI, "Tried to notifyDashboardCardNotificationCount but this config is null!!");
            postErrorCard(cardData);
            return false;
        }

        // Any other widget type returns false without posting, so slots holding other cards keep
        // what they show.
        if (!WidgetType.NOTIFICATIONS_M.equals(config.getType()) && !WidgetType.NOTIFICATIONS_L.equals(config.getType())) {
            return false;
        }

        DashboardItem item = new DashboardItem(CardState.CONTENT, config);
        item.notificationCount = notifCount;
        cardData.postValue(item);
        return true;
    }


    /**
     * Always uses unknownConfig and the generic dashboard error text, because it is reached when
     * the slot's own config or the whole layout is missing.
     */
    private void postErrorCard(MutableLiveData<DashboardItem> cardData) {
        DashboardItem item = new DashboardItem(CardState.ERROR, unknownConfig);
        item.errorMessage = StringUtils.getText("texts.dashboard.error.generic.message");
        cardData.postValue(item);
    }

    /**
     * Posted right before each request is submitted, so the slot reads LOADING until the
     * completion listener posts the final item. postValue hands values to the main thread, and two
     * posts made before it runs reach observers as only the later one.
     */
    private void postLoadingCard(MutableLiveData<DashboardItem> cardData, Card config) {
        cardData.postValue(new DashboardItem(CardState.LOADING, config));
    }

    /**
     * Re-applies SVA visibility after a network change without any new request. The Boolean is
     * unboxed for canShowSva; onNetworkChanged assigns onHomeOperator before calling, so it is
     * non-null there. Non-MENU items stay as they are, and the new list is posted only when some
     * submenu changed, so an event that keeps SVA visibility the same causes no update.
     */
    private void refreshSvaAppSideLogic(Boolean mobileNetwork) {

        if (this.discoveryContent == null) {
            AppLogger.logError(AppLogger.LogCategory.UI, "Tried to refreshSVAAppSideLogic but discoveryContent is null!!");
        } else {
            // Works on a copy so the list already posted keeps its entries until the new one is
            // assigned and posted.
            List<DashboardItem> finalList = new ArrayList<>(this.discoveryContent);
            boolean hasChange = false;
            boolean showsva = canShowSva(mobileNetwork);

            for (int i = 0; i < finalList.size(); i++) {

                DashboardItem item = finalList.get(i);
                // Every MENU item is replaced by a new CONTENT item carrying the new submenus and
                // the old fhcResponse; no other field of the old item is carried over.
                if (WidgetType.MENU.equals(item.config.getType())) {
                    final DashboardItemConfigMenu existingItem = (DashboardItemConfigMenu) item.config;
                    List<WidgetMenuItem> realVisibleSubmenuList = new ArrayList<>();
                    // With prebuilt submenus, only SVA entries whose visibility differs from
                    // showsva are replaced. Example: with showsva true, a hidden SVA entry becomes
                    // a visible copy and hasChange turns true, while a visible one is reused as it
                    // is.
                    if (item.submenus != null) {
                        for (WidgetMenuItem subMenu : item.submenus) {
                            if (subMenu != null && subMenu.getAppSideLogic() != null && AddonStatus.SVA.equals(subMenu.getAppSideLogic())) {
                                if (showsva != subMenu.getVisible()) {
                                    AppLogger.logDebug(AppLogger.LogCategory.UI, "Found a SVA submenu that must change visibility!");
                                    WidgetMenuItem finalSubmenu = new WidgetMenuItem(subMenu, showsva);
                                    realVisibleSubmenuList.add(finalSubmenu);
                                    hasChange = true;
                                } else {
                                    realVisibleSubmenuList.add(subMenu);
                                }
                            } else {
                                realVisibleSubmenuList.add(subMenu);
                            }
                        }
                    } else if (existingItem.getItems() != null) {
                        // With no prebuilt submenus the list is built from the config items: every
                        // SVA entry takes showsva, null and other entries pass through unchanged,
                        // and hasChange is set even if no visibility differs.
                        AppLogger.logDebug(AppLogger.LogCategory.UI, "No pre-built submenus, will force build");
                        for (WidgetMenuItem subItem : existingItem.getItems()) {
                            if (subItem != null && subItem.getAppSideLogic() != null && AddonStatus.SVA.equals(subItem.getAppSideLogic())) {
                                WidgetMenuItem finalSubmenu = new WidgetMenuItem(subItem, showsva);
                                realVisibleSubmenuList.add(finalSubmenu);
                            } else {
                                realVisibleSubmenuList.add(subItem);
                            }
                        }
                        hasChange = true;
                    }
                    DashboardItem finalMenu = new DashboardItem(CardState.CONTENT, existingItem);
                    finalMenu.submenus = realVisibleSubmenuList;
                    finalMenu.fhcResponse = item.fhcResponse;
                    finalList.set(i, finalMenu);

                }
            }

            if (hasChange) {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "Applying changes to SVA logic in livedata");
                this.discoveryContent = finalList;
                discoveryListData.postValue(finalList);
            } else {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "Nothing changed in SVA logic, will not apply changes");

            }
        }

    }

    /**
     * Dispatches one slot by the widget type of its config. Data-backed types post LOADING and
     * submit a request; notification types post at once; any other type is posted as CONTENT with
     * no request. BALANCE_L and BALANCE_M share one loader, as do BILL_L and BILL_M and the two
     * CLUBEVIVA sizes, with the type passed on to the request.
     */
    private void loadCardContent(BaseScreen screen, MutableLiveData<DashboardItem> cardData, Card
            config) {
        if (config == null) {
            AppLogger.logError(AppLogger.LogCategory.UI, "Tried to retrieve cards content but this config is null!!");
            postErrorCard(cardData);
            return;
        }

        switch (config.getType()) {
            case COUNTERS:
                loadCountersCard(screen, cardData, config);
                break;
            case BALANCE_L:
                loadBalanceCard(screen, cardData, config);
                break;
            case BILL_L:
                loadBillCard(screen, cardData, config);
                break;
            case TVNETVOZ_L:
                loadTvNetVozCard(screen, cardData, config);
                break;
            case BALANCE_M:
                loadBalanceCard(screen, cardData, config);
                break;
            case BILL_M:
                loadBillCard(screen, cardData, config);
                break;
            case CLUBEVIVA_M:
            case CLUBEVIVA_S:
                loadClubeVivaCard(screen, cardData, config);
                break;
            case YORNSHAKEIT_S:
                loadYornShakeItCard(screen, cardData, config);
                break;
            case YORNPARTNERS_S:
                loadYornPartnersCard(screen, cardData, config);
                break;
            case NOTIFICATIONS_L:
            case NOTIFICATIONS_M:
                // Notification cards have no request of their own, so they use the stored count
                // and are refreshed later by updateNotificationCount.
                postNotificationCard(notificationCount, cardData, config);
                break;
            default:
                // Widget types without a loader need no data and go straight to CONTENT.
                cardData.postValue(new DashboardItem(CardState.CONTENT, config));
        }

    }

    /**
     * Posts LOADING, then submits a balance request for this widget type into the dashboard group.
     * On completion a successful response becomes a CONTENT item that holds it, and anything else
     * becomes an ERROR item for the same config. The other card loaders below follow this same
     * flow with their own request class and response field.
     */
    private void loadBalanceCard(BaseScreen screen, MutableLiveData<DashboardItem> cardData, Card
            config) {
        postLoadingCard(cardData, config);
        DashboardBalanceRequest request = new DashboardBalanceRequest(screen, config.getType());
        TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.HOME_DASHBOARD_GROUP).setOnCompletedListener(
                new TaskFuture.OnCompletedListener<BalanceResponse>() {
                    @Override
                    public void onTaskCompleted(TaskFuture<BalanceResponse> task, BalanceResponse response) {
                        final DashboardItem item;
                        // getStatusCodeEnum is called only after the null check, so a missing
                        // response goes straight to the ERROR branch.
                        if ((response != null) && response.getStatusCodeEnum().isSuccess()) {
                            item = new DashboardItem(CardState.CONTENT, config);
                            item.balanceResponse = response;
                        } else {
                            item = new DashboardItem(CardState.ERROR, config);
                            // Message rule shared by every loader: a null response gives the
                            // generic dashboard text from StringUtils, otherwise the response
                            // supplies its own UI status message for the current session.
                            item.errorMessage = (response == null) ? StringUtils.getText("texts.dashboard.error.generic.message") : response.getUiStatusMessage(Session.getInstance());
                        }
                        cardData.postValue(item);
                    }
                });
    }

    /**
     * Same flow as loadBalanceCard, with the widget type passed to the billing request and the
     * result stored in billResponse.
     */
    private void loadBillCard(BaseScreen screen, MutableLiveData<DashboardItem> cardData, Card
            config) {
        postLoadingCard(cardData, config);
        DashboardBillingRequest request = new DashboardBillingRequest(screen, config.getType());
        TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.HOME_DASHBOARD_GROUP).setOnCompletedListener(
                new TaskFuture.OnCompletedListener<BillingResponse>() {
                    @Override
                    public void onTaskCompleted(TaskFuture<BillingResponse> task, BillingResponse response) {
                        final DashboardItem item;
                        if ((response != null) && response.getStatusCodeEnum().isSuccess()) {
                            item = new DashboardItem(CardState.CONTENT, config);
                            item.billResponse = response;
                        } else {
                            item = new DashboardItem(CardState.ERROR, config);
                            item.errorMessage = (response == null) ? StringUtils.getText("texts.dashboard.error.generic.message") : response.getUiStatusMessage(Session.getInstance());
                        }
                        cardData.postValue(item);
                    }
                });
    }

    /**
     * Reads the card layout from the session and fills the four slots in a fixed order. With no
     * layout every slot gets an error card and cardsConfig stays null, so later
     * updateNotificationCount calls only log. Each slot loads on its own, so one failed request
     * leaves the other slots unaffected.
     */
    private void loadCards(BaseScreen screen) {
        cardsConfig = Session.getInstance().getCardsZone();
        if (cardsConfig == null) {
            AppLogger.logError(AppLogger.LogCategory.UI, "Tried to retrieve cards content but cardsConfig is null!!");
            postErrorCard(topCardData);
            postErrorCard(leftCardData);
            postErrorCard(rightTopCardData);
            postErrorCard(rightBottomCardData);
        } else {
            loadCardContent(screen, topCardData, cardsConfig.getTopCard());
            loadCardContent(screen, leftCardData, cardsConfig.getLeftCard());
            loadCardContent(screen, rightTopCardData, cardsConfig.getRightTopCard());
            loadCardContent(screen, rightBottomCardData, cardsConfig.getRightBottomCard());
        }
    }

    /**
     * Serves both CLUBEVIVA_M and CLUBEVIVA_S and passes the config's own type to the request,
     * unlike updateClubeVivaContent, which always asks for CLUBEVIVA_XL.
     */
    private void loadClubeVivaCard(BaseScreen screen, MutableLiveData<DashboardItem> cardData, Card
            config) {
        postLoadingCard(cardData, config);
        DashboardClubeVivaRequest request = new DashboardClubeVivaRequest(screen, config.getType());
        TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.HOME_DASHBOARD_GROUP).setOnCompletedListener(
                new TaskFuture.OnCompletedListener<PointsResponse>() {
                    @Override
                    public void onTaskCompleted(TaskFuture<PointsResponse> task, PointsResponse response) {
                        final DashboardItem item;
                        if ((response != null) && response.getStatusCodeEnum().isSuccess()) {
                            item = new DashboardItem(CardState.CONTENT, config);
                            item.clubeVivaResponse = response;
                        } else {
                            item = new DashboardItem(CardState.ERROR, config);
                            item.errorMessage = (response == null) ? StringUtils.getText("texts.dashboard.error.generic.message") : response.getUiStatusMessage(Session.getInstance());
                        }
                        cardData.postValue(item);
                    }
                });
    }

    /**
     * The counters request takes only the screen, not the widget type; the response goes into
     * countersResponse.
     */
    private void loadCountersCard(BaseScreen screen, MutableLiveData<DashboardItem> cardData, Card
            config) {
        postLoadingCard(cardData, config);
        DashboardCountersRequest request = new DashboardCountersRequest(screen);
        TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.HOME_DASHBOARD_GROUP).setOnCompletedListener(
                new TaskFuture.OnCompletedListener<CountersResponse>() {
                    @Override
                    public void onTaskCompleted(TaskFuture<CountersResponse> task, CountersResponse response) {
                        final DashboardItem item;
                        if ((response != null) && response.getStatusCodeEnum().isSuccess()) {
                            item = new DashboardItem(CardState.CONTENT, config);
                            item.countersResponse = response;
                        } else {
                            item = new DashboardItem(CardState.ERROR, config);
                            item.errorMessage = (response == null) ? StringUtils.getText("texts.dashboard.error.generic.message") : response.getUiStatusMessage(Session.getInstance());
                        }
                        cardData.postValue(item);
                    }
                });
    }

    /**
     * Only TVNETVOZ_L reaches this loader; its request takes no widget type, and the
     * AddressResponse is stored in tvNetVozResponse, which hasApplyWarning also reads.
     */
    private void loadTvNetVozCard(BaseScreen screen, MutableLiveData<DashboardItem> cardData, Card
            config) {
        postLoadingCard(cardData, config);
        DashboardTvNetVozRequest request = new DashboardTvNetVozRequest(screen);
        TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.HOME_DASHBOARD_GROUP).setOnCompletedListener(
                new TaskFuture.OnCompletedListener<AddressResponse>() {
                    @Override
                    public void onTaskCompleted(TaskFuture<AddressResponse> task, AddressResponse response) {
                        final DashboardItem item;
                        if ((response != null) && response.getStatusCodeEnum().isSuccess()) {
                            item = new DashboardItem(CardState.CONTENT, config);
                            item.tvNetVozResponse = response;
                        } else {
                            item = new DashboardItem(CardState.ERROR, config);
                            item.errorMessage = (response == null) ? StringUtils.getText("texts.dashboard.error.generic.message") : response.getUiStatusMessage(Session.getInstance());
                        }
                        cardData.postValue(item);
                    }
                });
    }

    /**
     * Only YORNPARTNERS_S reaches this loader; the CodesResponse goes into partnersResponse.
     */
    private void loadYornPartnersCard(BaseScreen screen, MutableLiveData<DashboardItem> cardData, Card
            config) {
        postLoadingCard(cardData, config);
        DashboardYornPartnersRequest request = new DashboardYornPartnersRequest(screen);
        TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.HOME_DASHBOARD_GROUP).setOnCompletedListener(
                new TaskFuture.OnCompletedListener<CodesResponse>() {
                    @Override
                    public void onTaskCompleted(TaskFuture<CodesResponse> task, CodesResponse response) {
                        final DashboardItem item;
                        if ((response != null) && response.getStatusCodeEnum().isSuccess()) {
                            item = new DashboardItem(CardState.CONTENT, config);
                            item.partnersResponse = response;
                        } else {
                            item = new DashboardItem(CardState.ERROR, config);
                            item.errorMessage = (response == null) ? StringUtils.getText("texts.dashboard.error.generic.message") : response.getUiStatusMessage(Session.getInstance());
                        }
                        cardData.postValue(item);
                    }
                });
    }

    /**
     * Only YORNSHAKEIT_S reaches this loader; the ShakesResponse goes into shakeItResponse.
     */
    private void loadYornShakeItCard(BaseScreen screen, MutableLiveData<DashboardItem> cardData, Card
            config) {
        postLoadingCard(cardData, config);
        DashboardYornShakesRequest request = new DashboardYornShakesRequest(screen);
        TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.HOME_DASHBOARD_GROUP).setOnCompletedListener(
                new TaskFuture.OnCompletedListener<ShakesResponse>() {
                    @Override
                    public void onTaskCompleted(TaskFuture<ShakesResponse> task, ShakesResponse response) {
                        final DashboardItem item;
                        if ((response != null) && response.getStatusCodeEnum().isSuccess()) {
                            item = new DashboardItem(CardState.CONTENT, config);
                            item.shakeItResponse = response;
                        } else {
                            item = new DashboardItem(CardState.ERROR, config);
                            item.errorMessage = (response == null) ? StringUtils.getText("texts.dashboard.error.generic.message") : response.getUiStatusMessage(Session.getInstance());
                        }
                        cardData.postValue(item);
                    }
                });
    }

    /**
     * Fetches CLUBEVIVA_XL content after buildDiscoveryContent has posted its LOADING placeholder.
     * The listener merges into whatever discoveryContent holds when the response arrives, not the
     * list from submit time, so entries already merged by the FHC or device insurance listeners
     * are kept.
     */
    private void updateClubeVivaContent(BaseScreen screen) {
        DashboardClubeVivaRequest request = new DashboardClubeVivaRequest(screen, WidgetType.CLUBEVIVA_XL);
        TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.HOME_DASHBOARD_GROUP).setOnCompletedListener(
                new TaskFuture.OnCompletedListener<PointsResponse>() {
                    @Override
                    public void onTaskCompleted(TaskFuture<PointsResponse> task, PointsResponse response) {
                        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Going to update discovery with clube viva content");
                        // A null list means onUserDataChanged or an empty discovery zone cleared
                        // it while the request was pending, and this response is dropped.
                        if (discoveryContent == null) {
                            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "discoveryContent was null! Possibly was cleared?");
                        } else {
                            final List<DashboardItem> discoveryList = new ArrayList<>(discoveryContent);

                            for (int i = 0; i < discoveryList.size(); i++) {
                                DashboardItem item = discoveryList.get(i);
                                // Every CLUBEVIVA_XL entry is replaced, so two such widgets get
                                // the same response; success gives CONTENT with the points
                                // response, failure an ERROR item under the usual message rule.
                                if (WidgetType.CLUBEVIVA_XL.equals(item.config.getType())) {
                                    final DashboardItem clubeVivaItem;
                                    if ((response != null) && response.getStatusCodeEnum().isSuccess()) {
                                        clubeVivaItem = new DashboardItem(CardState.CONTENT, item.config);
                                        clubeVivaItem.clubeVivaResponse = response;
                                    } else {
                                        clubeVivaItem = new DashboardItem(CardState.ERROR, item.config);
                                        clubeVivaItem.errorMessage = (response == null) ? StringUtils.getText("texts.dashboard.error.generic.message") : response.getUiStatusMessage(Session.getInstance());
                                    }
                                    discoveryList.set(i, clubeVivaItem);
                                }
                            }
                            discoveryContent = discoveryList;
                            // The copy is posted even when no CLUBEVIVA_XL entry was found.
                            discoveryListData.postValue(discoveryContent);
                        }
                    }
                });
    }

    /**
     * Builds the discovery list from the session's discovery zone in one pass and posts it before
     * any follow-up request. Widgets that need data get placeholders: LOADING for CLUBEVIVA_XL and
     * FHC_XL, GONE for the two device insurance widgets. Flags gathered during the pass decide
     * which follow-up requests run and whether the network callback is registered. An empty zone
     * clears both discoveryContent and the posted list.
     */
    private void buildDiscoveryContent(BaseScreen screen) {
        List<Card> discoveryList = Session.getInstance().getDiscoveryZone();

        if (ListUtils.isEmpty(discoveryList)) {
            AppLogger.logError(AppLogger.LogCategory.UI, "Tried to make discovery content but discoveryList is null!!");
            discoveryContent = null;
            discoveryListData.postValue(null);
        } else {
            this.discoveryContent = new ArrayList<>();

            boolean needsSVAAppSideLogic = false;
            boolean needsFHCAppSideLogic = false;
            boolean needsDeviceInsuranceAppSideLogic = false;
            boolean needsClubeVivaContent = false;


            // Records the home-operator state at build time, so onNetworkChanged rebuilds SVA
            // entries only once this value flips; canShowSva turns it into the visibility given to
            // every SVA submenu in this pass.
            onHomeOperator = NetworkUtils.isOnHomeOperator();
            boolean showsva = canShowSva(onHomeOperator);


            // Campaigns and RDBOPROMO_XL exclude each other: only when products exist and the
            // layout has a CAMPAIGNS_XL widget is campaigns shown and RDBOPROMO_XL hidden.
            // Example: two products plus a CAMPAIGNS_XL widget give campaigns CONTENT and
            // RDBOPROMO_XL GONE; no products, or products but no CAMPAIGNS_XL widget, give
            // campaigns GONE and RDBOPROMO_XL CONTENT.
            boolean shouldHideRDBall = false;
            if (!ListUtils.isEmpty(notificationProducts)) {
                for (int i = 0; i < discoveryList.size(); i++) {
                    final Card discoveryWidgetConfig = discoveryList.get(i);
                    if (discoveryWidgetConfig != null) {
                        if (WidgetType.CAMPAIGNS_XL == discoveryWidgetConfig.getType()) {
                            shouldHideRDBall = true;
                            break;
                        }
                    }
                }
            }

            for (int i = 0; i < discoveryList.size(); i++) {

                final Card discoveryWidgetConfig = discoveryList.get(i);
                // Null widget configs are logged and dropped, so positions in discoveryContent can
                // differ from those in the zone; the updaters match entries by widget type, never
                // by position.
                if (discoveryWidgetConfig == null) {
                    AppLogger.logError(AppLogger.LogCategory.UI, "Tried to retrieve discoveryWidgetConfig content but this discoveryWidgetConfig is null!!");
                } else {

                    switch (discoveryWidgetConfig.getType()) {
                        case CLUBEVIVA_XL:
                            this.discoveryContent.add(new DashboardItem(CardState.LOADING, discoveryWidgetConfig));
                            needsClubeVivaContent = true;
                            break;
                        case DEVICEINSURANCE_XL:
                        case DEVICE_INSURANCE_SUBSCRIPTION_XL:
                            // Both device insurance widgets start hidden;
                            // updateDeviceInsuranceContent shows at most one of them, depending on
                            // the benefit status.
                            this.discoveryContent.add(new DashboardItem(CardState.GONE, discoveryWidgetConfig));
                            needsDeviceInsuranceAppSideLogic = true;
                            break;
                        case FHC_XL:
                            this.discoveryContent.add(new DashboardItem(CardState.LOADING, discoveryWidgetConfig));
                            needsFHCAppSideLogic = true;
                            break;
                        case MENU:
                            // The cast relies on every MENU config being a
                            // DashboardItemConfigMenu. SVA entries take showsva, FHC and device
                            // insurance entries start hidden until their status request answers,
                            // and other entries keep their own visibility. A menu whose config has
                            // no items still becomes a CONTENT item with an empty submenu list.
                            final DashboardItemConfigMenu existingItem = (DashboardItemConfigMenu) discoveryWidgetConfig;
                            List<WidgetMenuItem> realVisibleSubmenuList = new ArrayList<>();
                            if (existingItem.getItems() != null) {
                                for (WidgetMenuItem subItem : existingItem.getItems()) {

                                    // Null submenu entries are dropped here, whereas the forced
                                    // rebuild paths in the updaters pass them through.
                                    if (subItem != null) {

                                        if (AddonStatus.SVA.equals(subItem.getAppSideLogic())) {
                                            AppLogger.logDebug(AppLogger.LogCategory.UI, "subMenu has SVA appSideLogic SVA visibility [" + showsva + "]");
                                            WidgetMenuItem finalSubmenu = new WidgetMenuItem(subItem, showsva);
                                            realVisibleSubmenuList.add(finalSubmenu);
                                            needsSVAAppSideLogic = true;

                                        } else if (AddonStatus.FHC_INACTIVE.equals(subItem.getAppSideLogic()) ||
                                                AddonStatus.FHC_ACTIVE.equals(subItem.getAppSideLogic())) {
                                            AppLogger.logDebug(AppLogger.LogCategory.UI, "subMenu has FHC appSideLogic");
                                            // Hidden for now; updateFhcContent turns it on only
                                            // when a successful status matches the entry's ACTIVE
                                            // or INACTIVE kind.
                                            WidgetMenuItem finalSubmenu = new WidgetMenuItem(subItem, false);
                                            realVisibleSubmenuList.add(finalSubmenu);
                                            needsFHCAppSideLogic = true;
                                        } else if (AddonStatus.DEVICEINSURANCE_INACTIVE.equals(subItem.getAppSideLogic()) ||
                                                AddonStatus.DEVICEINSURANCE_ACTIVE.equals(subItem.getAppSideLogic())) {
                                            AppLogger.logDebug(AppLogger.LogCategory.UI, "subMenu has DEVICEINSURANCE appSideLogic");
                                            WidgetMenuItem finalSubmenu = new WidgetMenuItem(subItem, false);
                                            realVisibleSubmenuList.add(finalSubmenu);
                                            needsDeviceInsuranceAppSideLogic = true;
                                        } else {
                                            AppLogger.logDebug(AppLogger.LogCategory.UI, "found a simple subMenu to add to the final list");
                                            realVisibleSubmenuList.add(new WidgetMenuItem(subItem, subItem.getVisible()));
                                        }
                                    } else {
                                        AppLogger.logDebug(AppLogger.LogCategory.UI, "subMenu is null and will be skipped");
                                    }

                                }
                            }
                            DashboardItem finalMenu = new DashboardItem(CardState.CONTENT, existingItem);
                            finalMenu.submenus = realVisibleSubmenuList;
                            this.discoveryContent.add(finalMenu);
                            break;
                        case CAMPAIGNS_XL:
                            // campaigns holds notificationProducts even when the item is GONE, so
                            // the list travels with the widget whichever state it has.
                            DashboardItem campaignsItem = new DashboardItem(shouldHideRDBall ? CardState.CONTENT : CardState.GONE, discoveryWidgetConfig);
                            campaignsItem.campaigns = this.notificationProducts;
                            this.discoveryContent.add(campaignsItem);
                            break;
                        case RDBOPROMO_XL:
                            this.discoveryContent.add(new DashboardItem(shouldHideRDBall ? CardState.GONE : CardState.CONTENT, discoveryWidgetConfig));
                            break;
                        default:
                            this.discoveryContent.add(new DashboardItem(CardState.CONTENT, discoveryWidgetConfig));
                            break;
                    }
                }

            }

            // The network callback is registered only when at least one SVA submenu exists, since
            // only those entries react to the network. Any exception from registration is logged
            // at debug level and the build carries on without network updates.
            if (needsSVAAppSideLogic) {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Has SVA app side logic! will register network callback.");
                try {
                    NetworkUtils.registerCallback(networkCallback, true);//networkCallback will unregister when onCleared
                } catch (Exception ex) {
                    AppLogger.logDebugWithThrowable(AppLogger.LogCategory.MCARE, "Failed to registerNetworkCallback", ex);
                }

            }

            // The list with placeholders is posted before the follow-up requests are submitted, so
            // observers get the layout first; each listener later posts its own merged copy.
            discoveryListData.postValue(this.discoveryContent);

            // Each follow-up request runs at most once per build, however many widgets or submenus
            // need it, and its listener updates all matching entries.
            if (needsClubeVivaContent) {
                updateClubeVivaContent(screen);
            }
            if (needsFHCAppSideLogic) {
                updateFhcContent(screen);
            }
            if (needsDeviceInsuranceAppSideLogic) {
                updateDeviceInsuranceContent(screen);
            }
        }
    }

    /**
     * Asks for the device insurance benefit status and merges it into the current discovery list.
     * DEVICEINSURANCE_XL shows only on a successful ACTIVE status and
     * DEVICE_INSURANCE_SUBSCRIPTION_XL only on a successful INACTIVE one, so at most one of them
     * is CONTENT. MENU entries change only on success, and the list is posted after the loop
     * whether or not anything matched.
     */
    private void updateDeviceInsuranceContent(BaseScreen screen) {
        DeviceInsuranceStatusRequest request = new DeviceInsuranceStatusRequest(screen);

        TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.HOME_DASHBOARD_GROUP).setOnCompletedListener(new
                                                                                                                               TaskFuture.OnCompletedListener<BenefitStatusResponse>() {
                                                                                                                                   @Override
                                                                                                                                   public void onTaskCompleted(TaskFuture<BenefitStatusResponse> task, BenefitStatusResponse response) {
                                                                                                                                       AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Going to update Discovery Device content");
                                                                                                                                       if (discoveryContent == null) {
                                                                                                                                           AppLogger.logDebug(AppLogger.LogCategory.MCARE, "discoveryContent was null! Possibly was cleared?");
                                                                                                                                       } else {
                                                                                                                                           final List<DashboardItem> discoveryList = new ArrayList<>(discoveryContent);

                                                                                                                                           for (int i = 0; i < discoveryList.size(); i++) {
                                                                                                                                               DashboardItem item = discoveryList.get(i);
                                                                                                                                               if (WidgetType.DEVICEINSURANCE_XL.equals(item.config.getType())) {
                                                                                                                                                   final DashboardItem deviceInsuranceItem;
                                                                                                                                                   // Any other outcome hides the widget: no response,
                                                                                                                                                   // an unsuccessful one, or success with a different
                                                                                                                                                   // status. Example: a successful INACTIVE status
                                                                                                                                                   // leaves DEVICEINSURANCE_XL GONE with the response's
                                                                                                                                                   // status message and makes the subscription widget
                                                                                                                                                   // CONTENT.
                                                                                                                                                   if (response != null && response.getStatusCodeEnum().isSuccess() && response.getBenefitStatus() == BenefitStatus.ACTIVE) {
                                                                                                                                                       deviceInsuranceItem = new DashboardItem(CardState.CONTENT, item.config);
                                                                                                                                                   } else {
                                                                                                                                                       deviceInsuranceItem = new DashboardItem(CardState.GONE, item.config);
                                                                                                                                                       deviceInsuranceItem.errorMessage = (response == null) ? StringUtils.getText("texts.dashboard.error.generic.message") : response.getUiStatusMessage(Session.getInstance());
                                                                                                                                                   }

                                                                                                                                                   discoveryList.set(i, deviceInsuranceItem);
                                                                                                                                               } else if (WidgetType.DEVICE_INSURANCE_SUBSCRIPTION_XL.equals(item.config.getType())) {
                                                                                                                                                   final DashboardItem deviceInsuranceItem;
                                                                                                                                                   if (response != null && response.getStatusCodeEnum().isSuccess() && response.getBenefitStatus() == BenefitStatus.INACTIVE) {
                                                                                                                                                       deviceInsuranceItem = new DashboardItem(CardState.CONTENT, item.config);
                                                                                                                                                   } else {
                                                                                                                                                       deviceInsuranceItem = new DashboardItem(CardState.GONE, item.config);
                                                                                                                                                       deviceInsuranceItem.errorMessage = (response == null) ? StringUtils.getText("texts.dashboard.error.generic.message") : response.getUiStatusMessage(Session.getInstance());
                                                                                                                                                   }
                                                                                                                                                   discoveryList.set(i, deviceInsuranceItem);
                                                                                                                                               } else if (WidgetType.MENU.equals(item.config.getType()) && response != null && response.getStatusCodeEnum().isSuccess()) {
                                                                                                                                                   // Visibility can only be switched on here: the entry
                                                                                                                                                   // whose kind matches the status gets a visible copy
                                                                                                                                                   // and every other entry is kept as it is. The new
                                                                                                                                                   // menu keeps the fhcResponse of the item it
                                                                                                                                                   // replaces, so an FHC result merged earlier
                                                                                                                                                   // survives.
                                                                                                                                                   final DashboardItemConfigMenu existingItem = (DashboardItemConfigMenu) item.config;
                                                                                                                                                   List<WidgetMenuItem> realVisibleSubmenuList = new ArrayList<>();
                                                                                                                                                   if (item.submenus != null) {
                                                                                                                                                       for (WidgetMenuItem subMenu : item.submenus) {
                                                                                                                                                           if (subMenu != null && subMenu.getAppSideLogic() != null && AddonStatus.DEVICEINSURANCE_INACTIVE.equals(subMenu.getAppSideLogic()) && response.getBenefitStatus().equals(BenefitStatus.INACTIVE)) {
                                                                                                                                                               AppLogger.logDebug(AppLogger.LogCategory.UI, "Found a Device Insurance INACTIVE submenu that must change to visible!");
                                                                                                                                                               WidgetMenuItem finalSubmenu = new WidgetMenuItem(subMenu, true);
                                                                                                                                                               realVisibleSubmenuList.add(finalSubmenu);
                                                                                                                                                           } else if (subMenu != null && subMenu.getAppSideLogic() != null && AddonStatus.DEVICEINSURANCE_ACTIVE.equals(subMenu.getAppSideLogic()) && response.getBenefitStatus().equals(BenefitStatus.ACTIVE)) {
                                                                                                                                                               AppLogger.logDebug(AppLogger.LogCategory.UI, "Found a Device Insurance ACTIVE submenu that must change to visible!");
                                                                                                                                                               WidgetMenuItem finalSubmenu = new WidgetMenuItem(subMenu, true);
                                                                                                                                                               realVisibleSubmenuList.add(finalSubmenu);
                                                                                                                                                           } else {
                                                                                                                                                               realVisibleSubmenuList.add(subMenu);
                                                                                                                                                           }
                                                                                                                                                       }
                                                                                                                                                   } else if (existingItem.getItems() != null) {
                                                                                                                                                       // Forced rebuild from the config items when the menu
                                                                                                                                                       // has no prebuilt list; non-matching entries, nulls
                                                                                                                                                       // included, keep the config's own object.
                                                                                                                                                       AppLogger.logDebug(AppLogger.LogCategory.UI, "No pre-built submenus, will force build");
                                                                                                                                                       for (WidgetMenuItem subItem : existingItem.getItems()) {
                                                                                                                                                           if (subItem != null && subItem.getAppSideLogic() != null && AddonStatus.DEVICEINSURANCE_INACTIVE.equals(subItem.getAppSideLogic()) && response.getBenefitStatus().equals(BenefitStatus.INACTIVE)) {
                                                                                                                                                               WidgetMenuItem finalSubmenu = new WidgetMenuItem(subItem, true);
                                                                                                                                                               realVisibleSubmenuList.add(finalSubmenu);
                                                                                                                                                           } else if (subItem != null && subItem.getAppSideLogic() != null && AddonStatus.DEVICEINSURANCE_ACTIVE.equals(subItem.getAppSideLogic()) && response.getBenefitStatus().equals(BenefitStatus.ACTIVE)) {
                                                                                                                                                               WidgetMenuItem finalSubmenu = new WidgetMenuItem(subItem, true);
                                                                                                                                                               realVisibleSubmenuList.add(finalSubmenu);
                                                                                                                                                           } else {
                                                                                                                                                               realVisibleSubmenuList.add(subItem);
                                                                                                                                                           }
                                                                                                                                                       }

                                                                                                                                                   }
                                                                                                                                                   DashboardItem finalMenu = new DashboardItem(CardState.CONTENT, existingItem);
                                                                                                                                                   finalMenu.submenus = realVisibleSubmenuList;
                                                                                                                                                   finalMenu.fhcResponse = item.fhcResponse;
                                                                                                                                                   discoveryList.set(i, finalMenu);

                                                                                                                                               }
                                                                                                                                           }
                                                                                                                                           AppLogger.logDebug(AppLogger.LogCategory.UI, "Applying changes to Device Insurance widget and Device Insurance logic in livedata");
                                                                                                                                           discoveryContent = discoveryList;
                                                                                                                                           discoveryListData.postValue(discoveryContent);
                                                                                                                                       }

                                                                                                                                   }
                                                                                                                               });
    }

    /**
     * Asks for the FHC benefit status and merges it into the current discovery list. FHC_XL
     * becomes CONTENT with the response on success and GONE otherwise, so a failure hides the
     * widget instead of showing an error. MENU entries change only on success: the FHC submenu
     * whose kind matches the status is made visible and the response is stored on the menu.
     */
    private void updateFhcContent(BaseScreen screen) {
        FhcStatusRequest request = new FhcStatusRequest(screen);
        TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.HOME_DASHBOARD_GROUP).setOnCompletedListener(new
                                                                                                                               TaskFuture.OnCompletedListener<BenefitStatusResponse>() {
                                                                                                                                   @Override
                                                                                                                                   public void onTaskCompleted(TaskFuture<BenefitStatusResponse> task, BenefitStatusResponse response) {
                                                                                                                                       AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Going to update FHC content");
                                                                                                                                       if (discoveryContent == null) {
                                                                                                                                           AppLogger.logDebug(AppLogger.LogCategory.MCARE, "discoveryContent was null! Possibly was cleared?");
                                                                                                                                       } else {
                                                                                                                                           final List<DashboardItem> discoveryList = new ArrayList<>(discoveryContent);

                                                                                                                                           for (int i = 0; i < discoveryList.size(); i++) {
                                                                                                                                               DashboardItem item = discoveryList.get(i);
                                                                                                                                               if (WidgetType.FHC_XL.equals(item.config.getType())) {
                                                                                                                                                   final DashboardItem fhcItem;
                                                                                                                                                   // Success alone shows FHC_XL, whatever the benefit
                                                                                                                                                   // status; only the submenus depend on ACTIVE versus
                                                                                                                                                   // INACTIVE.
                                                                                                                                                   if (response != null && response.getStatusCodeEnum().isSuccess()) {
                                                                                                                                                       fhcItem = new DashboardItem(CardState.CONTENT, item.config);
                                                                                                                                                       fhcItem.fhcResponse = response;
                                                                                                                                                   } else {
                                                                                                                                                       fhcItem = new DashboardItem(CardState.GONE, item.config);
                                                                                                                                                       fhcItem.errorMessage = (response == null) ? StringUtils.getText("texts.dashboard.error.generic.message") : response.getUiStatusMessage(Session.getInstance());
                                                                                                                                                   }

                                                                                                                                                   discoveryList.set(i, fhcItem);
                                                                                                                                               } else if (WidgetType.MENU.equals(item.config.getType()) && response != null && response.getStatusCodeEnum().isSuccess()) {
                                                                                                                                                   // Example: a successful ACTIVE status makes
                                                                                                                                                   // FHC_ACTIVE entries visible while FHC_INACTIVE
                                                                                                                                                   // entries stay hidden as built; other submenus are
                                                                                                                                                   // untouched.
                                                                                                                                                   final DashboardItemConfigMenu existingItem = (DashboardItemConfigMenu) item.config;
                                                                                                                                                   List<WidgetMenuItem> realVisibleSubmenuList = new ArrayList<>();
                                                                                                                                                   if (item.submenus != null) {
                                                                                                                                                       for (WidgetMenuItem subMenu : item.submenus) {
                                                                                                                                                           if (subMenu != null && subMenu.getAppSideLogic() != null && AddonStatus.FHC_INACTIVE.equals(subMenu.getAppSideLogic()) && response.getBenefitStatus().equals(BenefitStatus.INACTIVE)) {
                                                                                                                                                               AppLogger.logDebug(AppLogger.LogCategory.UI, "Found a FHC INACTIVE submenu that must change to visible!");
                                                                                                                                                               WidgetMenuItem finalSubmenu = new WidgetMenuItem(subMenu, true);
                                                                                                                                                               realVisibleSubmenuList.add(finalSubmenu);
                                                                                                                                                           } else if (subMenu != null && subMenu.getAppSideLogic() != null && AddonStatus.FHC_ACTIVE.equals(subMenu.getAppSideLogic()) && response.getBenefitStatus().equals(BenefitStatus.ACTIVE)) {
                                                                                                                                                               AppLogger.logDebug(AppLogger.LogCategory.UI, "Found a FHC ACTIVE submenu that must change to visible!");
                                                                                                                                                               WidgetMenuItem finalSubmenu = new WidgetMenuItem(subMenu, true);
                                                                                                                                                               realVisibleSubmenuList.add(finalSubmenu);
                                                                                                                                                           } else {
                                                                                                                                                               realVisibleSubmenuList.add(subMenu);
                                                                                                                                                           }
                                                                                                                                                       }
                                                                                                                                                   } else if (existingItem.getItems() != null) {
                                                                                                                                                       AppLogger.logDebug(AppLogger.LogCategory.UI, "No pre-built submenus, will force build");
                                                                                                                                                       for (WidgetMenuItem subItem : existingItem.getItems()) {
                                                                                                                                                           if (subItem != null && subItem.getAppSideLogic() != null && AddonStatus.FHC_INACTIVE.equals(subItem.getAppSideLogic()) && response.getBenefitStatus().equals(BenefitStatus.INACTIVE)) {
                                                                                                                                                               WidgetMenuItem finalSubmenu = new WidgetMenuItem(subItem, true);
                                                                                                                                                               realVisibleSubmenuList.add(finalSubmenu);
                                                                                                                                                           } else if (subItem != null && subItem.getAppSideLogic() != null && AddonStatus.FHC_ACTIVE.equals(subItem.getAppSideLogic()) && response.getBenefitStatus().equals(BenefitStatus.ACTIVE)) {
                                                                                                                                                               WidgetMenuItem finalSubmenu = new WidgetMenuItem(subItem, true);
                                                                                                                                                               realVisibleSubmenuList.add(finalSubmenu);
                                                                                                                                                           } else {
                                                                                                                                                               realVisibleSubmenuList.add(subItem);
                                                                                                                                                           }
                                                                                                                                                       }

                                                                                                                                                   }
                                                                                                                                                   DashboardItem finalMenu = new DashboardItem(CardState.CONTENT, existingItem);
                                                                                                                                                   finalMenu.submenus = realVisibleSubmenuList;
                                                                                                                                                   // This replaces the menu's fhcResponse with the new
                                                                                                                                                   // response, whereas the device insurance merge
                                                                                                                                                   // copies the old one across.
                                                                                                                                                   finalMenu.fhcResponse = response;
                                                                                                                                                   discoveryList.set(i, finalMenu);

                                                                                                                                               }
                                                                                                                                           }
                                                                                                                                           AppLogger.logDebug(AppLogger.LogCategory.UI, "Applying changes to FHC widget and FHC logic in livedata");
                                                                                                                                           discoveryContent = discoveryList;
                                                                                                                                           discoveryListData.postValue(discoveryContent);
                                                                                                                                       }

                                                                                                                                   }
                                                                                                                               });
    }

    /**
     * Callers pass the home-operator result. Worked cases: false returns true at once; true
     * returns true only when the current session exists and is a trial user; true with no session
     * or a non-trial user returns false. Each branch logs its reason at debug level.
     */
    private boolean canShowSva(boolean checkForHomeNetworkOnly) {
        // SVA entries are shown off the home mobile network, or for trial users
        if (!checkForHomeNetworkOnly) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Can show SVA, reason:[not connected to vodafone mobile network]");
            return true;
        } else {
            UserSession userSession = Session.getInstance();
            if ((userSession != null) && userSession.isTrialUser()) {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Can show SVA, reason:[isEligibleForSVAsManagement]");
                return true;

            }

        }
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Must hide SVA");
        return false;
    }

    /**
     * Re-applies campaign products to a built discovery list without any request. It recomputes
     * the campaigns versus RDBOPROMO_XL choice from the current items with the same rule as
     * buildDiscoveryContent, replaces only those two widget types, and leaves loaded or hidden
     * entries of other types as they are. The copy is posted even if nothing changed.
     */
    private void updateDiscoveryNotifications() {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Going to update discovery with notification products");

        if (this.discoveryContent == null) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "discoveryContent was null! Possibly was cleared?");
        } else {
            final List<DashboardItem> discoveryList = new ArrayList<>(discoveryContent);
            boolean shouldHideRDBall = false;
            if (!ListUtils.isEmpty(notificationProducts)) {
                for (int i = 0; i < discoveryList.size(); i++) {
                    final DashboardItem discoveryWidgetConfig = discoveryList.get(i);
                    if (discoveryWidgetConfig != null && discoveryWidgetConfig.config != null) {
                        if (WidgetType.CAMPAIGNS_XL == discoveryWidgetConfig.config.getType()) {
                            shouldHideRDBall = true;
                            break;
                        }
                    }
                }
            }

            for (int i = 0; i < discoveryList.size(); i++) {

                final DashboardItem discoveryWidgetConfig = discoveryList.get(i);

                // Entries are never null here, since buildDiscoveryContent drops null configs and
                // every updater swaps in a new non-null item.
                switch (discoveryWidgetConfig.config.getType()) {
                    case CAMPAIGNS_XL:
                        DashboardItem campaignsItem = new DashboardItem(shouldHideRDBall ? CardState.CONTENT : CardState.GONE, discoveryWidgetConfig.config);
                        campaignsItem.campaigns = this.notificationProducts;
                        discoveryList.set(i, campaignsItem);
                        break;
                    case RDBOPROMO_XL:
                        discoveryList.set(i, new DashboardItem(shouldHideRDBall ? CardState.GONE : CardState.CONTENT, discoveryWidgetConfig.config));
                        break;
                    default:
                        break;
                }
            }
            discoveryContent = discoveryList;
            discoveryListData.postValue(discoveryList);
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------------------------------------------------------------
    public void loadDiscovery(BaseScreen screen) {
        // cancelTasks(true) runs on the dashboard group before loadCards and buildDiscoveryContent
        // submit this round's requests, so the call can only reach requests from earlier loads.
        TaskGroup.HOME_DASHBOARD_GROUP.cancelTasks(true);

        // Cards load before the discovery list; both only post placeholders and submit requests,
        // so neither waits for the other's responses.
        loadCards(screen);
        buildDiscoveryContent(screen);

    }

    /**
     * Search is on only when the caller enables it and the session flag ft_search_engine, read
     * with false as default, is true. Example: enable true with the flag unset posts false.
     */
    public void setSearchEnabled(boolean enable) {
        boolean searchEnabled = enable && Session.getInstance().getConfigBoolean("ft_search_engine", false);
        searchEnabledData.postValue(searchEnabled);
    }

    /**
     * Stores the count for cards loaded later, then updates every slot that holds a notification
     * widget; |= evaluates each call, so all four slots are visited even after a match. gone is
     * true once any slot posted a notification card, and the count LiveData then gets null instead
     * of the number. Example: count 5 with NOTIFICATIONS_M in the left slot posts a card showing 5
     * and null to the count; with no notification widget the count LiveData gets 5.
     */
    public void updateNotificationCount(int notifCount) {
        boolean gone = false;
        notificationCount = notifCount;

        // A slot whose config is null gets an error card from postNotificationCard here.
        if (cardsConfig != null) {
            gone |= postNotificationCard(notifCount, topCardData, cardsConfig.getTopCard());
            gone |= postNotificationCard(notifCount, leftCardData, cardsConfig.getLeftCard());
            gone |= postNotificationCard(notifCount, rightTopCardData, cardsConfig.getRightTopCard());
            gone |= postNotificationCard(notifCount, rightBottomCardData, cardsConfig.getRightBottomCard());
        } else {
            AppLogger.logError(AppLogger.LogCategory.UI, "Tried to update notif amount but cardsConfig is null!!");
        }

        notificationCountData.postValue(gone ? null : notifCount);
    }

    /**
     * If the discovery list exists, the campaign widgets are updated now; otherwise the products
     * wait in the field for the next buildDiscoveryContent.
     */
    public void setNotificationProducts(List<NotificationProduct> campaignProducts) {
        this.notificationProducts = campaignProducts;

        if (this.discoveryContent != null) {
            updateDiscoveryNotifications();
        }

    }

    //----------------------------------------------------------------------------------------------------------------------------
    // Network availability
    //----------------------------------------------------------------------------------------------------------------------------

    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        // Capability changes and lost networks both defer to onNetworkChanged, which does its own
        // connectivity and home-operator checks, so repeated callbacks for an unchanged network
        // end in a log line.
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "NetworkCallback onCapabilitiesChanged");
            super.onCapabilitiesChanged(network, networkCapabilities);
            onNetworkChanged();
        }

        @Override
        public void onLost(Network network) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "NetworkCallback onLost");
            super.onLost(network);
            onNetworkChanged();
        }
    };

    /**
     * Unregisters the network callback before the parent cleanup; the call is wrapped because the
     * callback is registered only for discovery lists with SVA submenus, and any exception is
     * logged instead of thrown.
     */
    @Override
    protected void onCleared() {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Dashboard Viewmodel cleared");
        try {
            NetworkUtils.unregisterCallback(networkCallback);
        } catch (Exception ex) {
            AppLogger.logDebugWithThrowable(AppLogger.LogCategory.MCARE, "Failed to unregisterNetworkCallback!", ex);
        }
        super.onCleared();
    }

    /**
     * Resets the dashboard when the session's user data changes: pending dashboard requests are
     * cancelled, search turns off, the count and discovery list become null and the network
     * callback is released. Setting discoveryContent to null also makes late discovery listeners
     * drop their responses. The four card slots are not cleared here, and the reset event is
     * posted last, after the rest of the state is cleared.
     */
    @Override
    public void onUserDataChanged(Session session) {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Dashboard reset due to SessionUserData");
        TaskGroup.HOME_DASHBOARD_GROUP.cancelTasks(true);
        searchEnabledData.postValue(false);
        notificationCountData.postValue(null);
        discoveryContent = null;
        discoveryListData.postValue(null);

        try {
            NetworkUtils.unregisterCallback(networkCallback);
        } catch (Exception ex) {
            AppLogger.logDebugWithThrowable(AppLogger.LogCategory.MCARE, "Failed to unregisterNetworkCallback!", ex);
        }

        getResetEvent().postValue(true);
    }

    /**
     * Ignores offline states, then compares the current home-operator result with the stored one.
     * A null stored value or a flip updates the field first and refreshes SVA entries; an equal
     * value only logs. Example: a list built off the home operator stores false; moving onto it
     * gives true, which differs, so SVA submenus are rebuilt with canShowSva(true).
     */
    public void onNetworkChanged() {
        if (NetworkUtils.isConnected()) {
            boolean isHome = NetworkUtils.isOnHomeOperator();
            if ((onHomeOperator != null) && (onHomeOperator == isHome)) {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Network update fired but connection did not change, still [" + (isHome ? "mobileData" : "wifi") + "]");
            } else {
                onHomeOperator = isHome;
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Network update fired and connection changed, now is [" + (isHome ? "mobileData" : "wifi") + "]." + "Will update SVA appSideLogic entries if available");
                refreshSvaAppSideLogic(onHomeOperator);
            }
        } else {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Network update ignored, is offline.");
        }
    }

    /**
     * Reloads cards and discovery, then posts the discovery-loaded event at once, before any of
     * the new requests have answered.
     */
    public void refreshDiscovery(BaseScreen screen) {
        loadDiscovery(screen);
        getDiscoveryLoadedEvent().postValue(true);
    }

}
