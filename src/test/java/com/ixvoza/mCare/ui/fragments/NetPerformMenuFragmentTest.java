package com.ixvoza.mCare.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableArray;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mvax.NetPerformDataXTest;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.netperform.speedtest.result.PingResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.backend.BackendServer;
import stubs.backend.NetPerformArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The network home from the start: a returning user signs in, opens the NetPerform menu and taps a row; the
 * service is off, so the app asks first (and, for the data usage, sends the user to the app's settings page for the
 * permissions), sends the opt-in to the backend, starts the SDK and opens the row's screen.
 * Each test has a sandbox of its own (its own instrumentedPackages): the SDK keeps static state.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {NetPerformDataXTest.StatsManagerShadow.class, NetPerformDataXTest.StatsShadow.class})
public class NetPerformMenuFragmentTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Signs in, opens the menu, taps the row and confirms: the app sends the opt-in to the backend and starts the SDK
     * on the app's own configuration, whose consent reaches the report URL; returns the React instance of the screen
     * the row opened. The permissions are granted beforehand, or (inSettings) on the app's settings page that the
     * permissions' disclaimer opens once the user has denied them for good on the system's prompt, from which the
     * user comes back.
     */
    static ReactInstanceManager tapRow(String row, Class<?> screen, boolean inSettings) throws Exception {
        ScreenFlow.signIn();
        if (!inSettings) {
            grantPermissions();
        }
        Activity menu = ScreenFlow.open("mcare://page/NetPerform_Home");
        tapAndConfirm(menu, row);
        if (inSettings) {
            confirmDisclaimer();
            Intent prompt = shadowOf(menu).getNextStartedActivity();  // the system's prompt, denied for good
            String[] asked = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] denied = new int[asked.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            shadowOf(menu).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, denied));
            tapAndConfirm(menu, row);
            confirmDisclaimer();
            Intent settings = shadowOf(menu).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            grantPermissions();
            // the system answers the return from its settings page with no data
            shadowOf(menu).receiveResult(settings, Activity.RESULT_CANCELED, null);
        }
        AppStart.runUntil(() -> shadowOf(menu).peekNextStartedActivity() != null || ScreenFlow.fragment(menu, screen) != null, 30);
        assertEquals(true, backend.area(NetPerformArea.class).consents.get("optin"));
        assertTrue(NetPerformContext.isActive());
        List<String> messages = backend.area(NetPerformArea.class).messages;
        assertTrue(messages.toString(), AppStart.runUntil(() -> messages.toString().contains("msg{t{OPT_IN}"), 10));
        Intent next = shadowOf(menu).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {  // the system's settings (notifications) aside
            next = shadowOf(menu).getNextStartedActivity();
        }
        Activity shown = next == null ? menu : AppStart.follow(next);
        assertTrue(ScreenFlow.fragment(shown, screen) != null);
        // the speed checker shows its view after its loading time
        AppStart.runUntil(() -> find(shown.getWindow().getDecorView(), ReactRootView.class) != null, 10);
        return find(shown.getWindow().getDecorView(), ReactRootView.class).getReactInstanceManager();
    }

    /** Taps the menu's row and confirms the dialog that turns the service on. */
    private static void tapAndConfirm(Activity menu, String row) {
        RecyclerScrollView list = find(menu.getWindow().getDecorView(), RecyclerScrollView.class);
        list.getLayoutManager().scrollToPositionWithOffset(list.getAllRows().size() - 1, 0);  // the menu's rows come last
        AppStart.runFor(1);
        ScreenFlow.tapShown(menu.getWindow().getDecorView(), row);
        AppStart.runFor(1);
        ScreenFlow.tapShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.view_dialog_button_positive);
    }

    /** Confirms the permissions' disclaimer. */
    private static void confirmDisclaimer() {
        AppStart.runFor(1);
        ScreenFlow.tapShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
    }

    private static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG);
    }

    @Test
    @Config(instrumentedPackages = "com.ixvoza.mCare.ui.fragments.netperform.speed")
    public void speedCheckerRowRunsATestAgainstTheLocalServer() throws Exception {
        ReactInstanceManager react = tapRow("Speed checker", NetperformSpeedTestFragment.SafeSpeedCheckerFragment.class, false);
        react.callNativeMethod("SpeedTest", "startSpeedtest");
        AppStart.runUntil(() -> react.getCurrentReactContext().getJSCalls().toString().contains("onSpeedtestDidFinish"), 60);
        String shown = react.getCurrentReactContext().getJSCalls().toString();
        assertTrue(shown, shown.matches("(?s).*taskType=DOWNLOAD.*throughput=[1-9].*taskType=UPLOAD.*throughput=[1-9].*onSpeedtestDidFinish.*"));
        assertTrue(backend.area(NetPerformArea.class).uploaded.get() > 0);
        // the ICMP ping runs the machine's ping command on the address that the configuration names
        AtomicReference<Object> icmp = new AtomicReference<>();
        react.callNativeMethod("SpeedTest", "getPingResult", new PromiseImpl(args -> icmp.set(args[0]), args -> icmp.set(args[0])));
        PingResult ping = (PingResult) icmp.get();  // parsed from ping's statistics line
        assertTrue(ping.toString(), 0 < ping.getMinDelayMillis() && ping.getMinDelayMillis() <= ping.getAverageDelayMillis());
        assertTrue(shown, shown.contains("taskType=PING_ICMP, ping=" + ping.getAverageDelayMillis()));
        // the history lists the test with its ICMP figure; its result goes to the report URL
        AtomicReference<Object> history = new AtomicReference<>();
        react.callNativeMethod("SpeedTestHistory", "getSpeedTests", new PromiseImpl(args -> history.set(args[0]), args -> history.set(args[0])));
        List<Object> listed = ((ReadableArray) history.get()).toArrayList();
        assertEquals(1, listed.size());
        assertEquals(ping.getMinDelayMillis(), (Double) ((Map<?, ?>) listed.get(0)).get("icmpResult"), 0.001);
        // JavaScript deletes the entry by the time stamp that the list gave it
        react.callNativeMethod("SpeedTestHistory", "deleteSpeedTestEntryByTimestamp", ((Map<?, ?>) listed.get(0)).get("timeStamp"));
        react.callNativeMethod("SpeedTestHistory", "getSpeedTests", new PromiseImpl(args -> history.set(args[0]), args -> history.set(args[0])));
        assertEquals(0, ((ReadableArray) history.get()).size());
        List<String> messages = backend.area(NetPerformArea.class).messages;
        assertTrue(messages.toString(), AppStart.runUntil(() -> messages.toString().contains("msg{t{SPEEDTEST}"), 10));
    }

    @Test
    @Config(instrumentedPackages = "com.ixvoza.mCare.ui.fragments.netperform.usage")
    public void usageRowWithThePermissionsGrantedInSettingsShowsTheWeeksDataUsage() throws Exception {
        long weekStart = app.datausage.time.TimeUtils.startOfWeek(System.currentTimeMillis());
        NetPerformDataXTest.add(android.net.ConnectivityManager.TYPE_MOBILE, 10001, weekStart + 3_600_000L, 700, 300);
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService(android.content.Context.NETWORK_STATS_SERVICE,
                org.robolectric.shadow.api.Shadow.newInstanceOf(android.app.usage.NetworkStatsManager.class));
        ReactInstanceManager react = tapRow("Data usage", NetperformUsageFragment.class, true);
        // the screen's title
        View screen = ScreenFlow.fragment(com.ixvoza.mCare.MCareApplication.getInstance().getCurrentActivity(), NetperformUsageFragment.class).requireView();
        assertTrue(ScreenFlow.texts(screen), ScreenFlow.shownView(screen, "Data usage") != null);
        assertTrue(react.getCurrentReactContext().getJSCalls().toString().contains("USAGE_TAB_ACTIVE, true"));
        AtomicReference<Object> usage = new AtomicReference<>();
        react.callNativeMethod("NetPerformData", "requestDataUsage", "TIME_FRAME_WEEK",
                new PromiseImpl(args -> usage.set(args[0]), args -> usage.set(args[0])));
        AppStart.runUntil(() -> usage.get() != null, 10);
        assertTrue(String.valueOf(usage.get()), String.valueOf(usage.get()).contains("1000"));
    }

    @Test
    @Config(instrumentedPackages = "com.ixvoza.mCare.ui.fragments.netperform.prompt")
    public void usageRowConfirmedForTheFirstTimeShowsTheSystemsPrompt() throws Exception {
        ScreenFlow.signIn();
        Activity menu = ScreenFlow.open("mcare://page/NetPerform_Home");
        tapAndConfirm(menu, "Data usage");
        confirmDisclaimer();
        // the system's prompt, not the app's settings page: the permissions were never asked for
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(menu).getNextStartedActivity().getAction());
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
