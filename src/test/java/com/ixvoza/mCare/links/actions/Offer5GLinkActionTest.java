package com.ixvoza.mCare.links.actions;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 5G offer's link of a signed-in user whose phone doesn't support 5G: the no-equipment overlay shows, and its
 * main button opens the offer's configured page.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class Offer5GLinkActionTest {

    private static BackendServer backend;
    private HomeActivity home;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Ends the home screen, so its view models leave the process-wide event bus before the next test's app. */
    @After
    public void closeHome() {
        backend.area(ScreensArea.class).terminal5g = true;
        if (home != null) {
            AppStart.close(home);
        }
    }

    @Test
    public void noEquipmentOverlaysMainButtonOpensTheOffer() throws Exception {
        backend.area(ScreensArea.class).terminal5g = false;
        home = ScreenFlow.signIn();
        Link.fromLinkDescriptor(LinkDestination.OFFER_5G).navigate(home);
        AppStart.runUntil(() -> home.getSupportFragmentManager().findFragmentByTag("Offer5GNoSupport") != null, 10);
        DialogFragment overlay = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Offer5GNoSupport");
        assertNotNull(overlay);
        shadowOf(home).clearNextStartedActivities();

        View window = overlay.requireDialog().getWindow().getDecorView();
        assertNotNull(ScreenFlow.shownView(window, "Your phone doesn't support 5G"));
        ScreenFlow.tapShown(window, "See our offers");
        AppStart.runFor(1);
        assertFalse(overlay.isAdded());
        assertEquals(MenuActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
