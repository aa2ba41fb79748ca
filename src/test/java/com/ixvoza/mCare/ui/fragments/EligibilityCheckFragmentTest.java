package com.ixvoza.mCare.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.custom.MenuCompositeButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.CoverageArea;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The coverage check from its deep link, on the HMS map stand-in: a postal code's streets, the street's doors, the door's floors, the home's eligibility and the call-me it offers.
 */
@RunWith(AppTestRunner.class)
public class EligibilityCheckFragmentTest {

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
    public void aPostalCodeLeadsThroughStreetDoorAndFloorToTheEligibilityAndTheCallMe() throws Exception {
        ScreenFlow.signIn();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        shadowOf(app.getPackageManager()).installPackage(hms);
        EligibilityHomeFragment home = ScreenFlow.await(ScreenFlow.open("mcare://page/Eligibility_Home"), EligibilityHomeFragment.class);
        assertNotNull(home);
        assertTrue(AppStart.runUntil(() -> home.map != null, 20));

        // the user's postal code: its streets
        home.postalCode4Field.setText("1200");
        home.postalCode3Field.setText("195");
        home.searchButton.performClick();
        EligibilityStreetFragment streets = ScreenFlow.await(home.getActivity(), EligibilityStreetFragment.class);
        assertTrue(AppStart.runUntil(() -> streets.responseContainer.getChildCount() > 0, 20));
        assertEquals("Rua das Flores, 1200-195, Lisboa\n", ScreenFlow.texts(streets.responseContainer));
        click(streets.responseContainer, "Rua das Flores");

        EligibilityDoorFragment doors = ScreenFlow.await(streets.getActivity(), EligibilityDoorFragment.class);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.texts(doors.resultsContainer).contains("14"), 20));
        click(doors.resultsContainer, "12");

        EligibilityFloorFragment floors = ScreenFlow.await(doors.getActivity(), EligibilityFloorFragment.class);
        assertTrue(ScreenFlow.texts(floors.resultsContainer).contains("2 Esq"));
        click(floors.resultsContainer, "1 Dto");

        EligibilityCheckFragment check = ScreenFlow.await(floors.getActivity(), EligibilityCheckFragment.class);
        assertTrue(AppStart.runUntil(() -> check.successContainer.getVisibility() == View.VISIBLE, 20));
        assertEquals("texts.eligibility.level.title.ftth", check.successTitle.getText().toString());
        assertEquals(List.of("5000102 912345678 -> ftth"), backend.area(CoverageArea.class).checks);

        // the call-me it offers: confirmed, the backend takes a call to the user's number now
        check.primaryButton.performClick();
        assertTrue(AppStart.runUntil(() -> ShadowDialog.getLatestDialog() != null && ScreenFlow.texts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("texts.callme.confirmation.dialog.title"), 20));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.view_dialog_button_negative).performClick();
        List<String> calls = backend.area(ScreensArea.class).requestedCalls;
        assertTrue(AppStart.runUntil(() -> !calls.isEmpty(), 20));
        assertEquals("912345678 now", calls.get(0));
        assertNotNull(ScreenFlow.await(check.getActivity(), EligibilityFinalFragment.class));
    }

    /** Clicks the list row (a composite button) that shows this text. */
    private static void click(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(0) instanceof MenuCompositeButton
                    && ScreenFlow.texts(row).startsWith(text)) {
                ((ViewGroup) row).getChildAt(0).performClick();
                AppStart.runFor(1);
                return;
            }
        }
        throw new AssertionError(text + " not in " + ScreenFlow.texts(list));
    }
}
