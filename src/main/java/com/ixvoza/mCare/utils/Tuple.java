/*
 * Mutable serializable pair whose equality compares both fields by value; it can be converted to
 * an androidx Pair.
 */
package com.ixvoza.mCare.utils;

import androidx.core.util.Pair;

import java.io.Serializable;

/**
 * Represents a tuple with two types
 */
public class Tuple<F, S> implements Serializable {

    public F first;
    public S second;

    public Tuple(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Null-safe comparison: two nulls are equal, and null never equals a non-null value.
     */
    private static boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public Pair toPair() {
        return new Pair<>(this.first, this.second);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Tuple)) {
            return false;
        }
        Tuple<?, ?> otherTuple = (Tuple<?, ?>) other;
        return objectsEqual(otherTuple.first, this.first) && objectsEqual(otherTuple.second, this.second);
    }

    @Override
    public int hashCode() {
        // XOR of the two field hashes, so (a, b) and (b, a) hash alike, and equal tuples always
        // get equal hashes.
        return (first == null ? 0 : first.hashCode())
                ^ (second == null ? 0 : second.hashCode());
    }
}
