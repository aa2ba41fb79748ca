/*
 * Declares what a trackable screen exposes, meaning its name, id and analytics context, and how
 * that context is set.
 */
package com.ixvoza.mCare.ui.base;

import com.ixvoza.mCare.analytics.UdlScreenContext;

public interface AnalyticsTrackable
{

    String getScreenName();

    String getScreenId();

    UdlScreenContext getAnalytics();

    void setScreenContext(UdlScreenContext screenContext);

}
