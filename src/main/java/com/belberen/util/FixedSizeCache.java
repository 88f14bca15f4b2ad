package com.belberen.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that holds at most a fixed number of entries; adding one more evicts the least
 * recently used entry (access order). Not synchronized.
 */
public class FixedSizeCache<K, V> extends LinkedHashMap<K, V> {

    public FixedSizeCache(int maxElements) {
        // The third argument true selects access order, so a get also moves the entry to the
        // newest position.
        super(16, 0.75f, true);
        _maxElements = maxElements;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Checked after each insertion. With a maximum of 0, the map never keeps an entry.
        return size() > _maxElements;
    }

    private static final long serialVersionUID = 1L;
    private final int _maxElements;
}
