/*
 * Small list helpers: class filtering into a new list, appending an array, predicate search and a
 * null-safe emptiness check.
 */
package com.ixvoza.mCare.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListUtils {

    @NonNull
    public static <T> List<T> filterByClass(@Nullable List<T> list,
                                            Class clazz,
                                            boolean withSubclasses) {
        List<T> filteredList = new ArrayList<>();
        if (list == null){
            return filteredList;
        }
        for (T t : list) {
            // Exact mode compares getClass, while subclass mode uses isInstance. For Integer and
            // Long elements with clazz Number, exact mode keeps none and subclass mode keeps both.
            if ((!withSubclasses && t.getClass().equals(clazz)) ||
                    (withSubclasses && clazz.isInstance(t))) {
                filteredList.add(t);
            }
        }

        return filteredList;
    }

    public static <T> void addAll(List<T> targetList, T[] fromArray) {
        Collections.addAll(targetList, fromArray);
    }

    /**
     * Returns the first element the predicate accepts, or null when none does; the list must not
     * be null, since it is iterated directly.
     */
    public static <T> T findFirst(List<T> list, Predicate<T> predicate) {
        List<T> filteredList = new ArrayList<>();
        for (T t : list) {
            if (predicate.apply(t))
                return t;
        }

        return null;
    }

    public static boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }

    public interface Predicate<T> {
        boolean apply(T t);
    }
}
