package com.ixvoza.mCare.tray;

import android.content.Intent;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.react.ReactScreen;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.HomeActivity;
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
}
