/*
 * Holds speed-test settings as keyed entries in the inherited SettingsMap. Each setting has a
 * typed getter that passes a built-in fallback and a setter that stores the value under the same
 * key. applyJson copies values from a JSON object into the map key by key, turning an integer 1
 * into true for flags. toJson writes every setting back out under the same keys with flags as 1 or
 * 0, so the two methods form a round trip. Network exclusions are kept as integer id lists and
 * converted to and from NetworkTypes enums on access, and getMaxParallel and estimateTrafficKb
 * derive figures from stored timeouts, counts and flags.
 */
package com.tm.speedtest;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.network.android.NetworkTypes;
import com.tm.monitoring.MonitorManager;
import com.tm.speedtest.history.TestTrigger;
import com.tm.util.Codec;
import com.tm.util.SettingsMap;
import com.tm.vtlib.VideoResolution;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every key constant serves both as the map key and as the JSON field name read by applyJson and
 * written by toJson, so renaming one changes stored data and the JSON format together.
 */
public class SpeedTestConfig extends SettingsMap {
    /**
     * Keys of the on/off flags; applyJson reads each with optInt and compares it to 1, and toJson
     * writes each as 1 or 0.
     */
    private final static String KEY_FLAG_STORETODB = "tm.core.st.flag.storetodb";
    private final static String KEY_FLAG_FORCEDWEB = "tm.core.st.flag.forcedweb";
    private final static String KEY_FLAG_DL = "tm.core.st.flag.dl";
    private final static String KEY_FLAG_UL = "tm.core.st.flag.ul";
    private final static String KEY_FLAG_HTTPING = "tm.core.st.flag.httping";
    private final static String KEY_FLAG_PING = "tm.core.st.flag.ping";
    private final static String KEY_FLAG_WEB = "tm.core.st.flag.web";
    private final static String KEY_FLAG_VIDEO = "tm.core.st.flag.video";
    private final static String KEY_FLAG_PINGGATEWAY = "tm.core.st.flag.pinggetway";
    private final static String KEY_FLAG_EXITONERROR = "tm.core.st.flag.exitonerror";
    private final static String KEY_FLAG_FEEDBACK = "tm.core.st.flag.feedback";
    private final static String KEY_FLAG_FEEDBACK_GUIOPT = "tm.core.st.flag.guiopt";
    private final static String KEY_FLAG_DNSREQUEST = "tm.core.st.flag.dnsrequest";

    /**
     * The version is stored as a plain int, while request mapping and start are flags that go
     * through the same 1-or-0 JSON encoding.
     */
    private final static String KEY_CFGVER = "tm.core.st.cfgver";
    private final static String KEY_REQUEST_MAPPING = "tm.core.st.requestmapping";
    private final static String KEY_CFGSTART = "tm.core.st.start";

    /**
     * The two list keys hold string arrays that go through Codec on the JSON side; the JS switch
     * is a flag and the database size is an int.
     */
    private final static String KEY_WEBPAGES = "core.st.webpages";
    private final static String KEY_WEBPAGES_JSENABLE = "core.st.webpages.jsenable";
    private final static String KEY_DBSIZE = "core.st.dbsize";
    private final static String KEY_URLS = "core.st.urls";

    private final static String KEY_PING_HTTP_URL = "core.st.ping.http.url";
    private final static String KEY_PING_ICMP_URL = "core.st.ping.icmp.url";
    private final static String KEY_PING_ICMP_PARAMS = "core.st.ping.icmp.params";
    private final static String KEY_VIDEO_RES = "core.st.video.res";

    /**
     * Throughput method and stream counts are plain ints, each with its own fallback in the getter
     * and in applyJson.
     */
    private final static String KEY_TPUT_METHOD = "tm.core.st.tput.method";
    private final static String KEY_WLAN_DL_STREAMS = "core.st.dl.streams";
    private final static String KEY_WLAN_UL_STREAMS = "core.st.ul.streams";

    /**
     * Download file locations per link type: Wi-Fi has its own entry, cellular is split into 2G/3G
     * and 4G/5G, and both cellular fallbacks name the same file.
     */
    private final static String KEY_DL_FILE_WIFI = "core.st.dl.file.wifi";
    private final static String KEY_DL_FILE_CELL4G5G = "core.st.dl.file.cell.4g5g";
    private final static String KEY_DL_FILE_CELL2G3G = "core.st.dl.file.cell.2g3g";

    /**
     * Download caps in MB; the Wi-Fi fallback is ten times the cellular one (1200 against 120).
     */
    private final static String KEY_DL_MBMAX_WIFI = "core.st.dl.mb.max.wifi";
    private final static String KEY_DL_MBMAX_CELL2G3G = "core.st.dl.mb.max.cell.2g3g";
    private final static String KEY_DL_MBMAX_CELL4G5G = "core.st.dl.mb.max.cell.4g5g";

    /**
     * Upload caps in MB, with fallbacks of 200 for Wi-Fi and 30 for both cellular classes.
     */
    private final static String KEY_UL_MBMAX_WIFI = "core.st.ul.mb.max.wifi";
    private final static String KEY_UL_MBMAX_CELL2G3G = "core.st.ul.mb.max.cell.2g3g";
    private final static String KEY_UL_MBMAX_CELL4G5G = "core.st.ul.mb.max.cell.4g5g";

    /**
     * These two timeouts also feed getMaxParallel and estimateTrafficKb, so changing their
     * fallbacks shifts both derived figures.
     */
    private final static String KEY_DL_TIMEOUT_MS = "core.st.dl.timeout.ms";
    private final static String KEY_UL_TIMEOUT_MS = "core.st.ul.timeout.ms";
    /**
     * Stored as longs with -1 as the fallback; applyJson reads them with optLong so values beyond
     * int range survive.
     */
    private final static String KEY_AUTO_UL_EVAL = "core.st.auto.uleval";
    private final static String KEY_AUTO_PING_EVAL = "core.st.auto.pingeval";
    private final static String KEY_AUTO_WEB_EVAL = "core.st.auto.webeval";
    private final static String KEY_AUTO_VIDEO_EVAL = "core.st.auto.videoeval";

    /**
     * Run conditions: roaming, mobile and Wi-Fi are flags whose fallbacks are true, and the two
     * exclusion keys hold integer id lists.
     */
    private final static String KEY_RUN_ROAMING = "tm.core.st.run.roaming";
    private final static String KEY_RUN_MOBILE = "core.st.run.mobile";
    private final static String KEY_RUN_WIFI = "core.st.run.wifi";
    private final static String KEY_RUN_EXCL_NW_CLASSES = "core.st.run.excl.nw.classes";
    private final static String KEY_RUN_EXCL_NW_SUBTYPES = "core.st.run.excl.nw.subtypes";

