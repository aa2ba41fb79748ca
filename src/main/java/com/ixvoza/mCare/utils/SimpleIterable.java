/*
 * Generic Iterable of T declaring an add method alongside the iterator accessor.
 */
package com.ixvoza.mCare.utils;

import java.util.Iterator;

public class SimpleIterable<T> implements Iterable<T> {

    public void add(T toAdd) {
        throw null;
    }

    @Override
    public Iterator<T> iterator() {
        return null;
    }
}
