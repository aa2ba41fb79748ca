/*
 * Handles a navigation-tray tap by recording analytics and then following the item's deeplink. The
 * tapped view is first guarded against double clicks. Then the "title" property, or "Open TOBI"
 * for a TOBI banner, is sent as the click label. Finally "ACTION_DEEPLINK" is opened: inside
 * HomeActivity's primary flipper when the view belongs to HomeActivity, otherwise as a plain
 * navigation from the view's activity. Any exception during labelling or navigation is logged as a
 * UI warning and does not propagate.
 */
package com.ixvoza.mCare.tray;

import android.os.Bundle;
import android.view.View;

import com.lorrania.foundation.interfaces.MapReadyListener;
import com.lorvolix.mva.common.extensions.MapKtKt;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.extensions.UiExtensionsKt;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.koin.java.KoinJavaComponent;

public final class TrayDeeplinkClickHandler implements MapReadyListener {

    private final Lazy<AnalyticsTracker2> analyticsLazy = KoinJavaComponent.inject(
            AnalyticsTracker2.class
    );

    private AnalyticsTracker2 getAnalytics() {
        return (AnalyticsTracker2) analyticsLazy.getValue();
    }

    @Override
    public void onMapReady(View view, HashMap<String, String> properties) {
        if (view != null) {
            // This call sits before the try block, so it still happens when the analytics or
            // navigation below throws.
            UiExtensionsKt.postDelayedAvoidDoubleClick(view);
        }

        try {
            Bundle bundle = new Bundle();

            String eventLabel;
            if (properties == null || (eventLabel = MapKtKt.getMapValue(properties, "title")) == null) {
                eventLabel = "";
            }

            String isTobi = properties != null ? MapKtKt.getMapValue(properties, "isTobi") : null;
            // parseBoolean ignores case, so "TRUE" counts as a TOBI banner; "yes" or a missing key
            // does not.
            boolean isTobiBanner = isTobi != null && Boolean.parseBoolean(isTobi);

            // For a TOBI banner the view id goes to the destination in the bundle and replaces the
            // title label; for example title "Chat" with isTobi "true" is logged as "Open TOBI".
            if (isTobiBanner && view != null) {
                bundle.putInt("BUTTON_RES_ID", view.getId());
                eventLabel = "Open TOBI";
            }

            getAnalytics().trackClickOnly(
                    getAnalytics().createClickContextWithData(
                            AnalyticsTracker2.ScreenEvent.CLICK_EVENT_NAVIGATION_TRAY,
                            MapsKt.mapOf(TuplesKt.to(
                                    AnalyticsTracker2.DynamicKey.EVENT_LABEL,
                                    eventLabel
                            ))
                    )
            );

            // A view whose context is not an ActivityBase throws ClassCastException here. The
            // catch below logs it, after the analytics event has already been sent.
            ActivityBase context = (ActivityBase) (view != null ? view.getContext() : null);
            String deeplink = properties != null ? MapKtKt.getMapValue(properties, "ACTION_DEEPLINK") : null;

            if (deeplink != null) {
                if (context instanceof HomeActivity) {
                    Link.fromUrl(deeplink)
                            .navigateInFlipperWithBundle(
                                    context,
                                    ((HomeActivity) context).getPrimaryFlipper(),
                                    bundle
                            );
                } else if (context != null) {
                    Link.fromUrl(deeplink)
                            .navigateWithBundle(
                                    context,
                                    bundle
                            );
                }
            }

        } catch (Exception e) {
            AppLogger.logWarningWithThrowable(
                    AppLogger.LogCategory.UI,
                    "Error deeplink try.",
                    e
            );
        }
    }
}
