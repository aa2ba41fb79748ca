package com.ixvoza.mCare.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public final class ViewParentUtils {
    // =============================================================================
    // Public methods
    // =============================================================================

    /**
     * Visits all the ancestors of the given {@code view}, looking for a parent
     * that is of the specified {@code targetType}.
     *
     * @param view The view on which the ancestors testing will start.
     * @param <T>  The generic class parameter, which is the {@code ViewGroup} that will
     *             be used to cast and compare the parents.
     * @return True if {@code view} has an ancestor of the given {@code targetType}.
     */
    public static <T extends ViewGroup> boolean hasAncestorOfType(View view, @NonNull Class<T> targetType) {
        // Only ancestors are tested, not the view itself. The walk stops at the first parent that
        // is not a ViewGroup.
        while (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
            view = (ViewGroup) view.getParent();

            if (targetType.isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Visits ancestors and sets clipping flags.
     *
     * @param view    The view on which the ancestors visiting will start.
     * @param enabled Clip behaviour to set.
     * @param depth   Depth of parents to look through.
     */
    public static void setClipForAncestors(View view, boolean enabled, @IntRange(from = 1) int depth) {
        // depth counts ViewGroup ancestors, so depth 2 changes the parent and grandparent. The
        // walk stops early at the top of the hierarchy, and depth below 1 changes nothing.
        int i = 0;
        while (i < depth) {
            if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view.getParent();
                view = parent;

                // Both clipChildren and clipToPadding get the same value on each visited ancestor.
                parent.setClipChildren(enabled);
                parent.setClipToPadding(enabled);
                i++;
            } else {
                break;
            }
        }
    }
}
