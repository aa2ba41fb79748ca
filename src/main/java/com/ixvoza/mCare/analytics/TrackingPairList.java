/*
 * Holds tracking entries as an ordered list of OmnitureKey and String pairs. The Object-typed
 * lookup and removal methods reject any non-Pair argument at once and pass the rest to typed
 * variants that call the ArrayList versions, and size routes through count.
 */
package com.ixvoza.mCare.analytics;

import androidx.core.util.Pair;

import java.util.ArrayList;

public final class TrackingPairList extends ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>{

    public boolean containsPair(Pair<OmnitureEntry.OmnitureKey, String> p0) {
        return super.contains(p0);
    }

    public int count() {
        // Calls super.size directly, so size() delegating here does not recurse.
        return super.size();
    }

    @Override
    public final boolean contains(Object element) {
        if (!(element instanceof Pair)) return false;
        // The cast is unchecked because generics are erased: a Pair with other element types gets
        // through and simply never matches, since androidx Pair equality compares both elements.
        return containsPair((Pair<OmnitureEntry.OmnitureKey, String>)element);
    }

    public int indexOfPair(Pair<OmnitureEntry.OmnitureKey, String> p0) {
        return super.indexOf(p0);
    }

    public int lastIndexOfPair(Pair<OmnitureEntry.OmnitureKey, String> p0) {
        return super.lastIndexOf(p0);
    }

    public boolean removePair(Pair<OmnitureEntry.OmnitureKey, String> p0) {
        return super.remove(p0);
    }

    // Bridge function
    @Override
    public final int indexOf(Object element) {
        if (!(element instanceof Pair)) return -1;
        return indexOfPair((Pair<OmnitureEntry.OmnitureKey, String>)element);
    }

    // Bridge function
    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof Pair)) return -1;
        return lastIndexOfPair((Pair<OmnitureEntry.OmnitureKey, String>)element);
    }

    // Bridge function
    @Override
    public final boolean remove(Object element) {
        if (!(element instanceof Pair)) return false;
        return removePair((Pair<OmnitureEntry.OmnitureKey, String>)element);
    }

    // Bridge function
    @Override
    public final int size() {
        return count();
    }
}
