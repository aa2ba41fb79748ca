package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The health plan: its status comes from the backend; the inactive plan lists the partner clinics and offers to
 * subscribe, the active one its consult and services; each plan's buttons, cards, partners' "Book" and support line
 * open their pages or call.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class HealthPlanFragmentTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void eachLinkOfTheInactiveAndTheActivePlanOpensItsPage() throws Exception {
        // an answer that is no image shows none, as on a phone (the host's default decodes any bytes)
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CALL_LOG);
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/FHC_Partnership");
        HealthPlanFragment plan = ScreenFlow.await(activity, HealthPlanFragment.class);
        assertNotNull(plan);
        View screen = plan.requireView();
        AppStart.runUntil(() -> ScreenFlow.texts(screen).contains("Dentists"), 20);
        assertTrue(ScreenFlow.texts(screen), ScreenFlow.texts(screen).contains("Dentists\nA check-up a year"));
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.scrollToShown(screen, "A health plan for the whole family")));
        // the partner clinic's card shows its image
        View dentists = (View) ScreenFlow.scrollToShown(screen, "Dentists").getParent();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(dentists, ScreenFlow::showsPicture) != null, 10));
        Activity shown = plan.requireActivity();
        View window = shown.getWindow().getDecorView();
        assertEquals("https://www.example.com/health-plan", opens(shown, window, "See the plan"));
        assertEquals("https://www.example.com/health-plan/dentists", opens(shown, window, "Book"));
        assertEquals("https://www.example.com/health-plan/clinics", opens(shown, window, "Find a partner clinic"));
        assertEquals("https://www.example.com/health-plan/first-month", opens(shown, window, "First month free"));
        ScreenFlow.tap(ScreenFlow.scrollToShown(window, "Schedule an appointment"));
        assertEquals("https://www.example.com/health-plan/appointments",
                opens(shown, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Book an appointment"));
        assertEquals("tel:16916", opens(shown, window, null));

        backend.area(ScreensArea.class).healthPlanActive = true;
        HealthPlanFragment active = ScreenFlow.await(ScreenFlow.open("mcare://page/FHC_Partnership"), HealthPlanFragment.class);
        shown = active.requireActivity();
        View activeWindow = shown.getWindow().getDecorView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.scrollToShown(activeWindow, "See my plan") != null, 20));
        // the active plan's words: its long description, the usage's, and the help's title and description
        String activeTexts = ScreenFlow.texts(activeWindow);
        for (String words : new String[]{"Your appointments, check-ups and medicines cost less", "See a doctor online or at home",
                "Need help?", "Call our health line"}) {
            assertTrue(activeTexts, activeTexts.contains(words));
        }
        assertEquals("https://www.example.com/health-plan/consult", opens(shown, activeWindow, "Go to my plan"));
        assertEquals("https://www.example.com/health-plan/my-plan", opens(shown, activeWindow, "See my plan"));
        assertEquals("https://www.example.com/health-plan/pharmacies", opens(shown, activeWindow, "15% off medicines"));
        assertEquals("https://www.example.com/health-plan/video", opens(shown, activeWindow, "Video consultation"));
        assertEquals("https://www.example.com/health-plan/home-visits", opens(shown, activeWindow, "Home visits"));
        assertEquals("https://www.example.com/health-plan/family", opens(shown, activeWindow, "Bring your family"));
        assertEquals("tel:16917", opens(shown, activeWindow, null));
    }

    /** Taps the view showing this text (or, with none, the call button), scrolled to; returns the address or number it opens. */
    private static String opens(Activity activity, View root, String text) {
        ScreenFlow.tap(text != null ? ScreenFlow.scrollToShown(root, text) : ScreenFlow.scrollToShown(root,
                view -> view instanceof com.google.android.material.floatingactionbutton.FloatingActionButton));
        assertTrue(AppStart.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        return opened.getData() != null ? opened.getDataString() : opened.getStringExtra(com.ixvoza.mCare.ui.BrowserActivity.urlKey);
    }
}
