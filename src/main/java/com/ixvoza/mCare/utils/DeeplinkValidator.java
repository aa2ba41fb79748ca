package com.ixvoza.mCare.utils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.util.List;

/**
 * Checks the preconditions of a deep link (see DeepLinkPreCondition) against the current session,
 * and shows the warning for links that need a newer app version.
 */
public class DeeplinkValidator {

    /**
     * True when the app version is at least minVersion. Otherwise, or when a version does not
     * parse, the minimum version warning is shown and false is returned.
     */
    public boolean checkMinVersion(@Nullable Activity activity, @NonNull String minVersion) {
        try {
            Version2 current = new Version2(KoinJavaComponent.<AppInfo>get(AppInfo.class).getVersionNumber());
            if (current.compareTo(new Version2(minVersion)) >= 0) {
                return true;
            }
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.DEEPLINK, "Could not compare app version with " + minVersion, e);
        }
        showMinVersionError(activity);
        return false;
    }

    /**
     * True when the account's state is the one the link asks for, ignoring case.
     */
    public boolean checkHotlineState(@Nullable Activity activity, @NonNull String state) {
        return state.equalsIgnoreCase(Session.getInstance().getAccountStatus());
    }

    /**
     * True when the customer type of the logged-in user is the one the link asks for, ignoring case.
     */
    public boolean checkClientType(@Nullable Activity activity, @NonNull String clientType) {
        return clientType.equalsIgnoreCase(Session.getInstance().getCustomerType());
    }

    /**
     * True when one of the user's categories is among the link's categories.
     */
    public boolean checkCategory(@Nullable Activity activity, @NonNull String[] categories) {
        List<String> userCategories = Session.getInstance().getCategories();
        if (userCategories == null) {
            return false;
        }
        for (String category : categories) {
            if (userCategories.contains(category)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A link for the favourite number only opens when the logged-in number is the favourite one.
     */
    public boolean checkOnlyFavourite(@Nullable Activity activity, @NonNull Boolean onlyFavourite) {
        return !onlyFavourite || Session.getInstance().isFavouriteNumber();
    }

    /**
     * Tells the user that the link needs a newer version of the app and offers the store. Without
     * an activity nothing is shown.
     */
    public void showMinVersionError(@Nullable final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final AnalyticsTracker2 analytics = KoinJavaComponent.get(AnalyticsTracker2.class);
        analytics.trackScreenOnly(analytics.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_DEEPLINK_MIN_VERSION_WARNING));

        Session session = Session.getInstance();
        new MCareDialog.MCareDialogBuilder(activity)
                .setCancelable(true)
                .setTitle(session.getLanguageEntry("texts.inapp.update.error.title"))
                .setMessage(session.getLanguageEntry("texts.inapp.update.error.recommented.update"))
                .setPositiveButton(session.getLanguageEntry("texts.inapp.update.button.now"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        analytics.trackClickOnly(analytics.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_DEEPLINK_MIN_VERSION_WARNING_MAIN_BUTTON));
                        dialog.dismiss();
                        StoreLauncher.INSTANCE.launchStore(activity);
                    }
                })
                .setNegativeButton(session.getLanguageEntry("texts.inapp.update.button.later"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        analytics.trackClickOnly(analytics.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_DEEPLINK_MIN_VERSION_WARNING_SECONDARY_BUTTON));
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
