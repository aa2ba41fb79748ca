package com.ixvoza.mCare.links;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.react.ReactScreen;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.fragments.DynamicSubMenuFragment;
import com.ixvoza.mCare.ui.fragments.MVA10DashboardFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.LinksArea;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** mcare://<menu type>/... deep links of each menu type other than page, after the sign-in: the screen each opens. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class MenuTypeDeepLinkTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Signs in, hands the link to the home screen as the system does and returns the activity it starts. */
    static Intent open(String link) throws Exception {
        HomeActivity home = ScreenFlow.signIn();
        shadowOf(home).clearNextStartedActivities();
        DeepLinkTest.receive(home, link);
        AppStart.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void urlOpensTheInAppBrowser() throws Exception {
        Intent browser = open("mcare://url/https%3A%2F%2Fwww.example.com%2Fhelp");
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://www.example.com/help", browser.getStringExtra(BrowserActivity.urlKey));
    }

    @Test
    public void mobileSiteOpensTheBrowserInTheWebSessionTheBackendOpened() throws Exception {
        Intent browser = open("mcare://vdfmsite/https%3A%2F%2Fwww.example.com%2Fm");
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        String session = backend.area(LinksArea.class).webSessions().keySet().iterator().next();
        assertEquals("generic", backend.area(LinksArea.class).webSessions().get(session));
        ArrayList<String> cookies = browser.getStringArrayListExtra(BrowserActivity.cookiesKey);
        assertTrue(cookies.get(0).startsWith("msso=" + session));
    }

    @Test
    public void wtaiDialsTheNumber() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG);
        Intent dial = open("mcare://wtai/912345678");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:912345678", dial.getDataString());
    }

    @Test
    public void externalUrlGoesToTheSystemsBrowser() throws Exception {
        Intent view = open("mcare://externalurl/https%3A%2F%2Fwww.example.com%2Fext");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/ext", view.getDataString());
    }

    @Test
    public void productOpensTheSubscriptionScreenOfTheProduct() throws Exception {
        // parent $$ product type (2: promotion) $$ product id
        Intent react = open("mcare://product/P1%24%242%24%24SO-ROAM");
        assertEquals(ReactActivity.class.getName(), react.getComponent().getClassName());
        assertEquals(ReactScreen.SUBSCRIPTION_PRODUCTS.toString(), react.getStringExtra("JourneyModuleName"));
        assertEquals("SO-ROAM", react.getStringExtra("productId"));
        assertEquals("product", react.getStringExtra("productModel"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void subMenuOpensTheDynamicSubMenu() throws Exception {
        Intent menu = open("mcare://submenu/10");
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(DynamicSubMenuFragment.class.getName(), menu.getStringExtra("FragmentClass"));
        // the rows of the backend's menu 10 (the offers home's sections); a row's tap opens its section
        android.app.Activity shown = AppStart.follow(menu);
        android.view.View page = ScreenFlow.fragment(shown, DynamicSubMenuFragment.class).requireView();
        com.ixvoza.mCare.ui.rows.RecyclerScrollView list = (com.ixvoza.mCare.ui.rows.RecyclerScrollView) page.findViewById(com.ixvoza.mCare.R.id.fragment_menu_recycler_view);
        list.getLayoutManager().scrollToPositionWithOffset(list.getAllRows().size() - 1, 0);
        AppStart.runFor(1);
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(page, "In this menu")));
        assertTrue(ScreenFlow.texts(list), ScreenFlow.texts(list).contains("Tariff plans\nSpecial offers\nConnected devices\n"));
        android.view.View row = labelled(list, "Connected devices");
        while (!row.hasOnClickListeners()) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        assertEquals(com.ixvoza.mCare.model.types.ProductType.IOT_OFFERS.toString(), ScreenFlow.await(shown,
                com.ixvoza.mCare.ui.fragments.OffersAndExtrasBrowserFragment.class).requireArguments().getString("EXTRA_SECTION"));
    }

    /** The view under this one that shows this text, or null. */
    private static android.view.View labelled(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = labelled(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void menuTypeThatDeepLinksDontOpenShowsTheNoPermissionDialog() throws Exception {
        HomeActivity home = ScreenFlow.signIn();
        shadowOf(home).clearNextStartedActivities();
        Dialog before = ShadowDialog.getLatestDialog();
        DeepLinkTest.receive(home, "mcare://ivrcall/Support");
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // a page link that lacks what its screen needs (the call-me schedule's product) warns in words
        Dialog denied = ShadowDialog.getLatestDialog();
        DeepLinkTest.receive(home, "mcare://page/BySide_Schedule");
        assertNotSame(denied, ShadowDialog.getLatestDialog());
        android.view.View warning = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNull(ScreenFlow.texts(warning), ScreenFlow.shownKey(warning));
    }

    @org.junit.After
    public void oneServiceAndNoSession() {
        // the account's own service alone, and no session of a switched service for the next test
        backend.setServices("912345678");
        Session.setCurrent(Session.createNew());
    }

    @Test
    public void serviceSwitchMakesTheOtherServiceCurrentOnTheDashboard() throws Exception {
        backend.setServices("912345678", "913000000");
        HomeActivity home = ScreenFlow.signIn();
        DeepLinkTest.receive(home, "mcare://serviceswitch/Home?service=913000000");
        assertTrue(AppStart.runUntil(() -> "913000000".equals(Session.getInstance().getFixedId()), 10));
        AppStart.runFor(2);
        assertNotNull(ScreenFlow.fragment(home, MVA10DashboardFragment.class));
    }
}
