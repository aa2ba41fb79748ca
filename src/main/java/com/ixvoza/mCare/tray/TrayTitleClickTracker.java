/*
 * Sends a navigation-tray click event to the lazily injected analytics tracker, labelled with the
 * item's "title" property. An empty label is used when the property map or the title is missing,
 * and the tapped view is ignored.
 */
package com.ixvoza.mCare.tray;

import android.view.View;

import com.lorrania.foundation.interfaces.MapReadyListener;
import com.lorvolix.mva.common.extensions.MapKtKt;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.koin.java.KoinJavaComponent;

public final class TrayTitleClickTracker implements MapReadyListener {

    private final Lazy<AnalyticsTracker2> analyticsLazy = KoinJavaComponent.inject(
            AnalyticsTracker2.class
    );

    private AnalyticsTracker2 getAnalytics() {
        return (AnalyticsTracker2) analyticsLazy.getValue();
    }

    @Override
    public void onMapReady(View view, HashMap<String, String> properties) {
        String title;
        // The short-circuit keeps a null map away from getMapValue; for example {"title":"Offers"}
        // produces the label "Offers" and {} produces "".
        if (properties == null || (title = MapKtKt.getMapValue(properties, "title")) == null) {
            title = "";
        }

        getAnalytics().trackClickOnly(
                getAnalytics().createClickContextWithData(
                        AnalyticsTracker2.ScreenEvent.CLICK_EVENT_NAVIGATION_TRAY,
                        MapsKt.mapOf(TuplesKt.to(
                                AnalyticsTracker2.DynamicKey.EVENT_LABEL,
                                title
                        ))
                )
        );
    }
}
