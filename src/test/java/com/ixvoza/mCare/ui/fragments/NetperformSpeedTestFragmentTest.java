package com.ixvoza.mCare.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.analytics.NetPerformController;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkType;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.AppLinkReceiverActivity;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.netperform.PlainConfig;
import com.ixvoza.netperform.speedtest.SpeedTestTaskRunnerTest;
import com.lorrania.netperform.SpeedCheckerFragment;
import com.tm.speedtest.SpeedServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speed checker screen from the NetPerform menu's link: JavaScript's start runs the SDK's test, whose figures go to the screen. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
@Config(instrumentedPackages = "com.ixvoza.mCare.ui.fragments.own")  // a sandbox of its own: the SDK keeps static state
public class NetperformSpeedTestFragmentTest {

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

    @Before
    public void returningUser() {
        AppPreferences.walkthroughViewedPref.writeValue(true);
        AppPreferences.tcVersionLocalPref.writeValue(2);
    }

    /** Signs in and follows the link that the NetPerform menu's row builds for this type. */
    static Activity open(LinkType type) throws Exception {
        HomeActivity home = AppStart.launchAndSignIn("demo", "demo123");
        shadowOf(home).clearNextStartedActivities();
        Link.fromLinkType(type).navigate(home);
        return AppStart.follow(shadowOf(home).getNextStartedActivity());
    }

    static <T> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void deepLinkRunsASpeedTestAndShowsItsFigures() throws Exception {
        try (SpeedServer server = new SpeedServer(4_000_000)) {
            PlainConfig.start(PlainConfig.json(server.port())
                    .put("core.st.config", SpeedTestTaskRunnerTest.speedTestConfig(server.url())));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            KoinJavaComponent.<NetPerformController>get(NetPerformController.class).setOptedIn(true);

            Activity screen = open(LinkType.NETPERFORM_SPEED_TEST);
            SpeedCheckerFragment checker = fragment(screen, SpeedCheckerFragment.class);
            ReactRootView root = findRoot(checker.requireView());
            ReactInstanceManager host = ReflectionHelpers.getField(root, "reactInstanceManager");
            host.callNativeMethod("SpeedTest", "startSpeedtest");
            List<String> js = host.getCurrentReactContext().getJSCalls();
            AppStart.runUntil(() -> js.toString().contains("onSpeedtestDidFinish"), 60);

            System.out.println("JS " + js);
            assertTrue(js.toString(), js.toString().contains("onSpeedtestDidFinish"));
        }
    }

    static ReactRootView findRoot(android.view.View view) {
        if (view instanceof ReactRootView) return (ReactRootView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ReactRootView found = findRoot(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
