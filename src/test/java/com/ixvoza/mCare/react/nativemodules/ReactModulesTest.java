package com.ixvoza.mCare.react.nativemodules;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.PromiseImpl;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

import static com.ixvoza.mCare.react.ReactActivityTest.openJourney;
import static com.ixvoza.mCare.react.ReactActivityTest.rootView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's native modules, as the journeys' JavaScript calls them through the host ReactActivity built. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class ReactModulesTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = com.ixvoza.mCare.ui.ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static ReactInstanceManager host(ReactActivity activity) {
        return rootView(activity).getReactInstanceManager();
    }

    @Test
    public void commonModuleAnswersTextsAndHeadersAndNavigates() throws Exception {
        ReactActivity activity = openJourney("ESim");
        ReactInstanceManager host = host(activity);
        List<Object> answers = new ArrayList<>();

        assertEquals("Hello", host.callNativeMethod("RNCommonModule", "getTextKey", "texts.mva10.dashboard.greeting"));
        assertEquals("<br>", host.callNativeMethod("RNCommonModule", "getRefDataKey", "SHORT_DESCRIPTION_CARRIAGE_RETURN_TAG"));
        host.callNativeMethod("RNCommonModule", "renewSession", new PromiseImpl(a -> answers.add(a[0]), a -> answers.add("rejected")));
        assertTrue(String.valueOf(answers), answers.get(0).toString().contains("Authorization"));

        host.callNativeMethod("RNCommonModule", "navigateTo", "mcare://page/NotificationsCenter_Home", true);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("mcare://page/NotificationsCenter_Home", home.getStringExtra("deeplink"));

        host.callNativeMethod("RNCommonModule", "goBack");
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsModuleKeepsBiometricsTrafficAndLanguage() throws Exception {
        ReactInstanceManager host = host(openJourney("Settings"));

        host.callNativeMethod("RNSettingsModule", "setBiometrics", "2468");
        assertEquals(true, host.callNativeMethod("RNSettingsModule", "hasBiometricsPin"));
        host.callNativeMethod("RNSettingsModule", "setBiometrics", (Object) null);
        assertEquals(false, host.callNativeMethod("RNSettingsModule", "hasBiometricsPin"));

        host.callNativeMethod("RNSettingsModule", "setNetworkAndTrafficStatus", true);
        assertEquals(true, host.callNativeMethod("RNSettingsModule", "getNetworkAndTrafficStatus"));

        host.callNativeMethod("RNSettingsModule", "setLanguage", "pt");
        assertEquals("pt", AppPreferences.localePref.get());
    }

    @Test
    public void itemAddedToPortfolioClosesWithResultOk() throws Exception {
        ReactActivity activity = openJourney("Portfolio_AddItem");

        host(activity).callNativeMethod("RNPortfolioModule", "onItemAddedToPortfolio");

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertFalse(activity.isDestroyed());
    }
}
