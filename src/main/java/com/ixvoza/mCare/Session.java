/*
 * Holds the app's single user session: it caches data taken from server responses and tracks
 * whether the user is new, logged in or logged out. The static getInstance lazily creates the
 * shared instance, and setCurrent replaces it and announces the change on the EventBus. Each
 * update method takes one response type and copies its fields into state inherited from
 * SessionGetters. Most of them lock the instance or Session.class while writing, then call
 * recordResponseTimestamp to note when that response type last arrived. Most updaters reject an
 * unsuccessful response with IllegalArgumentException before any state changes; the billing,
 * dashboard and deeplink ones instead clear their fields.
 */
package com.ixvoza.mCare;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pair;

import com.ixvoza.mCare.analytics.NetPerformController;
import com.ixvoza.mCare.events.EventBus;
import com.ixvoza.mCare.events.LogoutEvent;
import com.ixvoza.mCare.events.SessionEndEvent;
import com.ixvoza.mCare.events.SessionEvent;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.model.AuthInfo;
import com.ixvoza.mCare.model.PushNotification;
import com.ixvoza.mCare.model.PortfolioItem;
import com.ixvoza.mCare.model.requests.LogoutRequest;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.model.responses.CountryInfoResponse;
import com.ixvoza.mCare.model.responses.DeeplinkBlacklistResponse;
import com.ixvoza.mCare.model.responses.DeepLinkPreConditionsResponse;
import com.ixvoza.mCare.model.responses.DiscountResponse;
import com.ixvoza.mCare.model.responses.FixedServicesResponse;
import com.ixvoza.mCare.model.responses.HomeZonesResponse;
import com.ixvoza.mCare.model.responses.IssuesResponse;
import com.ixvoza.mCare.model.responses.ItemsResponse;
import com.ixvoza.mCare.model.responses.LoyaltyResponse;
import com.ixvoza.mCare.model.responses.MenuResponse;
import com.ixvoza.mCare.model.responses.NetworksResponse;
import com.ixvoza.mCare.model.responses.PaymentMethodsResponse2;
import com.ixvoza.mCare.model.responses.PortfolioResponse;
import com.ixvoza.mCare.model.responses.ServicesSummaryResponse;
import com.ixvoza.mCare.model.responses.ShortProductsResponse;
import com.ixvoza.mCare.model.responses.TariffDetailsResponse;
import com.ixvoza.mCare.model.responses.UserAccountResponse;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.model.types.CountryCode;
import com.ixvoza.mCare.storage.cache.ResponseCache;
import com.ixvoza.mCare.storage.database.LanguageDao;
import com.ixvoza.mCare.utils.AppInfo;
import com.ixvoza.mCare.utils.MapUtils;
import com.ixvoza.mCare.utils.NetworkUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.SupportContacts;
import com.ixvoza.mCare.utils.ValidationUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

import org.koin.java.KoinJavaComponent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class to maintain user session, and related data through app's life cycle.
 */
public final class Session extends SessionGetters {

  /**
   * The shared instance returned by getInstance, replaced by setCurrent and read by
   * updateCustomReferenceData to record timestamps; it stays null until one of the first two runs.
   */
  private static Session currentSession;

  /**
   * Private, so instances come only from getInstance or createNew; each one starts as NEW with an
   * empty timestamp map and a fresh mobile-data reading.
   */
  private Session() {
    AppLogger.logStackTrace(LogCategory.MCARE, "New Session instance was created", 3);
    sessionStatus = UserSession.SessionStatus.NEW;
    responseTimestamps = new HashMap<>();

    KoinJavaComponent.<AppInfo>get(AppInfo.class).getVersionName();

    isMobileDataAvailable = NetworkUtils.isMobileDataAvailable();
    // An existing non-empty dictionaries is kept, and only an empty one is replaced.
    if (MapUtils.isEmpty(dictionaries)) {
      dictionaries = new SimpleArrayMap<>();
    }

    // Both language loads run before either put, so an exception from either one leaves the
    // dictionaries map without an English or Portuguese entry from this call; the error is only
    // logged and construction still completes.
    synchronized (dictionaries) {
      try {
        HashMap<String, String> portuguese = LanguageDao.loadLanguages(0L, CountryCode.PORTUGUESE);
        HashMap<String, String> english = LanguageDao.loadLanguages(0L, CountryCode.ENGLISH);

        dictionaries.put(CountryCode.ENGLISH, english);
        dictionaries.put(CountryCode.PORTUGUESE, portuguese);
      }
      catch (Exception e) {
        AppLogger.logErrorWithThrowable(LogCategory.MCARE, "Error loading Languages on Session Init", e);
      }
    }
  }

