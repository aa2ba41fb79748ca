package com.ixvoza.mCare.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import stubs.backend.CoverageArea;
import stubs.backend.FixedArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The change of address from its deep link, on the fixed service: the postal code's streets, the street's doors, the
 * door's floors, and the change of address that the backend records for the home picked.
 */
@RunWith(AppTestRunner.class)
public class ChangeAddressEligibilityFragmentTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
        backend.area(FixedArea.class).addFixedService();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void noSessionOfTheSwitchedService() {
        Session.setCurrent(Session.createNew());
    }

    @Test
    public void aPostalCodeLeadsThroughStreetDoorAndFloorToTheChangeOfAddress() throws Exception {
        FragmentActivity change = changeAddress("12", "1 Dto ");
        assertTrue(AppStart.runUntil(() -> backend.area(CoverageArea.class).address != null, 20));
        assertEquals("5000102 Rua das Flores 12 1 Dto  1200-195 Lisboa", backend.area(CoverageArea.class).address);
        // the outcome's overlay on the last step's screen
        assertEquals("texts.mva10.changeaddress.eligibility.result.ftth|", overlayTexts(change));
    }

    @Test
    public void aHomeThatFibreDoesNotReachIsRefusedWithTheOutcome() throws Exception {
        String before = backend.area(CoverageArea.class).address;
        FragmentActivity change = changeAddress("14", "1 ");
        assertEquals("texts.mva10.changeaddress.eligibility.result.noteligible|", overlayTexts(change));
        assertEquals(before, backend.area(CoverageArea.class).address);
    }

    /** From the deep link, on the fixed service: postal code 1200-195, Rua das Flores, this door and floor; the change step's activity. */
    private static FragmentActivity changeAddress(String door, String floor) throws Exception {
        ScreenFlow.signInOnService(FixedArea.SERVICE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hms);
        EligibilityFragment start = ScreenFlow.await(ScreenFlow.open("mcare://page/ChangeAddress_Eligibility_Home"), EligibilityFragment.class);
        assertNotNull(start);

        ((TextView) start.requireView().findViewById(R.id.fragment_eligibility_postal_code_text)).setText("1200-195");
        start.requireView().findViewById(R.id.fragment_eligibility_search_btn).performClick();
        Activity streets = pick(start.requireActivity(), "Rua das Flores,1200-195,Lisboa");
        Activity doors = pick(streets, door);
        return (FragmentActivity) next(pick(doors, floor));
    }

    /** The texts that the result overlay on the screen shows, "|" after each. */
    private static String overlayTexts(FragmentActivity activity) {
        DialogFragment[] overlay = {null};
        assertTrue(AppStart.runUntil(() -> (overlay[0] = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("OperationResultOverlay")) != null && overlay[0].getView() != null, 20));
        StringBuilder shown = new StringBuilder();
        texts(overlay[0].requireView(), shown);
        return shown.toString();
    }

    private static void texts(View view, StringBuilder shown) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            shown.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /** Follows the next step's screen from this one, picks its row that shows this text; returns the step's activity. */
    private static Activity pick(Activity from, String text) {
        Activity step = next(from);
        RecyclerView rows = step.findViewById(R.id.address_rv);
        assertTrue(AppStart.runUntil(() -> rows.getChildCount() > 0, 20));
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.address_title)).getText().toString();
            if (title.equals(text)) {
                row.performClick();
                return step;
            }
            shown.append(title).append('|');
        }
        throw new AssertionError(text + " not in " + shown);
    }

    /** The activity the screen starts next (the next step of the search), once its fragment is there. */
    private static Activity next(Activity from) {
        Intent[] started = {null};
        assertTrue(AppStart.runUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, 20));
        Activity step = AppStart.follow(started[0]);
        assertNotNull(ScreenFlow.await(step, ChangeAddressEligibilityFragment.class));
        return step;
    }
}
