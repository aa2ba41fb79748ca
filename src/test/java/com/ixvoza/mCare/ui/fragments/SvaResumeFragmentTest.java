package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Value-added services: the subscriber's barred number is unbarred on confirmation, and barred again through the
 * confirmation's alert; each result says so, with a garbage collection before each answer.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class SvaResumeFragmentTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
        backend.collectBeforeAnswering = true;
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @org.junit.After
    public void unblock() {
        backend.area(ScreensArea.class).valueAddedBlocked = false;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void barredServiceIsUnbarred() throws Exception {
        ScreensArea area = backend.area(ScreensArea.class);
        area.barredServices.add("912345678");
        ScreenFlow.signIn();
        Activity activity = openAndConfirm();
        String result = ScreenFlow.resultOverlay((FragmentActivity) activity);
        assertTrue(result, result.contains("Value-added services are unbarred again on 912345678"));
        assertFalse(area.barredServices.contains("912345678"));

        // opened again, the page offers to bar them; the alert's Block them sends the request
        Activity again = openAndConfirm();
        AppStart.runFor(1);
        ScreenFlow.tapShown(PaymentsApp.find((FragmentActivity) again,
                com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment.class).requireView(), "Block them");
        String barred = ScreenFlow.resultOverlay((FragmentActivity) again);
        assertTrue(barred, barred.contains("Value-added services are barred on 912345678"));
        assertTrue(area.barredServices.contains("912345678"));
    }

    @Test
    public void blockedAccountIsNotEligible() throws Exception {
        backend.area(ScreensArea.class).valueAddedBlocked = true;
        ScreenFlow.signIn();
        SvaNotEligibleFragment page = ScreenFlow.await(ScreenFlow.open("mcare://page/SVA_Status"), SvaNotEligibleFragment.class);
        // its title in words
        assertNotNull(ScreenFlow.shownView(page.requireActivity().getWindow().getDecorView(), "Value-added services"));
    }

    /** Opens the status page, taps its operation and, on the confirmation page, its main button. */
    private static Activity openAndConfirm() throws Exception {
        Activity activity = ScreenFlow.open("mcare://page/SVA_Status");
        View screen = ScreenFlow.fragment(activity, SvaResumeFragment.class).requireView();
        assertTrue(AppStart.runUntil(() -> screen.findViewById(R.id.sva_resume_detail_card).getVisibility() == View.VISIBLE, 10));
        // the card's words read on the page
        assertTrue(ScreenFlow.readable(screen.findViewById(R.id.sva_resume_status_label)));
        ScreenFlow.tap(screen.findViewById(R.id.sva_resume_operation_btn));
        AppStart.runFor(1);
        // the confirm button lies below the card: the user scrolls down to it
        View confirm = ScreenFlow.fragment(activity, SvaConfirmFragment.class).requireView();
        assertTrue(ScreenFlow.readable(confirm.findViewById(R.id.sva_confirm_status_label)));
        ScreenFlow.tap(ScreenFlow.scrollToShown(confirm, view -> view.getId() == R.id.sva_confirm_main_btn));
        return activity;
    }
}
