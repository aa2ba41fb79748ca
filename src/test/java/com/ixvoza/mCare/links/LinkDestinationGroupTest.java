package com.ixvoza.mCare.links;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.react.ReactScreen;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.fragments.BasicWebViewFragment;
import com.ixvoza.mCare.ui.fragments.FixedServiceFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.LinksArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * mcare://page/<destination> deep links of the destination groups that no screen's own test opens (plan and
 * usage, fixed and TV, settings), after the sign-in: the screen each opens.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class LinkDestinationGroupTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static Intent open(String link) throws Exception {
        return MenuTypeDeepLinkTest.open(link);
    }

    @Test
    public void spendingLimitsOpenTheirReactScreen() throws Exception {
        Intent react = open("mcare://page/SpendingLimits_Set");
        assertEquals(ReactActivity.class.getName(), react.getComponent().getClassName());
        assertEquals(ReactScreen.SPENDING_LIMITS.toString(), react.getStringExtra("JourneyModuleName"));
    }

    @Test
    public void fixedServiceOpensItsScreenOnceThePortfolioIsLoaded() throws Exception {
        Intent menu = open("mcare://page/FixedService_Home");
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(FixedServiceFragment.class.getName(), menu.getStringExtra("FragmentClass"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void securitySettingsOpenTheConfiguredPageInTheBackendsWebSession() throws Exception {
        Intent menu = open("mcare://page/Security_Settings");
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(BasicWebViewFragment.class.getName(), menu.getStringExtra("FragmentClass"));
        assertEquals("https://www.example.com/security?ui_locales=en_US", menu.getStringExtra(BrowserActivity.urlKey));
        assertEquals(1, backend.area(LinksArea.class).webSessions().size());
        // its bar: back steps back in the page's history, refresh loads the configured page again, close leaves it
        Activity screen = AppStart.follow(menu);
        View window = screen.getWindow().getDecorView();
        WebView web = screen.findViewById(R.id.basicWebView);
        AppStart.runFor(1);
        assertTrue(ScreenFlow.readable(screen.findViewById(R.id.tvTitle)));  // its title reads on the page
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/security/devices");
        shadowOf(web).setCanGoBack(true);
        ScreenFlow.tapShown(window, R.id.btnBack);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        ScreenFlow.tapShown(window, R.id.btnRefresh);
        assertEquals("https://www.example.com/security?ui_locales=en_US", shadowOf(web).getLastLoadedUrl());
        ScreenFlow.tapShown(window, R.id.btnClose);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void securitySettingsBackOnTheirFirstPageLeavesThem() throws Exception {
        // no page history yet: the bar's back closes the screen, as its close does
        Activity screen = AppStart.follow(open("mcare://page/Security_Settings"));
        AppStart.runFor(1);
        ScreenFlow.tapShown(screen.getWindow().getDecorView(), R.id.btnBack);
        assertTrue(screen.isFinishing());
    }
}