  /**
   * Synchronized on Session.class, so concurrent first calls share one instance instead of each
   * building one and loading languages twice.
   */
  public static synchronized Session getInstance() {
    if (currentSession == null) {
      currentSession = new Session();
    }
    return currentSession;
  }

  /**
   * Builds a separate session without installing it; it becomes the one getInstance returns only
   * after setCurrent.
   */
  public static Session createNew() {
    return new Session();
  }

  /**
   * The null key holds the newest timestamp of any response, and each class key holds its own
   * type's latest. Example: a MenuResponse at 1000 then a LoyaltyResponse at 2000 leaves
   * null→2000, MenuResponse→1000, LoyaltyResponse→2000.
   */
  private <T extends BaseResponse> void recordResponseTimestamp(@NonNull T response) {
    // Locks the map itself: its writers hold either this or Session.class.
    synchronized (responseTimestamps) {
      // this is the global timestamp
      responseTimestamps.put(null, response.getResponseTimestampMs());
      // this is the entry for the specific request type
      responseTimestamps.put(response.getClass(), response.getResponseTimestampMs());
    }
  }

  /**
   * Swaps the shared instance with no check on the old one, then posts a SessionEvent so listeners
   * can pick up the new session.
   */
  public static void setCurrent(@NonNull Session session) {
    AppLogger.logStackTrace(LogCategory.MCARE, "Current session is now: " + session, 3);
    currentSession = session;
    EventBus.post(new SessionEvent(session));
  }

  /**
   * Static because the custom reference data is stored on UserSession, not on an instance; a
   * failed response throws before anything is stored or cached.
   */
  public static void updateCustomReferenceData(@NonNull ItemsResponse response) {
    AppLogger.logStackTrace(LogCategory.MCARE, "CustomReferenceDataResponse was updated", 3);
    if (!response.getStatusCodeEnum().isSuccess()) {
      throw new IllegalArgumentException("Response object must have a successful status code");
    }
    synchronized (Session.class) {
      UserSession.sessionValues = response.getItems();
      // save cache...
      KoinJavaComponent.<ResponseCache>get(ResponseCache.class).saveResponse(response);
      // When no session exists yet, the data and cache are still saved but no timestamp is
      // recorded anywhere.
      if (currentSession != null) {
        currentSession.recordResponseTimestamp(response);
      }
    }
  }

  // ####################################################
  // ###### Update Session data from Responses ##########

  public void clearUserData() {
    // The names and ids on the userInfo object are blanked before the reference is dropped.
    // Anyone still holding that object therefore sees them cleared too.
    AppLogger.logDebug(LogCategory.MCARE, "destroyUserData called");
    // Only identity fields are reset here; sessionStatus, msisdn, refreshToken and the cached
    // responses keep their values.
    sessionToken = null;
    lastMsisdn = null;
    accountId = null;
    customerId = null;
    fixedId = null;
    simMsisdn = null;
    userAccountNumber = null;
    userGroup = null;
    portfolioUsername = null;
    if (userInfo != null) {
      userInfo.setFirstName(null);
      userInfo.setLastName(null);
      userInfo.setPartyID(null);
      userInfo.setUsername(null);
    }
    userInfo = null;
  }

  public void invalidateProductDetails() {
    AppLogger.logDebug(LogCategory.MCARE, "ProductDetailResponses were invalidated");
    // Assigns a new empty map instead of emptying the old one, so code still holding the previous
    // map keeps seeing its entries, while updateProductList starts filling the new one.
    productListCache = new HashMap<>();
  }

  public boolean hasDefaultTariff() {
    PortfolioItem selectedService = getSelectedService();
    // A session with no selected service counts as having no default tariff.
    return selectedService != null && selectedService.getDefault();
  }

  public boolean hasInvalidEmail() {
    // True when the account number is empty, or when it is not a well-formed email address and the user
    // is not logged in. A well-formed email while logged out returns false.
    return TextUtils.isEmpty(getUserAccountNumber()) || (!ValidationUtils.isValidEmailAddress(getUserAccountNumber()) && !isLoggedIn());
  }

