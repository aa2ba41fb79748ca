package com.ixvoza.mCare.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.HttpHeader;
import com.ixvoza.mCare.ui.fragments.OperationResultFragment;
import com.ixvoza.mCare.ui.fragments.TariffChangeCheckoutOverlayFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

import stubs.backend.BackendServer;
import stubs.backend.TariffArea;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser opened by an http(s) link: the page it loads and its JavaScript bridge "android". */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class BrowserActivityTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Calls a method of the page's "android" object as the page's JavaScript does. */
    private static void call(Object bridge, String name, Object... args) throws Exception {
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                method.invoke(bridge, args);
                AppStart.runFor(1);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Whether the view shows below the activity's action bar: its top on screen at or below the bar's bottom. */
    private static boolean belowActionBar(android.app.Activity activity, View view) {
        View actionBar = activity.findViewById(R.id.action_bar_container);
        int[] barAt = new int[2];
        int[] viewAt = new int[2];
        actionBar.getLocationOnScreen(barAt);
        view.getLocationOnScreen(viewAt);
        return ScreenFlow.isShownInWindow(view) && viewAt[1] >= barAt[1] + actionBar.getHeight();
    }

    @Test
    public void loadsThePageWithCookiesAndHeadersAndItsBridgeAnswers() throws Exception {
        HomeActivity home = ScreenFlow.signIn();
        shadowOf(home).clearNextStartedActivities();
        Bundle extras = new Bundle();
        extras.putString(BrowserActivity.titleKey, "Help");
        extras.putStringArrayList(BrowserActivity.cookiesKey,
                new ArrayList<>(Collections.singletonList("sid=42; Domain=www.example.com; Path=/")));
        extras.putParcelableArrayList(BrowserActivity.headersKey,
                new ArrayList<>(Collections.singletonList(new HttpHeader("X-Channel", "app"))));
        Link.fromUrl("https://www.example.com/help").navigateWithBundle(home, extras);
        BrowserActivity browser = (BrowserActivity) AppStart.follow(shadowOf(home).getNextStartedActivity());

        WebView webView = browser.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        assertTrue(page.getLastLoadedUrl().startsWith("https://www.example.com/help"));
        assertEquals("app", page.getLastAdditionalHttpHeaders().get("X-Channel"));
        assertTrue(CookieManager.getInstance().getCookie("www.example.com").contains("sid=42"));
        // the title the link gives, not the page's own
        assertTrue(ScreenFlow.texts(browser.getWindow().getDecorView()).contains("Help"));

        Object bridge = page.getJavascriptInterface("android");
        // persistent data: kept for a whitelisted domain (the backend's PERSISTENT_DATA_ACCESS_WHITELIST), read back
        call(bridge, "sendUDLPersistentData", "{\"segment\":\"gold\"}");
        call(bridge, "getUDLPersistentData", "onData", "segment");
        assertEquals("javascript:onData(\"gold\")", page.getLastLoadedUrl());

        call(bridge, "getMCareVersion", "onVersion");
        assertEquals("javascript:onVersion('1.0')", page.getLastLoadedUrl());

        call(bridge, "showNativeLoading");
        assertNotNull(browser.getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment"));
        call(bridge, "hideNativeLoading");
        assertNull(browser.getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment"));

        // a deep link goes back to the home screen, which opens it
        call(bridge, "openLinkOnHost", "mcare://page/SupportCallMenuFragment");
        Intent toHome = shadowOf(browser).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        assertEquals("mcare://page/SupportCallMenuFragment", toHome.getStringExtra("deeplink"));

        // its bar: below the action bar, where a finger reaches it; reload loads the page again, the close icon beside it
        // closes the browser
        com.lorrania.foundation.databinding.ActivityBrowserBinding bar = androidx.databinding.DataBindingUtil.findBinding(webView);
        assertTrue(belowActionBar(browser, bar.reloadIcon) && belowActionBar(browser, bar.forwardIcon));
        assertSame(browser.getDrawable(R.drawable.mva10_ic_close).getConstantState(), bar.forwardIcon.getDrawable().getConstantState());
        ScreenFlow.tap(bar.reloadIcon);
        assertEquals(1, page.getReloadInvocations());
        ScreenFlow.tap(bar.forwardIcon);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void thePagesTariffCheckoutOpensTheChangeOfTariffUnlessAnOrderIsPending() throws Exception {
        HomeActivity home = ScreenFlow.signIn();
        shadowOf(home).clearNextStartedActivities();
        Link.fromUrl("https://www.example.com/tariffs").navigateWithBundle(home, new Bundle());
        BrowserActivity browser = (BrowserActivity) AppStart.follow(shadowOf(home).getNextStartedActivity());
        Object bridge = shadowOf((WebView) browser.findViewById(R.id.webView)).getJavascriptInterface("android");
        String tariff = "{\"productID\":\"PLAN_S\",\"type\":\"tariff\",\"extra\":{\"tariffName\":\"Red S\",\"isYouTariff\":false},"
                + "\"checkout\":{\"subtitleScreen\":{\"i18nKey\":\"Red S\"},"
                + "\"buttons\":[{\"type\":\"main\",\"label\":{\"i18nKey\":\"Confirm\"},\"action\":\"confirm\"}]}}";
        // an order still pending: the app's refusal
        backend.area(TariffArea.class).setPending("PLAN_L");
        call(bridge, "callProductSubscriptionCheckout", tariff);
        OperationResultFragment refusal = ScreenFlow.await(browser, OperationResultFragment.class);
        assertNotNull(refusal);
        assertTrue(AppStart.runUntil(() -> shows(refusal, "Your plan could not be changed"), 20));
        backend.area(TariffArea.class).setPending(null);

        // none pending: the change's check passes and the checkout overlay opens with the page's checkout
        call(bridge, "callProductSubscriptionCheckout", tariff);
        TariffChangeCheckoutOverlayFragment checkout = ScreenFlow.await(browser, TariffChangeCheckoutOverlayFragment.class);
        assertNotNull(checkout);
        assertTrue(AppStart.runUntil(() -> shows(checkout, "Red S"), 20));
    }

    private static boolean shows(androidx.fragment.app.Fragment fragment, String text) {
        return fragment.getView() != null && ScreenFlow.allTexts(fragment.getView()).contains(text);
    }
}