    /**
     * The custom-target flags below pair with the custom URL strings and are stored independently
     * of them.
     */
    private final static String KEY_IAD_TAE = "tm.core.st.iad.tae";
    private final static String KEY_VIDEO_URL = "core.st.video.url";
    private final static String KEY_VIDEO_TITLE = "core.st.video.title";
    private final static String KEY_VIDEO_YT = "core.st.video.yt";
    private final static String KEY_VIDEO_DUR = "core.st.video.dur";
    private final static String KEY_WEB_CUST_EA = "core.st.web.cust.ea";
    private final static String KEY_WEB_CUST = "core.st.web.cust";
    private final static String KEY_SKIP = "tm.core.st.skip";
    private final static String KEY_ICMP_PINGURL_CUST_ENABLED = "core.st.ping.icmp.cust.enabled";
    private final static String KEY_HTTP_PINGURL_CUST_ENABLED = "core.st.ping.http.cust.enabled";
    private final static String KEY_DL_CUST_ENABLED = "core.st.dl.cust.enabled";
    private final static String KEY_UL_CUST_ENABLED = "core.st.ul.cust.enabled";
    private final static String KEY_DL_CUST_URL = "core.st.dl.cust.url";
    private final static String KEY_UL_CUST_URL = "core.st.ul.cust.url";

    /**
     * DNS settings: target, count, lookup name, port, and a custom-target flag with its own
     * address.
     */
    private final static String KEY_DNS_URL = "core.st.dns.url";
    private final static String KEY_DNS_CNT = "core.st.dns.cnt";
    private final static String KEY_DNS_LOOKUP = "core.st.dns.lookup";
    private final static String KEY_DNS_PORT = "core.st.dns.port";
    private final static String KEY_DNS_CUST_EA = "core.st.dns.cust.ea";
    private final static String KEY_DNS_CUST = "core.st.dns.cust";

    /**
     * Holds the raw trigger name; getType turns it into a TestTrigger only when read.
     */
    private final static String KEY_TYPENAME = "tm.core.st.typename";

    /**
     * Fallback for getWebpages, and stored by applyJson when reading the webpages array throws.
     */
    private final static String[] defaultWebPages = new String[]{"testpage_km", "testpage", "testpage_k"};
    /**
     * Evaluated once when the class loads; used as the fallback by both getVideoRes and applyJson.
     */
    private final static int defaultVideoRes = VideoResolution.HD.getCode();
    /**
     * Single-entry fallback for the URL list, used by getUrls and stored when reading URLs from
     * JSON throws.
     */
    private final static String[] defaultUrls = new String[]{"0;;;"};

    /**
     * Fallback list handed to getIntList and Codec.getIntList for excluded classes; this class
     * never adds to it, and as a static field the same list object serves every instance.
     */
    private final static List<Integer> excludedClassCache = new ArrayList<>();

    /**
     * Same role as excludedClassCache, but for the excluded subtype ids.
     */
    private final static List<Integer> excludedSubtypeCache = new ArrayList<>();

    //general
    public int getCfgVer() {
        // Passes 1 as the fallback, the same value applyJson uses when the version field cannot be
        // read as an int.
        return getInt(KEY_CFGVER, 1);
    }

    public void setCfgVer(int cfgver) {
        put(KEY_CFGVER, cfgver);
    }

    public boolean isRequestMapping() {
        // Falls back to true, and applyJson's optInt fallback here is 1, so a present but
        // non-numeric JSON value also turns it on.
        return getBoolean(KEY_REQUEST_MAPPING, true);
    }

    public void setRequestMapping(boolean requestMapping) {
        put(KEY_REQUEST_MAPPING, requestMapping);
    }

    public boolean isStart() {
        // Falls back to true in the map, but applyJson's optInt fallback is 0, so a present but
        // non-numeric JSON value switches it off.
        return getBoolean(KEY_CFGSTART, true);
    }

    public void setStart(boolean start) {
        put(KEY_CFGSTART, start);
    }

    public boolean isFlagStoreToDb() {
        // One of the few flags that falls back to true.
        return getBoolean(KEY_FLAG_STORETODB, true);
    }

    public void setFlagStoreToDb(boolean storeToDb) {
        put(KEY_FLAG_STORETODB, storeToDb);
    }

    public boolean isFlagFeedback() {
        return getBoolean(KEY_FLAG_FEEDBACK, false);
    }

    public void setFlagFeedback(boolean feedback) {
        put(KEY_FLAG_FEEDBACK, feedback);
    }

    public boolean isFlagGuiOpt() {
        return getBoolean(KEY_FLAG_FEEDBACK_GUIOPT, false);
    }

    public void setFlagGuiOpt(boolean feedbackGuiOpt) {
        put(KEY_FLAG_FEEDBACK_GUIOPT, feedbackGuiOpt);
    }

    public void setFlagExitOnError(boolean feedbackGuiOpt) {
        put(KEY_FLAG_EXITONERROR, feedbackGuiOpt);
    }

    public boolean isFlagExitOnError() {
        return getBoolean(KEY_FLAG_EXITONERROR, false);
    }

    public boolean isFlagDnsRequest() {
        return getBoolean(KEY_FLAG_DNSREQUEST, false);
    }

    public void setFlagDnsRequest(boolean enabled) {
        put(KEY_FLAG_DNSREQUEST, enabled);
    }

    public void setDbSize(int size) {
        put(KEY_DBSIZE, size);
    }

    public int getDbSize() {
        // Passes 100 as the fallback, matching the value applyJson uses for an unreadable size.
        return getInt(KEY_DBSIZE, 100);
    }

    public boolean isSkip() {
        // Falls back to true, but a present, unreadable JSON value sets it false because applyJson
        // calls optInt without a fallback.
        return getBoolean(KEY_SKIP, true);
    }

    public void setSkip(boolean skip) {
        put(KEY_SKIP, skip);
    }

    public boolean isFlagForcedWeb() {
        return getBoolean(KEY_FLAG_FORCEDWEB, false);
    }

    public void setFlagForcedWeb(boolean forcedweb) {
        put(KEY_FLAG_FORCEDWEB, forcedweb);
    }

    public boolean isFlagDl() {
        // Like the other step flags, this falls back to false, so estimateTrafficKb counts nothing
        // for a step whose flag was never set.
        return getBoolean(KEY_FLAG_DL, false);
    }

    public void setFlagDl(boolean dl) {
        put(KEY_FLAG_DL, dl);
    }

    public boolean isFlagUl() {
        return getBoolean(KEY_FLAG_UL, false);
    }

    public void setFlagUl(boolean dl) {
        put(KEY_FLAG_UL, dl);
    }

    public boolean isFlagHttping() {
        return getBoolean(KEY_FLAG_HTTPING, false);
    }

    public void setFlagHttping(boolean httping) {
        put(KEY_FLAG_HTTPING, httping);
    }

    public boolean isFlagPing() {
        return getBoolean(KEY_FLAG_PING, false);
    }

