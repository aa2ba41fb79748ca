package com.ixvoza.mCare.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.model.Marker;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.lorvolix.mva10.foundation.databinding.ResultFullOverlayBinding;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.backend.BackendServer;
import stubs.backend.CoverageArea;
import stubs.backend.FixedArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // the outcome's overlay on the last step's screen, closed by its button
        assertEquals("Fibre reaches your new address: we'll move your services there.|Close|", overlayTexts(change));
        // no blank caption line under it (the result gives the overlay no caption)
        View overlay = ((DialogFragment) change.getSupportFragmentManager().findFragmentByTag("OperationResultOverlay")).requireView();
        assertFalse(ScreenFlow.isShownInWindow(((ResultFullOverlayBinding) DataBindingUtil.getBinding(overlay)).captionText));
    }

    @Test
    public void aHomeThatFibreDoesNotReachIsRefusedWithTheOutcome() throws Exception {
        String before = backend.area(CoverageArea.class).address;
        FragmentActivity change = changeAddress("14", "1 ");
        assertEquals("Fibre doesn't reach this address, so your services can't move there.|Close|", overlayTexts(change));
        assertEquals(before, backend.area(CoverageArea.class).address);
    }

    @Test
    public void anEightDigitPostalCodeWithoutItsDashIsRefused() throws Exception {
        EligibilityFragment start = open();
        ((TextView) start.requireView().findViewById(R.id.fragment_eligibility_postal_code_text)).setText("12001950");
        start.requireView().findViewById(R.id.fragment_eligibility_search_btn).performClick();
        AppStart.runFor(1);
        assertNotNull(((com.google.android.material.textfield.TextInputLayout) start.requireView()
                .findViewById(R.id.fragment_eligibility_postal_code_textLayout)).getError());
        assertEquals(null, shadowOf(start.requireActivity()).getNextStartedActivity());
    }

    /** From the deep link, on the fixed service: postal code 1200-195, Rua das Flores, this door and floor; the change step's activity. */
    private static FragmentActivity changeAddress(String door, String floor) throws Exception {
        EligibilityFragment start = open();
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

    @Test
    @Config(shadows = EligibilityCheckFragmentTest.GeocoderWithAddresses.class)
    public void aLocationShowsItsPostalCodeAndTheBuildingsAroundOnTheMapAndATappedBuildingLeadsToItsFloors() throws Exception {
        Address geocoded = new Address(Locale.ROOT);
        geocoded.setPostalCode("1200-195");
        EligibilityCheckFragmentTest.GeocoderWithAddresses.addresses = List.of(geocoded);
        EligibilityFragment start = open();
        ViewGroup mapFragment = (ViewGroup) start.getChildFragmentManager().findFragmentById(R.id.map).requireView();
        HuaweiMap[] map = {null};
        ((MapView) mapFragment.getChildAt(mapFragment.getChildCount() - 1)).getMapAsync(ready -> map[0] = ready);
        assertTrue(AppStart.runUntil(() -> map[0] != null && start.requireView().findViewById(R.id.fragment_eligibility_actual_location_btn).isEnabled(), 20));

        // a network fix while GPS still looks for a closer one: its postal code, and the buildings around it
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(38.7104);
        fix.setLongitude(-9.1430);
        fix.setAccuracy(25);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        TextView selected = start.requireView().findViewById(R.id.fragment_eligibility_selected_address_text);
        assertTrue(AppStart.runUntil(() -> selected.length() > 0 && map[0].getMarkers().size() > 1, 20));
        assertEquals("1200-195", selected.getText().toString());
        List<String> shown = new ArrayList<>();
        for (Marker marker : map[0].getMarkers()) {
            shown.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        assertEquals(List.of("38.7105,-9.1431", "38.7106,-9.1429", "38.7108,-9.1435", "38.7083,-9.1432"), shown);

        // the user taps a building's marker and checks it: its floors
        assertTrue(map[0].tap(map[0].getMarkers().get(3)));
        assertEquals("Rua do Alecrim, 5, 1200-017 Lisboa", selected.getText().toString());
        start.requireView().findViewById(R.id.check_address_btn).performClick();
        RecyclerView rows = next(start.requireActivity()).findViewById(R.id.address_rv);
        assertTrue(AppStart.runUntil(() -> rows.getChildCount() > 0, 20));
        assertEquals("1 \n2 \n", ScreenFlow.texts(rows));
    }

    /** Signs in on the fixed service and opens the change of address with location granted and HMS Core on the phone. */
    private static EligibilityFragment open() throws Exception {
        ScreenFlow.signInOnService(FixedArea.SERVICE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hms);
        EligibilityFragment start = ScreenFlow.await(ScreenFlow.open("mcare://page/ChangeAddress_Eligibility_Home"), EligibilityFragment.class);
        assertNotNull(start);
        return start;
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
