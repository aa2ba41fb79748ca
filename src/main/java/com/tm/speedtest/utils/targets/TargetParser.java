/*
 * Turns configuration strings of the form range;url;serverCount;countryCode into Target2 objects
 * keyed by their encoded range, dropping any that fail to parse or have a negative range.
 */
package com.tm.speedtest.utils.targets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tm.monitoring.MonitorManager;

import java.util.LinkedHashMap;

class TargetParser {

    @Nullable
    static Target2 parseTarget(String targetData) {
        try {
            // The -1 limit keeps trailing empty fields, so "0;u;2;" still has four parts with an
            // empty country code; fields past the fourth are ignored.
            String[] targetEntry = targetData.split(";", -1);
            if (targetEntry.length > 3) {
                int mccRange = parseIntOrNegative(targetEntry[0]);
                String url = (targetEntry[1]);
                int serverCount = parseIntOrNegative(targetEntry[2]);
                String countryCode = targetEntry[3];

                return new Target2(mccRange, url, serverCount, countryCode);
            }
        } catch (Exception ex) {
            MonitorManager.reportException(ex);
        }
        return null;
    }

    @NonNull
    static LinkedHashMap<Integer, Target2> parseTargets(String[] targetData) {
        LinkedHashMap<Integer, Target2> targets = new LinkedHashMap<>();
        if (targetData != null && targetData.length > 0) {

            for (String tuple : targetData) {
                Target2 targetInfo = parseTarget(tuple);
                if (targetInfo != null && targetInfo.getMccRange() >= 0) {
                    // A repeated range replaces the earlier value but keeps the earlier position
                    // in iteration order.
                    targets.put(targetInfo.getMccRange(), targetInfo);
                }
            }
        }
        return targets;
    }

    private static int parseIntOrNegative(String mccRaw) {
        // Null, empty or non-numeric text all give -1.
        if (mccRaw != null && mccRaw.length() > 0) {
            try {
                return Integer.parseInt(mccRaw);
            } catch (Exception ex) { return -1; }
        }
        return -1;
    }
}