    public void setFlagPing(boolean ping) {
        put(KEY_FLAG_PING, ping);
    }

    public boolean isFlagWeb() {
        return getBoolean(KEY_FLAG_WEB, false);
    }

    public void setFlagWeb(boolean web) {
        put(KEY_FLAG_WEB, web);
    }

    public boolean isFlagVideo() {
        return getBoolean(KEY_FLAG_VIDEO, false);
    }

    public void setFlagVideo(boolean video) {
        put(KEY_FLAG_VIDEO, video);
    }

    public boolean isFlagPingGetway() {
        return getBoolean(KEY_FLAG_PINGGATEWAY, false);
    }

    public void setFlagPingGetway(boolean pinggateway) {
        put(KEY_FLAG_PINGGATEWAY, pinggateway);
    }

    //url
    public void setWebpagesJsEnabled(boolean jsenable) {
        put(KEY_WEBPAGES_JSENABLE, jsenable);
    }

    public boolean isWebpagesJsEnabled() {
        return getBoolean(KEY_WEBPAGES_JSENABLE, false);
    }

    public void setWebpages(@Nullable String[] webpages) {
        put(KEY_WEBPAGES, webpages);
    }

    public @NonNull
    String[] getWebpages() {
        // Returns the three built-in page names when nothing is stored.
        return getStringArray(KEY_WEBPAGES, defaultWebPages);
    }

    //urls

    public void setUrls(@Nullable String[] pages) {
        put(KEY_URLS, pages);
    }

    public @NonNull
    String[] getUrls() {
        return getStringArray(KEY_URLS, defaultUrls);
    }

    public int getRequestSizeBytes() {
        // Fixed, not stored; estimateTrafficKb multiplies it by the web request count and by the
        // DNS count.
        return 10000;
    }

    public int getWebRequestCount() {
        // Fixed at 5; with the 10000 request size this adds 5 × 10000 = 50000 to the traffic sum
        // when the web flag is on.
        return 5;
    }

    public int getUlStreams() {
        // Both stream getters fall back to 2 and take no link type, even though the keys carry a
        // WLAN prefix.
        return getInt(KEY_WLAN_UL_STREAMS, 2);
    }


    public int getDlStreams() {
        return getInt(KEY_WLAN_DL_STREAMS, 2);
    }

    public void setDlStreams(int streams) {
        put(KEY_WLAN_DL_STREAMS, streams);
    }

    public void setUlStreams(int streams) {
        put(KEY_WLAN_UL_STREAMS, streams);
    }

    public void setDlFileWifi(@NonNull String url) {
        put(KEY_DL_FILE_WIFI, url);
    }

    public @NonNull
    String getDlFileWifi() {
        // Wi-Fi has a larger fallback file than the two cellular getters below, which share one
        // fallback.
        return getString(KEY_DL_FILE_WIFI, "/testfolder/testvec_250M.bin");
    }

    public void setDlFileCell4g5g(@NonNull String url) {
        put(KEY_DL_FILE_CELL4G5G, url);
    }

    public @NonNull
    String getDlFileCell4g5g() {
        return getString(KEY_DL_FILE_CELL4G5G, "/testfolder/testvec_050M.bin");
    }

    public void setDlFileCell2g3g(@NonNull String url) {
        put(KEY_DL_FILE_CELL2G3G, url);
    }

    public @NonNull
    String getDlFileCell2g3g() {
        return getString(KEY_DL_FILE_CELL2G3G, "/testfolder/testvec_050M.bin");
    }

    public void setDlMaxMbWifi(int mbMax) {
        put(KEY_DL_MBMAX_WIFI, mbMax);
    }

    public int getDlMaxMbWifi() {
        // The fallback here must stay in step with the 1200 that applyJson uses for an unreadable
        // value.
        return getInt(KEY_DL_MBMAX_WIFI, 1200);
    }

    public void setDlMaxMbCell2g3g(int mbMax) {
        put(KEY_DL_MBMAX_CELL2G3G, mbMax);
    }

    public int getDlMaxMbCell2g3g() {
        return getInt(KEY_DL_MBMAX_CELL2G3G, 120);
    }

    public void setDlMaxMbCell4g5g(int mbMax) {
        put(KEY_DL_MBMAX_CELL4G5G, mbMax);
    }

    public int getDlMaxMbCell4g5g() {
        return getInt(KEY_DL_MBMAX_CELL4G5G, 120);
    }

    public void setUlMaxMbWifi(int mbMax) {
        put(KEY_UL_MBMAX_WIFI, mbMax);
    }

    public int getUlMaxMbWifi() {
        return getInt(KEY_UL_MBMAX_WIFI, 200);
    }

    public void setUlMaxMbCell2g3g(int mbMax) {
        put(KEY_UL_MBMAX_CELL2G3G, mbMax);
    }

    public int getUlMaxMbCell2g3g() {
        return getInt(KEY_UL_MBMAX_CELL2G3G, 30);
    }

    public void setUlMaxMbCell4g5g(int mbMax) {
        put(KEY_UL_MBMAX_CELL4G5G, mbMax);
    }

    public int getUlMaxMbCell4g5g() {
        return getInt(KEY_UL_MBMAX_CELL4G5G, 30);
    }

    /**
     * Private, so within this class only applyJson changes the download timeout.
     */
    private void setDlTimeoutMs(int timeoutms) {
        put(KEY_DL_TIMEOUT_MS, timeoutms);
    }

    public int getDlTimeoutMs() {
        // Passes 10000 as the fallback; this value is read by getMaxParallel, estimateTrafficKb
        // and toJson.
        return getInt(KEY_DL_TIMEOUT_MS, 10000);
    }

    /**
     * Private like the download timeout setter; only applyJson calls it.
     */
    private void setUlTimeoutMs(int timeoutms) {
        put(KEY_UL_TIMEOUT_MS, timeoutms);
    }

    public int getUlTimeoutMs() {
        return getInt(KEY_UL_TIMEOUT_MS, 10000);
    }

    public void setPingHttpUrl(@NonNull String url) {
        put(KEY_PING_HTTP_URL, url);
    }

    public @NonNull
    String getPingHttpUrl() {
        // Fallback HTTP ping target, repeated verbatim in applyJson for an unreadable value.
        return getString(KEY_PING_HTTP_URL, "https://www.google.com/favicon.ico");
    }

    public void setPingIcmpUrl(@NonNull String url) {
        put(KEY_PING_ICMP_URL, url);
    }

    public @NonNull
    String getPingIcmpUrl() {
        return getString(KEY_PING_ICMP_URL, "www.google.com");
    }

    public void setPingIcmpParams(@NonNull String params) {
        put(KEY_PING_ICMP_PARAMS, params);
    }

    public @NonNull
    String getPingIcmpParams() {
        // Returned as one string; this class neither splits nor checks it, and toJson and
        // applyJson copy it as text.
        return getString(KEY_PING_ICMP_PARAMS, "-c 5 -w 10");
    }

