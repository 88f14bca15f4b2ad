package com.belberen.util;

/**
 * Holds two values. Equality is identity; see {@link AdvancedPair} for value equality.
 *
 * @param <A> type of the first value
 * @param <B> type of the second value
 */
public class Pair<A, B> {

    /**
     * Values are stored as given, and either may be null. There is no equals override, so equality
     * is identity.
     */
    public Pair(A first, B second) {
        _first = first;
        _second = second;
    }

    public A getFirst() {
        return _first;
    }

    public B getSecond() {
        return _second;
    }

    private final A _first;
    private final B _second;
}
