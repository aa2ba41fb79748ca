/*
 * Chooses, for each speed test type, the server target whose country code range covers the
 * device's current mobile country code. Target lists come first from the settings' URLs, where
 * every type shares the same Target2 objects. loadFromBundle can replace them with per-type lists
 * whose "copy" entries inherit from the general list. refresh must then run to build the test
 * targets: it falls back from a range match to the entry keyed 0 and then to a default, fills in
 * server indexes or custom URLs, and aligns tests equal to the default. Until refresh runs, the
 * getters return targets built with no arguments.
 */
package com.tm.speedtest.utils.targets;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.network.apis.NetworkHelper;
import com.tm.message.Message2;
import com.tm.message.MessageListener;
import com.tm.monitoring.MonitorManager;
import com.tm.speedtest.SpeedTestConfig;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class TargetManager implements MessageListener {

    @VisibleForTesting
    final SpeedTestConfig speedTestSettings;
    @VisibleForTesting
    LinkedHashMap<Integer, Target2> allTargets = new LinkedHashMap<>();
    @NonNull
    private Target2 defaultTarget = new Target2();
    @VisibleForTesting
    LinkedHashMap<Integer, Target2> downlinkTargets = new LinkedHashMap<>();
    @NonNull
    private DownlinkTarget downlinkTest = new DownlinkTarget();
    @VisibleForTesting
    LinkedHashMap<Integer, Target2> uplinkTargets = new LinkedHashMap<>();
    @NonNull
    private UplinkTarget uplinkTest = new UplinkTarget();
    @VisibleForTesting
    LinkedHashMap<Integer, Target2> pingTargets = new LinkedHashMap<>();
    @NonNull
    private EncodedTarget icmpPingTest = new EncodedTarget();
    @NonNull
    private HttpPingTarget httpPingTest = new HttpPingTarget();
    @VisibleForTesting
    LinkedHashMap<Integer, Target2> websiteTargets = new LinkedHashMap<>();
    @NonNull
    private WebPageTarget websiteTest = new WebPageTarget();

    @VisibleForTesting
    LinkedHashMap<Integer, Target2> dnsTargets = new LinkedHashMap<>();
    @NonNull
    private DnsTarget dnsTest = new DnsTarget();

    public TargetManager(SpeedTestConfig speedTestSettings) {
        this.speedTestSettings = speedTestSettings;
        initTargets();
    }

    private int getCellId() {
        int mcc = 0;
        try {
            mcc = NetworkHelper.getCurrentConnectionInfo().getMcc();
            // A value of 0 or below from the current connection triggers the second lookup.
            if (mcc <= 0) {
                mcc = NetworkHelper.getConnectionInfo().getMcc();
            }
        } catch (Exception ex) {
            // On failure the MCC keeps whatever was read before the exception, or 0 if nothing
            // was.
            MonitorManager.reportException(ex);
        }
        // Negative codes are returned as 0, which only a range containing 0, such as key 0,
        // matches.
        if (mcc > -1) {
            return mcc;
        }
        return 0;
    }


    @Nullable
    private Target2 findTarget(int mcc, @NonNull LinkedHashMap<Integer, Target2> dlTargets) {
        Collection<Target2> values = dlTargets.values();
        // Returns the first match in insertion order, so with ranges 200..299 and 262..262 an MCC
        // of 262 gets whichever was listed first.
        for (Target2 tuple : values) {
            if (tuple != null && tuple.inRange(mcc)) {
                return tuple;
            }
        }
        return null;
    }

    @NonNull
    private Target2 findTargetOrDefault(int mcc, @NonNull LinkedHashMap<Integer, Target2> targets, Target2 defaultTarget) {
        Target2 target = findTarget(mcc, targets);
        if (target == null) {
            target = findFallbackTarget(targets, defaultTarget);
        }
        return target;
    }

    @NonNull
    private static Target2 findFallbackTarget(@NonNull Map<Integer, Target2> targets, Target2 defaultTarget) {
        // Key 0 encodes the range 0..0 and acts as the catch-all entry when no range matches.
        Target2 tuple = targets.get(0);
        if (tuple != null) {
            return tuple;
        }
        return defaultTarget;
    }

    private static LinkedHashMap<Integer, Target2> parseTargets(Bundle bundle, String bundleKey, Map<Integer, Target2> targetData) {
        return parseTargetsFromBundle(bundle, bundleKey, targetData, false);
    }

    private static LinkedHashMap<Integer, Target2> parseTargetsFromBundle(Bundle bundle, String downlinkName, Map<Integer, Target2> targetData, boolean databaseTarget) {
        // A missing bundle key gives null, which the parser turns into an empty map, so this test
        // type later falls back to the default target.
        LinkedHashMap<Integer, Target2> pingTargets = TargetParser.parseTargets(bundle.getStringArray(downlinkName));
        copyTargets(pingTargets, targetData, databaseTarget);
        return pingTargets;
    }

    private void updateTargets(Target2 defaultTarget) {
        // Fills in the default's server index, or blanks its URL if it has none.
        resolveUrl(defaultTarget, "");
        // Any test target that equals the default gets the default's resolved URL, replacing the
        // URL it resolved itself.
        if (downlinkTest.equals(defaultTarget)) {
            downlinkTest.setBaseUrl(defaultTarget.getTargetUrl());
        }
        if (uplinkTest.equals(defaultTarget)) {
            uplinkTest.setBaseUrl(defaultTarget.getTargetUrl());
        }
        if (icmpPingTest.equals(defaultTarget)) {
            icmpPingTest.setBaseUrl(defaultTarget.getTargetUrl());
        }
        if (httpPingTest.equals(defaultTarget)) {
            httpPingTest.setBaseUrl(defaultTarget.getTargetUrl());
        }
        if (websiteTest.equals(defaultTarget)) {
            websiteTest.setBaseUrl(defaultTarget.getTargetUrl());
        }
        if (dnsTest.equals(defaultTarget)) {
            dnsTest.setBaseUrl(defaultTarget.getTargetUrl());
        }
    }

    private void resolveUrl(@NonNull Target2 targetInfo, @NonNull String url) {
        // A configured URL wins; the settings' custom URL is used only when the target's URL is
        // blank.
        if (targetInfo.hasBaseUrl()) {
            targetInfo.applyServerIndex();
        } else {
            targetInfo.setBaseUrl(url);
        }
    }

    private static void copyTarget(@NonNull Target2 targetInfo, @NonNull Map<Integer, Target2> dlTargets, boolean createTestFile) {
        // Looks up the general entry with the same encoded range; if there is none, the literal
        // "copy" URL stays.
        Target2 tuple = dlTargets.get(targetInfo.getMccRange());
        // Only an entry whose URL is exactly "copy" inherits, and it keeps its own range and
        // country code.
        if (tuple != null && targetInfo.getTargetUrl().equals("copy")) {
            targetInfo.setBaseUrl(tuple.getTargetUrl());
            targetInfo.setOriginalUrl(tuple.getOriginalUrl());
            targetInfo.setServerCount(tuple.getServerCount());
            if (createTestFile) {
                appendTestFile(targetInfo);
            }
        }
    }

    private static void copyTargets(Map<Integer, Target2> pingTargets, Map<Integer, Target2> speedTestCfgTargets, boolean createTestFile) {
        for (Map.Entry<Integer, Target2> entry : pingTargets.entrySet()) {
            copyTarget(entry.getValue(), speedTestCfgTargets, createTestFile);
        }
    }

    private static LinkedHashMap<Integer, Target2> parseTargetsWithSmallFile(Bundle bundle, String key, Map<Integer, Target2> targetData) {
        return parseTargetsFromBundle(bundle, key, targetData, true);
    }

    private static void appendTestFile(Target2 targetInfo) {
        String url = targetInfo.getTargetUrl();
        // Appends at most once, and a [SERVER_IDX] placeholder survives so refresh can still fill
        // it, e.g. srv[SERVER_IDX] becomes srv[SERVER_IDX]/testfolder/smallfile.gif.
        if (!url.contains("/testfolder/smallfile.gif")) {
            url += "/testfolder/smallfile.gif";
            targetInfo.setBaseUrl(url);
            targetInfo.setOriginalUrl(url);
        }
    }

    private void initTargets() {
        allTargets = TargetParser.parseTargets(speedTestSettings.getUrls());
        // putAll copies references, so all maps hold the same Target2 instances, and a URL change
        // made through one is seen by every type.
        downlinkTargets.putAll(allTargets);
        uplinkTargets.putAll(allTargets);
        pingTargets.putAll(allTargets);
        websiteTargets.putAll(allTargets);
        dnsTargets.putAll(allTargets);
    }


    @Override
    public void handleMessage(Message2 message) {
        message.putElement("downlink", downlinkTest).
                putElement("uplink", uplinkTest).
                putElement("icmpPing", icmpPingTest).
                putElement("httpPing", httpPingTest).
                putElement("website", websiteTest);
    }

    public void loadFromBundle(@NonNull Bundle bundle) {
        allTargets = TargetParser.parseTargets(bundle.getStringArray("speedtest_server_url"));

        // Per-type lists replace the maps, but the test targets keep their old values until
        // refresh runs.
        downlinkTargets = parseTargets(bundle, "speedtest_server_url_downlink", allTargets);
        uplinkTargets = parseTargets(bundle, "speedtest_server_url_uplink", allTargets);
        // Only the ping list gets the small test file appended, and only to entries copied from
        // the general list.
        pingTargets = parseTargetsWithSmallFile(bundle, "speedtest_server_url_ping", allTargets);
        websiteTargets = parseTargets(bundle, "speedtest_server_url_website", allTargets);
        dnsTargets = parseTargets(bundle, "speedtest_server_url_dns", allTargets);
    }

    @NonNull
    public DnsTarget getDnsTest() {
        return dnsTest;
    }

    @NonNull
    public Target2 getDefaultTarget() {
        return defaultTarget;
    }

    @NonNull
    public DownlinkTarget getDownlinkTest() {
        return downlinkTest;
    }

    @NonNull
    public HttpPingTarget getHttpPingTest() {
        return httpPingTest;
    }

    @NonNull
    public EncodedTarget getIcmpPingTest() {
        return icmpPingTest;
    }

    @NonNull
    public UplinkTarget getUplinkTest() {
        return uplinkTest;
    }

    @NonNull
    public WebPageTarget getWebsiteTest() {
        return websiteTest;
    }

    public void refresh() {
        try {
            int mcc = getCellId();

            // A fresh empty Target2 is the last resort, so defaultTarget is never null.
            defaultTarget = findTargetOrDefault(mcc, allTargets, new Target2());

            //if no specific target for test type exist use default target
            downlinkTest = new DownlinkTarget(speedTestSettings, findTargetOrDefault(mcc, downlinkTargets, defaultTarget));
            // Each test is built from its matched target first and then resolved, so a settings
            // URL is used only when that target has none.
            resolveUrl(downlinkTest, speedTestSettings.getDlCustUrl());

            uplinkTest = new UplinkTarget(speedTestSettings, findTargetOrDefault(mcc, uplinkTargets, defaultTarget));
            resolveUrl(uplinkTest, speedTestSettings.getUlCustUrl());

            icmpPingTest = new EncodedTarget(speedTestSettings, findTargetOrDefault(mcc, pingTargets, defaultTarget));
            resolveUrl(icmpPingTest, speedTestSettings.getPingIcmpUrl());

            // The HTTP ping shares the ping list with the ICMP ping but resolves against its own
            // custom URL.
            httpPingTest = new HttpPingTarget(speedTestSettings, findTargetOrDefault(mcc, pingTargets, defaultTarget));
            resolveUrl(httpPingTest, speedTestSettings.getPingHttpUrl());

            websiteTest = new WebPageTarget(speedTestSettings, findTargetOrDefault(mcc, websiteTargets, defaultTarget));
            resolveUrl(websiteTest, speedTestSettings.getWebCust());

            dnsTest = new DnsTarget(speedTestSettings, findTargetOrDefault(mcc, dnsTargets, defaultTarget));
            resolveUrl(dnsTest, speedTestSettings.getDnsCust());

            // Runs last, after every test's own resolution, so its URL overwrites theirs wherever
            // they equal the default.
            updateTargets(defaultTarget);
        } catch (Exception ex) {
            // Fields assigned before an exception keep their new values, and the rest keep the old
            // ones.
            MonitorManager.reportException(ex);
        }
    }
}