    public int getHttpingBytes() {
        // Fixed, not stored; it is the amount estimateTrafficKb adds when the HTTP ping flag is
        // on.
        return 2000;
    }

    /**
     * Fixed count of HTTP pings; the runner's trimmed mean needs exactly five.
     */
    public int getHttpPingCount() {
        return 5;
    }

    /**
     * Fixed connect and read timeout of one HTTP ping, in milliseconds.
     */
    public int getHttpPingTimeout() {
        return 5000;
    }

    /**
     * Fixed timeout of one website request, in milliseconds.
     */
    public int getProbeInterval() {
        return 10000;
    }

    /**
     * Seconds a running test stays registered: download and upload time plus a minute for the
     * other steps.
     */
    public int getMaxParallel() {
        // With both timeouts at the 10000 fallback: (10000 + 10000) / 1000 + 60 = 80. Integer
        // division drops the remainder, so 10500 and 10500 give 21000 / 1000 + 60 = 81.
        return (getDlTimeoutMs() + getUlTimeoutMs()) / 1000 + 60;
    }

    public void setVideoRes(int res) {
        put(KEY_VIDEO_RES, res);
    }

    public int getVideoRes() {
        // Returns the resolution code as an int; the enum is not consulted again after the static
        // fallback is computed.
        return getInt(KEY_VIDEO_RES, defaultVideoRes);
    }

    public void setTputMethod(int tputMethod) {
        put(KEY_TPUT_METHOD, tputMethod);
    }

    public int getTputMethod() {
        // Passes 1 as the fallback, matching applyJson.
        return getInt(KEY_TPUT_METHOD, 1);
    }

    public void setAutoUlEval(long timeMs) {
        put(KEY_AUTO_UL_EVAL, timeMs);
    }

    public long getAutoUlEval() {
        // -1 is the fallback for all four auto-evaluation getters, and toJson writes it out as is.
        return getLong(KEY_AUTO_UL_EVAL, -1);
    }

    public void setAutoPingEval(long timeMs) {
        put(KEY_AUTO_PING_EVAL, timeMs);
    }

    public long getAutoPingEval() {
        return getLong(KEY_AUTO_PING_EVAL, -1);
    }

    public void setAutoWebEval(long timeMs) {
        put(KEY_AUTO_WEB_EVAL, timeMs);
    }

    public long getAutoWebEval() {
        return getLong(KEY_AUTO_WEB_EVAL, -1);
    }

    public void setAutoVideoEval(long timeMs) {
        put(KEY_AUTO_VIDEO_EVAL, timeMs);
    }

    public long getAutoVideoEval() {
        return getLong(KEY_AUTO_VIDEO_EVAL, -1);
    }

    public void setRunRoaming(boolean enabled) {
        put(KEY_RUN_ROAMING, enabled);
    }

    public boolean isRunRoaming() {
        // All three run flags fall back to true, so a fresh config allows roaming, mobile and
        // Wi-Fi.
        return getBoolean(KEY_RUN_ROAMING, true);
    }

    public void setRunMobile(boolean enabled) {
        put(KEY_RUN_MOBILE, enabled);
    }

    public boolean isRunMobile() {
        return getBoolean(KEY_RUN_MOBILE, true);
    }

    public void setRunWifi(boolean enabled) {
        put(KEY_RUN_WIFI, enabled);
    }

    public boolean isRunWifi() {
        return getBoolean(KEY_RUN_WIFI, true);
    }

    public @NonNull
    List<NetworkTypes.NetworkGeneration> getExcludedClasses() {
        // Maps each stored id through fromValue in list order, so an empty stored list gives an
        // empty result. The list is newly built on each call, so changing it does not change the
        // stored setting.
        List<Integer> ids = getExcludedClassIds();
        List<NetworkTypes.NetworkGeneration> result = new ArrayList<>(ids.size());
        for (Integer id : ids) {
            result.add(NetworkTypes.NetworkGeneration.fromValue(id));
        }
        return result;
    }

    public void setExcludedClasses(@NonNull List<NetworkTypes.NetworkGeneration> ngs) {
        // Stores plain integer ids rather than enums, which lets toJson put the stored list
        // straight into a JSONArray.
        List<Integer> ids = new ArrayList<>(ngs.size());
        for (NetworkTypes.NetworkGeneration ng : ngs) {
            ids.add(ng.getValue());
        }
        put(KEY_RUN_EXCL_NW_CLASSES, ids);
    }

    public @NonNull
    List<NetworkTypes.NetworkType> getExcludedSubtypes() {
        // Same shape as getExcludedClasses, but uses fromCode and getCode instead of fromValue and
        // getValue.
        List<Integer> ids = getExcludedSubtypeIds();
        List<NetworkTypes.NetworkType> result = new ArrayList<>(ids.size());
        for (Integer id : ids) {
            result.add(NetworkTypes.NetworkType.fromCode(id));
        }
        return result;
    }

    public void setExcludedSubtypes(@NonNull List<NetworkTypes.NetworkType> nws) {
        List<Integer> ids = new ArrayList<>(nws.size());
        for (NetworkTypes.NetworkType nw : nws) {
            ids.add(nw.getCode());
        }
        put(KEY_RUN_EXCL_NW_SUBTYPES, ids);
    }


    public void setIadTae(boolean enabled) {
        put(KEY_IAD_TAE, enabled);
    }

    public boolean isIadTae() {
        // Falls back to false; applyJson sets it with optInt and no fallback, so an unreadable
        // value also gives false.
        return getBoolean(KEY_IAD_TAE, false);
    }

    public @NonNull
    String getVideoUrl() {
        return getString(KEY_VIDEO_URL, "");
    }

    public void setVideoUrl(@NonNull String url) {
        put(KEY_VIDEO_URL, url);
    }

    public @NonNull
    String getVideoTitle() {
        return getString(KEY_VIDEO_TITLE, "");
    }

    public void setVideoTitle(@NonNull String title) {
        put(KEY_VIDEO_TITLE, title);
    }

    public boolean isVideoYt() {
        // Falls back to false; stored as a flag and encoded as 1 or 0 in JSON.
        return getBoolean(KEY_VIDEO_YT, false);
    }

    public void setVideoYt(boolean videoYt) {
        put(KEY_VIDEO_YT, videoYt);
    }

    public long getVideoDur() {
        // Duration as a long with 30000 as the fallback; estimateTrafficKb adds it to its sum when
        // the video flag is on.
        return getLong(KEY_VIDEO_DUR, 30000);
    }

    public void setVideoDur(long videoDur) {
        put(KEY_VIDEO_DUR, videoDur);
    }

    public void setWebCustEa(boolean enabled) {
        put(KEY_WEB_CUST_EA, enabled);
    }

    public boolean isWebCustEa() {
        return getBoolean(KEY_WEB_CUST_EA, false);
    }

