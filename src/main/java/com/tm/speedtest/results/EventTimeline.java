/*
 * Records timed player events and serializes them into a brace-delimited report string. Each
 * recording stores, per event code, the absolute distance between the reference time and the
 * event's time pointer, plus an optional list of integer values kept as strings. The two
 * SparseArrays hold parallel lists whose indices line up for the same code. The report holds a
 * version tag, the formatted start and end times, then one section per PlayerEvent in enum order
 * for events that have entries. Until setEndTime is called, the end time formatted is 0.
 */
package com.tm.speedtest.results;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.network.apis.SystemInfo;
import com.tm.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class EventTimeline
{
    private final long startTime;
    /**
     * Distances to this value, not raw time pointers, are what get stored and reported.
     */
    private final long referenceTime;
    private long endTime;
    @VisibleForTesting
    SparseArray<List<List<String>>> detailsByEvent;
    @VisibleForTesting
    SparseArray<List<Long>> valuesByEvent;

    public EventTimeline(long startTime, long anchorTime) {
        this.startTime = startTime;
        this.referenceTime = anchorTime;
        this.endTime = 0;
        detailsByEvent = new SparseArray<>();
        valuesByEvent = new SparseArray<>();
    }

    /**
     * Absolute, so events 300 before and 300 after the reference both store 300; the sign is lost.
     */
    private long deviation(long timestamp) {
        return Math.abs(this.referenceTime - timestamp);
    }

    /**
     * Writes one occurrence, e.g. distance 120 with values [3, 7] gives x{d{120}v{3|7}}; the v
     * part is left out when the list is null or empty.
     */
    @NonNull
    private static String appendEntry(@NonNull Long timePointer, @Nullable List<String> str, @NonNull StringBuilder sb, @NonNull String delimiter) {
        sb.append("x{");
        sb.append("d{");
        sb.append(timePointer);
        sb.append("}");

        if (str != null && !str.isEmpty())
        {
            sb.append("v{");
            appendList(sb, str, delimiter);
            sb.append("}");
        }
        sb.append("}");

        return sb.toString();
    }

    @VisibleForTesting
    static String serializeEvent(List<Long> timePointer, List<List<String>> str, @NonNull String delimiter) {
        StringBuilder sb = new StringBuilder();

        if (str == null || str.isEmpty())
            return sb.toString();

        final int count = str.size();
        for (int index = 0; index < count; index++)
        {
            appendEntry(timePointer.get(index), str.get(index), sb, delimiter);
        }

        return sb.toString();
    }

    /**
     * Appends to both lists for the code in one call, so they keep equal length; a null string
     * list is stored as an empty list so the serializer writes no v part. getCode() and event.code
     * give the same key.
     */
    private void addEntry(PlayerEvent event, long timePointer, ArrayList<String> strings) {
        // Returns silently if either map has been set to null, which package code can do because
        // the fields are not private.
        if (this.valuesByEvent == null || this.detailsByEvent == null)
            return;

        List<Long> values = this.valuesByEvent.get(event.getCode());

        if (values == null)
            values = new ArrayList<>();

        values.add(deviation(timePointer));
        this.valuesByEvent.put(event.code, values);

        List<List<String>> details = this.detailsByEvent.get(event.code);

        if (details == null)
            details = new ArrayList<>();

        if (strings == null)
            details.add(new ArrayList<String>());
        else
            details.add(strings);

        this.detailsByEvent.put(event.code, details);
    }

    @VisibleForTesting
    static void appendList(StringBuilder sb, List<String> list, @NonNull String delimiter) {
        if (list == null || list.isEmpty())
            return;

        final int count = list.size();

        for (int index = 0; index < count; index++)
        {
            sb.append(list.get(index));

            if (index < count - 1)
            {
                sb.append(delimiter);
            }
        }
    }

    public String toReportString() {
        StringBuilder sb = new StringBuilder(512);
        appendTo(sb);
        return sb.toString();
    }

    public void recordEvent(PlayerEvent type) {
        // The pointer is the current SystemInfo.getElapsedRealtime() value.
        addEntry(type, SystemInfo.getElapsedRealtime(), null);
    }

    public void recordEventValues(PlayerEvent type, int[] data) {
        recordEventValuesAt(type, data, SystemInfo.getElapsedRealtime());
    }

    @VisibleForTesting
    void recordEventValuesAt(PlayerEvent type, int[] data, long timePointer) {
        // Each int goes through Integer.toString, so [5, -1] becomes "5" and "-1"; an empty array
        // gives an empty list and thus no v part, and a null array throws.
        ArrayList<String> strings = new ArrayList<>();

        for (int i : data)
        {
            strings.add(Integer.toString(i));
        }

        addEntry(type, timePointer, strings);
    }

    @VisibleForTesting
    void appendTo(@NonNull StringBuilder sb) {
        // The version tag written is always 1.
        sb.append("v{");
        sb.append(1);
        sb.append("}");

        sb.append("dtS{");
        sb.append(TimeUtils.formatTimeWithOffset(this.startTime));
        sb.append("}");

        sb.append("dtE{");
        sb.append(TimeUtils.formatTimeWithOffset(this.endTime));
        sb.append("}");

        // Enum order fixes section order, so reordering the PlayerEvent constants changes the
        // report layout.
        for (PlayerEvent event : PlayerEvent.values())
        {
            appendEventSection(sb, event, this.valuesByEvent.get(event.getCode()), this.detailsByEvent.get(event.getCode()));
        }
    }

    @VisibleForTesting
    void appendEventSection(StringBuilder sb, PlayerEvent event, List<Long> timePointer, List<List<String>> details) {
        // Events never recorded are omitted entirely; OnPrepared recorded once at distance 40 with
        // values [1, 2] writes pre{x{d{40}v{1|2}}}.
        if (timePointer == null || timePointer.isEmpty())
            return;

        sb.append(event.label);
        sb.append("{");
        sb.append(serializeEvent(timePointer, details, "|"));
        sb.append("}");
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * The code keys both SparseArrays, and the label names the event's section in the report.
     */
    public enum PlayerEvent
    {
        OnInit(0, "ini"),
        OnPrepared(1, "pre"),
        OnVideoStarted(2, "sta"),
        OnCompletion(3, "com"),
        OnInfo(4, "inf"),
        OnError(5, "err"),
        OnTimeOut(6, "tim"),
        OnVideoSizeChanged(7, "siz"),
        OnCanceled(8, "can");

        private final int code;
        private final String label;

        PlayerEvent(int code, String label) {
            this.code = code;
            this.label = label;
        }

        final int getCode() {
            return this.code;
        }
    }
}
