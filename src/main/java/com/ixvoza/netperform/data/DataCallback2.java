/*
 * Receives either a map of app names to traffic percentages or a usage-stats permission error.
 */
package com.ixvoza.netperform.data;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;

public interface DataCallback2 {
    /**
     * Entries are ordered highest share first; the map is empty when loading fails.
     */
    void onSuccess(@NonNull LinkedHashMap<String, Double> resultsMap);
    void onFailure(@NonNull NetPerformData.UsageStatsError error);
}