    public @NonNull
    String getWebCust() {
        return getString(KEY_WEB_CUST, "");
    }

    public void setWebCust(@NonNull String url) {
        put(KEY_WEB_CUST, url);
    }

    public void setPingIcmpCustEnabled(boolean enabled) {
        put(KEY_ICMP_PINGURL_CUST_ENABLED, enabled);
    }

    public boolean isPingIcmpCustEnabled() {
        return getBoolean(KEY_ICMP_PINGURL_CUST_ENABLED, false);
    }

    public void setPingHttpCustEnabled(boolean enabled) {
        put(KEY_HTTP_PINGURL_CUST_ENABLED, enabled);
    }

    public boolean isPingHttpCustEnabled() {
        return getBoolean(KEY_HTTP_PINGURL_CUST_ENABLED, false);
    }

    public void setDlCustEnabled(boolean enabled) {
        put(KEY_DL_CUST_ENABLED, enabled);
    }

    public boolean isDlCustEnabled() {
        // The custom-target flags and their URL strings are stored separately, and nothing here
        // ties one to the other.
        return getBoolean(KEY_DL_CUST_ENABLED, false);
    }

    public void setUlCustEnabled(boolean enabled) {
        put(KEY_UL_CUST_ENABLED, enabled);
    }

    public boolean isUlCustEnabled() {
        return getBoolean(KEY_UL_CUST_ENABLED, false);
    }

    public void setDlCustUrl(@NonNull String url) {
        put(KEY_DL_CUST_URL, url);
    }

    public @NonNull
    String getDlCustUrl() {
        return getString(KEY_DL_CUST_URL, "");
    }

    public void setUlCustUrl(@NonNull String url) {
        put(KEY_UL_CUST_URL, url);
    }

    public @NonNull
    String getUlCustUrl() {
        return getString(KEY_UL_CUST_URL, "");
    }

    //DNS

    public void setDnsUrl(@NonNull String url) {
        put(KEY_DNS_URL, url);
    }

    public String getDnsUrl() {
        // getDnsUrl and getDnsCust share the same fallback address.
        return getString(KEY_DNS_URL, "8.8.8.8");
    }

    public void setDnsCnt(@NonNull int cnt) {
        put(KEY_DNS_CNT, cnt);
    }

    public int getDnsCnt() {
        // Passes 5 as the fallback; estimateTrafficKb multiplies this count by the 10000 request
        // size.
        return getInt(KEY_DNS_CNT, 5);
    }

    public void setDnsLookup(@NonNull String lookup) {
        put(KEY_DNS_LOOKUP, lookup);
    }

    public String getDnsLookup() {
        return getString(KEY_DNS_LOOKUP, "google.com");
    }

    public void setDnsPort(@NonNull int port) {
        put(KEY_DNS_PORT, port);
    }

    public int getDnsPort() {
        // Falls back to 53, the standard DNS port.
        return getInt(KEY_DNS_PORT, 53);
    }

    public void setDnsCustEa(boolean enabled) {
        put(KEY_DNS_CUST_EA, enabled);
    }

    public boolean isDnsCustEa() {
        return getBoolean(KEY_DNS_CUST_EA, false);
    }

    public void setDnsCust(@NonNull String url) {
        put(KEY_DNS_CUST, url);
    }

    public String getDnsCust() {
        return getString(KEY_DNS_CUST, "8.8.8.8");
    }

    public void setTypeName(@NonNull String typename) {
        put(KEY_TYPENAME, typename);
    }

