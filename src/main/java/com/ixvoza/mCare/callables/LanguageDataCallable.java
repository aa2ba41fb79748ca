package com.ixvoza.mCare.callables;

import com.ixvoza.mCare.model.requests.ReferenceDataVersionRequest;
import com.ixvoza.mCare.model.responses.CountryInfoResponse;
import com.ixvoza.mCare.model.types.CountryCode;
import com.ixvoza.mCare.network.ServiceStatus;
import com.ixvoza.mCare.network.annotations.ServiceMethodMarker;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.storage.database.LanguageDao;
import com.ixvoza.mCare.storage.database.DatabaseException;
import com.ixvoza.mCare.ui.base.BaseScreen;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Server request callable responsible for acquiring up-to-date language data, loaded from the
 * local database (if possible) or from server (in other cases)
 */
public class LanguageDataCallable extends ReferenceDataVersionRequest {

    //--------------------------------------------------
    // Member variables
    //--------------------------------------------------


    protected long requiredVersion;

    /**
     * Application context
     */
    private BaseScreen context;


    //--------------------------------------------------
    // Constructors
    //--------------------------------------------------

    /**
     * Basic class constructor
     *
     * @param context Application context
     */
    public LanguageDataCallable(BaseScreen context) {
        super(context);

        // Kept so the nested requests built below share this screen.
        this.context = context;
    }


    //--------------------------------------------------
    // Server request methods
    //--------------------------------------------------

    /**
     * Loads language data from the server
     *
     * @return Result of the operation in the form of Country Info response
     * @throws ExecutionException Thrown in case an error occurs during the retrieval of the results
     * @throws InterruptedException Thrown in case the calling thread is interrupted while waiting
     * on the future to complete
     */
    private CountryInfoResponse fetchFromServer()
            throws ExecutionException, InterruptedException {
        // Prepare default datadump parameters
        ReferenceDataVersionRequest defaultRequest = new ReferenceDataVersionRequest(context);
        // Group 0 is the default dictionary, the same id the database path reads and saves. Both
        // requests here send version 0, unlike the database path, which sends the stored version.
        defaultRequest.setCurrentVersion(0);
        defaultRequest.setCountry(mCountry);
        defaultRequest.setUserGroupId(0);

        ReferenceDataVersionRequest user = new ReferenceDataVersionRequest(context);
        user.setCurrentVersion(0);
        user.setCountry(mCountry);
        user.setUserGroupId(mUserGroupId);

        // Both requests are submitted before either is awaited, so they can run at the same time.
        TaskFuture defaultFuture = TaskExecutor.getDefault().submitRequest(defaultRequest);
        TaskFuture userGroupFuture = TaskExecutor.getDefault().submitRequest(user);

        CountryInfoResponse response = (CountryInfoResponse) defaultFuture.get();
        CountryInfoResponse countryInfoResponse;
        if (response.getStatusCodeEnum().isSuccess()) {
            countryInfoResponse = (CountryInfoResponse) userGroupFuture.get();
            if (countryInfoResponse.getStatusCodeEnum().isSuccess()) {
                // Group entries are written over the default map, so a shared key keeps the group
                // value. For example, default {a:1, b:2} plus group {b:3} gives {a:1, b:3}. The
                // merged map then replaces the group response's dictionary.
                HashMap<String,String> dictionaryMapList = response.getDictionary();
                for (Map.Entry<String, String> entry : countryInfoResponse.getDictionary().entrySet()) {
                    dictionaryMapList.put(entry.getKey(), entry.getValue());
                }
                countryInfoResponse.setDictionary(dictionaryMapList);
            } else {
                // If the group request fails, only the default response is returned.
                countryInfoResponse = response;
            }
        } else {
            countryInfoResponse = response;
            // The default failed, so the group result is never read and its request is cancelled.
            userGroupFuture.cancel(true);
        }

        return countryInfoResponse;
    }


