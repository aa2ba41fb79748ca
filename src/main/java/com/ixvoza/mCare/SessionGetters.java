/*
 * Reads the session state inherited from UserSession and derives values from it, with a few
 * writers for section, history and banner lists. Text lookups try the per-locale dictionaries
 * first and then Android string resources resolved in the app's chosen locale. Config lookups read
 * the static custom reference data, which is loaded lazily from ResponseCache, and fill URL
 * placeholders from the session. Portfolio queries go through getPortfolio and match items by
 * fixedId or userAccountNumber. Payment methods are parsed from a JSON config value and filtered
 * by visibility, the app version and Google Play services.
 */
package com.ixvoza.mCare;

import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.ixvoza.mCare.model.Account;
import com.ixvoza.mCare.model.CardLayout;
import com.ixvoza.mCare.model.Menu;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.MenuOptions;
import com.ixvoza.mCare.model.PaymentHistory;
import com.ixvoza.mCare.model.PaymentMethodList;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.ProductGroup;
import com.ixvoza.mCare.model.ProductInfo;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.model.TableVersion;
import com.ixvoza.mCare.model.UserProfile;
import com.ixvoza.mCare.model.VisibilityEntry;
import com.ixvoza.mCare.model.Card;
import com.ixvoza.mCare.model.Portfolio;
import com.ixvoza.mCare.model.PortfolioItem;
import com.ixvoza.mCare.model.responses.DeepLinkPreCondition;
import com.ixvoza.mCare.model.responses.ShortProductsResponse;
import com.ixvoza.mCare.model.responses.ItemsResponse;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.model.types.CountryCode;
import com.ixvoza.mCare.model.types.ServiceType;
import com.ixvoza.mCare.model.types.DbTableName;
import com.ixvoza.mCare.model.types.UserGroup;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.storage.cache.ResponseCache;
import com.ixvoza.mCare.utils.AppInfo;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.MapUtils;
import com.ixvoza.mCare.utils.MobileServicesUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.ValidationUtils;
import com.ixvoza.mCare.utils.Version2;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;
import com.ixvoza.mCare.utils.json.JsonMapper;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Read accessors for the session state held in {@link UserSession}.
 */
abstract class SessionGetters extends UserSession {

    /**
     * The user data's unavailability message: with the Portuguese locale a non-empty Portuguese
     * one takes precedence; otherwise a non-empty English one (unavailableMessageEN) is returned, and
     * null when neither applies.
     */
    public String getUnavailableMessage() {
        // The Portuguese text is used only when the locale is Portuguese and that text is
        // non-empty. Any other locale, or an empty Portuguese text, falls through to the English
        // check.
        if (CountryCode.PORTUGUESE.equals(AppPreferences.getLocale()) && !StringUtils.isEmpty(unavailableMessagePT)) {
            return unavailableMessagePT;
        } else if (!StringUtils.isEmpty(unavailableMessageEN)) {
            return unavailableMessageEN;
        }
        return null;
    }

    /**
     * Each identifier getter below reads from encryptedFields and returns null while that object
     * is not set.
     */
    public String getLoginIdentifier() {
        return encryptedFields != null ? encryptedFields.getLoginMsisdnOrEmail() : null;
    }

    public String getPartyId2() {
        return encryptedFields != null ? encryptedFields.getPartyID() : null;
    }

    public String getCustomerId2() {
        return encryptedFields != null ? encryptedFields.getCustomerId() : null;
    }

    public String getMsisdn2() {
        return encryptedFields != null ? encryptedFields.getMsisdn() : null;
    }

    public String getFavoriteNumber() {
        return encryptedFields != null ? encryptedFields.getFavoriteNumber() : null;
    }

    /**
     * Plain flag and zone accessors return the inherited fields as stored, so callers see the same
     * list instances the session holds.
     */
    public boolean hasAccessToHappy() {
        return hasAccessToHappy;
    }

    public CardLayout getCardsZone() {
        return cardLayout;
    }