    public @NonNull
    TestTrigger getType() {
        // Resolves the stored name through TestTrigger.fromTag, with "manual" as the name used
        // when none is stored.
        return TestTrigger.fromTag(getString(KEY_TYPENAME, "manual"));
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void applyJson(JSONObject probe) {
        try {
            // A null or empty object changes nothing. Otherwise each key is applied only when
            // present, so absent keys keep whatever the map already holds.
            if (probe != null && probe.length() > 0) {

                if (probe.has(KEY_FLAG_STORETODB)) {
                    // A flag becomes true only when its value reads as the integer 1; 0, any other
                    // number, or a value optInt cannot read (fallback 0) gives false.
                    setFlagStoreToDb(probe.optInt(KEY_FLAG_STORETODB, 0) == 1);
                }

                if (probe.has(KEY_FLAG_FORCEDWEB)) {
                    setFlagForcedWeb(probe.optInt(KEY_FLAG_FORCEDWEB, 0) == 1);
                }

                if (probe.has(KEY_FLAG_DL)) {
                    setFlagDl(probe.optInt(KEY_FLAG_DL, 0) == 1);
                }

                if (probe.has(KEY_FLAG_UL)) {
                    setFlagUl(probe.optInt(KEY_FLAG_UL, 0) == 1);
                }

                if (probe.has(KEY_FLAG_HTTPING)) {
                    setFlagHttping(probe.optInt(KEY_FLAG_HTTPING, 0) == 1);
                }

                if (probe.has(KEY_FLAG_PING)) {
                    setFlagPing(probe.optInt(KEY_FLAG_PING, 0) == 1);
                }

                if (probe.has(KEY_FLAG_WEB)) {
                    setFlagWeb(probe.optInt(KEY_FLAG_WEB, 0) == 1);
                }

                if (probe.has(KEY_FLAG_VIDEO)) {
                    setFlagVideo(probe.optInt(KEY_FLAG_VIDEO, 0) == 1);
                }

                if (probe.has(KEY_FLAG_PINGGATEWAY)) {
                    setFlagPingGetway(probe.optInt(KEY_FLAG_PINGGATEWAY, 0) == 1);
                }

                if (probe.has(KEY_FLAG_EXITONERROR)) {
                    setFlagExitOnError(probe.optInt(KEY_FLAG_EXITONERROR, 0) == 1);
                }
                if (probe.has(KEY_FLAG_FEEDBACK)) {
                    setFlagFeedback(probe.optInt(KEY_FLAG_FEEDBACK, 0) == 1);
                }
                if (probe.has(KEY_FLAG_FEEDBACK_GUIOPT)) {
                    setFlagGuiOpt(probe.optInt(KEY_FLAG_FEEDBACK_GUIOPT, 0) == 1);
                }

                if (probe.has(KEY_TYPENAME)) {
                    // The name is stored exactly as given; it is resolved to a TestTrigger only
                    // later, by getType.
                    setTypeName(probe.optString(KEY_TYPENAME, "manual"));
                }

                if (probe.has(KEY_CFGVER)) {
                    setCfgVer(probe.optInt(KEY_CFGVER, 1));
                }
                if (probe.has(KEY_REQUEST_MAPPING)) {
                    // Unlike the other flags, the optInt fallback here is 1, so a present but
                    // non-numeric value turns request mapping on.
                    setRequestMapping(probe.optInt(KEY_REQUEST_MAPPING, 1) == 1);
                }
                if (probe.has(KEY_CFGSTART)) {
                    setStart(probe.optInt(KEY_CFGSTART, 0) == 1);
                }
                if (probe.has(KEY_WEBPAGES)) {
                    // A failure while reading the array stores the default page list instead of
                    // reaching the outer catch and stopping the later keys.
                    try {
                        setWebpages(Codec.getStringArray(probe, KEY_WEBPAGES, defaultWebPages));
                    } catch (Exception e) {
                        setWebpages(defaultWebPages);
                    }
                }

                if (probe.has(KEY_WEBPAGES_JSENABLE)) {
                    // Guarded separately, so a problem with this key falls back to false without
                    // stopping the rest.
                    try {
                        setWebpagesJsEnabled(probe.optInt(KEY_WEBPAGES_JSENABLE, 0) == 1);
                    } catch (Exception e) {
                        setWebpagesJsEnabled(false);
                    }
                }

                if (probe.has(KEY_DBSIZE)) {
                    setDbSize(probe.optInt(KEY_DBSIZE, 100));
                }

                if (probe.has(KEY_URLS)) {
                    try {
                        // Reads with a null fallback; if reading throws, the single-entry default
                        // list is stored instead.
                        setUrls(Codec.getStringArray(probe, KEY_URLS, null));
                    } catch (Exception e) {
                        setUrls(defaultUrls);
                    }
                }

                if (probe.has(KEY_TPUT_METHOD)) {
                    setTputMethod(probe.optInt(KEY_TPUT_METHOD, 1));
                }

                if (probe.has(KEY_WLAN_DL_STREAMS)) {
                    setDlStreams(probe.optInt(KEY_WLAN_DL_STREAMS, 2));
                }

                if (probe.has(KEY_WLAN_UL_STREAMS)) {
                    setUlStreams(probe.optInt(KEY_WLAN_UL_STREAMS, 2));
                }

                if (probe.has(KEY_DL_FILE_WIFI)) {
                    setDlFileWifi(probe.optString(KEY_DL_FILE_WIFI, "/testfolder/testvec_250M.bin"));
                }

                if (probe.has(KEY_DL_FILE_CELL4G5G)) {
                    setDlFileCell4g5g(probe.optString(KEY_DL_FILE_CELL4G5G, "/testfolder/testvec_050M.bin"));
                }

                if (probe.has(KEY_DL_FILE_CELL2G3G)) {
                    setDlFileCell2g3g(probe.optString(KEY_DL_FILE_CELL2G3G, "/testfolder/testvec_050M.bin"));
                }

                if (probe.has(KEY_DL_MBMAX_WIFI)) {
                    setDlMaxMbWifi(probe.optInt(KEY_DL_MBMAX_WIFI, 1200));
                }

                if (probe.has(KEY_DL_MBMAX_CELL2G3G)) {
                    setDlMaxMbCell2g3g(probe.optInt(KEY_DL_MBMAX_CELL2G3G, 120));
                }

                if (probe.has(KEY_DL_MBMAX_CELL4G5G)) {
                    setDlMaxMbCell4g5g(probe.optInt(KEY_DL_MBMAX_CELL4G5G, 120));
                }

                if (probe.has(KEY_UL_MBMAX_WIFI)) {
                    setUlMaxMbWifi(probe.optInt(KEY_UL_MBMAX_WIFI, 200));
                }

                if (probe.has(KEY_UL_MBMAX_CELL2G3G)) {
                    setUlMaxMbCell2g3g(probe.optInt(KEY_UL_MBMAX_CELL2G3G, 30));
                }
                if (probe.has(KEY_UL_MBMAX_CELL4G5G)) {
                    setUlMaxMbCell4g5g(probe.optInt(KEY_UL_MBMAX_CELL4G5G, 30));
                }
                if (probe.has(KEY_DL_TIMEOUT_MS)) {
                    // Only place the private timeout setters are called, so JSON is the one route
                    // for changing these timeouts.
                    setDlTimeoutMs(probe.optInt(KEY_DL_TIMEOUT_MS, 10000));
                }
                if (probe.has(KEY_UL_TIMEOUT_MS)) {
                    setUlTimeoutMs(probe.optInt(KEY_UL_TIMEOUT_MS, 10000));
                }

                if (probe.has(KEY_PING_HTTP_URL)) {
                    setPingHttpUrl(probe.optString(KEY_PING_HTTP_URL, "https://www.google.com/favicon.ico"));
                }
                if (probe.has(KEY_PING_ICMP_URL)) {
                    setPingIcmpUrl(probe.optString(KEY_PING_ICMP_URL, "www.google.com"));
                }
                if (probe.has(KEY_PING_ICMP_PARAMS)) {
                    setPingIcmpParams(probe.optString(KEY_PING_ICMP_PARAMS, "-c 5 -w 10"));
                }
                if (probe.has(KEY_VIDEO_RES)) {
                    setVideoRes(probe.optInt(KEY_VIDEO_RES, defaultVideoRes));
                }

                if (probe.has(KEY_AUTO_UL_EVAL)) {
                    // Read with optLong so large values survive, mirroring the long getters.
                    setAutoUlEval(probe.optLong(KEY_AUTO_UL_EVAL, -1));
                }
                if (probe.has(KEY_AUTO_PING_EVAL)) {
                    setAutoPingEval(probe.optLong(KEY_AUTO_PING_EVAL, -1));
                }
                if (probe.has(KEY_AUTO_WEB_EVAL)) {
                    setAutoWebEval(probe.optLong(KEY_AUTO_WEB_EVAL, -1));
                }
                if (probe.has(KEY_AUTO_VIDEO_EVAL)) {
                    setAutoVideoEval(probe.optLong(KEY_AUTO_VIDEO_EVAL, -1));
                }

                if (probe.has(KEY_RUN_ROAMING)) {
                    // optInt without a fallback returns 0 for an unreadable value, so roaming and
                    // the flags after it end up false in that case.
                    setRunRoaming(probe.optInt(KEY_RUN_ROAMING) == 1);
                }
                if (probe.has(KEY_RUN_WIFI)) {
                    setRunWifi(probe.optInt(KEY_RUN_WIFI) == 1);
                }
                if (probe.has(KEY_RUN_MOBILE)) {
                    setRunMobile(probe.optInt(KEY_RUN_MOBILE) == 1);
                }
                if (probe.has(KEY_RUN_EXCL_NW_CLASSES)) {
                    // The parse helper turns the JSON id list into enums, and the setter converts
                    // them back to ids before storing.
                    setExcludedClasses(parseExcludedClasses(probe));
                }

                if (probe.has(KEY_RUN_EXCL_NW_SUBTYPES)) {
                    setExcludedSubtypes(parseExcludedSubtypes(probe));
                }

                if (probe.has(KEY_IAD_TAE)) {
                    setIadTae(probe.optInt(KEY_IAD_TAE) == 1);
                }
                if (probe.has(KEY_VIDEO_URL)) {
                    setVideoUrl(probe.optString(KEY_VIDEO_URL, ""));
                }
                if (probe.has(KEY_VIDEO_TITLE)) {
                    setVideoTitle(probe.optString(KEY_VIDEO_TITLE, ""));
                }
                if (probe.has(KEY_VIDEO_YT)) {
                    setVideoYt(probe.optInt(KEY_VIDEO_YT) == 1);
                }
                if (probe.has(KEY_VIDEO_DUR)) {
                    // Duration read with optLong and a 30000 fallback, so it keeps the same width
                    // as getVideoDur.
                    setVideoDur(probe.optLong(KEY_VIDEO_DUR, 30000));
                }
                if (probe.has(KEY_WEB_CUST_EA)) {
                    setWebCustEa(probe.optInt(KEY_WEB_CUST_EA) == 1);
                }
                if (probe.has(KEY_WEB_CUST)) {
                    setWebCust(probe.optString(KEY_WEB_CUST, ""));
                }
                if (probe.has(KEY_SKIP)) {
                    setSkip(probe.optInt(KEY_SKIP) == 1);
                }
                if (probe.has(KEY_ICMP_PINGURL_CUST_ENABLED)) {
                    setPingIcmpCustEnabled(probe.optInt(KEY_ICMP_PINGURL_CUST_ENABLED) == 1);
                }
                if (probe.has(KEY_HTTP_PINGURL_CUST_ENABLED)) {
                    setPingHttpCustEnabled(probe.optInt(KEY_HTTP_PINGURL_CUST_ENABLED) == 1);
                }
                if (probe.has(KEY_DL_CUST_ENABLED)) {
                    setDlCustEnabled(probe.optInt(KEY_DL_CUST_ENABLED) == 1);
                }
                if (probe.has(KEY_UL_CUST_ENABLED)) {
                    setUlCustEnabled(probe.optInt(KEY_UL_CUST_ENABLED) == 1);
                }
                if (probe.has(KEY_DL_CUST_URL)) {
                    setDlCustUrl(probe.optString(KEY_DL_CUST_URL, ""));
                }
                if (probe.has(KEY_UL_CUST_URL)) {
                    setUlCustUrl(probe.optString(KEY_UL_CUST_URL, ""));
                }
                if (probe.has(KEY_DNS_URL)) {
                    // Both DNS addresses fall back to the same value as their getters when
                    // unreadable.
                    setDnsUrl(probe.optString(KEY_DNS_URL, "8.8.8.8"));
                }
                if (probe.has(KEY_DNS_CNT)) {
                    setDnsCnt(probe.optInt(KEY_DNS_CNT, 5));
                }
                if (probe.has(KEY_DNS_LOOKUP)) {
                    setDnsLookup(probe.optString(KEY_DNS_LOOKUP, "google.com"));
                }
                if (probe.has(KEY_DNS_PORT)) {
                    setDnsPort(probe.optInt(KEY_DNS_PORT, 53));
                }
                if (probe.has(KEY_DNS_CUST_EA)) {
                    setDnsCustEa(probe.optInt(KEY_DNS_CUST_EA) == 1);
                }
                if (probe.has(KEY_DNS_CUST)) {
                    setDnsCust(probe.optString(KEY_DNS_CUST, "8.8.8.8"));
                }
                if (probe.has(KEY_FLAG_DNSREQUEST)) {
                    setFlagDnsRequest(probe.optInt(KEY_FLAG_DNSREQUEST) == 1);
                }
            }
        } catch (Exception e) {
            // An exception stops at the failing key: keys applied before it stay changed, later
            // keys are skipped, and the exception is reported, not rethrown.
            MonitorManager.reportException(e);
        }
    }

    @NonNull
    private List<NetworkTypes.NetworkGeneration> parseExcludedClasses(JSONObject cfg) {
        // Reads the id array from the JSON object, passing the shared static list as its fallback,
        // then maps each id through fromValue.
        List<Integer> ids = Codec.getIntList(cfg, KEY_RUN_EXCL_NW_CLASSES, excludedClassCache);
        List<NetworkTypes.NetworkGeneration> result = new ArrayList<>();
        for (Integer id : ids) {
            result.add(NetworkTypes.NetworkGeneration.fromValue(id));
        }
        return result;
    }

    @NonNull
    private List<NetworkTypes.NetworkType> parseExcludedSubtypes(JSONObject cfg) {
        // Same as parseExcludedClasses, but for subtype ids mapped through fromCode.
        List<Integer> ids = Codec.getIntList(cfg, KEY_RUN_EXCL_NW_SUBTYPES, excludedSubtypeCache);
        List<NetworkTypes.NetworkType> result = new ArrayList<>();
        for (Integer id : ids) {
            result.add(NetworkTypes.NetworkType.fromCode(id));
        }
        return result;
    }

    @NonNull
    private List<Integer> getExcludedClassIds() {
        // Read by getExcludedClasses and toJson, so both see the same stored ids.
        return getIntList(KEY_RUN_EXCL_NW_CLASSES, excludedClassCache);
    }

    @NonNull
    private List<Integer> getExcludedSubtypeIds() {
        return getIntList(KEY_RUN_EXCL_NW_SUBTYPES, excludedSubtypeCache);
    }

    public @NonNull
    JSONObject toJson() {
        // Writes every setting, including ones that only have their fallback value, so the output
        // is a complete config that applyJson can read back.
        JSONObject json = new JSONObject();

        try {
            // Flags are written as 1 or 0, the form applyJson turns back into booleans by
            // comparing to 1.
            json.put(KEY_FLAG_STORETODB, isFlagStoreToDb() ? 1 : 0);
            json.put(KEY_FLAG_FORCEDWEB, isFlagForcedWeb() ? 1 : 0);
            json.put(KEY_FLAG_DL, isFlagDl() ? 1 : 0);
            json.put(KEY_FLAG_UL, isFlagUl() ? 1 : 0);
            json.put(KEY_FLAG_HTTPING, isFlagHttping() ? 1 : 0);
            json.put(KEY_FLAG_PING, isFlagPing() ? 1 : 0);
            json.put(KEY_FLAG_WEB, isFlagWeb() ? 1 : 0);
            json.put(KEY_FLAG_VIDEO, isFlagVideo() ? 1 : 0);
            json.put(KEY_FLAG_PINGGATEWAY, isFlagPingGetway() ? 1 : 0);
            json.put(KEY_FLAG_EXITONERROR, isFlagExitOnError() ? 1 : 0);
            json.put(KEY_FLAG_FEEDBACK, isFlagFeedback() ? 1 : 0);
            json.put(KEY_FLAG_FEEDBACK_GUIOPT, isFlagGuiOpt() ? 1 : 0);

            // Writes the tag of the resolved trigger rather than the raw stored string, so the
            // output carries whatever fromTag made of the name.
            json.put(KEY_TYPENAME, getType().getTag());

            json.put(KEY_CFGVER, getCfgVer());
            json.put(KEY_REQUEST_MAPPING, isRequestMapping() ? 1 : 0);
            json.put(KEY_CFGSTART, isStart() ? 1 : 0);
            // The string arrays go through Codec.toJsonArray, the counterpart of
            // Codec.getStringArray in applyJson.
            json.put(KEY_WEBPAGES, Codec.toJsonArray(getWebpages()));
            json.put(KEY_WEBPAGES_JSENABLE, isWebpagesJsEnabled() ? 1 : 0);
            json.put(KEY_DBSIZE, getDbSize());
            json.put(KEY_URLS, Codec.toJsonArray(getUrls()));
            json.put(KEY_PING_HTTP_URL, getPingHttpUrl());
            json.put(KEY_PING_ICMP_URL, getPingIcmpUrl());
            json.put(KEY_PING_ICMP_PARAMS, getPingIcmpParams());
            json.put(KEY_VIDEO_RES, getVideoRes());
            json.put(KEY_TPUT_METHOD, getTputMethod());
            json.put(KEY_WLAN_DL_STREAMS, getDlStreams());
            json.put(KEY_WLAN_UL_STREAMS, getUlStreams());
            json.put(KEY_DL_FILE_WIFI, getDlFileWifi());
            json.put(KEY_DL_FILE_CELL4G5G, getDlFileCell4g5g());
            json.put(KEY_DL_FILE_CELL2G3G, getDlFileCell2g3g());
            json.put(KEY_DL_MBMAX_WIFI, getDlMaxMbWifi());
            json.put(KEY_DL_MBMAX_CELL2G3G, getDlMaxMbCell2g3g());
            json.put(KEY_DL_MBMAX_CELL4G5G, getDlMaxMbCell4g5g());
            json.put(KEY_UL_MBMAX_WIFI, getUlMaxMbWifi());
            json.put(KEY_UL_MBMAX_CELL2G3G, getUlMaxMbCell2g3g());
            json.put(KEY_UL_MBMAX_CELL4G5G, getUlMaxMbCell4g5g());
            // The two timeouts are written even though their setters are private, so a
            // toJson/applyJson round trip keeps them.
            json.put(KEY_DL_TIMEOUT_MS, getDlTimeoutMs());
            json.put(KEY_UL_TIMEOUT_MS, getUlTimeoutMs());
            json.put(KEY_AUTO_UL_EVAL, getAutoUlEval());
            json.put(KEY_AUTO_PING_EVAL, getAutoPingEval());
            json.put(KEY_AUTO_WEB_EVAL, getAutoWebEval());
            json.put(KEY_AUTO_VIDEO_EVAL, getAutoVideoEval());
            json.put(KEY_RUN_ROAMING, isRunRoaming() ? 1 : 0);
            json.put(KEY_RUN_MOBILE, isRunMobile() ? 1 : 0);
            json.put(KEY_RUN_WIFI, isRunWifi() ? 1 : 0);
            json.put(KEY_VIDEO_URL, getVideoUrl());
            json.put(KEY_VIDEO_TITLE, getVideoTitle());
            json.put(KEY_VIDEO_YT, isVideoYt() ? 1 : 0);
            json.put(KEY_VIDEO_DUR, getVideoDur());

            json.put(KEY_IAD_TAE, isIadTae() ? 1 : 0);
            json.put(KEY_WEB_CUST_EA, isWebCustEa() ? 1 : 0);
            json.put(KEY_WEB_CUST, getWebCust());
            json.put(KEY_SKIP, isSkip() ? 1 : 0);
            // The id lists become JSONArrays of integers, which parseExcludedClasses and
            // parseExcludedSubtypes read back.
            json.put(KEY_RUN_EXCL_NW_CLASSES, new JSONArray(getExcludedClassIds()));
            json.put(KEY_RUN_EXCL_NW_SUBTYPES, new JSONArray(getExcludedSubtypeIds()));

            json.put(KEY_ICMP_PINGURL_CUST_ENABLED, isPingIcmpCustEnabled() ? 1 : 0);
            json.put(KEY_HTTP_PINGURL_CUST_ENABLED, isPingHttpCustEnabled() ? 1 : 0);
            json.put(KEY_DL_CUST_ENABLED, isDlCustEnabled() ? 1 : 0);
            json.put(KEY_UL_CUST_ENABLED, isUlCustEnabled() ? 1 : 0);
            json.put(KEY_DL_CUST_URL, getDlCustUrl());
            json.put(KEY_UL_CUST_URL, getUlCustUrl());
            json.put(KEY_DNS_URL, getDnsUrl());
            json.put(KEY_DNS_CNT, getDnsCnt());
            json.put(KEY_DNS_LOOKUP, getDnsLookup());
            json.put(KEY_DNS_PORT, getDnsPort());
            json.put(KEY_DNS_CUST_EA, isDnsCustEa() ? 1 : 0);
            json.put(KEY_DNS_CUST, getDnsCust());
            json.put(KEY_FLAG_DNSREQUEST, isFlagDnsRequest() ? 1 : 0);

        } catch (Exception e) {
            // On an exception the object built so far is returned, so a caller may get a config
            // missing the later keys.
            MonitorManager.reportException(e);
        }

        return json;
    }

    /**
     * Adds a fixed amount for each enabled step and divides the total by 1000 at the end.
     */
    public int estimateTrafficKb() {
        int size = 0;
        if (isFlagDl()) {
            // The timeout value itself is added to the sum; with the fallback this adds 10000.
            size += getDlTimeoutMs();
        }
        if (isFlagUl()) {
            size += getUlTimeoutMs();
        }

        if (isFlagHttping()) {
            size += getHttpingBytes();
        }

        if (isFlagPing()) {
            // A fixed 50000 is added for the ICMP ping step.
            size += 50000;
        }

        if (isFlagWeb()) {
            // With fallbacks this is 5 × 10000 = 50000.
            size += (getWebRequestCount() * getRequestSizeBytes());
        }

        if (isFlagVideo()) {
            // The compound += narrows the long duration to int; with the 30000 fallback it adds
            // 30000.
            size += getVideoDur();
        }

        if (isFlagDnsRequest()) {
            // With fallbacks this is 5 × 10000 = 50000.
            size += (getDnsCnt() * getRequestSizeBytes());
        }

        // With every flag on and all fallbacks: 10000 + 10000 + 2000 + 50000 + 50000 + 30000 +
        // 50000 = 202000, giving 202. Integer division drops the remainder, so 1999 gives 1.
        return size / 1000;
    }

    @Override
    public @NonNull
    SpeedTestConfig clone() throws CloneNotSupportedException {
        // Delegates to SettingsMap.clone and narrows the result to this type for callers.
        return (SpeedTestConfig) super.clone();
    }
}
