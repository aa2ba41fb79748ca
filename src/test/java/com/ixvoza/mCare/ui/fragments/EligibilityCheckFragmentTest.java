package com.ixvoza.mCare.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.model.Marker;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPostalCodeLeadsThroughStreetDoorAndFloorToTheEligibilityAndTheCallMe() throws Exception {
        EligibilityHomeFragment home = openOnTheMap();

        // the user's postal code: its streets
        home.postalCode4Field.setText("1200");
        home.postalCode3Field.setText("195");
        ScreenFlow.tap(home.searchButton);
        EligibilityStreetFragment streets = ScreenFlow.await(home.getActivity(), EligibilityStreetFragment.class);
        assertTrue(AppStart.runUntil(() -> streets.responseContainer.getChildCount() > 0, 20));
        assertEquals("Rua das Flores, 1200-195, Lisboa\n", ScreenFlow.texts(streets.responseContainer));
        // the line beside the street's edit button asks for the street
        assertNotNull(ScreenFlow.scrollToShown(streets.requireView().getRootView(), "Choose your street below"));
        // the street's row, then the door's and the floor's, read on their white pages
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.scrollToShown(streets.responseContainer, "Rua das Flores, 1200-195, Lisboa")));
        click(streets.responseContainer, "Rua das Flores");

        EligibilityDoorFragment doors = ScreenFlow.await(streets.getActivity(), EligibilityDoorFragment.class);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.texts(doors.resultsContainer).contains("14"), 20));
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.scrollToShown(doors.resultsContainer, "12")));
        click(doors.resultsContainer, "12");

        EligibilityFloorFragment floors = ScreenFlow.await(doors.getActivity(), EligibilityFloorFragment.class);
        assertTrue(ScreenFlow.texts(floors.resultsContainer).contains("2 Esq"));
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.scrollToShown(floors.resultsContainer, "1 Dto")));
        click(floors.resultsContainer, "1 Dto");

        EligibilityCheckFragment check = ScreenFlow.await(floors.getActivity(), EligibilityCheckFragment.class);
        assertTrue(AppStart.runUntil(() -> check.successContainer.getVisibility() == View.VISIBLE, 20));
        assertEquals("Fibre reaches your address", check.successTitle.getText().toString());
        // the outcome reads on the page
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.scrollToShown(check.requireView().getRootView(), R.id.fragment_eligibility_check_success_title)));
        List<String> checks = backend.area(CoverageArea.class).checks;
        assertEquals("5000102 912345678 -> ftth", checks.get(checks.size() - 1));

        // the call-me it offers: confirmed, the backend takes a call to the user's number now
        ScreenFlow.scrollToShown(check.requireView().getRootView(), view -> view == check.primaryButton);
        ScreenFlow.tap(check.primaryButton);
        assertTrue(AppStart.runUntil(() -> ShadowDialog.getLatestDialog() != null && ScreenFlow.texts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("We'll call you"), 20));
        ScreenFlow.tapShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.view_dialog_button_negative);
        List<String> calls = backend.area(ScreensArea.class).requestedCalls;
        assertTrue(AppStart.runUntil(() -> !calls.isEmpty(), 20));
        assertEquals("912345678 now", calls.get(0));
        EligibilityFinalFragment done = ScreenFlow.await(check.getActivity(), EligibilityFinalFragment.class);
        assertNotNull(done);
        // the title above its return buttons has words
        org.junit.Assert.assertNull(ScreenFlow.shownView(done.requireView(), view -> view instanceof android.widget.TextView && ((android.widget.TextView) view).length() == 0));
        // its top bar's back arrow leaves it, back to the coverage check
        ScreenFlow.tapShown(done.requireActivity().getWindow().getDecorView(), R.id.fragment_menu_back_icon);
        assertTrue(done.requireActivity().isFinishing());
    }

    @Test
    public void theEligibilityPageRebuiltAfterItsResultDoesNotCrash() throws Exception {
        EligibilityHomeFragment home = openOnTheMap();
        home.postalCode4Field.setText("1200");
        home.postalCode3Field.setText("195");
        ScreenFlow.tap(home.searchButton);
        EligibilityStreetFragment streets = ScreenFlow.await(home.getActivity(), EligibilityStreetFragment.class);
        assertTrue(AppStart.runUntil(() -> streets.responseContainer.getChildCount() > 0, 20));
        click(streets.responseContainer, "Rua das Flores");
        EligibilityDoorFragment doors = ScreenFlow.await(streets.getActivity(), EligibilityDoorFragment.class);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.texts(doors.resultsContainer).contains("14"), 20));
        click(doors.resultsContainer, "12");
        EligibilityFloorFragment floors = ScreenFlow.await(doors.getActivity(), EligibilityFloorFragment.class);
        click(floors.resultsContainer, "1 Dto");
        EligibilityCheckFragment check = ScreenFlow.await(floors.getActivity(), EligibilityCheckFragment.class);
        assertTrue(AppStart.runUntil(() -> check.successContainer.getVisibility() == View.VISIBLE, 20));
        // its view is rebuilt, as on coming back to it: the already consumed result is delivered again
        check.getParentFragmentManager().beginTransaction().detach(check).commitNow();
        check.getParentFragmentManager().beginTransaction().attach(check).commitNow();
        AppStart.runFor(1);
        assertNotNull(check.getView());
    }

    @Test
    public void aDoorWithOneFlatLeadsToItsFloor() throws Exception {
        // the user scrolls below the map to the postal code
        EligibilityHomeFragment home = scrolled(openOnTheMap());
        // the subtitle above the fields tells what to enter
        assertNotNull(ScreenFlow.scrollToShown(home.requireView().getRootView(), "Enter your phone number and postal code to see what reaches your home."));
        // the data policy under the search opens
        ScreenFlow.tap(ScreenFlow.scrollToShown(home.requireView().getRootView(), view -> view == home.policyDescription));
        assertEquals("https://www.example.com/privacy/coverage-check", startedUrl(home.requireActivity()));
        // a phone number too short shows its error under the fields
        home.phoneNumberField.setText("91234");
        assertEquals("Enter your 9-digit phone number.", home.searchError.getText().toString());
        home.phoneNumberField.setText("912345678");
        home.postalCode4Field.setText("1200");
        home.postalCode3Field.setText("196");
        home.searchButton.performClick();
        EligibilityStreetFragment streets = ScreenFlow.await(home.getActivity(), EligibilityStreetFragment.class);
        assertTrue(AppStart.runUntil(() -> scrolled(streets).responseContainer.getChildCount() > 0, 20));
        click(streets.responseContainer, "Travessa das Flores");

        EligibilityDoorFragment doors = ScreenFlow.await(streets.getActivity(), EligibilityDoorFragment.class);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.texts(scrolled(doors).resultsContainer).contains("3"), 20));
        click(doors.resultsContainer, "3");
        EligibilityFloorFragment floors = scrolled(ScreenFlow.await(doors.getActivity(), EligibilityFloorFragment.class));
        assertEquals("1200-196\nTravessa das Flores\n3\n1 \n", ScreenFlow.texts(floors.resultsContainer));
    }

    @Test
    @Config(shadows = GeocoderWithAddresses.class)
    public void aLocationShowsItsAddressAndTheCoveredBuildingsOnTheMapAndATappedBuildingLeadsToItsFloors() throws Exception {
        Address geocoded = new Address(Locale.ROOT);
        geocoded.setThoroughfare("Rua das Flores");
        geocoded.setSubThoroughfare("12");
        geocoded.setPostalCode("1200-195");
        GeocoderWithAddresses.addresses = List.of(geocoded);
        EligibilityHomeFragment home = openOnTheMap();
        ViewGroup mapFragment = (ViewGroup) home.getChildFragmentManager().findFragmentById(R.id.fragment_menu_eligibility_home_map).requireView();
        HuaweiMap[] map = {null};
        ((MapView) mapFragment.getChildAt(mapFragment.getChildCount() - 1)).getMapAsync(ready -> map[0] = ready);
        assertTrue(AppStart.runUntil(() -> map[0] != null, 20));

        // a network fix while GPS still looks for a closer one: its address, and the buildings with fibre around it
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(38.7104);
        fix.setLongitude(-9.1430);
        fix.setAccuracy(25);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        assertTrue(AppStart.runUntil(() -> home.yourAddressText.length() > 0 && map[0].getMarkers().size() > 1, 20));
        assertEquals("Rua das Flores, 12, 1200-195", home.yourAddressText.getText().toString());
        // the page's title has words
        assertTrue(ScreenFlow.isShownInWindow(home.title) && home.title.length() > 0);
        List<String> shown = new ArrayList<>();
        for (Marker marker : map[0].getMarkers()) {
            shown.add(marker.getTitle());
        }
        assertEquals(List.of("eligibility.home.marker.current", "Rua das Flores 12, 1200-195 Lisboa", "Rua do Alecrim 5, 1200-017 Lisboa"), shown);

        // the user taps a building's marker and verifies it: its floors
        assertTrue(map[0].tap(map[0].getMarkers().get(2)));
        assertEquals("Rua do Alecrim 5, 1200-017", home.yourAddressText.getText().toString());
        ScreenFlow.tap(home.yourAddressContainer);
        EligibilityFloorFragment floors = ScreenFlow.await(home.getActivity(), EligibilityFloorFragment.class);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.texts(floors.resultsContainer).contains("\n1 \n"), 20));
        assertEquals("1200-017\nRua do Alecrim\n5\n1 \n2 \n", ScreenFlow.texts(floors.resultsContainer));

        // the online store sells this building's fibre: the eligibility's See offers opens its page
        click(floors.resultsContainer, "1");
        EligibilityCheckFragment check = ScreenFlow.await(floors.getActivity(), EligibilityCheckFragment.class);
        assertTrue(AppStart.runUntil(() -> check.successContainer.getVisibility() == View.VISIBLE, 20));
        ScreenFlow.tap(ScreenFlow.scrollToShown(check.requireView().getRootView(), "See offers"));
        assertEquals("https://www.example.com/store/fibre", startedUrl(check.requireActivity()));
    }

    /** The address of the web page that the activity opens (once the mobile site's session is there). */
    private static String startedUrl(Activity activity) {
        assertTrue(AppStart.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10));
        return shadowOf(activity).getNextStartedActivity().getStringExtra(com.ixvoza.mCare.ui.BrowserActivity.urlKey);
    }

    /** Every Geocoder the app makes answers with these addresses (ShadowGeocoder takes its answer per instance, and the app makes its own on a task's thread). */
    @Implements(Geocoder.class)
    public static class GeocoderWithAddresses {
        static List<Address> addresses = List.of();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses.subList(0, Math.min(maxResults, addresses.size()));
        }
    }

    /** Signs in and opens the coverage check with location granted and HMS Core on the phone; returns it once its map is ready. */
    private static EligibilityHomeFragment openOnTheMap() throws Exception {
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
        return home;
    }

    /** Scrolls the screen's list to its end, as the user does below the map. */
    private static <T extends androidx.fragment.app.Fragment> T scrolled(T screen) {
        ((androidx.recyclerview.widget.RecyclerView) screen.requireView().findViewById(R.id.fragment_menu_recycler_view)).scrollBy(0, 2000);
        AppStart.runFor(1);
        return screen;
    }

    /** Taps the list row (a composite button) that shows this text. */
    private static void click(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(0) instanceof MenuCompositeButton
                    && ScreenFlow.texts(row).startsWith(text)) {
                View button = ((ViewGroup) row).getChildAt(0);
                ScreenFlow.scrollToShown(list.getRootView(), view -> view == button);
                ScreenFlow.tap(button);
                AppStart.runFor(1);
                return;
            }
        }
        throw new AssertionError(text + " not in " + ScreenFlow.texts(list));
    }
}