  /**
   * A null notification, an empty fixedId, or a fixedId that matches neither the push user id nor
   * the client id all give false.
   */
  public boolean matchesPushNotificationUser(@Nullable PushNotification notification) {
    if (notification != null) {
      String pnUserID = notification.getAction().getPnUserID();
      String notificationKey = notification.getNotification().getClientId();

      if (!StringUtils.isNullOrEmpty(fixedId) && (fixedId.equals(pnUserID) || fixedId.equals(notificationKey))) {
        return true;
      }
    }
    return false;
  }

  public void onLogoutResponse(@NonNull LogoutRequest response) {
    AppLogger.logStackTrace(LogCategory.MCARE, "LogoutRequest was updated", 3);
    // The LogoutEvent is posted and the request handed to the default executor before the status
    // changes, so sessionStatus still holds its earlier value while those two steps run.
    EventBus.post(new LogoutEvent());
    TaskExecutor.getDefault().submitWithFlags(response, 31);
    synchronized (this) {
      sessionStatus = UserSession.SessionStatus.LOGGED_OUT;
    }
  }

  /**
   * Unlike most updaters, a failed response does not throw here: it clears all three billing
   * fields, and its timestamp is still recorded.
   */
  public void updateBillingInfo(@NonNull PaymentMethodsResponse2 response) {
    AppLogger.logStackTrace(LogCategory.MCARE, "BillingInfoResponse was updated", 3);
    synchronized (this) {
      if (!response.getStatusCodeEnum().isSuccess()) {
        billSettings = null;
        billingInfo = null;
        creditCardInfo = null;
      }
      else {
        billSettings = response.geteBillInfo();
        billingInfo = response.getDirectDebitInfo();
        creditCardInfo = response.getCreditCardInfo();
      }
      recordResponseTimestamp(response);
    }
  }

  /**
   * A null or failed response clears the three layout fields together, so callers never see cards
   * from one response with menu options from another.
   */
  public void updateDashboardConfiguration(@Nullable HomeZonesResponse response) {
    AppLogger.logStackTrace(LogCategory.MCARE, "DashboardConfigurationResponse was updated", 3);
    synchronized (this) {
      if (response != null && response.getStatusCodeEnum().isSuccess()) {
        cardLayout = response.getCardsZone();
        menuOptions = response.getTrayZone();
        cards = response.getDiscoveryZone();
      }
      else {
        cardLayout = null;
        menuOptions = null;
        cards = null;
      }
      // A null response has no timestamp to give, so only a real response, successful or not,
      // updates the map.
      if (response != null) {
        recordResponseTimestamp(response);
      }
    }
  }

  /**
   * Follows the dashboard rule: a null or failed response leaves no blacklist, and only a non-null
   * one is timestamped.
   */
  public void updateDeeplinkBlacklist(@Nullable DeeplinkBlacklistResponse response) {
    AppLogger.logStackTrace(LogCategory.MCARE, "DeeplinkBlacklistResponse was updated", 3);
    synchronized (this) {
      if (response != null && response.getStatusCodeEnum().isSuccess()) {
        deeplinkBlacklist = response.getBlackList();
      }
      else {
        deeplinkBlacklist = null;
      }
      if (response != null) {
        recordResponseTimestamp(response);
      }
    }
  }

  public void updateDeeplinkPreConditions(@Nullable DeepLinkPreConditionsResponse response) {
    AppLogger.logStackTrace(LogCategory.MCARE, "DeeplinkBlacklistResponse was updated", 3);
    synchronized (this) {
      // Same rule as above: a null or failed response clears deepLinkPreConditions, and only a non-null one
      // records a timestamp.
      if (response != null && response.getStatusCodeEnum().isSuccess()) {
        deepLinkPreConditions = response.getDeepLinkPreConditionsList();
      }
      else {
        deepLinkPreConditions = null;
      }
      if (response != null) {
        recordResponseTimestamp(response);
      }
    }
  }

  public void updateFixedServices(@NonNull FixedServicesResponse response) {
    AppLogger.logStackTrace(LogCategory.MCARE, "FixedServiceResponse was updated", 3);
    // Like the other throwing updaters, the status check runs before the lock, so a rejected
    // response changes no state and records no timestamp.
    if (!response.getStatusCodeEnum().isSuccess()) {
      throw new IllegalArgumentException("Response object must have a successful status code");
    }
    // Locks this, like the menu and loyalty updates, while fixedServices is written.
    synchronized (this) {
      fixedServices = response.getfixedServiceList();
      recordResponseTimestamp(response);
    }
  }

