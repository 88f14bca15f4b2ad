package com.belberen.util;

import java.util.Objects;

/**
 * A {@link Pair} that compares and hashes by its values (either may be null), so it can be
 * used as a map key or set element.
 */
public class AdvancedPair<A, B> extends Pair<A, B> {

    public AdvancedPair(A first, B second) {
        super(first, second);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // A plain Pair is never equal to an AdvancedPair, whatever its values.
        if (!(obj instanceof AdvancedPair)) {
            return false;
        }
        AdvancedPair<?, ?> other = (AdvancedPair<?, ?>) obj;
        return Objects.equals(getFirst(), other.getFirst())
                && Objects.equals(getSecond(), other.getSecond());
    }

    @Override
    public int hashCode() {
        // Matches equals. If a held value is mutable and changes, the pair's hash changes while it
        // sits in a map.
        return Objects.hash(getFirst(), getSecond());
    }
}
