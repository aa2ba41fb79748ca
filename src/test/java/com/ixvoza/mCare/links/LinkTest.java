package com.ixvoza.mCare.links;

import android.Manifest;
import android.content.Intent;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.AppLinkReceiverActivity;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.fragments.SupportCallMenuFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Link.fromUrl: each form of URL goes to its action, followed from the signed-in home screen. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class LinkTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer("demo", "demo123");
        backend.start(BackendServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static Intent open(HomeActivity home, String url) {
        Link.fromUrl(url).navigate(home);
        AppStart.runFor(1);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void fromUrlRoutesEachFormToItsAction() throws Exception {
        AppPreferences.walkthroughViewedPref.writeValue(true);
        AppPreferences.tcVersionLocalPref.writeValue(2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG);
        HomeActivity home = AppStart.launchAndSignIn("demo", "demo123");
        shadowOf(home).clearNextStartedActivities();

        Intent shortLink = open(home, "https://mcare.link/a1");
        assertEquals(AppLinkReceiverActivity.class.getName(), shortLink.getComponent().getClassName());
        assertEquals("https://mcare.link/a1", shortLink.getDataString());

        Intent browser = open(home, "https://www.example.com/help");
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://www.example.com/help", browser.getStringExtra(BrowserActivity.urlKey));

        Intent dialer = open(home, "tel:912000000");
        assertEquals(Intent.ACTION_DIAL, dialer.getAction());
        assertEquals("tel:912000000", dialer.getDataString());

        Intent deepLink = open(home, "mcare://page/SupportCallMenuFragment");
        assertEquals(MenuActivity.class.getName(), deepLink.getComponent().getClassName());
        assertEquals(SupportCallMenuFragment.class.getName(), deepLink.getStringExtra("FragmentClass"));
    }
}
