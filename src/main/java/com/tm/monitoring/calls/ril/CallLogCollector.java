/*
 * Gathers radio call events (alerting, connect, disconnect cause and fail cause) either from a
 * content provider's decrypted JSON or from a shell command's output, and keeps them in four maps
 * keyed by epoch ms. collectData picks the source from RilAvailabilityChecker's state, which
 * refresh updates, possibly on a background thread. Both sources pass four line lists to storeAll
 * in the order of categoryMaps. Each store method parses a time from its line and keeps only times
 * at or after timeThreshold. appendAndUpdateThreshold writes out and clears all maps, then
 * advances and persists the threshold, so older lines are ignored from then on.
 */
package com.tm.monitoring.calls.ril;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;
import com.tm.prefs.local.AppPrefs;
import com.tm.util.Codec;
import com.tm.util.time.TimeUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogCollector {

    /**
     * Command run by collectFromLogcat and also by RilAvailabilityChecker's probe.
     */
    static final String shellCommand = new String(Base64.decode(new byte[]{}, Base64.NO_WRAP));

    /**
     * parseDate reads groups 1 to 6 of a match as month, day, hour, minute, second and
     * milliseconds.
     */
    private Pattern datePattern = Pattern.compile("", Pattern.MULTILINE);
    private HashMap<Long, String> alertingTimes;
    private HashMap<Long, String> connectTimes;
    private HashMap<Long, String> disconnectCauses;
    private HashMap<Long, String> failCauses;
    /**
     * Keyed by the four *_KEY constants; storeAll and getEventsBetween depend on this mapping, and
     * every list of lists built for storeAll must follow the same order.
     */
    private HashMap<Integer, HashMap<Long, String>> categoryMaps;
    @NonNull
    private final RilAvailabilityChecker availabilityChecker;

    /**
     * Epoch-ms cutoff below which parsed lines are dropped; read from preferences at construction,
     * with the current time passed to that lookup.
     */
    private long timeThreshold;
    private static final int ALERTING_KEY = 0;
    private static final int CONNECT_TIME_KEY = 1;
    private static final int DISCONNECT_KEY = 2;
    private static final int FAIL_KEY = 3;

    public CallLogCollector() {
        alertingTimes = new HashMap<>();
        connectTimes = new HashMap<>();
        disconnectCauses = new HashMap<>();
        failCauses = new HashMap<>();

        categoryMaps = new HashMap<>(4);
        categoryMaps.put(ALERTING_KEY, alertingTimes);
        categoryMaps.put(CONNECT_TIME_KEY, connectTimes);
        categoryMaps.put(DISCONNECT_KEY, disconnectCauses);
        categoryMaps.put(FAIL_KEY, failCauses);

        timeThreshold = AppPrefs.getLastRilLogAppend(SystemInfo.getNowMillis());
        availabilityChecker = new RilAvailabilityChecker(MonitorManager.getContext());
    }

    /**
     * Elements that getString rejects are skipped, so the result can be shorter than the array; a
     * null array gives null.
     */
    private static ArrayList<String> jsonArrayToList(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                result.add(array.getString(i));
            } catch (JSONException ignore) {
            }
        }
        return result;
    }

    /**
     * Starts from the current date and replaces month, day and time with the line's values, so the
     * year is always the current one. Returns null when nothing matches or parsing throws.
     */
    private Date parseDate(String logLine) {
        Date date = null;
        try {
            Matcher matcher = datePattern.matcher(logLine);
            if (matcher.find()) {
                date = SystemInfo.getCurrentDate();
                // The log month is 1-based while Date months are 0-based, e.g. "03" becomes 2 for
                // March.
                date.setMonth(Integer.valueOf(matcher.group(1)) - 1);
                date.setDate(Integer.valueOf(matcher.group(2)));
                date.setHours(Integer.valueOf(matcher.group(3)));
                date.setMinutes(Integer.valueOf(matcher.group(4)));
                date.setSeconds(Integer.valueOf(matcher.group(5)));

                Long millis = Long.valueOf(matcher.group(6));
                // Date has no millisecond setter, so the milliseconds are added to the epoch
                // value.
                date.setTime(date.getTime() + millis);
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return null;
        }
        return date;
    }

    /**
     * Widens the window on both sides, e.g. start 10000 and end 20000 accept keys 8000 to 25000
     * inclusive.
     */
    private Set<Long> filterKeysInRange(HashMap<Long, String> map, long startEpochMs, long endEpochMs) {
        Set<Long> result = new HashSet<>();
        // Accepts entries from 2 s before the start up to 5 s after the end
        for (Long key : map.keySet()) {
            if (startEpochMs - 2000L <= key && key <= endEpochMs + 5000L) {
                result.add(key);
            }
        }
        return result;
    }

    /**
     * For every occurrence of needle, adds the text between the preceding and following '\n'. A
     * needle found twice on one line adds that line twice. A match on the first or last line,
     * without a break on that side, adds nothing.
     */
    private static void collectLines(String needle, String haystack, List<String> lines) {
        if (lines == null) {
            return;
        }
        if (needle == null || haystack == null) {
            return;
        }
        int offset = 0;
        try {
            while ((offset = haystack.indexOf(needle, offset)) > -1) {
                int lastLineDelimiterPosition = haystack.lastIndexOf("\n", offset);
                int nextLineDelimiterPosition = haystack.indexOf("\n", offset);

                // Only matches with a line break on both sides yield a line
                if (lastLineDelimiterPosition > -1 && nextLineDelimiterPosition > -1 && lastLineDelimiterPosition < nextLineDelimiterPosition) {
                    String line = haystack.substring(lastLineDelimiterPosition + 1, nextLineDelimiterPosition);
                    lines.add(line);
                }
                // Moving one character past the match stops indexOf from finding the same spot
                // again.
                offset++;
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Alerting and connect entries store their own time as text, since only the time is used
     * later.
     */
    private void storeAlertingTimes(ArrayList<String> geniLogs) {
        for (String log : geniLogs) {
            Date date = parseDate(log);
            if (date != null) {
                Long millis = date.getTime();
                if (millis >= timeThreshold) {
                    // A second line with the same millisecond overwrites the first.
                    alertingTimes.put(millis, millis.toString());
                }
            }
        }
    }

    /**
     * Returns the rest of the line after "onDisconnect:" and any whitespace, because '.' does not
     * match a line break; null when absent.
     */
    private String extractDisconnectCause(String disconnectCauseString) {
        try {
            Pattern rilErrorRegEx = Pattern.compile("onDisconnect\\:\\s*(.+)", Pattern.MULTILINE);
            Matcher matcher = rilErrorRegEx.matcher(disconnectCauseString);
            if (matcher.find()) {
                return matcher.group(1);
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return null;
    }

    /**
     * Buffers the whole command output in memory before searching it, so the memory needed grows
     * with the log size.
     */
    private void collectFromLogcat() {
        Process p;
        BufferedInputStream bufferedInputStream = null;

        ArrayList<String> failStrings = new ArrayList<>();
        ArrayList<String> disconnectStrings = new ArrayList<>();
        ArrayList<String> connectTimeStrings = new ArrayList<>();
        ArrayList<String> alertingStrings = new ArrayList<>();

        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            p = Runtime.getRuntime().exec(shellCommand);
            bufferedInputStream = new BufferedInputStream(p.getInputStream());
            byte[] b = new byte[100];
            byteArrayOutputStream = new ByteArrayOutputStream();
            int read;
            while ((read = bufferedInputStream.read(b)) > 0) {
                byteArrayOutputStream.write(b, 0, read);
            }
            // Decoded with the platform default charset.
            String haystack = byteArrayOutputStream.toString();
            collectLines("< LAST_CALL_FAIL_CAUSE", haystack, failStrings);
            collectLines("onDisconnect:", haystack, disconnectStrings);
            collectLines("connectTime=", haystack, connectTimeStrings);
            collectLines(",ALERTING,", haystack, alertingStrings);

        } catch (OutOfMemoryError oome) {
            MonitorManager.reportException(new Exception(oome.getMessage(), oome.getCause()));
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            Codec.closeQuietly(bufferedInputStream);
            Codec.closeQuietly(byteArrayOutputStream);
        }

        // Order is crucial and must match that of categoryMaps!
        ArrayList<ArrayList<String>> al = new ArrayList<>(4);
        al.add(alertingStrings);
        al.add(connectTimeStrings);
        al.add(disconnectStrings);
        al.add(failStrings);
        storeAll(al);
    }

    /**
     * Lines whose cause text cannot be extracted are dropped even when their time is valid.
     */
    private void storeDisconnectCauses(ArrayList<String> disconnectStrings) {
        for (String dc : disconnectStrings) {
            Date date = parseDate(dc);
            if (date != null) {
                Long millis = date.getTime();
                if (millis >= timeThreshold) {
                    String disconnect = extractDisconnectCause(dc);
                    if (disconnect != null) {
                        disconnectCauses.put(millis, disconnect);
                    }
                }
            }
        }
    }

    /**
     * Returns the decrypted JSON on success, otherwise null. getJSONArray throws when any of the
     * four keys is missing, and that case ends up in the catch, so nothing is stored.
     */
    private String readFromProvider() {
        Context context = MonitorManager.getContext();
        if (context == null) {
            return null;
        }

        try {
            String value = RilDataReader.queryValue(context);
            if (value == null) {
                return null;
            }

            JSONObject entries = new JSONObject(value);
            ArrayList<String> connectTimeStrings = jsonArrayToList(entries.getJSONArray("connect-time"));
            ArrayList<String> failStrings = jsonArrayToList(entries.getJSONArray("call-fail-cause"));
            ArrayList<String> disconnectStrings = jsonArrayToList(entries.getJSONArray("disconnect-cause"));
            ArrayList<String> alertingStrings = jsonArrayToList(entries.getJSONArray("alerting-time"));

            // Order is crucial and must match that of categoryMaps!
            ArrayList<ArrayList<String>> bigList = new ArrayList<>(4);
            bigList.add(alertingStrings);
            bigList.add(connectTimeStrings);
            bigList.add(disconnectStrings);
            bigList.add(failStrings);

            storeAll(bigList);

            return value;
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return null;
        }
    }

    /**
     * Captures the text after "< LAST_CALL_FAIL_CAUSE", spaces and any opening braces, to the end
     * of the line. The greedy ".+" keeps trailing braces in the group; flushToString and
     * CallEventSummary remove them when writing.
     */
    private String extractFailCause(String failCauseString) {
        try {
            Pattern rilErrorRegEx = Pattern.compile("\\<\\s*LAST_CALL_FAIL_CAUSE\\s*\\{*(.+)\\}*", Pattern.MULTILINE);
            Matcher matcher = rilErrorRegEx.matcher(failCauseString);
            if (matcher.find()) {
                return matcher.group(1);
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return null;
    }

    private void storeConnectTimes(ArrayList<String> connectTimeStrings) {
        for (String ct : connectTimeStrings) {
            Date date = parseDate(ct);
            if (date != null) {
                Long millis = date.getTime();
                if (millis >= timeThreshold) {
                    connectTimes.put(millis, millis.toString());
                }
            }
        }
    }

    private void storeFailCauses(ArrayList<String> failStrings) {
        for (String fl : failStrings) {
            Date date = parseDate(fl);
            if (date != null) {
                Long millis = date.getTime();
                if (millis >= timeThreshold) {
                    String fail = extractFailCause(fl);
                    if (fail != null) {
                        failCauses.put(millis, fail);
                    }
                }
            }
        }
    }

    /**
     * Anything but exactly four lists stores nothing, since each list is read by its category
     * index.
     */
    private void storeAll(ArrayList<ArrayList<String>> bigList) {
        if (bigList == null) {
            return;
        }
        // Order is crucial and must match that of categoryMaps!
        if (bigList.size() != categoryMaps.size()) {
            return;
        }

        storeAlertingTimes(bigList.get(ALERTING_KEY));
        storeConnectTimes(bigList.get(CONNECT_TIME_KEY));
        storeDisconnectCauses(bigList.get(DISCONNECT_KEY));
        storeFailCauses(bigList.get(FAIL_KEY));
    }

    /**
     * Writes each entry of the four maps as a record and then clears that map, so an entry is
     * written only once. Order within a map follows HashMap iteration.
     */
    private String flushToString() {

        // Order is crucial and must match that of categoryMaps!
        StringBuilder ril = new StringBuilder();
        if (alertingTimes != null) {
            for (Long key : alertingTimes.keySet()) {
                ril.append("")
                        .append(TimeUtils.formatTimeWithOffset(key))
                        .append("}");
            }
            alertingTimes.clear();
        }
        if (connectTimes != null) {
            for (Long key : connectTimes.keySet()) {
                ril.append("")
                        .append(TimeUtils.formatTimeWithOffset(key))
                        .append("}");
            }
            connectTimes.clear();
        }
        if (disconnectCauses != null) {
            for (Long key : disconnectCauses.keySet()) {
                String element = disconnectCauses.get(key);
                if (element != null) {
                    ril.append("")
                            .append(TimeUtils.formatTimeWithOffset(key))
                            .append("|")
                            .append(element.replace("{", "").replace("}", ""))
                            .append("}");
                }
            }
            disconnectCauses.clear();
        }
        if (failCauses != null) {
            for (Long key : failCauses.keySet()) {
                String element = failCauses.get(key);
                if (element != null) {
                    ril.append("")
                            .append(TimeUtils.formatTimeWithOffset(key))
                            .append("|")
                            .append(element.replace("{", "").replace("}", ""))
                            .append("}");
                }
            }
            failCauses.clear();
        }

        return ril.toString();
    }

    /**
     * Collects the stored events that fall within the period of a call
     *
     * @param startEpochMs the start of the call in epoch ms
     * @param endEpochMs the end of the call in epoch ms
     * @return summary of this call
     */
    public CallEventSummary getEventsBetween(long startEpochMs, long endEpochMs) {

        // Collects the four categories into the summary's slots: alerting into firstEvents,
        // connect into secondEvents, disconnect causes into firstString and fail causes into
        // secondString. The maps are only read, so overlapping calls can share the same events.
        ArrayList<Long> firstEvents = new ArrayList<>();
        ArrayList<Long> secondEvents = new ArrayList<>();

        HashMap<Long, String> firstString = new HashMap<>();
        HashMap<Long, String> secondString = new HashMap<>();

        for (Integer category : categoryMaps.keySet()) {
            HashMap<Long, String> currentMap = categoryMaps.get(category);
            Set<Long> filteredKeys = filterKeysInRange(currentMap, startEpochMs, endEpochMs);
            switch (category) {
                case ALERTING_KEY:
                    firstEvents.addAll(filteredKeys);
                    break;
                case CONNECT_TIME_KEY:
                    secondEvents.addAll(filteredKeys);
                    break;
                case DISCONNECT_KEY:
                    for (Long k : filteredKeys) {
                        firstString.put(k, currentMap.get(k));
                    }
                    break;
                case FAIL_KEY:
                    for (Long k : filteredKeys) {
                        secondString.put(k, currentMap.get(k));
                    }
                    break;
            }

        }
        return new CallEventSummary(firstEvents, secondEvents, firstString, secondString);
    }

    /**
     * When the provider check fails, the probe runs on its own thread, so getAvailability may
     * still return the old state right after this returns.
     */
    public void refresh() {
        availabilityChecker.checkAvailability();
    }

    /**
     * Dump data into the given StringBuilder and update the time threshold
     *
     * @param sb        A StringBuilder to append to
     * @param timeStamp The new time threshold; older log entries are ignored afterwards
     */
    public void appendAndUpdateThreshold(StringBuilder sb, long timeStamp) {
        // Flushing clears every map, so getEventsBetween finds nothing until new data is
        // collected.
        sb.append("")
                .append(flushToString())
                .append("}");
        timeThreshold = timeStamp;
        AppPrefs.setLastRilLogAppend(timeStamp);
    }

    public RilAvailabilityChecker.Availability getAvailability() {
        return availabilityChecker.getState();
    }

    /**
     * Only the provider path returns data; the shell path stores lines and returns null, and
     * UNKNOWN or NOT_AVAILABLE collect nothing.
     */
    public String collectData() {
        String providerData = null;
        if (availabilityChecker.getState() == RilAvailabilityChecker.Availability.AVAILABLE_VIA_UPDATES) {
            providerData = readFromProvider();
        } else if (availabilityChecker.getState() == RilAvailabilityChecker.Availability.AVAILABLE) {
            collectFromLogcat();
        }
        return providerData;
    }
}
