package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.storage.KeyValueStore;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Map;

import stubs.backend.BackendServer;
import stubs.backend.FixedArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed service's screens, from the start: the returning user, whose portfolio holds a fibre service, switches to
 * it (mcare://serviceswitch), and the session then works on that service; its home (FixedService_Home, or the dashboard's
 * fibre card) shows the bundles with their equipment and the issues, reports a malfunction, opens the troubleshooting and
 * the Wi-Fi settings.
 */
@RunWith(AppTestRunner.class)
public class FixedServiceFragmentTest {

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
    public void theServiceSwitchSelectsTheFixedServiceOfThePortfolio() throws Exception {
        ScreenFlow.signIn();
        ScreenFlow.open("mcare://serviceswitch?service=" + FixedArea.SERVICE);
        assertTrue(AppStart.runUntil(() -> FixedArea.SERVICE.equals(Session.getInstance().getFixedId()), 20));
        ServiceDetails service = (ServiceDetails) Session.getInstance().getSelectedService();
        assertTrue(service.getServiceTypeEnum().isFixedService());
        assertTrue(service.getInstallationAddress().startsWith("Rua das Flores"));
        assertEquals(3, service.getSubscribedBundles().size());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theHomeShowsTheCommonIssueAndTheMalfunctionReportOpensAServiceRequest() throws Exception {
        backend.area(FixedArea.class).setCommonIssue(true);
        Activity menu = openFixedHome();
        // the card that the page shows (a link that both the home screen and its receiver took opens the page twice)
        View window = menu.getWindow().getDecorView();
        assertTrue(ScreenFlow.allTexts(window),
                AppStart.runUntil(() -> ScreenFlow.shownView(window, R.id.view_fixed_service_open_service_button) != null, 20));
        assertTrue(ScreenFlow.texts(window).contains("Rua das Flores 12"));

        ScreenFlow.tapShown(window, R.id.view_fixed_service_open_service_button);
        CommonMalfunctionBottomOverlayFragment report = ScreenFlow.await(menu, CommonMalfunctionBottomOverlayFragment.class);
        // the contact for the technicians
        report.phoneNumberEditText.setText("913000111");
        AppStart.runFor(1);
        ScreenFlow.tap(report.confirmButton);
        assertTrue(AppStart.runUntil(() -> backend.area(FixedArea.class).serviceRequests().size() == 1, 20));
        Map<String, Object> request = backend.area(FixedArea.class).serviceRequests().get(0);
        assertEquals(FixedArea.SERVICE, request.get("accessId"));
        assertEquals("913000111", request.get("customerContact"));
        // the home, opened again, lists it under its history's title
        View again = ScreenFlow.await(ScreenFlow.open("mcare://page/FixedService_Home"), FixedServiceFragment.class).requireActivity().getWindow().getDecorView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.scrollToShown(again, "Your service requests") != null, 20));
        // the request's card and the common issue's card read in words, not their text keys
        assertEquals("Service request", ((TextView) ScreenFlow.scrollToShown(again, R.id.section_menu_fixed_services_request_list_title)).getText().toString());
        assertNull(ScreenFlow.shownKey(again));
        // the common issue's card and the request's read on the page
        assertTrue(ScreenFlow.readable((TextView) ScreenFlow.scrollToShown(again, "Fault in your area"))
                && ScreenFlow.readable((TextView) ScreenFlow.scrollToShown(again, R.id.section_menu_fixed_services_request_list_title)));
    }

    @Test
    public void theMalfunctionReportsConfirmGoesOffOnceTheNumberIsCutShort() {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        CommonMalfunctionBottomOverlayFragment report = new CommonMalfunctionBottomOverlayFragment();
        Bundle args = new Bundle();
        args.putString("COMMON_MALFUNCTION_ACCESS_ID", FixedArea.SERVICE);
        args.putString("COMMON_MALFUNCTION_ACCESS_TYPE", "FIBER");
        report.setArguments(args);
        report.show(host.getSupportFragmentManager(), "CommonMalfunction");
        shadowOf(Looper.getMainLooper()).idle();
        report.phoneNumberEditText.setText("913000111");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(report.confirmButton.isEnabled());
        // a digit taken off: the number is no longer whole, and Confirm goes off
        report.phoneNumberEditText.setText("91300011");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(report.confirmButton.isEnabled());
    }

    @Test
    public void theInternetResolutionEntryOpensTheTroubleshootingOptionsAndTheirGuide() throws Exception {
        backend.area(FixedArea.class).setCommonIssue(false);
        Activity menu = openFixedHome();
        tap(menu, "NET");  // the internet bundle's details
        tap(menu, "Solve a problem");
        FixedTroubleshootingOptionSelectionMenuFragment options =
                ScreenFlow.await(menu, FixedTroubleshootingOptionSelectionMenuFragment.class);
        assertNotNull(options);
        // the internet's problems, not the voice's
        assertEquals(View.VISIBLE, options.noAccessButton.getVisibility());
        assertEquals(View.GONE, options.noLineButton.getVisibility());
        // the label that the layout gives under its key (no language entry holds it), handed on to the guide
        assertEquals("No internet access", options.noAccessButton.getText().toString());

        tap(options.requireActivity(), "No internet access");
        FixedTroubleshootingHelperGuideMenuFragment guide =
                ScreenFlow.await(options.requireActivity(), FixedTroubleshootingHelperGuideMenuFragment.class);
        assertEquals("No internet access", guide.issueText);
        // restart the router, then check its lights, each with the router's manual that the backend names
        assertEquals(2, guide.contentLayout.getChildCount());
        assertEquals("https://manuals.example/router/restart", guide.contentLayout.getChildAt(0)
                .findViewById(R.id.view_fixed_troubleshooting_helper_guide_entry_button).getTag());
        // the problem remains: "Call a technician" opens the technicians' chat
        ScreenFlow.tap(ScreenFlow.scrollToShown(guide.requireView(), R.id.fragment_menu_fixed_troubleshooting_helper_guide_problem_remains_button));
        Activity call = ScreenFlow.await(guide.requireActivity(), SupportMultiCallMenuFragment.class).requireActivity();
        tap(call, "Call a technician");
        assertEquals("https://www.example.com/fibre/technicians", SupportPopupFragmentTest.browsed(call));
    }

    @Test
    public void theWifiSettingsSaveTheHomeNetworksNewPasswordAndKeepIt() throws Exception {
        backend.area(FixedArea.class).setCommonIssue(false);
        Activity menu = openFixedHome();
        tap(menu, "NET");
        tap(menu, "Wi-Fi settings");
        WifiSettingsFragment settings = ScreenFlow.await(menu, WifiSettingsFragment.class);
        assertNotNull(settings);
        // the tabs are below the screen's header: the user scrolls down to them
        settings.recyclerView.scrollToPosition(settings.recyclerView.getRowCount() - 1);
        WifiSettingsFragment2 page = ScreenFlow.await(settings.requireActivity(), WifiSettingsFragment2.class);
        assertNotNull(page);
        Activity wifi = settings.requireActivity();
        // a tab for the home network and one for the guests', the first showing the home network
        com.google.android.material.tabs.TabLayout tabs = wifi.findViewById(R.id.wifi_settings_tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Guest Wi-Fi", tabs.getTabAt(1).getText().toString());
        TextView ssid = page.requireView().findViewById(R.id.wifi_settings_ssid_text);
        assertEquals("Casa-Silva", ssid.getText().toString());

        ScreenFlow.tapShown(wifi.getWindow().getDecorView(), R.id.wifi_settings_edit_button);
        WifiSettingsEditQuickActionFragment edit = ScreenFlow.await(wifi, WifiSettingsEditQuickActionFragment.class);
        assertNotNull(edit);
        // as it opens, no blank line: the strength meter's caption has its words before the user types
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(edit.requireView(), R.id.wifi_settings_edit_button_cancel) != null, 10));
        assertNull(ScreenFlow.shownView(edit.requireView(), v -> v instanceof TextView && ((TextView) v).length() == 0));
        ((TextView) edit.requireView().findViewById(R.id.wifi_settings_edit_password_text)).setText("Flores#2025");
        assertNotNull(ScreenFlow.shownView(edit.requireView(), "Strong password"));
        ScreenFlow.tapShown(edit.requireView().getRootView(), R.id.wifi_settings_edit_button_confirm);
        assertTrue(AppStart.runUntil(() -> "Flores#2025".equals(backend.area(FixedArea.class).network("Casa-Silva").get("password")), 20));
        assertTrue(AppStart.runUntil(() -> "Flores#2025".equals(new KeyValueStore().getValue(FixedArea.SERVICE, "Casa-Silva", "false", "[2.4GHz, 5GHz]")), 20));
    }

    @Test
    public void theHomeNetworksStoredPasswordIsKeptWhenTheGuestNetworksIsSaved() {
        KeyValueStore store = new KeyValueStore();
        store.putValue(FixedArea.SERVICE, "Casa-Silva", "false", "[2.4GHz, 5GHz]", "Flores#2025");
        store.putValue(FixedArea.SERVICE, "Casa-Silva-Convidados", "true", "[2.4GHz]", "Visitas#2025");
        assertEquals("Flores#2025", store.getValue(FixedArea.SERVICE, "Casa-Silva", "false", "[2.4GHz, 5GHz]"));
        assertEquals("Visitas#2025", store.getValue(FixedArea.SERVICE, "Casa-Silva-Convidados", "true", "[2.4GHz]"));
    }

    @Test
    public void theDashboardsFibreCardOpensTheHomeWithEachBundlesEquipmentAndItsManual() throws Exception {
        backend.area(FixedArea.class).setCommonIssue(false);
        HomeActivity home = ScreenFlow.signInOnService(FixedArea.SERVICE);
        View dashboard = home.getWindow().getDecorView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(dashboard, "Fibra") != null, 20));
        ScreenFlow.tapShown(dashboard, "Fibra");
        Activity menu = ScreenFlow.await(home, FixedServiceFragment.class).requireActivity();
        AppStart.runFor(2);
        tap(menu, "TV");
        tap(menu, "VOICE");
        // the TV box and the phone line, each working: its manual and the resolution entry, no fault
        View window = menu.getWindow().getDecorView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.scrollToShown(window,
                "Phone manual") != null, 10));
        assertNotNull(ScreenFlow.scrollToShown(window, "TV box manual"));
        assertFalse(ScreenFlow.allTexts(window).contains("texts.error.fixed.service.diagnosis.code"));
        // the box's row opens its model's manual in the app's browser
        ScreenFlow.tapShown(window, "TV box manual");
        assertTrue(AppStart.runUntil(() -> org.robolectric.Shadows.shadowOf(menu).peekNextStartedActivity() != null, 10));
        assertEquals("https://manuals.example/box/UHD", org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity()
                .getStringExtra(com.ixvoza.mCare.ui.BrowserActivity.urlKey));
    }

    @Test
    public void aFaultyRoutersTroubleshootOpensItsGuideAndACutOffLineOffersToPayTheBill() throws Exception {
        FixedArea fixed = backend.area(FixedArea.class);
        fixed.setCommonIssue(false);
        fixed.routerFault = "ONT_LOS";
        try {
            Activity menu = openFixedHome();
            // the internet's row opens on its own with the router's fault
            assertTrue(AppStart.runUntil(() -> ScreenFlow.scrollToShown(menu.getWindow().getDecorView(), "The fibre signal doesn't reach your router.") != null, 20));
            tap(menu, "Troubleshoot");
            // the fibre terminal's restart, with the router's manual for it
            FixedTroubleshootingHelperGuideMenuFragment guide = ScreenFlow.await(menu, FixedTroubleshootingHelperGuideMenuFragment.class);
            assertEquals("https://manuals.example/router/ont", guide.contentLayout.getChildAt(0)
                    .findViewById(R.id.view_fixed_troubleshooting_helper_guide_entry_button).getTag());
            // the phone line's fault too, on the home opened again: its row, and Troubleshoot's alarms' guide with the phone's step
            fixed.phoneFault = "VOIP_DOWN";
            Activity home = ScreenFlow.await(ScreenFlow.open("mcare://page/FixedService_Home"), FixedServiceFragment.class).requireActivity();
            assertTrue(AppStart.runUntil(() -> ScreenFlow.scrollToShown(home.getWindow().getDecorView(), "Your home phone has no line.") != null, 20));
            tap(home, "Troubleshoot");
            FixedTroubleshootingHelperGuideMenuFragment alarms = ScreenFlow.await(home, FixedTroubleshootingHelperGuideMenuFragment.class);
            assertTrue(ScreenFlow.texts(alarms.contentLayout).contains("Check that the phone's cable is plugged into the router."));
            // the line cut off, not for a bill: Troubleshoot tells so
            fixed.hotlined = true;
            alarms.requireActivity().getOnBackPressedDispatcher().onBackPressed();
            tap(home, "Troubleshoot");
            SupportCallMenuFragment cutOff = ScreenFlow.await(home, SupportCallMenuFragment.class);
            assertNotNull(ScreenFlow.shownView(cutOff.requireView(), "Your line is cut off"));
            assertNotNull(ScreenFlow.shownView(cutOff.requireView(), "Your line was cut off. Call us to find out why and to have it back."));
            // the line cut off for an unpaid bill: Troubleshoot offers to pay it, which opens the bills
            fixed.hotlinedNoPayment = true;
            cutOff.requireActivity().getOnBackPressedDispatcher().onBackPressed();
            tap(home, "Troubleshoot");
            tap(ScreenFlow.await(home, SupportCallMenuFragment.class).requireActivity(), "Pay bill");
            assertNotNull(ScreenFlow.await(home, BillingHomeFragment.class));
        } finally {
            fixed.routerFault = fixed.phoneFault = null;
            fixed.hotlined = fixed.hotlinedNoPayment = false;
        }
    }

    @Test
    public void aFaultyTvBoxsAlarmGuideLeadsOnToTheSupportCall() throws Exception {
        FixedArea fixed = backend.area(FixedArea.class);
        fixed.setCommonIssue(false);
        fixed.boxFault = "BOX_NO_SIGNAL";
        try {
            Activity menu = openFixedHome();
            tap(menu, "Troubleshoot");
            FixedTroubleshootingHelperGuideMenuFragment alarms = ScreenFlow.await(menu, FixedTroubleshootingHelperGuideMenuFragment.class);
            // the problem remains: the support call, not the same alarms' guide again
            ScreenFlow.tap(ScreenFlow.scrollToShown(alarms.requireView(), R.id.fragment_menu_fixed_troubleshooting_helper_guide_problem_remains_button));
            assertNotNull(ScreenFlow.await(alarms.requireActivity(), SupportMultiCallMenuFragment.class));
        } finally {
            fixed.boxFault = null;
        }
    }

    @Test
    public void myPlansUsageTabShowsTheServicesPlanAndItsChannelPacks() throws Exception {
        backend.area(FixedArea.class).setCommonIssue(false);
        ScreenFlow.signInOnService(FixedArea.SERVICE);
        Activity plan = ScreenFlow.await(ScreenFlow.open("mcare://page/My_Plan_Usage"),
                com.ixvoza.mCare.ui.fragments.myplan.MyPlanUsagePageFragment.class).requireActivity();
        View usage = plan.getWindow().getDecorView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.scrollToShown(usage, "Sport TV") != null, 10));
        String shown = ScreenFlow.texts(usage);
        assertTrue(shown, shown.contains("TV, net and voice\nTV\nNET\nVOICE") && !shown.contains("Data"));
        // a pack's row opens its page
        ScreenFlow.tapShown(usage, "Sport TV");
        assertEquals("https://www.example.com/tv/packs/sport", org.robolectric.Shadows.shadowOf(plan).getNextStartedActivity()
                .getStringExtra(com.ixvoza.mCare.ui.BrowserActivity.urlKey));
    }

    /** Signs in, switches to the fixed service and follows FixedService_Home; returns the activity that shows it. */
    private static Activity openFixedHome() {
        try {
            ScreenFlow.signInOnService(FixedArea.SERVICE);
            Activity[] shown = {ScreenFlow.open("mcare://page/FixedService_Home")};
            FixedServiceFragment fixed = ScreenFlow.await(shown[0], FixedServiceFragment.class);
            assertNotNull(fixed);
            AppStart.runFor(2);
            return fixed.requireActivity();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the view that shows this text once the screen has it, scrolling down to it as a user does. */
    private static void tap(Activity activity, String text) {
        View window = activity.getWindow().getDecorView();
        AppStart.runUntil(() -> ScreenFlow.scrollToShown(window, text) != null, 20);
        ScreenFlow.tapShown(window, text);
    }
}
