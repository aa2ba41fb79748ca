/*
 * Wraps a value either directly or behind a Reference, together with extra arguments, and reads it
 * back through get or resolve. The factories choose the mode: of stores the value itself, and
 * ofWeak wraps it in a WeakReference so the holder alone does not keep it from being garbage
 * collected.
 */
package com.ixvoza.mCare.utils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Holds a value, either directly or through a reference, together with extra arguments.
 *
 * @param <T> the value type
 */
public final class ValueHolder<T> {
    protected Reference<T> reference;
    protected T value;
    protected Object[] args;

    protected ValueHolder(T value, Object... args) {
        this.value = value;
        this.reference = null;
        this.args = args;
    }

    protected ValueHolder(Reference<T> ref, Object... args) {
        this.value = null;
        this.reference = ref;
        this.args = args;
    }

    @SuppressWarnings("unchecked")
    public static <T, R extends ValueHolder<T>> T resolve(R holder) {
        // A null holder resolves to null; a stored value wins, and otherwise the reference is read
        // through ReflectionUtils.getReferent.
        if (holder == null) {
            return null;
        } else if (holder.value != null) {
            return holder.value;
        } else {
            return ReflectionUtils.getReferent(holder.reference);
        }
    }

    public static <T> ValueHolder<T> of(T value, Object... args) {
        return new ValueHolder<T>(value, args);
    }

    public static <T> ValueHolder<T> ofWeak(T value, Object... args) {
        return new ValueHolder<T>(new WeakReference<T>(value), args);
    }

    /**
     * Uses the same lookup order as resolve: the direct value first, then the reference.
     */
    public T get() {
        if (value != null) {
            return value;
        } else {
            return ReflectionUtils.getReferent(reference);
        }
    }

    public Object[] getArgs() {
        return args;
    }
}