    public MenuOptions getTrayZone() {
        return menuOptions;
    }

    public List<Card> getDiscoveryZone() {
        return cards;
    }

    public List<String> getDeeplinkBlacklist() {
        return deeplinkBlacklist;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public ArrayList<DeepLinkPreCondition> getDeepLinkPreConditions() {
        return deepLinkPreConditions;
    }

    /**
     * Null billingInfo counts as no direct debit rather than failing. The two option checks below
     * follow the same pattern for billingInfo and billSettings.
     */
    public boolean hasDirectDebit() {
        return billingInfo != null && billingInfo.isActivateDDebit();
    }

    public boolean isFavouriteNumber() {
        return isFavouriteNumber;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public boolean canUseDirectDebitOptions() {
        return billingInfo != null && billingInfo.isAccessToDDebitOptions();
    }

    public boolean canUseEBillOptions() {
        return billSettings != null && billSettings.isAccessToEBillOptions();
    }

    /**
     * Returns the custom reference data, loading it from the response cache when it is not set yet.
     */
    public static LinkedHashMap<String, String> getCustomReferenceData() {
        // The data is static and shared by every session, so it is loaded at most while it stays
        // empty. A failed load or a cache miss leaves it as it was, possibly null or empty, and
        // callers such as getConfigValue must allow for null.
        try {
            if (MapUtils.isEmpty(UserSession.sessionValues)) {
                ResponseCache responseCache = KoinJavaComponent.<ResponseCache>get(ResponseCache.class);
                ItemsResponse customReferenceData = responseCache.loadResponse(ItemsResponse.class);
                if (customReferenceData != null) {
                    UserSession.sessionValues = customReferenceData.getItems();
                }
            }
        } catch (Exception e) {
            AppLogger.logError(LogCategory.MCARE, "Could not load CustomReferenceDataResponse from cache");
        }
        return UserSession.sessionValues;
    }

    public boolean isShowLastCommunicationsModule() {
        return isShowLastCommunicationsModule;
    }

    /**
     * A selected portfolio item decides the answer by its type. With no match, the raw fixedId is
     * checked for account-number format, so a context can be reported before the portfolio is
     * loaded.
     */
    public Boolean isAccountContext() {
        PortfolioItem portfolioItem = getSelectedService();

        if (portfolioItem != null) {
            return portfolioItem instanceof Account;
        }
        return ValidationUtils.isValidAccountNumber(fixedId);
    }

    /**
     * A selected item that is not ServiceDetails, for example an Account, falls through to
     * checking fixedId for fixed-service format. It does not return false.
     */
    public Boolean isFixedServiceContext() {
        PortfolioItem portfolioItem = getSelectedService();

        if (portfolioItem != null && portfolioItem instanceof ServiceDetails) {
            ServiceDetails serviceDetails = ((ServiceDetails) getSelectedService());

            if (serviceDetails != null) {
                return serviceDetails.getServiceTypeEnum().isFixedService();
            }

            return Boolean.FALSE;
        }

        return ValidationUtils.isValidFixedServiceNumber(fixedId);
    }

    /**
     * Returns _UNKNOWN when nothing is selected or the selection is an account.
     */
    public ServiceType getCurrentServiceType() {
        PortfolioItem portfolioItem = getSelectedService();

        if (portfolioItem != null && portfolioItem instanceof ServiceDetails) {
            return ((ServiceDetails) getSelectedService()).getServiceTypeEnum();
        }

        return ServiceType._UNKNOWN;
    }

    /**
     * The comparison is case-insensitive against the enum's toString. An empty or missing main
     * type gives false.
     */
    public boolean isMainTypeYorn() {
        return settings != null && !StringUtils
                .isEmpty(settings.getMainType()) && UserGroup.YORN.toString()
                .equalsIgnoreCase(settings.getMainType());
    }

    /**
     * Returns the localized text or the caller's default, without any second key lookup.
     */
    public String getStringOr(String mcareString, String defaultIfNull) {
        String localized = getLanguageEntry(mcareString);
        return localized != null ? localized : defaultIfNull;
    }

    /**
     * The fallback is looked up as a second key, not returned literally, so the result is null
     * when neither key resolves.
     */
    public String getStringOrFallback(String mcareString, String fallback) {
        String localized = getLanguageEntry(mcareString);
        if (localized == null) {
            localized = getLanguageEntry(fallback);
        }
        return localized;
    }

    /**
     * Returns the key itself when it resolves to nothing. Unlike the two methods above, the result
     * is never null unless the key is null.
     */
    public String getStringOrKey(String mcareStringAndKey) {
        String localized = getLanguageEntry(mcareStringAndKey);
        return localized != null ? localized : mcareStringAndKey;
    }

    public String getShortDescription(String mcareStringAndKey) {
        String localized = getLanguageEntry(mcareStringAndKey);
        localized = localized != null ? localized : mcareStringAndKey;

        // Replace any alternative line breaks used, with the normal Android one
        final String configValue = getConfigValue("SHORT_DESCRIPTION_CARRIAGE_RETURN_TAG");

        // Every occurrence of the configured tag becomes a newline. With no configured tag the
        // text is returned unchanged.
        localized = configValue != null ? localized.replace(configValue, "\n") : localized;

        return localized;
    }

    /**
     * Returns the stored timestamp for the given response class, or -1 if there is none.
     *
     * @param responseClazz the {@code class} of the response based on {@link BaseResponse}
     */
    public <T extends BaseResponse> long getTimestampFor(@NonNull final Class<T> responseClazz) {
        // The map is keyed by the response class. A missing entry gives -1, which is lower than
        // any stored time.
        final Long timestamp = responseTimestamps.get(responseClazz);
        return timestamp == null ? -1 : timestamp;
    }

    public List<ServiceDetails> getFilteredServices() {
        List<ServiceDetails> servicesList = null;

        // Services are listed only for a valid account number or a service master. Otherwise null is
        // returned, which callers must tell apart from an empty list.
        boolean isValidAccountIdentifier = ValidationUtils.isValidAccountNumber(getUserAccountNumber());
        // isServiceMaster is checked again inside the block to choose the identifier, so a service
        // master is served even when the account number is invalid.
        if (isValidAccountIdentifier || isServiceMaster()) {
            String serviceIdentifier;
            Portfolio portfolio = getPortfolio();
            if (isServiceMaster()) {
                // A service master takes its identifier from getDeviceModel instead of getUserAccountNumber.
                serviceIdentifier = getDeviceModel();
            } else {
                serviceIdentifier = getUserAccountNumber();
            }
            // A missing identifier or portfolio leaves the result null, while a portfolio with no
            // matches yields whatever getServicesForAccount returns.
            if (serviceIdentifier != null && portfolio != null) {
                servicesList = portfolio.getServicesForAccount(serviceIdentifier);
            }

            if (!ListUtils.isEmpty(servicesList)) {
                // Iterating from the end keeps the remaining indices valid while items are removed
                // in place. Removed items are those whose identifier has fixed-service format, so
                // only the other services stay in the list.
                for (int i = servicesList.size() - 1; i >= 0; i--) {
                    if (ValidationUtils.isValidFixedServiceNumber(servicesList.get(i).getServiceIdentifier())) {
                        servicesList.remove(i);
                    }
                }
            }
        }
        return servicesList;
    }

    /**
     * Looks up a resource identifier by name and type in the app package; -1 if the lookup fails.
     */
    public int getResourceId(String mcareName, String someString) {
        try {
            // Resources.getIdentifier returns 0 when no resource of that name and type exists. So
            // 0 means not found, and -1 comes only from an exception.
            return MCareApplication.getInstance().getResources()
                    .getIdentifier(mcareName, someString, MCareApplication.getInstance().getPackageName());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return -1;
    }

    public String getLanguageEntry(String koinData) {
        // Empty or missing dictionaries send every lookup to the Android string resources.
        if (MapUtils.isEmpty(dictionaries)) {
            return getLocalizedString(koinData);
        }

        String languageEntry;
        Map<String, String> counterMapItem;

        // Emptiness is checked again under the lock because the first check ran unlocked. Only the
        // fetch of the per-locale map is guarded; the lookup in that map runs outside the lock.
        synchronized (dictionaries) {
            if (MapUtils.isEmpty(dictionaries)) {
                return getLocalizedString(koinData);
            }
            counterMapItem = dictionaries.get(AppPreferences.getLocale());
        }

        // No dictionary for the current locale also falls back to resources.
        if (MapUtils.isEmpty(counterMapItem)) {
            return getLocalizedString(koinData);
        }
        languageEntry = counterMapItem.get(koinData);

        // A key absent from the dictionary is resolved from resources. Exceptions from that lookup
        // are logged and leave the result null.
        if (languageEntry == null) {
            try {
                languageEntry = getLocalizedString(koinData);
            } catch (Exception ignored) {
                AppLogger.logInfo(LogCategory.MCARE, "SessionGetters - getLanguageEntry - " + koinData);
            }
        }

        return languageEntry;
    }

    /**
     * The value is read from the shared custom reference data on every call, and placeholders are
     * filled each time, so the result reflects the session at the moment of the call.
     */
    public String getConfigValue(@NonNull String key) {
        LinkedHashMap<String, String> data = getCustomReferenceData();
        String value = data != null ? data.get(key) : null;
        if (!StringUtils.isEmpty(value)) {
            value = replaceUrlPlaceholders(value);
        }
        return value;
    }

    /**
     * Boolean.parseBoolean accepts only "true" ignoring case, so "TRUE" gives true and "yes" or
     * "1" give false. The default is used only for a missing or empty value.
     */
    public boolean getConfigBoolean(@NonNull String key, boolean defaultValue) {
        String value = getConfigValue(key);
        if (!StringUtils.isEmpty(value)) {
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }

    /**
     * A non-empty value that is not a decimal integer makes Integer.parseInt throw
     * NumberFormatException. The default covers only a missing or empty value.
     */
    public int getConfigInt(@NonNull String key, @NonNull int defaultValue) {
        String value = getConfigValue(key);
        if (!StringUtils.isEmpty(value)) {
            return Integer.parseInt(value);
        }
        return defaultValue;
    }

    /**
     * If it exists returns the localized version of the string, else the given string resource,
     * else the given string
     */
    public String getStringOrResource(String koinData, @StringRes int alternativeResourceID) {

        String languageEntry = null;

        // The dictionary is read here without the lock and without the resource fallback that
        // getLanguageEntry applies to the key.
        if (!MapUtils.isEmpty(dictionaries)) {
            CountryCode locale = AppPreferences.getLocale();
            HashMap<String, String> counterMapItem = dictionaries.get(locale);
            if (!MapUtils.isEmpty(counterMapItem)) {
                languageEntry = counterMapItem.get(koinData);
            }
        }

        // Resource ids 0 and -1 are treated as no alternative, matching the not-found and failure
        // results of getResourceId.
        if ((alternativeResourceID != 0) && (alternativeResourceID != -1) && (languageEntry == null)) {
            languageEntry = getLocalizedStringById(alternativeResourceID);
        }

        return languageEntry != null ? languageEntry : koinData;
    }

    /**
     * Every known placeholder is always removed, replaced by the session value or an empty string.
     * With no login details and no settings, "e={url_email}&c={url_channel}" becomes
     * "e=&c=Android".
     */
    public String replaceUrlPlaceholders(@NonNull String url) {
        // Fill the URL placeholders with the current session's values
        UserProfile loginDetails = getLoginDetails();
        String validUrl;

        // The username fills {url_email} only when it is a valid email address. Otherwise the
        // placeholder is blanked even though {url_username} below still receives the username.
        if (loginDetails != null && ValidationUtils.isValidEmailAddress(loginDetails.getUsername())) {
            validUrl = StringUtils.replace(url, "{url_email}", loginDetails.getUsername());
        } else {
            validUrl = StringUtils.replace(url, "{url_email}", "");
        }

        if (loginDetails != null) {
            // The username is inserted whatever its format, as long as login details exist.
            validUrl = StringUtils.replace(validUrl, "{url_username}", loginDetails.getUsername());
        } else {
            validUrl = StringUtils.replace(validUrl, "{url_username}", "");
        }

        if (userGroup != null) {
            // The group's numeric id is written in decimal through String.valueOf.
            validUrl = StringUtils.replace(validUrl, "{url_usergroup}", String.valueOf(userGroup.getId()));
        } else {
            validUrl = StringUtils.replace(validUrl, "{url_usergroup}", "");
        }

        // A null apiIdent blanks the plan placeholder the same as missing settings.
        if (settings != null && settings.getApiIdent() != null) {
            validUrl = StringUtils.replace(validUrl, "{url_plan}", settings.getApiIdent());
        } else {
            validUrl = StringUtils.replace(validUrl, "{url_plan}", "");
        }

        // The mobile number comes from fixedId and is inserted only when it has valid mobile
        // format, so a selected account or fixed service leaves it blank.
        if (ValidationUtils.isValidMobileNumber(fixedId)) {
            validUrl = StringUtils.replace(validUrl, "{url_msisdn}", fixedId);
        } else {
            validUrl = StringUtils.replace(validUrl, "{url_msisdn}", "");
        }

        // The channel is always the constant Android, replaced with String.replace, which swaps
        // every occurrence.
        validUrl = validUrl.replace("{url_channel}", "Android");

        return validUrl;
    }

    @DrawableRes
    public int getVideoPlaceholderIcon() {
        // The instance methods return the same drawables as the static ones below.
        return getGreyBackgroundRes();
    }

    @DrawableRes
    public int getHomeBackgroundIcon() {
        return getHomeBackgroundRes();
    }

    public static
    @DrawableRes
    int getGreyBackgroundRes() {
        return R.drawable.grey_bg_video;
    }

    public static
    @DrawableRes
    int getHomeBackgroundRes() {
        return R.drawable.bg_activity_home;
    }

    public String getLocalizedString(String aString) {
        if (aString != null) {
            // Dots become underscores to form a valid resource name, so "home.title" is looked up
            // as the string resource home_title. Found ids are resolved in the app's locale.
            int i = getResourceId(aString.replace(".", "_"), "string");
            if (i != 0) {
                return getLocalizedStringById(i);
            }
        }
        return null;
    }

    public String getLocalizedStringById(int stringResourceId) {
        // The configuration is copied so that the application's own configuration is not changed.
        // A separate configuration context then resolves the string in AppPreferences' locale
        // instead of the device locale, and a new context is created on each call.
        Configuration configuration = new Configuration(MCareApplication.getInstance()
                .getResources().getConfiguration());
        configuration.setLocale(new Locale(AppPreferences.getLocale().toString()));
        return MCareApplication.getInstance().createConfigurationContext(configuration).getResources()
                .getString(stringResourceId);
    }

    public Menu findMenuById(int menuId) {
        if (getMenus() == null) {
            return null;
        }
        // The first menu in list order with that numeric id is returned, or null when none
        // matches.
        return ListUtils.findFirst(getMenus(), new ListUtils.Predicate<Menu>() {
            @Override
            public boolean apply(Menu object) {
                return (menuId == object.getId());
            }
        });
    }

    public Menu findMenuByTitle(String title) {
        if (getMenus() == null) {
            return null;
        }
        // Titles are matched case-insensitively, and the first match in list order wins.
        return ListUtils.findFirst(getMenus(), new ListUtils.Predicate<Menu>() {
            @Override
            public boolean apply(Menu object) {
                return title.equalsIgnoreCase(object.getTitle());
            }
        });
    }

    public MenuEntry findMenuEntryByUrl(String url) {
        if (getMenus() == null) {
            return null;
        }
        // Menus and their entries are scanned in order, and the first entry whose destination URL
        // is exactly equal, case-sensitive, is returned.
        for (Menu menu : getMenus()) {
            for (MenuEntry entry : menu.getMenuEntrys()) {
                if (url.compareTo(entry.getDestinationUrl()) == 0) {
                    return entry;
                }
            }
        }
        return null;
    }

    public Menu findMenuByIdString(final String menuID) {
        if (getMenus() == null) {
            return null;
        }
        Menu menu = null;
        try {
            menu = ListUtils.findFirst(getMenus(), new ListUtils.Predicate<Menu>() {
                @Override
                public boolean apply(Menu object) {
                    // The menu id is rendered as a decimal string for the comparison, so "07" does
                    // not match id 7. A failure during the search is logged and yields null.
                    return menuID.equalsIgnoreCase(Integer.toString(object.getId()));
                }
            });
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable(LogCategory.MCARE, "Error getMenuFromId: " + menuID, e);
        }
        return menu;
    }

    public Account findAccountForService() {
        String serviceIdentifier = getUserAccountNumber();
        Portfolio portfolio = getPortfolio();
        if (portfolio != null && !ListUtils.isEmpty(portfolio.getAccountsList())) {
            // The first account whose services include getUserAccountNumber, compared case-insensitively,
            // is returned.
            for (Account tempAccount : portfolio.getAccountsList()) {
                for (ServiceDetails tempServiceDetails : tempAccount.getAccountServicesInfo()) {
                    if (tempServiceDetails.getServiceIdentifier().equalsIgnoreCase(serviceIdentifier)) {
                        return tempAccount;
                    }
                }
            }
        }
        return null;
    }

    public PaymentHistory getPaymentMethods() {
        // The PaymentHistory is created before parsing. If parsing or filtering throws, the error
        // is logged and the object is returned without its lists being set.
        PaymentHistory paymentHistory = new PaymentHistory();
        try {
            String json = getConfigValue("PAYMENT_METHODS_ANDROID_APP");
            PaymentMethodList methodList = JsonMapper.getInstance().fromJson(json, PaymentMethodList.class);
            List<VisibilityEntry> payments = new ArrayList<>();
            List<VisibilityEntry> topups = new ArrayList<>();
            // Each entry with a non-null list replaces the previous result, so the last such entry
            // in the map decides each of payments and topups.
            for (PaymentHistory paymentMethodListEntry : methodList.getMap()) {
                if (paymentMethodListEntry.getPayments() != null) {
                    payments = filterPaymentMethods(paymentMethodListEntry.getPayments());
                }
                if (paymentMethodListEntry.getTopups() != null) {
                    topups = filterPaymentMethods(paymentMethodListEntry.getTopups());
                }
            }
            paymentHistory.setPayments(payments);
            paymentHistory.setTopups(topups);
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable(LogCategory.UI, "Could not parse PAYMENT_METHODS", e);
        }
        return paymentHistory;
    }

    private List<VisibilityEntry> filterPaymentMethods(List<VisibilityEntry> methods) {
        // Both availability checks run once per call, before the loop, rather than once per entry.
        boolean paypalAvailable = isPayPalAvailable();
        boolean gmsAvailable = MobileServicesUtils.isGmsAvailable(MCareApplication.getInstance());

        List<VisibilityEntry> payments = new ArrayList<>();
        for (VisibilityEntry paymentMethodEntry : methods) {
            if (paymentMethodEntry == null) {
                AppLogger.logDebug(LogCategory.MCARE, "PaymentMethodsMap null skipped");
                continue;
            }
            // Only entries whose visibility is exactly Boolean.TRUE pass; a null visibility is
            // skipped like false.
            if (!Boolean.TRUE.equals(paymentMethodEntry.getVisibility())) {
                AppLogger.logDebug(LogCategory.MCARE, "PaymentMethodsMap method " + paymentMethodEntry.getType() + " not-visible skipped");
                continue;
            }
            // _UNKNOWN entries are dropped, PAYPAL needs the version check, and GOOGLE_PAY_FIX
            // needs Google Play services. Every other type is kept.
            switch (paymentMethodEntry.getType()) {
                case _UNKNOWN:
                    //do nothing, unsupported type
                    break;
                case PAYPAL:
                    if (paypalAvailable) {
                        payments.add(paymentMethodEntry);
                    } else {
                        AppLogger.logDebug(LogCategory.MCARE, "PaymentMethodsMap skipped PAYPAL");
                    }
                    break;
                case GOOGLE_PAY_FIX:
                    if (gmsAvailable) {
                        payments.add(paymentMethodEntry);
                    } else {
                        AppLogger.logDebug(LogCategory.MCARE, "PaymentMethodsMap skipped GOOGLE_PAY_FIX");
                    }
                    break;
                default:
                    payments.add(paymentMethodEntry);
                    break;
            }
        }

        return payments;
    }

    private boolean isPayPalAvailable() {
        try {
            // A missing or empty minimum version disables PayPal rather than allowing every
            // version.
            String minVersion = getConfigValue("PAYMENTS_PAYPAL_ENABLED_FROM_VERSION");
            if (TextUtils.isEmpty(minVersion)) {
                return false;
            }
            AppInfo appInfo = KoinJavaComponent.get(AppInfo.class);
            Version2 minVersion2 = new Version2(minVersion);
            Version2 currentVersion2 = new Version2(appInfo.getVersionNumber());
            // PayPal is enabled when the installed version is equal to or newer than the
            // configured minimum. Unparsable versions, or a missing AppInfo, end in the catch and
            // give false.
            return currentVersion2.compareTo(minVersion2) >= 0;
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable(LogCategory.MCARE, "Could not validate mCare version for PayPal availability. ", e);
            return false;
        }
    }

    public List<ProductGroup> getBanners() {
        // Banners are stored in and read from the pendingServices field.
        return pendingServices;
    }

    public void setBanners(List<ProductGroup> productGroups) {
        pendingServices = productGroups;
    }

    public PortfolioItem findServiceOrAccount(String portfolioID) {
        Portfolio portfolio = getPortfolio();
        // An empty id or a missing portfolio gives null. Otherwise the first item in list order
        // whose service or account identifier matches, ignoring case, is returned.
        if (!TextUtils.isEmpty(portfolioID) && portfolio != null) {
            List<PortfolioItem> portfolioItems = portfolio.getAllAccountsAndServices(true);
            for (PortfolioItem portfolioItem : portfolioItems) {
                if (portfolioItem instanceof ServiceDetails && portfolioID.equalsIgnoreCase(((ServiceDetails) portfolioItem).getServiceIdentifier())) {
                    return portfolioItem;
                } else if (portfolioItem instanceof Account && portfolioID.equalsIgnoreCase(((Account) portfolioItem).getAccountIdentifier())) {
                    return portfolioItem;
                }
            }
        }
        return null;
    }

    /**
     * Returns the shared cached portfolio when it belongs to the current owner, else this session's portfolio.
     */
    public Portfolio getPortfolio() {
        // The shared cached portfolio is used only when portfolioUsername is non-empty and equals
        // the owner stored with the cache; otherwise this session's own portfolio is returned,
        // which may be null.
        if (UserSession.cachedPortfolio != null && !TextUtils.isEmpty(portfolioUsername)
                && portfolioUsername.equals(UserSession.cachedPortfolio.first)) {
            return UserSession.cachedPortfolio.second;
        }
        Portfolio portfolio = this.portfolio;
        if (portfolio != null) {
            return portfolio;
        }
        return null;
    }

    public UserProfile getLoginDetails() {
        return userInfo;
    }

    public PortfolioItem getSelectedService() {
        // The selection is resolved again on every call from fixedId, so it changes as soon as
        // fixedId or the portfolio does.
        return findServiceOrAccount(fixedId);
    }

    public PortfolioItem getDefaultAccountOrService() {
        Portfolio portfolio = getPortfolio();
        if (portfolio != null) {
            // Accounts and services are searched together, and the first item flagged as default
            // in list order is returned.
            List<PortfolioItem> portfolioItems = portfolio.getAllAccountsAndServices(true);
            if (!ListUtils.isEmpty(portfolioItems)) {
                for (PortfolioItem portfolioItem : portfolioItems) {
                    if (portfolioItem.getDefault()) {
                        return portfolioItem;
                    }
                }
            }
        }
        return null;
    }

    public ServiceDetails getDefaultService() {
        Portfolio portfolio = getPortfolio();
        if (portfolio != null) {
            // Only services are searched here, so a default account is ignored.
            List<ServiceDetails> servicesList = portfolio.getServicesList();
            if (!ListUtils.isEmpty(servicesList)) {
                for (ServiceDetails serviceDetails : servicesList) {
                    if (serviceDetails.getDefault()) {
                        return serviceDetails;
                    }
                }
            }
        }
        return null;
    }

    public Account getSelectedAccount() {
        // The selected account is resolved from userAccountNumber, while getSelectedService uses fixedId. A
        // match that is a service, or no match, logs a warning and returns null.
        PortfolioItem account = findServiceOrAccount(userAccountNumber);
        if (account instanceof Account) {
            return (Account) account;
        }
        AppLogger.logWarning(LogCategory.UI, "Account not found!");
        return null;
    }

    public List<Product> getSection(String key) {
        // Raw-key entries and those built by sectionKey share one map but never collide unless a
        // raw key already has the section_ form.
        return sectionLists.get(key);
    }

    public List<Product> getSectionList(String key, boolean isAccount) {
        return sectionLists.get(sectionKey(key, isAccount));
    }

    public void putSectionList(String key, List<Product> sectionList) {
        sectionLists.put(key, sectionList);
    }

    public void putSectionListForState(String key, List<Product> sectionList, boolean isAccount) {
        sectionLists.put(sectionKey(key, isAccount), sectionList);
    }

    public List<ProductInfo> getHistory(String key) {
        return historyLists.get(key);
    }

    public void putHistory(String key, List<ProductInfo> historyList) {
        historyLists.put(key, historyList);
    }

    /**
     * Map<ProductType, Map<serviceId, Map<functionId, ShortProductsResponse>>>
     */
    public ShortProductsResponse getCachedResponse(@NonNull ProductType pt, @NonNull String serviceId, String functionId) {
        // The cache is nested three levels deep, and a missing or empty level at any depth gives
        // null. A null functionId also gives null, even when the service map exists.
        Map<String, Map<String, ShortProductsResponse>> productTypeMap = productListCache.get(pt);
        if (MapUtils.isEmpty(productTypeMap)) {
            return null;
        }

        Map<String, ShortProductsResponse> productServiceMap = productTypeMap.get(serviceId);
        if (MapUtils.isEmpty(productServiceMap)) {
            return null;
        }

        if (functionId == null) {
            return null;
        }
        return productServiceMap.get(functionId);
    }

    public long getTableVersion(@NonNull DbTableName tableName) {
        if (ListUtils.isEmpty(tablesVersions)) {
            return -1;
        }

        long version = -1;

        // The first entry for the table wins, and -1 means no version is known.
        for (TableVersion tableVersion : tablesVersions) {
            if (tableVersion.getTableEnum() == tableName) {
                version = tableVersion.getCurrentVersion();
                break;
            }
        }

        return version;
    }

    private String sectionKey(String key, boolean isAccount) {
        // The key is built as "section_" plus the key plus an underscore and a state suffix: key
        // "top" gives "section_top_activated" when isAccount is true and "section_top_" when it is
        // false.
        return "section_" + key + "_" + (isAccount ? "activated" : "");
    }

    /** True when a portfolio is loaded and holds no account or service; false while none is loaded. */
    public boolean isPortfolioEmpty() {
        Portfolio portfolio = getPortfolio();
        return portfolio != null && ListUtils.isEmpty(portfolio.getAllAccountsAndServices(true));
    }
}