  public void updateFixedBundleDetail(@NonNull ServicesSummaryResponse response) {
    AppLogger.logStackTrace(LogCategory.MCARE, "GetFixedBundleDetailResponse was updated", 3);
    if (!response.getStatusCodeEnum().isSuccess()) {
      throw new IllegalArgumentException("Response object must have a successful status code");
    }
    synchronized (this) {
      // Net, TV and voice are each replaced only when present; absent parts keep their previous
      // values. All three manuals fields take the same getDefaultManuals value.
      if (response.getFixedNet() != null) {
        lineDevice = response.getFixedNet();
        netManuals = response.getDefaultManuals();
        response.getFixedNet().getModel();
        hasSuperWifi = response.getSuperWifi();
      }
      if (response.getFixedTv() != null) {
        fixedTv = response.getFixedTv();
        tvManuals = response.getDefaultManuals();
      }
      if (response.getFixedVoice() != null) {
        fixedVoice = response.getFixedVoice();
        voiceManuals = response.getDefaultManuals();
      }
      // The contacts object is created once and reused, and every successful response repopulates
      // it from its ACD services.
      if (supportContacts == null) {
        supportContacts = new SupportContacts();
      }
      supportContacts.populate(response.getAcdServices());
      recordResponseTimestamp(response);
    }
  }

  /**
   * Writes serviceIssues without a lock and records no timestamp, so this response type never gets
   * an entry in the timestamp map.
   */
  public void updateFixedIssuesAndAlarms(@NonNull IssuesResponse response) {
    AppLogger.logStackTrace(LogCategory.MCARE, "GetFixedIssuesAndAlarmsResponse was updated", 3);
    if (!response.getStatusCodeEnum().isSuccess()) {
      throw new IllegalArgumentException("Response object must have a successful status code");
    }
    serviceIssues = response.getIssues();
  }

  public void updateLoyalty(@NonNull LoyaltyResponse responseObject) {
    AppLogger.logStackTrace(LogCategory.MCARE, "LoyaltyResponse was updated", 3);
    if (!responseObject.getStatusCodeEnum().isSuccess()) {
      throw new IllegalArgumentException("Response object must have a successful status code");
    }
    // The identified flag and the points are written under one lock, so a reader synchronized on
    // this sees both from the same response.
    synchronized (this) {
      isLoyaltyIdentified = responseObject.isIdentified();
      loyaltyPoints = responseObject.getLoyalty();
      recordResponseTimestamp(responseObject);
    }
  }

  /**
   * A null response only logs a warning and returns, while a non-null failed one throws, so the
   * two cases need different handling by the caller.
   */
  public void updateMenu(MenuResponse response) {
    LogCategory category = LogCategory.MCARE;
    AppLogger.logStackTrace(category, "MenuResponse was updated", 3);
    if (response == null) {
      AppLogger.logWarning(category, "Menu response is null. Not updating Session.");
      return;
    }

    if (!response.getStatusCodeEnum().isSuccess()) {
      throw new IllegalArgumentException("Response object must have a successful status code");
    }
    synchronized (this) {
      menus = response.getMenu();
      recordResponseTimestamp(response);
    }
  }

  public void updatePortfolio(@NonNull PortfolioResponse response) {
    AppLogger.logStackTrace(LogCategory.MCARE, "PortfolioGetResponse was updated", 3);
    if (!response.getStatusCodeEnum().isSuccess()) {
      throw new IllegalArgumentException("Response object must have a successful status code");
    }
    // Locks Session.class like updateWifiSettings and updateCustomReferenceData, so it excludes
    // those methods but not the ones that lock this.
    synchronized (Session.class) {
      // tealiumFields keeps its previous value when the response carries no such fields.
      if (response.getTealiumFields() != null) {
        tealiumFields = response.getTealiumFields();
      }
      portfolio = response.getPortfolio();

      // Pairs the portfolio with the portfolioUsername already held, which updateMainUserData sets. If
      // this runs first, the portfolio is paired with an older or null token.
      UserSession.cachedPortfolio = new Pair<>(getPortfolioUsername(), response.getPortfolio());
      recordResponseTimestamp(response);
    }
  }

