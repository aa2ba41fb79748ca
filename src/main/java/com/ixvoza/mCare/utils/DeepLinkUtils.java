package com.ixvoza.mCare.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.TealiumTrackName;
import com.ixvoza.mCare.analytics.UdlClickContext;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.utils.crypto.StringCodec;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.io.IOException;
import java.util.HashMap;

public class DeepLinkUtils {

    /**
     * Decodes with StringCodec and reads the bytes as UTF-8; an IOException is logged and gives
     * null.
     */
    public static String decodeUrl(String codedUrl) {
        try {
            return new String(StringCodec.decode(codedUrl), "UTF-8");
        }
        catch (IOException e) {
            AppLogger.logError(AppLogger.LogCategory.LINKS, "Couldn't decode url");
        }

        return null;
    }

    public static String getBackToUrl(Bundle bundle) {
        // An empty map is passed as the default, and null is returned unless the map has a backTo
        // key.
        HashMap<String, String> params = ParamUtils.getHashMapExtra(bundle, "ARG_QUERY_PARAMETERS", new HashMap<>());
        if (params.containsKey("backTo")) {
            return decodeUrl(params.get("backTo"));
        }

        return null;
    }
    /**
     * The action fills both the event action and category keys, and the target fills the label; a
     * null argument leaves its keys out instead of storing null.
     */
    private static void sendAnalyticsEvent(TealiumTrackName trackName, String deeplinkAction, String deeplinkTarget) {
        AnalyticsTracker2 analyticsTracker = KoinJavaComponent.get(AnalyticsTracker2.class);
        UdlClickContext clickEvent = analyticsTracker.createClickContext(trackName.getValue(), new HashMap<String, String>(3) {
            {
                if (deeplinkAction != null) {
                    put(AnalyticsTracker2.DynamicKey.EVENT_ACTION.getValue(), deeplinkAction);
                    put(AnalyticsTracker2.DynamicKey.EVENT_CATEGORY.getValue(), deeplinkAction);
                }
                if (deeplinkTarget != null) {
                    put(AnalyticsTracker2.DynamicKey.EVENT_LABEL.getValue(), deeplinkTarget);
                }
            }
        });
        analyticsTracker.trackClickOnly(clickEvent);
    }
    public static boolean openUrl(BaseFragment fragment, final String url, final String deeplinkAction) {
        if (TextUtils.isEmpty(url)) {
            AppLogger.logInfo(AppLogger.LogCategory.UI, "Has empty URL.");
            return false;
        }

        if (url.toLowerCase().startsWith("mcare://")) {
            if (deeplinkAction != null) {
                AnalyticsTracker2 analyticsTracker = KoinJavaComponent.get(AnalyticsTracker2.class);
                // Same action, category and label layout as sendAnalyticsEvent, but keyed by
                // TrackingKey values through createClickContextWithData.
                UdlClickContext clickEvent = analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.DYNAMIC_EVENT_CLICK_DEEPLINK, new HashMap<Object, String>(2) {{
                    put(AnalyticsTracker2.TrackingKey.EVENT_ACTION, deeplinkAction);
                    put(AnalyticsTracker2.TrackingKey.EVENT_CATEGORY, deeplinkAction);
                    put(AnalyticsTracker2.TrackingKey.EVENT_LABEL, url);
                }});
                analyticsTracker.trackClickOnly(clickEvent);

            }
            Link.fromUrl(url).navigateFragment(fragment);
            return true;
        } else {

            AppLogger.logWarning(AppLogger.LogCategory.UI, "URL [" + url + "] not recognized for internal handling, launching in external browser.");
            // Tracking runs inside the try, so a failure there is logged like a failed launch: the
            // browser is not opened and false is returned.
            try {
                if (deeplinkAction != null) {
                    sendAnalyticsEvent(TealiumTrackName.DYNAMIC_EVENT_CLICK_URL, deeplinkAction, url);
                }
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } catch (Exception e) {
                AppLogger.logError(AppLogger.LogCategory.UI, "Attempt to open " + url + " in external browser failed...");
            }
        }
        return false;
    }
}
