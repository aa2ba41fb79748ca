package com.ixvoza.mCare.ui;

import android.content.Intent;
import android.net.Uri;

import com.ixvoza.mCare.AppStart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import stubs.backend.LinksArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App links on the short-link host: AppLinkReceiverActivity resolves them at the backend and hands them on. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class AppLinkReceiverActivityTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static Intent appLink(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setClass(RuntimeEnvironment.getApplication(), AppLinkReceiverActivity.class);
    }

    @Test
    public void shortLinkIsResolvedAndOpensItsScreenFromTheHomeScreen() throws Exception {
        HomeActivity home = ScreenFlow.signIn();
        shadowOf(home).clearNextStartedActivities();

        String shortLink = backend.area(LinksArea.class).shorten("mcare://page/SupportCallMenuFragment");
        Robolectric.buildActivity(AppLinkReceiverActivity.class, appLink(shortLink)).setup();
        AppStart.runFor(2);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.ixvoza.mCare.ui.fragments.SupportCallMenuFragment", opened.getStringExtra("FragmentClass"));

        // a short link the backend never issued: back to the home screen with nothing to open
        AppLinkReceiverActivity receiver = Robolectric.buildActivity(AppLinkReceiverActivity.class,
                appLink("https://mcare.link/unknown")).setup().get();
        AppStart.runFor(2);
        Intent back = shadowOf(receiver).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(back.hasExtra("deeplink"));
        assertTrue(receiver.isFinishing());
    }
}