  /**
   * Both checks come before the lock: a failed response or one with an unknown country code throws
   * and leaves every dictionary untouched.
   */
  public void updateReferenceData(@NonNull CountryInfoResponse response) {
    AppLogger.logStackTrace(LogCategory.MCARE, "ReferenceDataResponse was updated", 3);
    if (!response.getStatusCodeEnum().isSuccess()) {
      throw new IllegalArgumentException("Response object must have a successful status code");
    }
    if (response.getCountryCodeEnum() == CountryCode._UNKNOWN) {
      throw new IllegalArgumentException("Unknown country code: " + response.getCountryCode());
    }
    // The lock order here is this, then dictionaries; the constructor takes only the dictionaries
    // lock. A PORTUGUESE response replaces the Portuguese dictionary the constructor loaded and
    // leaves English as it was.
    synchronized (this) {
      if (MapUtils.isEmpty(dictionaries)) {
        dictionaries = new SimpleArrayMap<>();
      }
      synchronized (dictionaries) {
        dictionaries.put(response.getCountryCodeEnum(), response.getDictionary());
      }
      recordResponseTimestamp(response);
    }
  }

  public void updateMainUserData(@NonNull UserAccountResponse response, @NonNull AuthInfo authInfo) {
    AppLogger.logStackTrace(LogCategory.MCARE, "RetrieveMainUserDataResponse was updated", 3);
    if (!response.getStatusCodeEnum().isSuccess()) {
      throw new IllegalArgumentException("Response object must have a successful status code");
    }
    final String msisdn = response.getMsisdn();
    // Only an OTP login with a non-empty MSISDN sets the personalized number, and that call runs
    // outside the lock.
    if (authInfo.getAuthMethod() == com.ixvoza.mCare.model.LoginMode.LOGIN_MODE_OTP && !StringUtils.isNullOrEmpty(msisdn)) {
      KoinJavaComponent.<NetPerformController>get(NetPerformController.class).setPersonalizedNumber(msisdn);
    }

    synchronized (this) {
      // primaryPortfolioUsername is kept on UserSession, so a later secondary login that
      // overwrites portfolioUsername below leaves the primary one unchanged.
      if (authInfo.isPrimaryLogin()) {
        // Remember the portfolio username of the primary login
        UserSession.primaryPortfolioUsername = response.getAssignedPortfolioUsername();
      }

      loginConfig = authInfo;

      unavailableMessageEN = response.getUnavailableMessageEN();
      unavailableMessagePT = response.getUnavailableMessagePT();
      // the session's SSO access token (LoginCallable sets it before the user data), which the splash tries and the
      // home screen stores for the next start's auto-login
      refreshToken = accountId;

      customerId = response.getAccountPuk();

      accountStatus = response.getAccountStatus();

      portfolioUsername = response.getAssignedPortfolioUsername();

      userAccountNumber = response.getAccountNumber();

      // fixedId and msisdn both come from the response MSISDN; fixedId is what
      // matchesPushNotificationUser compares against and what clearUserData resets.
      fixedId = response.getMsisdn();
      this.msisdn = msisdn;

      response.isRed4allAccount();

      isPrepaid = response.isSingleService();

      customerType = response.getCustomerType();

      simMsisdn = response.getSimMsisdn();

      isServiceMaster = response.isServiceMaster();

      appStoreUri = response.getApplicationStoreURI();

      isLoggedInFlag = response.isAssociatedToPortfolio();

      settings = response.getPlan();

      userGroup = response.getUserGroup();

      // userInfo becomes null when the response carries no portfolio.
      userInfo = response.getPortfolio() != null ? response.getPortfolio().getUserInfo() : null;

      tablesVersions = response.getTablesVersions();

      response.getNetPerformVersion();

      response.getTermsAndConditionVersion();

      response.getLogMaximumLines();

      response.getLogMaximumRetries();


      // The status becomes LOGGED_IN before the event below is posted, so listeners that read the
      // session already see the logged-in state.
      sessionStatus = UserSession.SessionStatus.LOGGED_IN;
      userPermissions = response.getGdpr();

      encryptedFields = response.getEncryptedFields();

      lastAccessInfo = response.getLastAccessInfo();

      isTrialUser = response.isEligibleForSVAsManagement();

      isShowLastCommunicationsModule = response.isShowLastCommunicationsModule();

      hasAccessToHappy = response.hasAccessToHappy();

      isOwner = response.isOwner();

      hasAccessToBills = response.hasAccessToBills();

      categories = response.getCategories();

      isFavouriteNumber = response.isFavouriteNumber();

      // Overwrites tealiumFields even with null, unlike updatePortfolio, which keeps the old value
      // when the response has none.
      tealiumFields = response.getTealiumFields();
      recordResponseTimestamp(response);
      // Posted while the lock on this is still held, after the timestamp is recorded, so all
      // fields above are written before listeners are notified.
      EventBus.post(new SessionEndEvent(this));
    }
  }

