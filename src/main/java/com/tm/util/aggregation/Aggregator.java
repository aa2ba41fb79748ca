/*
 * Sorts items into lists keyed by the AggregationKey that the spec computes for each item.
 * Grouping relies on the keys' equals and hashCode. getGroups returns the live map, not a copy,
 * and nothing here is synchronized.
 */
package com.tm.util.aggregation;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Aggregator<T> {

    private final HashMap<AggregationKey, List<T>> groups = new HashMap<>();
    private final AggregationSpec<T> spec;

    public interface AggregationSpec<T> {
        AggregationKey keyOf(T t);
        AggregationType getType();
    }

    public Aggregator(AggregationSpec<T> spec) {
        this.spec=spec;
    }

    public HashMap<AggregationKey, List<T>> getGroups(){
        return groups;
    }

    @VisibleForTesting
    void addToGroup(T t) {
        // Null items are skipped. Otherwise the item is appended to its key's list, and the list
        // is created on first use. Items with keys A, B, A become A: [first, third] and B:
        // [second].
        if (t == null) {
            return;
        }
        AggregationKey key = spec.keyOf(t);
        List<T> list;
        if (groups.containsKey(key)) {
            list = groups.get(key);
        } else {
            list = new ArrayList<>();
        }
        list.add(t);
        groups.put(key, list);
    }

    public void addAll(@NonNull List<T> list){
        for (T t : list) {
            addToGroup(t);
        }
    }

    public AggregationSpec<T> getSpec() {
        return spec;
    }

}
