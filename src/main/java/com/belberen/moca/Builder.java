/*
 * Declares a single method that produces an instance of type T.
 */
package com.belberen.moca;

public interface Builder<T> {
    public T build();
}
