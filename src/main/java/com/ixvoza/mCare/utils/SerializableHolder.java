package com.ixvoza.mCare.utils;

import java.io.Serializable;

/**
 * Generic Serializable container
 *
 * @param <T> the value type
 */
@Deprecated
public class SerializableHolder<T> implements Serializable {

    /**
     * If the held value is not Serializable, serializing this holder fails.
     */
    private T value;

    public SerializableHolder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

}
