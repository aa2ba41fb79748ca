package com.ixvoza.mCare.ui.helpers;

import android.text.TextUtils;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.model.UserPermissions;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.utils.AppInfo;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

public final class TermsHelper extends AssetDownloader
{
    public static String getCopyrightText()
    {
        String copyright = Session.getInstance().getStringOrResource("texts.inapp.screen.terms.conditions.copyright", R.string.texts_inapp_screen_terms_conditions_copyright);

        if (!TextUtils.isEmpty(copyright))
        {
            String version = KoinJavaComponent.<AppInfo>get(AppInfo.class).getVersionNumber();

            // Every "{{value}}" placeholder gets the app version; for example, "v{{value}}" with
            // version 3.2 becomes "v3.2".
            copyright = copyright.replace("{{value}}", version);
        }

        return copyright;
    }

    public static boolean isTermsAccepted()
    {

        // Service switcher logins, sessions without an account number, and a missing GDPR object all
        // count as accepted, so none of them block the user.
        if (UserSession.LoginMode.SERVICE_SWITCHER == Session.getInstance().getLoginMode())
        {
            return true;
        }

        if (TextUtils.isEmpty(Session.getInstance().getUserAccountNumber()))
        {
            return true;
        }

        UserPermissions permissions = Session.getInstance().getUserPermissions();

        if (permissions == null)
        {
            AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Could not find GDPR object");
            return true;
        }

        // Check if there's a more recent version of the T&C and if so, invalidate access
        int savedVersion;

        try
        {
            // The default of -1 means that when nothing has been saved, any version of 0 or higher
            // counts as not accepted.
            savedVersion = (Integer) AppPreferences.tcVersionLocalPref.readValue(-1);
        }
        catch (Exception e)
        {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE, "Could not obtain previous version of accepted T&C. Resetting. ", e);
            savedVersion = -1;
            // Overwriting the stored value makes later reads succeed, and -1 makes the user accept
            // the terms again.
            AppPreferences.tcVersionLocalPref.writeValue(-1);
        }

        // Example: with 4 saved and 5 in the session, 5 <= 4 is false. Once
        // saveAcceptedTermsVersion stores 5, 5 <= 5 is true.
        return permissions.getVersion() <= savedVersion;
    }

    public static void saveAcceptedTermsVersion()
    {
        UserPermissions permissions = Session.getInstance().getUserPermissions();

        if (permissions != null)
        {
            AppPreferences.tcVersionLocalPref.writeValue(permissions.getVersion());
        }
        else
        {
            // Nothing is stored when permissions are missing, and isTermsAccepted treats that same
            // state as accepted.
            AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Could not find gdpr info from session");
        }
    }

    @Override
    protected String getRemotePath()
    {
        UserPermissions userPermissions = Session.getInstance().getUserPermissions();

        if (userPermissions != null)
        {
            // The remote path comes from the session's permissions, and is null when they are
            // absent.
            return userPermissions.getTermsPageUrl();
        }
        else
        {
            return null;
        }
    }

    @Override
    protected String getConsumerEnUrl()
    {
        return "html/terms_consumer_en.html";
    }

    @Override
    protected String getConsumerUrl()
    {
        return "html/terms_consumer_pt.html";
    }

    @Override
    protected String getEnUrl()
    {
        return "html/terms_enterprise_en.html";
    }

    @Override
    protected String getDefaultUrl()
    {
        return "html/terms_enterprise_pt.html";
    }

    @Override
    protected String getConsumerEnFileName()
    {
        return "terms/consumer_en.html";
    }

    @Override
    protected String getConsumerFileName()
    {
        return "terms/consumer_pt.html";
    }

    @Override
    protected String getEnFileName()
    {
        return "terms/enterprise_en.html";
    }

    @Override
    protected String getDefaultFileName()
    {
        return "terms/enterprise_pt.html";
    }
}
