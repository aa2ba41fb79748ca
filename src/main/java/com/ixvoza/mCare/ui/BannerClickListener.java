/*
 * Click handler for the banner that BannerUpdate shows. Each click is first reported to
 * MetricsAspect as a method-execution join point, then logged. After that, the banner's deeplink
 * and bundle are launched from its HomeActivity through ShowPageRemoteCommand.LinkLauncher.
 */
package com.ixvoza.mCare.ui;

import android.view.View;

import com.ixvoza.lib.seclibng.MetricsAspect;
import com.ixvoza.mCare.analytics.ShowPageRemoteCommand;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class BannerClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initJoinPoint();
    }

    /**
     * Builds the static join-point description once, when the class loads. Every onClick reuses it
     * and only adds the per-call target and view.
     */
    private static void initJoinPoint() {
        Factory factory = new Factory( "HomeActivity.java", BannerClickListener.class);
        onClickStaticPart = factory.makeSJP( "method-execution", factory.makeMethodSig( "1", "onClick", "com.ixvoza.mCare.ui.HomeActivity$36$1", "android.view.View", "v", "", "void"), 2129);
    }

    final BannerUpdate bannerUpdate;

    BannerClickListener(BannerUpdate bannerUpdate) {
        this.bannerUpdate = bannerUpdate;
    }

    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
        MetricsAspect.aspectOf().logClick(joinPoint);
        AppLogger.logDebug(AppLogger.LogCategory.SHOW_PAGE, "Show Page clicked");
        ShowPageRemoteCommand.LinkLauncher.INSTANCE.launch(this.bannerUpdate.activity, this.bannerUpdate.deeplink, this.bannerUpdate.bundle);
    }
}
