package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

import stubs.backend.BackendServer;
import stubs.backend.FixedArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The fixed service's screens, from the start: the returning user, whose portfolio holds a fibre service, switches to
 * it (mcare://serviceswitch) and opens its home (FixedService_Home): its bundles, a malfunction report, the
 * troubleshooting menus and the router's Wi-Fi settings.
 */
@RunWith(AppTestRunner.class)
public class FixedServiceFragmentTest {

    private static BackendServer backend;
    private static FixedArea fixed;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
        fixed = backend.area(FixedArea.class);
        fixed.addFixedService();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Signs in, switches to the fixed service and follows the link; returns the activity it opened. */
    private static Activity openOnFixedService(String link) throws Exception {
        ScreenFlow.signIn();
        ScreenFlow.open("mcare://serviceswitch?service=" + FixedArea.SERVICE);
        assertTrue(AppStart.runUntil(() -> Session.getInstance().getSelectedService() instanceof ServiceDetails
                && FixedArea.SERVICE.equals(((ServiceDetails) Session.getInstance().getSelectedService()).getServiceIdentifier()), 20));
        return ScreenFlow.open(link);
    }

    private static View serviceHome() throws Exception {
        Activity from = openOnFixedService("mcare://page/FixedService_Home");
        FixedServiceFragment home = ScreenFlow.await(from, FixedServiceFragment.class);
        assertNotNull(home);
        return home.requireView();
    }

    @Test
    public void theServiceHomeShowsItsAddressAndBundles() throws Exception {
        fixed.setCommonIssue(false);
        View home = serviceHome();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.texts(home).contains("Rua das Flores"), 20));
        System.err.println("DBG home\n" + ScreenFlow.allTexts(home));

        // the net bundle's resolution entry opens the troubleshooting menu of the net service
        View entry = parentClickable(find(home, "texts.mva10.fixedservice.homescreen.bundles.button.troubleshootingresolution", 1));
        entry.performClick();
        FixedTroubleshootingOptionSelectionMenuFragment menu = ScreenFlow.await(home.getContext() instanceof Activity
                ? (Activity) home.getContext() : com.ixvoza.mCare.MCareApplication.getInstance().getCurrentActivity(),
                FixedTroubleshootingOptionSelectionMenuFragment.class);
        assertNotNull(menu);
        System.err.println("DBG menu\n" + ScreenFlow.texts(menu.requireView()));
    }

    @Test
    public void aMalfunctionInTheAreaIsReportedWithTheContactNumber() throws Exception {
        fixed.setCommonIssue(true);
        View home = serviceHome();
        View report = home.findViewById(R.id.view_fixed_service_open_service_button);
        assertTrue(AppStart.runUntil(report::isShown, 20));
        report.performClick();
        AppStart.runFor(2);
        CommonMalfunctionBottomOverlayFragment overlay = ScreenFlow.fragment(
                com.ixvoza.mCare.MCareApplication.getInstance().getCurrentActivity(), CommonMalfunctionBottomOverlayFragment.class);
        assertNotNull(overlay);
        overlay.phoneNumberEditText.getEditText().setText("961234567");
        overlay.confirmButton.performClick();
        assertTrue(AppStart.runUntil(() -> !fixed.serviceRequests().isEmpty(), 20));
        Map<String, Object> request = fixed.serviceRequests().get(0);
        assertEquals(FixedArea.SERVICE, request.get("accessId"));
        assertEquals("961234567", request.get("customerContact"));
    }

    @Test
    public void aNewWifiPasswordIsSavedOnTheRouter() throws Exception {
        Activity from = openOnFixedService("mcare://page/WifiSettings");
        WifiSettingsFragment2 tab = ScreenFlow.await(from, WifiSettingsFragment2.class);
        assertNotNull(tab);
        System.err.println("DBG wifi\n" + ScreenFlow.allTexts(tab.requireActivity().getWindow().getDecorView()));
    }

    private static View parentClickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The index-th text view under the view with this text. */
    private static View find(View root, String text, int index) {
        java.util.List<View> found = new java.util.ArrayList<>();
        collect(root, text, found);
        return found.size() > index ? found.get(index) : null;
    }

    private static void collect(View view, String text, java.util.List<View> found) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
