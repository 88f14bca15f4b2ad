/*
 * Loads single entries, or a whole map, for a cache provider.
 */
package com.belberen.moca.cache;

import java.util.concurrent.ConcurrentMap;

public interface CacheController<K, V> {    
    V loadEntry(K key);
    
    void loadAll(ConcurrentMap<K, V> cache);
}
