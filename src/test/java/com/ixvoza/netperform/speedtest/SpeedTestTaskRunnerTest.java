package com.ixvoza.netperform.speedtest;

import android.Manifest;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.analytics.NetPerformController;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.netperform.speedtest.result.TaskResult;
import com.tm.speedtest.SpeedTestConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.NetPerformArea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A speed test from the SDK's builder, on the app's configuration, when its server (127.0.0.1) is down or up; and its configuration's export. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
@Config(instrumentedPackages = "com.ixvoza.netperform.speedtest.own")  // a sandbox of its own: the SDK keeps static state
public class SpeedTestTaskRunnerTest {

    static class Events implements SpeedTestListener {
        final List<String> seen = new ArrayList<>();
        boolean done;

        @Override public void onSpeedTestDidNotStart(@NonNull SpeedTestNotStartReason r) { seen.add("notStarted " + r); done = true; }
        @Override public void onSpeedtestDidCancel(@NonNull String key, @NonNull SpeedTestCancelReason r) { seen.add("cancel " + r); done = true; }
        @Override public void onSpeedtestDidFinish(@NonNull String key) { seen.add("finish"); done = true; }
        @Override public void onSpeedtestDidStart(@NonNull String key) { seen.add("start"); }
        @Override public void onSpeedtestServerRequestDidFinish() { }
        @Override public void onSpeedtestServerRequestDidStart() { }
        @Override public void onSpeedtestTask(@NonNull SpeedTestTaskRunner.SpeedTestTaskType t, double p, double e) { }
        @Override public void onSpeedtestTaskDidFinish(@NonNull SpeedTestTaskRunner.SpeedTestTaskType t, @NonNull TaskResult r) { seen.add(t.name()); }
        @Override public void onSpeedtestTaskDidStart(@NonNull SpeedTestTaskRunner.SpeedTestTaskType t) { }
        @Override public WebView getWebView() { return null; }
    }

    @Test
    public void aServerDownEndsWithTheEnginesError() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        KoinJavaComponent.<NetPerformController>get(NetPerformController.class).setOptedIn(true);
        AppStart.runUntil(NetPerformContext::isActive, 10);
        Events events = new Events();
        assertTrue(new SpeedTestBuilder(RuntimeEnvironment.getApplication(), events).build().startSpeedTest());
        AppStart.runUntil(() -> events.done, 60);
        // nothing answers where the app's configuration points: the download fails and the test ends with its error
        assertEquals(List.of("start", "DOWNLOAD", "cancel CANCELED_ERROR"), events.seen);
    }

    @Test
    @Config(instrumentedPackages = "com.ixvoza.netperform.speedtest.up")  // a sandbox of its own
    public void theHttpPingOfARunAgainstTheLocalServerReadsItsAnswer() throws Exception {
        BackendServer backend = ScreenFlow.startBackend();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            KoinJavaComponent.<NetPerformController>get(NetPerformController.class).setOptedIn(true);
            AppStart.runUntil(NetPerformContext::isActive, 10);
            Events events = new Events();
            assertTrue(new SpeedTestBuilder(RuntimeEnvironment.getApplication(), events).build().startSpeedTest());
            AppStart.runUntil(() -> events.done, 60);
            assertTrue(events.seen.toString(), events.seen.contains("PING_HTTP"));
            List<String> messages = backend.area(NetPerformArea.class).messages;
            assertTrue(messages.toString(), AppStart.runUntil(() -> messages.toString().contains("msg{t{SPEEDTEST}"), 10));
            // the ping URL has no path: it asks for the server's root, which answers 200 with a body of 2 bytes
            String ping = messages.toString().replaceAll("(?s).*PingHTTP\\{", "");  // the report's HTTP ping part
            assertTrue(ping, ping.matches("(?s).*conn\\{.*httpStatusCode\\{200}contentLength\\{2}.*"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aConfigurationExportedAndAppliedToAnotherKeepsItsSettings() {
        SpeedTestConfig config = new SpeedTestConfig();
        config.setWebpages(new String[]{"http://127.0.0.1:18481/page.html"});
        config.setRequestMapping(false);
        config.setWebpagesJsEnabled(true);
        config.setDnsCustEa(true);
        config.setFlagDnsRequest(true);
        SpeedTestConfig copy = new SpeedTestConfig();
        copy.applyJson(config.toJson());
        assertArrayEquals(new String[]{"http://127.0.0.1:18481/page.html"}, copy.getWebpages());
        assertFalse(copy.isRequestMapping());
        assertTrue(copy.isWebpagesJsEnabled());
        assertTrue(copy.isDnsCustEa());
        assertTrue(copy.isFlagDnsRequest());
    }
}