    /**
     * Updates the local version of the dictionary to the requested datadump version
     *
     * @return Result of the operation in the form of Country Information response
     * @throws DatabaseException Thrown in case an error occurs during the saving of the data
     * @throws ExecutionException Thrown in case an error occurs during the retrieval of the results
     * @throws InterruptedException Thrown in case the calling thread is interrupted while waiting
     * on the future to complete
     */
    private CountryInfoResponse loadFromDatabase()
            throws DatabaseException, ExecutionException, InterruptedException {
        // Prepare country enumerate value
        CountryCode countryCode = CountryCode.fromString(mCountry);

        // Get current version numbers
        long defaultDbVersion = LanguageDao.getLanguageVersion(0, countryCode);
        // The group version comes from the request's current version, not from the database.
        long userGroupVersion = mCurrentVersion;

        // Determine the required tasks
        boolean performDefaultRefresh = (defaultDbVersion < requiredVersion)
                || (defaultDbVersion == -1);
        // A stored version of -1 always forces a default refresh, even when requiredVersion is
        // negative. For example, with required 5, stored 4 refreshes and stored 5 does not; with
        // required -1, stored 3 does not. Group 0 is the default itself, so it gets no separate
        // group refresh.
        boolean performUserGroupRefresh = (mUserGroupId != 0) && (userGroupVersion < requiredVersion);

        // Submit the necessary tasks
        TaskFuture defaultFuture = null;
        TaskFuture userFuture = null;

        if (performDefaultRefresh) {
            ReferenceDataVersionRequest defaultRequest = new ReferenceDataVersionRequest(context);
            defaultRequest.setCurrentVersion(defaultDbVersion);
            defaultRequest.setCountry(mCountry);
            defaultRequest.setUserGroupId(0);

            defaultFuture = TaskExecutor.getDefault().submitRequest(defaultRequest);
        }

        if (performUserGroupRefresh) {
            ReferenceDataVersionRequest userRequest = new ReferenceDataVersionRequest(context);
            userRequest.setCurrentVersion(userGroupVersion);
            userRequest.setCountry(mCountry);
            userRequest.setUserGroupId(mUserGroupId);

            userFuture = TaskExecutor.getDefault().submitRequest(userRequest);
        }

        // Wait for the default user task to complete
        if (performDefaultRefresh) {
            CountryInfoResponse response = (CountryInfoResponse) defaultFuture.get();
            if (!response.getStatusCodeEnum().isSuccess()) {
                // A failed default leaves nothing saved, and the pending group request is
                // cancelled.
                if (performUserGroupRefresh) userFuture.cancel(true);
                return response;
            }

            // Save the response data to the local database
            CountryCode country = response.getCountryCodeEnum();
            HashMap<String,String> dictionaryMap = response.getDictionary();
            // A negative requiredVersion stores the server's latest version. Otherwise the
            // requested version is stored, so required 7 stores 7 whatever the server reports.
            long newVersion = (requiredVersion < 0) ? response.getLatestVersion() : requiredVersion;

            // The default is saved before the group result is awaited, so a later group failure
            // still leaves this update stored.
            LanguageDao.saveLanguages(0, country, dictionaryMap, newVersion);
        }

        // Wait for the user group task to complete
        if (performUserGroupRefresh) {
            CountryInfoResponse response = (CountryInfoResponse) userFuture.get();
            // By this point any default update is already saved; only the group save is skipped.
            if (!(response.getStatusCodeEnum().isSuccess())) return response;

            // Save the response data to the local database
            long userGroupId = mUserGroupId;
            CountryCode country = response.getCountryCodeEnum();
            HashMap<String,String> dictionaryMap = response.getDictionary();
            long newVersion = (requiredVersion < 0) ? response.getLatestVersion() : requiredVersion;

            LanguageDao.saveLanguages(userGroupId, country, dictionaryMap, newVersion);
        }

        // Extract language data from the local database
        HashMap<String,String> dictionaryMap = LanguageDao.loadLanguages(mUserGroupId, countryCode);

        // Construct the response
        CountryInfoResponse resultResponse = new CountryInfoResponse();
        // This point is reached only when every needed refresh succeeded or none was needed. The
        // result carries the dictionary read back from the database for the user group.
        resultResponse.setCountryCode(mCountry);
        resultResponse.setLatestVersion(mCurrentVersion);
        resultResponse.setStatusCode(ServiceStatus.SUCCESS.getCode());
        resultResponse.setDictionary(dictionaryMap);
        resultResponse.setUsergroupId(mUserGroupId);

        return resultResponse;
    }


    //--------------------------------------------------
    // Callable methods
    //--------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @ServiceMethodMarker
    @Override
    public CountryInfoResponse call() {
        // Validate the input data
        if (StringUtils.isNullOrEmpty(mCountry) || CountryCode.fromString(mCountry) == CountryCode._UNKNOWN) {
            // An empty or unrecognised country is rejected before any database or server work.
            throw new IllegalArgumentException("Invalid country code [Country code: " + mCountry + "]");
        }

        // Zero means default dictionary only; negative ids are rejected.
        if (mUserGroupId < 0) {
            throw new IllegalArgumentException("Invalid user group [User group: " + mUserGroupId + "]");
        }

        CountryInfoResponse countryInfoResponse = null;

        // The database path runs first. A DatabaseException falls back to fetching both
        // dictionaries from version 0.
        try {
            // Execute within a try-catch block
            countryInfoResponse = loadFromDatabase();
        } catch (DatabaseException dbException) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.DB, "Could not update " +
                    "local languages data. Performing a full load from server instead...", dbException);

            try {
                countryInfoResponse = fetchFromServer();
            } catch (ExecutionException executionException) {
                AppLogger.logWarningWithThrowable(AppLogger.LogCategory.TASKS, "Execution exception"
                        , executionException);

                // An execution failure becomes a generic-error response without a dictionary.
                countryInfoResponse = new CountryInfoResponse();
                countryInfoResponse.setStatusCode(ServiceStatus.INT_GENERIC_ERROR.getCode());
            } catch (InterruptedException interruptedException) {
                Thread.currentThread().interrupt();
                countryInfoResponse = new CountryInfoResponse();
                countryInfoResponse.setStatusCode(ServiceStatus.INT_GENERIC_ERROR.getCode());
            }
        } catch (ExecutionException executionException) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.TASKS, "Execution exception", executionException);

            countryInfoResponse = new CountryInfoResponse();
            countryInfoResponse.setStatusCode(ServiceStatus.INT_GENERIC_ERROR.getCode());
        } catch (InterruptedException interruptedException) {
            Thread.currentThread().interrupt();
            countryInfoResponse = new CountryInfoResponse();
            countryInfoResponse.setStatusCode(ServiceStatus.INT_GENERIC_ERROR.getCode());
        }

        return countryInfoResponse;
    }


    //--------------------------------------------------
    // Setters
    //--------------------------------------------------

    /**
     * Sets the required version to be extracted from the server
     *
     * @param requiredVersion The version to be set
     */
    public void setRequiredVersion(long requiredVersion) {
        // A negative value saves whatever latest version the server reports.
        this.requiredVersion = requiredVersion;
    }
}
