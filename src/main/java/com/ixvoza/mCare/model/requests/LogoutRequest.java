/*
 * Sends the logout call and, as serialization begins, wipes local session traces. These are the
 * shared key held by SharedKeyProvider, the four UserDataStorage areas and the analytics customer
 * and visitor identity. Clearing the provider and the storage depends on MCareApplication having a
 * current activity. The analytics reset runs even when there is no current activity.
 */
package com.ixvoza.mCare.model.requests;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.RemoteException;

import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.model.responses.SessionRefreshResponse;
import com.ixvoza.mCare.network.RequestException;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall;
import com.ixvoza.mCare.providers.sso.SharedKeyProvider;
import com.ixvoza.mCare.storage.UserDataStorage;
import com.ixvoza.mCare.ui.base.BaseScreen;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

import org.koin.java.KoinJavaComponent;

/**
 * Base logout request.
 */
@OverrideUrlServiceCall(resultType = SessionRefreshResponse.class, serviceContentType = ServiceType.MVA, target = "logout")
public class LogoutRequest extends SessionAwareRequest<SessionRefreshResponse> {

    public LogoutRequest(BaseScreen screen) {
        super(screen);

    }

    @Override
    public void onSerializationBegin() throws RequestException {
        // The parent's step runs first; if it throws RequestException, nothing below is cleared.
        super.onSerializationBegin();

        Activity activity = MCareApplication.getInstance().getCurrentActivity();

        if (activity != null) {
            ContentResolver contentResolver = activity.getContentResolver();
            Uri sharedKeyUri = Uri.parse(SharedKeyProvider.getContentUri());
            if (contentResolver != null) {
                ContentProviderClient contentProviderClient = contentResolver.acquireContentProviderClient(sharedKeyUri);
                // delete passes no selection or arguments, so it targets the shared key URI as a
                // whole. Only RemoteException is caught and logged, and the logout carries on.
                try {
                    contentProviderClient.delete(sharedKeyUri, null, null);
                } catch (RemoteException e) {
                    AppLogger.logError(LogCategory.PROVIDER, "Failed to remove shared key, exception: " + e);
                } finally {
                    // Release sits in finally so the client is freed whether or not delete throws.
                    contentProviderClient.release();
                }
            }

            // Clear the locally stored user data
            UserDataStorage.ACCOUNT.clear();
            UserDataStorage.SESSION.clear();
            UserDataStorage.PROFILE.clear();
            UserDataStorage.SETTINGS.clear();
        }

        // This sits outside the activity check, and the tracker is resolved from Koin each time.
        AnalyticsTracker tracker = KoinJavaComponent.get(AnalyticsTracker.class);
        tracker.updateCustomerId(null);
        tracker.clearVisitorInfo();
    }
}
