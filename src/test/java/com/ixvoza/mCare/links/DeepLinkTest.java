package com.ixvoza.mCare.links;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.AppLinkReceiverActivity;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.fragments.LoginFragment;
import com.ixvoza.mCare.ui.fragments.SupportCallMenuFragment;
import com.ixvoza.mCare.utils.DeepLinkManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** mcare://<menu type>/<destination> deep links as the system delivers them to AppLinkReceiverActivity. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class DeepLinkTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void returningUser() {
        AppPreferences.walkthroughViewedPref.writeValue(true);
        AppPreferences.tcVersionLocalPref.writeValue(2);
    }

    static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setClass(RuntimeEnvironment.getApplication(), AppLinkReceiverActivity.class);
    }

    /** The system's delivery of the link to AppLinkReceiverActivity, which hands it to the running home screen. */
    static void receive(HomeActivity home, String uri) {
        Robolectric.buildActivity(AppLinkReceiverActivity.class, view(uri)).setup();
        AppStart.runFor(2);
        Intent next = shadowOf(home).peekNextStartedActivity();
        if (next != null && next.getComponent() != null && HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
            AppStart.deliver(home, shadowOf(home).getNextStartedActivity());
        }
    }

    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void deepLinkWhileLoggedOutOpensItsScreenAfterTheLogin() throws Exception {
        // a fresh process: no session or pending link left by an earlier test in this JVM
        Session.setCurrent(Session.createNew());
        DeepLinkManager.clearPendingLink();
        // not signed in: the link waits for the login on the home screen
        HomeActivity home = (HomeActivity) AppStart.launch();
        receive(home, "mcare://page/SupportCallMenuFragment");
        assertTrue(fragment(home, LoginFragment.class).isAdded());

        AppStart.signIn(home, "demo", "demo123");
        AppStart.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 20);
        Intent menu = shadowOf(home).getNextStartedActivity();

        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(SupportCallMenuFragment.class.getName(), menu.getStringExtra("FragmentClass"));
    }

    @Test
    public void blacklistedAndUnknownDeepLinksOpenNoScreen() throws Exception {
        HomeActivity home = ScreenFlow.signIn();
        shadowOf(home).clearNextStartedActivities();

        // the backend's blacklist names the entry: the link goes to the home screen instead
        receive(home, "mcare://page/SupportCallMenuFragment?entryId=Hotline_Warning");
        assertNull(shadowOf(home).getNextStartedActivity());

        // a label this version doesn't know: the update warning
        Dialog before = ShadowDialog.getLatestDialog();
        receive(home, "mcare://page/No_Such_Page");
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
