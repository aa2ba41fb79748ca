/*
 * Holds the radio events of one call and renders them as a log string.
 * CallLogCollector.getEventsBetween builds it with alerting times as the first event list, connect
 * times as the second, disconnect causes as the first detail map and fail causes as the second.
 * The earliest getters scan a list for its minimum and return -1 when the list is empty. appendTo
 * writes the rendered records into a caller's builder.
 */
package com.tm.monitoring.calls.ril;

import androidx.annotation.NonNull;

import com.tm.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallEventSummary {

    /**
     * Maps an epoch-ms timestamp to cause text; entries with a null key or value are skipped when
     * rendering.
     */
    private HashMap<Long, String> firstDetails;
    private HashMap<Long, String> secondDetails;

    /**
     * Epoch-ms timestamps in no particular order, since they are copied from a HashSet.
     */
    private ArrayList<Long> firstEvents;
    private ArrayList<Long> secondEvents;

    /**
     * Keeps references to the given collections rather than copies, so later changes made through
     * them show up in the rendered text.
     */
    CallEventSummary(ArrayList<Long> firstEvents, ArrayList<Long> secondEvents, HashMap<Long, String> firstDetails, HashMap<Long, String> secondDetails) {
        this.firstEvents = firstEvents;
        this.secondEvents = secondEvents;

        this.firstDetails = firstDetails;
        this.secondDetails = secondDetails;
    }

    public Long getFirstEarliest() {
        return earliest(firstEvents);
    }

    public Long getSecondEarliest() {
        return earliest(secondEvents);
    }

    public void appendTo(StringBuilder activityBuilder) {
        activityBuilder.append("")
                .append(toLogString())
                .append("}");
    }

    /**
     * Linear scan for the minimum, e.g. [300, 100, 200] gives 100; -1 marks an empty list. A null
     * element would throw on unboxing in the comparison.
     */
    private Long earliest(@NonNull List<Long> list) {
        if (!list.isEmpty()) {
            Long earliest = list.get(0);
            for (Long time : list) {
                if (time < earliest) {
                    earliest = time;
                }
            }
            return earliest;
        }
        return -1l;
    }

    /**
     * The earliest time is written before the full list, so it appears twice, once on its own and
     * once among the list entries. Map entries follow HashMap iteration order.
     */
    private String toLogString() {
        StringBuilder builder = new StringBuilder();
        Long activityTime = getFirstEarliest();
        // -1 from earliest means the list is empty, so the whole block is skipped and no list
        // entries are written.
        if (activityTime != null && activityTime != -1l) {
            builder.append("")
                    .append(TimeUtils.formatTimeWithOffset(activityTime))
                    .append("}");
            for (Long time : firstEvents) {
                if (time != null) {
                    builder.append("")
                            .append(TimeUtils.formatTimeWithOffset(time))
                            .append("}");
                }
            }
        }
        Long connectTime = getSecondEarliest();
        if (connectTime != null && connectTime != -1l) {
            builder.append("")
                    .append(TimeUtils.formatTimeWithOffset(connectTime))
                    .append("}");
            for (Long time : secondEvents) {
                if (time != null) {
                    builder.append("")
                            .append(TimeUtils.formatTimeWithOffset(time))
                            .append("}");
                }
            }
        }

        if (firstDetails != null && !firstDetails.isEmpty()) {
            for (Map.Entry<Long, String> entry : firstDetails.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                    // Braces are stripped from the text because "}" ends each record.
                    builder.append("")
                            .append(TimeUtils.formatTimeWithOffset(entry.getKey()))
                            .append("|")
                            .append(entry.getValue().replace("{", "").replace("}", ""))
                            .append("}");
                }
            }
        }

        if (secondDetails != null && !secondDetails.isEmpty()) {
            for (Map.Entry<Long, String> entry : secondDetails.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                    builder.append("")
                            .append(TimeUtils.formatTimeWithOffset(entry.getKey()))
                            .append("|")
                            .append(entry.getValue().replace("{", "").replace("}", ""))
                            .append("}");
                }
            }
        }

        return builder.toString();
    }
}