  public void updateWifiSettings(@NonNull NetworksResponse response) {
    AppLogger.logStackTrace(LogCategory.MCARE, "WifiSettingsResponse was updated", 3);
    if (!response.getStatusCodeEnum().isSuccess()) {
      throw new IllegalArgumentException("Response object must have a successful status code");
    }
    // Uses the class lock, the same as updatePortfolio, while the networks list is replaced.
    synchronized (Session.class) {
      wifiNetworks = response.getNetworks();
      recordResponseTimestamp(response);
    }
  }

  public void updateYornAdvantages(@NonNull DiscountResponse response) {
    AppLogger.logStackTrace(LogCategory.MCARE, "YornAdvantagesResponse was updated", 3);
    if (!response.getStatusCodeEnum().isSuccess()) {
      throw new IllegalArgumentException("Response object must have a successful status code");
    }
    synchronized (this) {
      // The discount list is replaced whole, and its timestamp recorded, under the instance lock.
      yornAdvantages = response.getDiscount();
      recordResponseTimestamp(response);
    }
  }

  /**
   * Fills a three-level cache: ProductType, then product id, then page index, creating missing
   * levels. Example: pages null and "2" for id "A" sit side by side under "A", and a second
   * response for page "2" replaces the first.
   */
  public void updateProductList(@NonNull ProductType productType, @NonNull String productId, String nextPageIndex, @NonNull ShortProductsResponse response) {
    AppLogger.logStackTrace(LogCategory.MCARE, "ProductListResponses were updated", 3);
    if (!response.getStatusCodeEnum().isSuccess()) {
      throw new IllegalArgumentException("Response object must have a successful status code");
    }
    synchronized (this) {
      Map<String, Map<String, ShortProductsResponse>> productMap = productListCache.get(productType);
      if (productMap == null) {
        productMap = new HashMap<>();
        productListCache.put(productType, productMap);
      }
      Map<String, ShortProductsResponse> pageMap = productMap.get(productId);
      if (pageMap == null) {
        pageMap = new HashMap<>();
        productMap.put(productId, pageMap);
      }
      // nextPageIndex is not checked, so a null index is stored under the null key, which HashMap
      // allows.
      pageMap.put(nextPageIndex, response);
      recordResponseTimestamp(response);
    }
  }

  /**
   * Records no timestamp, unlike most updaters; the name, short description and tariff bundles are
   * set together under the instance lock.
   */
  public void updateProductInfo(@NonNull TariffDetailsResponse response) {
    AppLogger.logStackTrace(LogCategory.MCARE, "ProductInfoResponse was updated", 3);
    if (!response.getStatusCodeEnum().isSuccess()) {
      throw new IllegalArgumentException("Response object must have a successful status code");
    }
    synchronized (this) {
      response.getDescription();
      displayName = response.getName();
      displayCode = response.getShortDescription();

      activeServices = response.getTariffBundles();
    }
  }

  @DrawableRes
  public static int getDefaultDrawableRes() {
    // Static pass-through to SessionGetters, so callers can get the drawable without an instance.
    return SessionGetters.getHomeBackgroundRes();
  }

  /**
   * Static pass-through returning the insertion-ordered map SessionGetters gives for the custom
   * reference data.
   */
  public static LinkedHashMap<String, String> getOrderedStringMap() {
    return SessionGetters.getCustomReferenceData();
  }

  /**
   * Whether TV/Net/Voice may be offered to this account: the TVNETVOICE_ELIGIBLE configuration
   * flag, on unless the configuration turns it off.
   */
  public boolean isTvNetEligible() {
    return getConfigBoolean("TVNETVOICE_ELIGIBLE", true);
  }


  /**
   * Whether the biometrics lock of the dashboard still applies in this session; once the lock is
   * passed it is set off, and a new session starts with it on.
   */
  private boolean biometricsLockEnabled = true;

  /**
   * Returns the biometrics-lock flag, not a PIN setting: true until setBiometricsDiscarded(false)
   * is called on this instance.
   */
  public boolean isPinEnabled() {
    return biometricsLockEnabled;
  }

  /**
   * Stores the argument as given, so passing false turns the lock off for this session and passing
   * true turns it back on.
   */
  public void setBiometricsDiscarded(boolean lockEnabled) {
    biometricsLockEnabled = lockEnabled;
  }
}
