package com.belberen.moca.cache;

import java.io.Serializable;

/**
 * Wraps a cache value that may be null, since caches can't hold nulls: a cached Maybe of null
 * records that the key was looked up and has no value.
 */
public class Maybe<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public Maybe(T value) {
        _value = value;
    }

    public T getValue() {
        return _value;
    }

    /**
     * May be null, which means "looked up, no value", unlike having no Maybe at all.
     */
    private final T _value;
}
