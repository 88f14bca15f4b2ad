package com.belberen.moca.probes;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class is used to keep track of a histogram of numbers of occurrences of
 * objects up to a certain max number of different objects being tracked. The
 * ordering of the objects relative to eviction is governed by what was accessed
 * least recently first. The data is updated atomically.
 */
public final class ObjectHistogram<T> {
    /**
     * Counters are AtomicLong so concurrent updates to one key increment in place without
     * replacing the cache entry.
     */
    private final Cache<T, AtomicLong> _counts;
    
    public ObjectHistogram(int maxSize) {
        // Once maxSize distinct keys are held, the least recently used key and its count are
        // dropped, so totals are approximate.
        _counts = CacheBuilder.newBuilder().maximumSize(maxSize).build();
    }
    
    /**
     * Updates the count for the given object
     */
    public void update(T object) {
        try {
            // Creates a zero counter on first sight, so the first update leaves the count at 1.
            AtomicLong count = _counts.get(object, ENTRY_CREATOR);
            count.incrementAndGet();
        }
        catch (ExecutionException e) {
            // ENTRY_CREATOR cannot throw, so this is not expected to happen in practice.
            throw new RuntimeException("Unexpected exception loading cache value", e);
        }
    }
    
    /**
     * Return a copy of the current histogram value
     * 
     * @return The current count of all of the objects
     */
    public Map<T, Long> getCounts() {
        // A snapshot; counters may change while copying, so values need not be mutually
        // consistent.
        Map<T, Long>  counts = new HashMap<T, Long>((int)_counts.size());
        for (Map.Entry<T, AtomicLong> entry : _counts.asMap().entrySet()) {
            counts.put(entry.getKey(), entry.getValue().longValue());
        }
        
        return counts;
    }

    /**
     * Clears the counters
     */
    public void clear() {
        _counts.invalidateAll();
    }
    
    /**
     * Shared creator that starts every new key at zero.
     */
    private final static Callable<AtomicLong> ENTRY_CREATOR = new Callable<AtomicLong>() {
        @Override
        public AtomicLong call() throws Exception {
            return new AtomicLong();
        }
    };
}
