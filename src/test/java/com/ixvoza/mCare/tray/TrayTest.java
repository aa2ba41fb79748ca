package com.ixvoza.mCare.tray;

import android.content.Intent;

import androidx.databinding.DataBindingUtil;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.databinding.ConfirmationBottomSheetDialogFragmentBinding;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.react.ReactScreen;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment;
import com.ixvoza.mCare.ui.fragments.LoginFragment;
import com.ixvoza.mCare.utils.StringUtils;
import com.lorvolix.mva10.framework.tray.vo.SubTrayConfig;
import com.lorvolix.mva10.framework.tray.vo.TrayManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's navigation tray: the trays the app builds from the session and the my-account tray's actions. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class TrayTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer("demo", "demo123");
        backend.start(BackendServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void traysAreBuiltFromTheSessionAndMyAccountOpensTheSettings() throws Exception {
        AppPreferences.walkthroughViewedPref.writeValue(true);
        AppPreferences.tcVersionLocalPref.writeValue(2);
        HomeActivity home = AppStart.launchAndSignIn("demo", "demo123");
        shadowOf(home).clearNextStartedActivities();

        Map<String, SubTrayConfig> trays = TrayManager.INSTANCE.getTrayItemMap();
        // the session's portfolio is loaded: the portfolio tray offers its button, not the retry of a failed load
        assertNotEquals("RETRY", trays.get("tr_portfolio").getButtonExtraData().get("action"));
        List<String> actions = new ArrayList<>();
        SubTrayConfig.SubTrayItem settings = null;
        for (SubTrayConfig.SubTrayItem item : trays.get("tr_myaccount").getSubTrayItems()) {
            actions.add(item.getExtraData().get("ACTION_DEEPLINK"));
            settings = actions.size() == 1 ? item : settings;
        }
        assertEquals(Arrays.asList("SETTINGS", "CREDITCARDS", "LOGOUT"), actions);

        // the tray's click on the item, as its view model hands it to the tray's action
        HashMap<String, String> click = new HashMap<>(settings.getExtraData());
        click.put("action", "ITEM_ROOT_ACTION");
        for (TrayManager.Action action : TrayManager.INSTANCE.getActions()) {
            if (action.getTrayItemId().equals("tr_myaccount")) {
                action.getSubTrayAction().onMapReady(home.findViewById(R.id.activity_home_view_flipper_primary), click);
            }
        }
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ReactActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ReactScreen.APP_SETTINGS.toString(), opened.getStringExtra("JourneyModuleName"));
    }

    /** The my-account tray's logout asks in the confirmation sheet: cancel keeps the session, confirm logs out. */
    @Test
    public void logoutAsksInTheConfirmationSheetThenLogsOut() throws Exception {
        HomeActivity home = ScreenFlow.signIn();
        shadowOf(home).clearNextStartedActivities();
        int logouts = backend.getLogoutCount();

        ConfirmationBottomSheetDialogFragmentBinding sheet = openLogoutSheet(home);
        assertTrue(ScreenFlow.texts(sheet.getRoot()).contains(StringUtils.getText("texts.mva10.logout.title")));
        sheet.negativeButton.performClick();
        AppStart.runFor(1);
        assertEquals(null, ScreenFlow.fragment(home, ConfirmationDialogFragment.class));

        openLogoutSheet(home).positiveButton.performClick();
        AppStart.runFor(1);
        AppStart.deliver(home, shadowOf(home).getNextStartedActivity());
        assertTrue(AppStart.runUntil(() -> backend.getLogoutCount() == logouts + 1, 10));
        assertTrue(AppStart.runUntil(() -> ScreenFlow.fragment(home, LoginFragment.class) != null, 10));
    }

    /** Clicks the my-account tray's LOGOUT item as the tray hands it on; returns the sheet's binding. */
    private static ConfirmationBottomSheetDialogFragmentBinding openLogoutSheet(HomeActivity home) {
        for (SubTrayConfig.SubTrayItem item : TrayManager.INSTANCE.getTrayItemMap().get("tr_myaccount").getSubTrayItems()) {
            if ("LOGOUT".equals(item.getExtraData().get("ACTION_DEEPLINK"))) {
                HashMap<String, String> click = new HashMap<>(item.getExtraData());
                click.put("action", "ITEM_ROOT_ACTION");
                for (TrayManager.Action action : TrayManager.INSTANCE.getActions()) {
                    if (action.getTrayItemId().equals("tr_myaccount")) {
                        action.getSubTrayAction().onMapReady(home.findViewById(R.id.activity_home_view_flipper_primary), click);
                    }
                }
            }
        }
        AppStart.runFor(1);
        ConfirmationDialogFragment dialog = ScreenFlow.fragment(home, ConfirmationDialogFragment.class);
        assertNotNull(dialog);
        return DataBindingUtil.getBinding(dialog.requireView());
    }
}
