/*
 * Holds the per-user state of a session as protected fields that subclasses fill in, and exposes
 * them through getters plus a few setters for values changed later (session token, login flag, SSO
 * flag, Wi-Fi state, eSIM state, payment UI state). Three fields are static and so shared by every
 * instance: the primary portfolio username, a cached portfolio pair and a map of session values.
 * Several getters derive from loginConfig and return null while it is unset. No getter copies its
 * field, so a caller that changes a returned list or map changes the session itself.
 */
package com.ixvoza.mCare;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pair;

import com.ixvoza.mCare.esim.EsimInfo;
import com.ixvoza.mCare.model.AuthInfo;
import com.ixvoza.mCare.model.BillSettings;
import com.ixvoza.mCare.model.BillingSettingsAutomaticPayment;
import com.ixvoza.mCare.model.BoxList;
import com.ixvoza.mCare.model.CardLayout;
import com.ixvoza.mCare.model.CustomerProfile;
import com.ixvoza.mCare.model.DisplayProfile;
import com.ixvoza.mCare.model.Discount;
import com.ixvoza.mCare.model.GenericText;
import com.ixvoza.mCare.model.LineDevice;
import com.ixvoza.mCare.model.LoyaltyPoints;
import com.ixvoza.mCare.model.Menu;
import com.ixvoza.mCare.model.MenuOptions;
import com.ixvoza.mCare.model.Plan;
import com.ixvoza.mCare.model.Portfolio;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.ProductGroup;
import com.ixvoza.mCare.model.ProductInfo;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.model.ServiceIssues;
import com.ixvoza.mCare.model.TableVersion;
import com.ixvoza.mCare.model.TariffBundle;
import com.ixvoza.mCare.model.TealiumFields;
import com.ixvoza.mCare.model.UserPermissions;
import com.ixvoza.mCare.model.UserProfile;
import com.ixvoza.mCare.model.VoiceEquipmentList;
import com.ixvoza.mCare.model.WifiNetwork;
import com.ixvoza.mCare.model.Card;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.model.responses.DeepLinkPreCondition;
import com.ixvoza.mCare.model.responses.ShortProductsResponse;
import com.ixvoza.mCare.model.DirectDebit;
import com.ixvoza.mCare.model.types.SupportIssueTexts;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.model.types.CountryCode;
import com.ixvoza.mCare.ui.models.AdyenPaymentViewModel;
import com.ixvoza.mCare.utils.SupportContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class UserSession {

    /**
     * Static and set through setPrimaryPortfolioUsername, so every session reports the same value through the
     * instance getter.
     */
    protected static String primaryPortfolioUsername;
    /**
     * Static, so one cached pair of a String key and a Portfolio is shared by all sessions rather
     * than held per instance.
     */
    protected static Pair<String, Portfolio> cachedPortfolio;
    /**
     * Static, so every session instance shares this one map, unlike the per-session fields below.
     */
    protected static LinkedHashMap<String, String> sessionValues;

    /**
     * Returned by both getSessionStatus and getLoginStatus; it is kept apart from isLoggedInFlag,
     * so setLoggedIn does not change it and the two can hold different answers.
     */
    protected SessionStatus sessionStatus;
    protected String accountId;
    protected String sessionToken;
    protected String simMsisdn;
    /**
     * Source of getLoginMode, getAuthMethod and getAuthUsername; each of those returns null while
     * this is null.
     */
    protected AuthInfo loginConfig;
    protected boolean isMobileDataAvailable;
    protected String unavailableMessageEN;
    protected String unavailableMessagePT;
    protected String userName;
    protected String accountStatus;
    protected String appStoreUri;
    protected String displayName;
    protected String displayCode;
    /**
     * Keyed by the concrete BaseResponse subclass, so at most one Long timestamp is held per
     * response type.
     */
    protected Map<Class<? extends BaseResponse>, Long> responseTimestamps;
    protected String fixedId;
    protected String customerId;
    protected String locale;
    protected String msisdn;
    protected String lastMsisdn;
    protected String portfolioUsername;
    protected BoxList fixedTv;
    protected UserPermissions userPermissions;
    protected Portfolio portfolio;
    protected DirectDebit billingInfo;
    protected String customerType;
    protected boolean isPrepaid;
    protected boolean isLoyaltyIdentified;
    protected DisplayProfile userGroup;
    protected List<Card> cards;
    protected String accountNumber;
    protected String userAccountNumber;
    protected String deviceModel;
    protected List<Discount> yornAdvantages;
    protected List<Menu> menus;
    protected boolean isLoggedInFlag;
    protected boolean isServiceMaster;
    /**
     * Created with the object, so it is non-null from the start; each String key maps to a list of
     * Product.
     */
    protected HashMap<String, List<Product>> sectionLists = new HashMap<>();
    protected List<TariffBundle> activeServices;
    protected HashMap<String, List<ProductInfo>> historyLists = new HashMap<>();
    /**
     * Three-level cache: product type, then two String keys, down to one ShortProductsResponse; it
     * starts empty, so a lookup at any level can find no inner map and must handle that.
     */
    protected Map<ProductType, Map<String, Map<String, ShortProductsResponse>>> productListCache = new HashMap<>();
    protected BillSettings billSettings;
    protected SupportIssueTexts netManuals;
    protected BillingSettingsAutomaticPayment creditCardInfo;
    protected SupportIssueTexts tvManuals;
    protected VoiceEquipmentList fixedVoice;
    protected SupportIssueTexts voiceManuals;
    protected SupportContacts supportContacts;
    protected ServiceIssues serviceIssues;
    protected List<ServiceDetails> fixedServices;
    protected List<TableVersion> tablesVersions;
    protected String refreshToken;
    /**
     * One String-to-String map per CountryCode, held in the compact array-backed SimpleArrayMap
     * rather than a HashMap.
     */
    protected SimpleArrayMap<CountryCode, HashMap<String, String>> dictionaries;
    protected Plan settings;
    protected UserProfile userInfo;
    protected LoyaltyPoints loyaltyPoints;
    protected CustomerProfile encryptedFields;
    protected GenericText lastAccessInfo;
    protected List<String> deeplinkBlacklist;
    protected MenuOptions menuOptions;
    protected CardLayout cardLayout;
    protected List<ProductGroup> pendingServices;
    protected LineDevice lineDevice;
    protected boolean isTrialUser;
    protected boolean isFavouriteNumber;
    /**
     * Created empty with the object; getFeatureFlags hands out this same map, so a missing key
     * means the flag was never set, and writes through the returned map change the session.
     */
    protected HashMap<String, Boolean> featureFlags = new HashMap<>();
    protected boolean isWifiEditInProgress;
    protected WifiNetwork currentWifiNetwork;
    protected List<WifiNetwork> wifiNetworks;
    protected boolean hasSuperWifi;
    protected boolean isSsoSession;
    protected AdyenPaymentViewModel.DropInMCarePayload uiState;
    protected boolean hasAccessToHappy;
    protected boolean isShowLastCommunicationsModule;
    protected boolean hasAccessToBills;
    protected ArrayList<String> categories;
    protected boolean isOwner;
    protected TealiumFields tealiumFields;
    protected ArrayList<DeepLinkPreCondition> deepLinkPreConditions;
    protected EsimInfo esimState;

    /**
     * Returned by getLoginMode through loginConfig; it is a separate type from
     * com.ixvoza.mCare.model.LoginMode, which getAuthMethod returns.
     */
    public enum LoginMode {
        SSO_LOGIN, SERVICE_SWITCHER
    }

    /**
     * Lifecycle states read through both getSessionStatus and getLoginStatus.
     */
    public enum SessionStatus {
        NEW, LOGGED_IN, LOGGED_OUT
    }

    public static void setPrimaryPortfolioUsername(String primaryPortfolioUsername) {
        UserSession.primaryPortfolioUsername = primaryPortfolioUsername;
    }

    public DisplayProfile getUserGroup(){
        return userGroup;
    }
    public EsimInfo getEsimState() { return esimState; }
    public SupportContacts getSupportContacts(){
        return supportContacts;
    }
    public BoxList getFixedTv() {
        return fixedTv;
    }
    public SupportIssueTexts getNetManuals() {
        return netManuals;
    }
    public SupportIssueTexts getTvManuals() {
        return tvManuals;
    }
    public VoiceEquipmentList getFixedVoice() {
        return fixedVoice;
    }
    public SupportIssueTexts getVoiceManuals() {
        return voiceManuals;
    }
    public UserPermissions getUserPermissions() {
        return userPermissions;
    }
    public GenericText getLastAccessInfo() { return lastAccessInfo; }
    public CustomerProfile getEncryptedFields(){
        return encryptedFields;
    }
    /**
     * Null whenever loginConfig is unset, so callers must handle null rather than expect a default
     * mode.
     */
    public LoginMode getLoginMode() {
        return loginConfig != null ? loginConfig.getLoginMode() : null;
    }
    public List<Menu> getMenus () { return menus; }
    public List<ServiceDetails> getFixedServices() { return fixedServices; }
    public List<Card> getCards() { return cards; }
    public LineDevice getLineDevice() { return lineDevice; }
    public BillingSettingsAutomaticPayment getCreditCardInfo() {
        return creditCardInfo;
    }
    public BillSettings getBillSettings() {
        return billSettings;
    }
    public AdyenPaymentViewModel.DropInMCarePayload getUiState() {
        return uiState;
    }
    /**
     * Reads the static field, not the per-instance portfolioUsername set through
     * setPortfolioUsername; the two can hold different values.
     */
    public String getPrimaryPortfolioUsername() {
        return primaryPortfolioUsername;
    }
    public String getSessionToken() {
        return sessionToken;
    }
    public List<TableVersion> getTablesVersions() {
        return tablesVersions;
    }
    /**
     * Same field that getLoginStatus returns.
     */
    public SessionStatus getSessionStatus() {
        return sessionStatus;
    }
    public String getSimMsisdn() {
        return simMsisdn;
    }
    /**
     * Returns userAccountNumber, the same value as getUserAccountNumber; the accountNumber field
     * is not read here.
     */
    public String getAccountNumber() { return userAccountNumber; }
    public TealiumFields getTealiumFields() {
        return tealiumFields;
    }
    /**
     * Returns the serviceIssues field; the userInfo field is a separate UserProfile and is not
     * read here.
     */
    public ServiceIssues getServiceIssues() {
        return serviceIssues;
    }
    /**
     * Returns the live map created with the object, not a copy.
     */
    public HashMap<String, Boolean> getFeatureFlags() {
        return featureFlags;
    }
    public WifiNetwork getCurrentWifiNetwork() { return currentWifiNetwork; }
    public List<WifiNetwork> getWifiNetworks() { return wifiNetworks; }

    /**
     * False both when fixedServices is null and when it is empty, so callers need no separate null
     * check.
     */
    public boolean hasFixedServices() {
        return fixedServices != null && fixedServices.size() > 0;
    }
    public boolean isMobileDataAvailable() {
        return isMobileDataAvailable;
    }
    /**
     * Reads only the flag written by setLoggedIn; sessionStatus is not consulted.
     */
    public boolean isLoggedIn() {
        return isLoggedInFlag;
    }
    public boolean isPrepaid() {
        return isPrepaid;
    }
    public boolean isServiceMaster() {
        return isServiceMaster;
    }
    public boolean isSsoSession() {
        return isSsoSession;
    }
    public String getRefreshToken() {
        return refreshToken;
    }
    public boolean isTrialUser() {
        return isTrialUser;
    }
    public boolean isLoyaltyIdentified() {
        return isLoyaltyIdentified;
    }
    public String getCustomerType() {
        return customerType;
    }
    public LoyaltyPoints getLoyaltyPoints() {
        return loyaltyPoints;
    }
    public boolean hasSuperWifi() {
        return hasSuperWifi;
    }
    public String getFixedId() {
        return fixedId;
    }
    public String getLastMsisdn() {
        return lastMsisdn;
    }
    public String  getUserAccountNumber() {
        return userAccountNumber;
    }
    public boolean isWifiEditInProgress() {
        return isWifiEditInProgress;
    }
    public String getDeviceModel() {
        return deviceModel;
    }
    public boolean hasAccessToBills() { return hasAccessToBills; }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    public String getAccountId() {
        return accountId;
    }
    public String getCustomerId() {
        return customerId;
    }
    /**
     * The value is stored in portfolioUsername and read back through getPortfolioUsername.
     */
    public void setPortfolioUsername(String portfolioUsername) {
        this.portfolioUsername = portfolioUsername;
    }
    public Plan getSettings() {
        return settings;
    }
    public void setSsoSession(boolean ssoSession) {
        isSsoSession = ssoSession;
    }
    public String getMsisdn() {
        return msisdn;
    }
    public void setEsimState(EsimInfo info){ this.esimState = info; }

    /**
     * Changes only isLoggedInFlag; sessionStatus keeps its value.
     */
    public void setLoggedIn(boolean loggedIn){
        isLoggedInFlag = loggedIn;
    }

    public String getLocale() {
        return locale;
    }
    public String getPortfolioUsername() {
        return portfolioUsername;
    }
    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
    public AuthInfo getLoginConfig() {
        return loginConfig;
    }
    public void setCurrentWifiNetwork(WifiNetwork wifiNetwork){
        currentWifiNetwork = wifiNetwork;
    }
    /**
     * The return type is fully qualified because the nested UserSession.LoginMode enum would
     * otherwise shadow model.LoginMode; null when loginConfig is unset.
     */
    public com.ixvoza.mCare.model.LoginMode getAuthMethod() { return loginConfig != null ? loginConfig.getAuthMethod() : null; }

    public void setWifiEditInProgress(boolean wifiEditInProgress) {
        this.isWifiEditInProgress = wifiEditInProgress;
    }
    /**
     * Null when loginConfig is unset; otherwise whatever loginConfig holds.
     */
    public String getAuthUsername() { return loginConfig != null ? loginConfig.getAuthUsername() : null; }
    public void setUiState(AdyenPaymentViewModel.DropInMCarePayload uiState){
        this.uiState = uiState;
    }
    public void setWifiNetworks(List<WifiNetwork> wifiNetworks){
        this.wifiNetworks = wifiNetworks;
    }

    public DirectDebit getBillingInfo() {
        return billingInfo;
    }


    /** Whether a user is logged in (the session status kept in sessionStatus). */
    public SessionStatus getLoginStatus() {
        return sessionStatus;
    }

    /** The youth-brand advantages (discounts) that updateYornAdvantages stored. */
    public List<Discount> getYornAdvantages() {
        return yornAdvantages;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    /**
     * Returns appStoreUri; the getter name and the field name differ.
     */
    public String getStoreUrl() {
        return appStoreUri;
    }
}
