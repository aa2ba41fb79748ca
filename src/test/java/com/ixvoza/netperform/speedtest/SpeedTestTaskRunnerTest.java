package com.ixvoza.netperform.speedtest;

import android.Manifest;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.analytics.NetPerformController;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.netperform.PlainConfig;
import com.ixvoza.netperform.speedtest.result.DataTransferResult;
import com.ixvoza.netperform.speedtest.result.PingResult;
import com.ixvoza.netperform.speedtest.result.TaskResult;
import com.ixvoza.netperform.speedtest.history.SpeedTestEntry;
import com.ixvoza.netperform.speedtest.history.SpeedTestHistory;
import com.tm.speedtest.SpeedServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A speed test from the SDK's builder against servers on 127.0.0.1 that the configuration names. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
@Config(instrumentedPackages = "com.ixvoza.netperform.speedtest.own")  // a sandbox of its own: the SDK keeps static state
public class SpeedTestTaskRunnerTest {

    public static JSONObject speedTestConfig(String base) throws Exception {
        return new JSONObject()
                .put("core.st.urls", new JSONArray().put("0;" + base + ";0;xx"))
                .put("tm.core.st.requestmapping", 0)
                .put("tm.core.st.flag.dl", 1).put("tm.core.st.flag.ul", 1).put("tm.core.st.flag.httping", 1)
                .put("tm.core.st.flag.ping", 0).put("tm.core.st.flag.dnsrequest", 0).put("tm.core.st.flag.feedback", 0)
                .put("tm.core.st.flag.exitonerror", 1)
                .put("core.st.dl.file.wifi", "/testfolder/f.bin").put("core.st.dl.file.cell.2g3g", "/testfolder/f.bin")
                // the upload ends on its time, which moves only as the test runs the looper (100 ms a step, about four
                // times as fast as real time): a volume limit reached between two of its steps left no interval to
                // measure, and a window of 2 s left a slow machine's upload thread no write across a step
                .put("core.st.dl.timeout.ms", 2000).put("core.st.ul.timeout.ms", 6000)
                .put("core.st.ul.mb.max.wifi", 1000).put("core.st.ul.mb.max.cell.2g3g", 1000).put("core.st.ul.mb.max.cell.4g5g", 1000);
    }

    static class Events implements SpeedTestListener {
        final List<String> seen = new ArrayList<>();
        final List<TaskResult> results = new ArrayList<>();
        boolean done;
        String key;

        @Override public void onSpeedTestDidNotStart(@NonNull SpeedTestNotStartReason r) { seen.add("notStarted " + r); done = true; }
        @Override public void onSpeedtestDidCancel(@NonNull String key, @NonNull SpeedTestCancelReason r) { seen.add("cancel " + r); done = true; }
        @Override public void onSpeedtestDidFinish(@NonNull String key) { seen.add("finish"); done = true; }
        @Override public void onSpeedtestDidStart(@NonNull String key) { seen.add("start"); this.key = key; }
        @Override public void onSpeedtestServerRequestDidFinish() { }
        @Override public void onSpeedtestServerRequestDidStart() { }
        @Override public void onSpeedtestTask(@NonNull SpeedTestTaskRunner.SpeedTestTaskType t, double p, double e) { }
        @Override public void onSpeedtestTaskDidFinish(@NonNull SpeedTestTaskRunner.SpeedTestTaskType t, @NonNull TaskResult r) { seen.add(t.name()); results.add(r); }
        @Override public void onSpeedtestTaskDidStart(@NonNull SpeedTestTaskRunner.SpeedTestTaskType t) { }
        @Override public WebView getWebView() { return null; }
    }

    static Events run(String base, int reportPort) throws Exception {
        return run(speedTestConfig(base), reportPort);
    }

    static Events run(JSONObject speedTestConfig, int reportPort) throws Exception {
        PlainConfig.start(PlainConfig.json(reportPort).put("core.st.config", speedTestConfig));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        KoinJavaComponent.<NetPerformController>get(NetPerformController.class).setOptedIn(true);
        AppStart.runUntil(NetPerformContext::isActive, 10);
        Events events = new Events();
        boolean started = new SpeedTestBuilder(RuntimeEnvironment.getApplication(), events).build().startSpeedTest();
        assertTrue(events.seen + " " + NetPerformContext.isActive() + com.tm.monitoring.MonitorManager.getLifecycle().getState(), started);
        AppStart.runUntil(() -> events.done, 60);
        return events;
    }

    @Test
    public void measuresTheLocalServersAndKeepsTheResult() throws Exception {
        try (SpeedServer server = new SpeedServer(4_000_000)) {
            Events events = run(server.url(), server.port());

            assertEquals(List.of("start", "DOWNLOAD", "UPLOAD", "PING_HTTP", "finish"), events.seen);
            DataTransferResult download = (DataTransferResult) events.results.get(0);
            assertTrue(download.isValid() && download.getThroughput() > 0);
            assertTrue(server.uploaded.get() > 0);
            assertTrue(((DataTransferResult) events.results.get(1)).getThroughput() > 0);
            assertTrue(((PingResult) events.results.get(2)).getAverageDelayMillis() > 0);
            SpeedTestEntry stored = SpeedTestHistory.getEntryByTimestamp(Long.parseLong(events.key));
            assertEquals(download.getThroughput().intValue(), stored.getDownlinkThroughput());
            assertTrue(server.requests.contains("POST /Services/StoreMessage/UploadData"));
        }
    }

    @Test
    public void aServerDownOrNoneEndsWithTheEnginesError() throws Exception {
        assertEquals(List.of("start", "DOWNLOAD", "cancel CANCELED_ERROR"), run("http://127.0.0.1:1", 1).seen);
        assertEquals(List.of("notStarted SERVER_NOT_AVAILABLE"), run("", 1).seen);
    }

    @Test
    public void dnsLookupAsksTheLocalResponder() throws Exception {
        try (SpeedServer server = new SpeedServer(100_000); java.net.DatagramSocket dns = new java.net.DatagramSocket(0)) {
            List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
            Thread responder = new Thread(() -> {
                try {
                    java.net.DatagramPacket query = new java.net.DatagramPacket(new byte[512], 512);
                    dns.receive(query);
                    asked.add(new String(query.getData(), 0, query.getLength(), java.nio.charset.StandardCharsets.ISO_8859_1));
                    byte[] answer = java.util.Arrays.copyOf(query.getData(), query.getLength());
                    answer[2] |= (byte) 0x80;  // the same query, marked as a response
                    dns.send(new java.net.DatagramPacket(answer, answer.length, query.getSocketAddress()));
                } catch (java.io.IOException ignored) {
                }
            });
            responder.start();
            Events events = run(speedTestConfig(server.url()).put("tm.core.st.flag.dnsrequest", 1)
                    .put("core.st.dns.cust.ea", 1).put("core.st.dns.cust", "127.0.0.1").put("core.st.dns.port", dns.getLocalPort())
                    .put("core.st.dns.cnt", 1).put("core.st.dns.lookup", "speed.example"), server.port());
            responder.join(10_000);
            assertTrue(events.seen.contains("finish"));
            assertTrue(asked.toString(), asked.size() == 1 && asked.get(0).contains("example"));
        }
    }
}
