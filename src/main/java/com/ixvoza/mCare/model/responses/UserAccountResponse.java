/*
 * Carries the account profile decoded from a response: tokens, account identifiers, the msisdn,
 * plan, portfolio, permissions, feature flags and limits. getUiStatusMessage maps selected status
 * codes and status messages to localized texts looked up through the Session, and every other case
 * goes to the TealiumResponse behaviour. onSerializationFinished blanks an msisdn that is an email
 * address and rejects a successful response whose phone-style msisdn arrives without a user group.
 * The remaining members are plain accessors. The fields are protected, so subclasses can also read
 * and write them directly.
 */
package com.ixvoza.mCare.model.responses;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.CustomerProfile;
import com.ixvoza.mCare.model.DisplayProfile;
import com.ixvoza.mCare.model.GenericText;
import com.ixvoza.mCare.model.LoginMode;
import com.ixvoza.mCare.model.TableVersion;
import com.ixvoza.mCare.model.Plan;
import com.ixvoza.mCare.model.Portfolio;
import com.ixvoza.mCare.model.UserPermissions;
import com.ixvoza.mCare.model.types.CountryCode;
import com.ixvoza.mCare.network.ValidationException;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class UserAccountResponse extends TealiumResponse {

    protected String accessToken;
    protected String accountNumber;
    protected String accountPin;
    protected String accountPuk;
    protected String accountStatus;
    protected String applicationStoreURI;
    protected String assignedPortfolioUsername;
    /**
     * The boolean flags from here on are primitives, so each reads false when the response never
     * sets it.
     */
    protected boolean associatedToPortfolio;
    protected LoginMode authMethod;
    protected String authUsername;
    protected ArrayList<String> categories;
    protected String customerType;
    protected boolean eligibleForSVAsManagement;
    protected CustomerProfile encryptedFields;
    protected boolean favouriteNumber;
    protected UserPermissions gdpr;
    protected boolean hasAccessToBills;
    protected boolean hasAccessToHappy;
    protected boolean hasAccessToPortabilityCode;
    protected GenericText lastAccessInfo;
    /**
     * Primitive ints, so each of these limits reads 0 when never set.
     */
    protected int logMaximumLines;
    protected int logMaximumRetries;
    /**
     * onSerializationFinished may overwrite this with an empty string when it holds an email
     * address.
     */
    protected String msisdn;
    protected String netPerformVersion;
    protected int notificationInboxMaxDays;
    protected boolean owner;
    protected Plan plan;
    protected Portfolio portfolio;
    protected boolean red4allAccount;
    protected String refreshToken;
    protected boolean registered;
    protected boolean serviceMaster;
    protected boolean showLastCommunicationsModule;
    protected String simMsisdn;
    protected boolean singleService;
    protected String termsAndConditionVersion;
    /**
     * Outage texts for each language. getUiStatusMessage reads these fields directly for
     * SRV_SYSTEM_UNAVAILABLE, and this class's overriding accessors expose them.
     */
    protected String unavailableMessageEN;
    protected String unavailableMessagePT;
    /**
     * Must be non-null on a successful response whose msisdn is a valid mobile or fixed service
     * number; otherwise onSerializationFinished throws.
     */
    protected DisplayProfile userGroup;
    protected List<TableVersion> tablesVersions;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountPin() {
        return accountPin;
    }

    public String getAccountPuk() {
        return accountPuk;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public String getApplicationStoreURI() {
        return applicationStoreURI;
    }

    public String getAssignedPortfolioUsername() {
        return assignedPortfolioUsername;
    }

    public LoginMode getAuthMethod() {
        return authMethod;
    }

    public String getAuthUsername() {
        return authUsername;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller show through.
     */
    public ArrayList<String> getCategories() {
        return categories;
    }

    public String getCustomerType() {
        return customerType;
    }

    public CustomerProfile getEncryptedFields() {
        return encryptedFields;
    }

    public UserPermissions getGdpr() {
        return gdpr;
    }

    public GenericText getLastAccessInfo() {
        return lastAccessInfo;
    }

    public int getLogMaximumLines() {
        return logMaximumLines;
    }

    public int getLogMaximumRetries() {
        return logMaximumRetries;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getNetPerformVersion() {
        return netPerformVersion;
    }

    public int getNotificationInboxMaxDays() {
        return notificationInboxMaxDays;
    }

    public Plan getPlan() {
        return plan;
    }

    public Portfolio getPortfolio() {
        return portfolio;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getSimMsisdn() {
        return simMsisdn;
    }

    public List<TableVersion> getTablesVersions(){
        return tablesVersions;
    }

    public String getTermsAndConditionVersion() {
        return termsAndConditionVersion;
    }

    @Override
    public String getUiStatusMessage(@NonNull Session session) {
        // Read once so every branch below compares the same message. It may be null.
        String statusMessage = getStatusMessage();
        // Only the listed codes get special text. Any other code, and the outage case when no
        // outage text is available, falls through to the superclass message at the end.
        switch (getStatusCodeEnum()) {
            case SRV_CLIENT_NOT_PROVISIONED:
                // The null check runs before contains. For example, a message "x pol300001" picks
                // the pol300001 text, while null or any message without that substring picks the
                // pol0900 text. Each getStringOrResource call pairs a text key with a string
                // resource id.
                return statusMessage != null && statusMessage.contains("pol300001") ? session.getStringOrResource("texts.error.exception.pol300001", R.string.texts_error_exception_pol300001) : session.getStringOrResource("texts.error.exception.pol0900", R.string.texts_error_exception_pol0900);
            case SRV_USER_OPTED_OUT:
                return session.getStringOrResource("texts.inapp.exception.text.13", R.string.texts_inapp_exception_text_13);
            case SRV_BLACK_LIST:
                return session.getStringOrResource("texts.inapp.exception.text.14", R.string.texts_inapp_exception_text_14);
            case SRV_INVALID_USER_PASSWORD:
                // The literal is the receiver, so a null statusMessage compares false instead of
                // throwing. Case is ignored, so "DRT_GIG_005" selects the same text.
                if ("drt_gig_005".equalsIgnoreCase(statusMessage)) {
                    return session.getStringOrResource("texts.inapp.login.failed.drt_gig_005", R.string.texts_inapp_login_failed_drt_gig_005);
                }
                if ("b_001".equalsIgnoreCase(statusMessage)) {
                    return session.getStringOrResource("texts.inapp.login.failed.b_001", R.string.texts_inapp_login_failed_b_001);
                }
                if ("bc_006".equalsIgnoreCase(statusMessage)) {
                    return session.getStringOrResource("texts.inapp.login.failed.bc_006", R.string.texts_inapp_login_failed_bc_006);
                }
                if ("credentialschanged".equalsIgnoreCase(statusMessage)) {
                    return session.getStringOrResource("texts.inapp.login.failed.credentialschanged", R.string.texts_inapp_login_failed_credentialschanged);
                }
                // Any other message, including null, gets the generic failed-credentials text.
                return session.getStringOrResource("texts.inapp.login.failed.credentials", R.string.texts_inapp_login_failed_credentials);
            case SRV_SYSTEM_UNAVAILABLE:
                // The language comes from stored app preferences, not from the session passed in.
                CountryCode countryCode = com.ixvoza.mCare.storage.AppPreferences.getLocale();
                // A Portuguese locale with a non-empty PT text returns that text. Otherwise the EN
                // text is tried for any locale, so a Portuguese locale with only an EN text still
                // gets the EN one.
                if ((CountryCode.PORTUGUESE == countryCode) && !StringUtils.isNullOrEmpty(unavailableMessagePT)) {
                    return unavailableMessagePT;

                } else if (!StringUtils.isNullOrEmpty(unavailableMessageEN)) {
                    return unavailableMessageEN;
                }else{
                    // Neither outage text is usable, so break leaves the switch and the superclass
                    // message is returned.
                    break;
                }
            default:
                break;
        }
        return super.getUiStatusMessage(session);
    }

    @Override
    public String getUnavailableMessageEN() {
        return unavailableMessageEN;
    }

    @Override
    public String getUnavailableMessagePT() {
        return unavailableMessagePT;
    }

    public DisplayProfile getUserGroup() {
        return userGroup;
    }

    public boolean hasAccessToBills() {
        return hasAccessToBills;
    }

    public boolean hasAccessToHappy() {
        return hasAccessToHappy;
    }

    public boolean isAssociatedToPortfolio() {
        return associatedToPortfolio;
    }

    public boolean isEligibleForSVAsManagement() {
        return eligibleForSVAsManagement;
    }

    public boolean isFavouriteNumber() {
        return favouriteNumber;
    }

    /**
     * Unlike the two hasAccessTo getters above, this one uses the "isHasAccessTo" form; both read
     * primitive flags.
     */
    public boolean isHasAccessToPortabilityCode() {
        return hasAccessToPortabilityCode;
    }

    public boolean isOwner() {
        return owner;
    }

    public boolean isRed4allAccount() {
        return red4allAccount;
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isServiceMaster() {
        return serviceMaster;
    }

    public boolean isShowLastCommunicationsModule() {
        return showLastCommunicationsModule;
    }

    public boolean isSingleService() {
        return singleService;
    }

    /**
     * Superclass checks run first, and a ValidationException there skips these. The msisdn checks
     * run only for a successful status.
     */
    @Override
    public void onSerializationFinished() throws ValidationException {
        super.onSerializationFinished();

        if (getStatusCodeEnum().isSuccess()) {
            // An msisdn that is a valid email address is replaced by an empty string before the
            // number checks run, so readers of this response never get the email through
            // getMsisdn.
            if (ValidationUtils.isValidEmailAddress(msisdn)) msisdn = "";
            // A valid Portuguese mobile number or a valid fixed service number requires a user
            // group, and a null one throws ValidationException. An msisdn matching neither check
            // passes even with no user group.
            if ((ValidationUtils.isValidPtMobileNumber(msisdn) || ValidationUtils.isValidFixedServiceNumber(msisdn)) && getUserGroup() == null)
                throw new ValidationException("User group cannot be null");
        }
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAccountPin(String accountPin) {
        this.accountPin = accountPin;
    }

    public void setAccountPuk(String accountPuk) {
        this.accountPuk = accountPuk;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public void setApplicationStoreURI(String applicationStoreURI) {
        this.applicationStoreURI = applicationStoreURI;
    }

    public void setAssignedPortfolioUsername(String assignedPortfolioUsername) {
        this.assignedPortfolioUsername = assignedPortfolioUsername;
    }

    public void setAssociatedToPortfolio(boolean associatedToPortfolio) {
        this.associatedToPortfolio = associatedToPortfolio;
    }

    public void setAuthMethod(LoginMode authMethod) {
        this.authMethod = authMethod;
    }

    public void setAuthUsername(String authUsername) {
        this.authUsername = authUsername;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public void setEligibleForSVAsManagement(boolean eligibleForSVAsManagement) {
        this.eligibleForSVAsManagement = eligibleForSVAsManagement;
    }

    public void setEncryptedFields(CustomerProfile encryptedFields) {
        this.encryptedFields = encryptedFields;
    }

    public void setFavouriteNumber(boolean favouriteNumber) {
        this.favouriteNumber = favouriteNumber;
    }

    public void setGdpr(UserPermissions gdpr) {
        this.gdpr = gdpr;
    }

    public void setHasAccessToBills(boolean hasAccessToBills) {
        this.hasAccessToBills = hasAccessToBills;
    }

    public void setHasAccessToHappy(boolean hasAccessToHappy) {
        this.hasAccessToHappy = hasAccessToHappy;
    }

    public void setHasAccessToPortabilityCode(boolean hasAccessToPortabilityCode) {
        this.hasAccessToPortabilityCode = hasAccessToPortabilityCode;
    }

    public void setLastAccessInfo(GenericText lastAccessInfo) {
        this.lastAccessInfo = lastAccessInfo;
    }

    public void setLogMaximumLines(int logMaximumLines) {
        this.logMaximumLines = logMaximumLines;
    }

    public void setLogMaximumRetries(int logMaximumRetries) {
        this.logMaximumRetries = logMaximumRetries;
    }

    /**
     * Stores the value as given. The email blanking and user group check happen only in
     * onSerializationFinished, not here.
     */
    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setNetPerformVersion(String netPerformVersion) {
        this.netPerformVersion = netPerformVersion;
    }

    public void setNotificationInboxMaxDays(int notificationInboxMaxDays) {
        this.notificationInboxMaxDays = notificationInboxMaxDays;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }

    public void setPortfolio(Portfolio portfolio) {
        this.portfolio = portfolio;
    }

    public void setRed4allAccount(boolean red4allAccount) {
        this.red4allAccount = red4allAccount;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setServiceMaster(boolean serviceMaster) {
        this.serviceMaster = serviceMaster;
    }

    public void setShowLastCommunicationsModule(boolean showLastCommunicationsModule) {
        this.showLastCommunicationsModule = showLastCommunicationsModule;
    }

    public void setSimMsisdn(String simMsisdn) {
        this.simMsisdn = simMsisdn;
    }

    public void setSingleService(boolean singleService) {
        this.singleService = singleService;
    }

    public void setTablesVersions(List<TableVersion> tablesVersions){
        this.tablesVersions = tablesVersions;
    }

    public void setTermsAndConditionVersion(String termsAndConditionVersion) {
        this.termsAndConditionVersion = termsAndConditionVersion;
    }

    @Override
    public void setUnavailableMessageEN(String unavailableMessageEN) {
        this.unavailableMessageEN = unavailableMessageEN;
    }

    @Override
    public void setUnavailableMessagePT(String unavailableMessagePT) {
        this.unavailableMessagePT = unavailableMessagePT;
    }

    /**
     * Setting null here after decoding does not re-run the user group check in
     * onSerializationFinished.
     */
    public void setUserGroup(DisplayProfile userGroup) {
        this.userGroup = userGroup;
    }
}
