package com.belberen.moca.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

/**
 * An implementation of this interface allows the creation of a local cache.
 * MOCA can use this to guarantee consistent caches that are replicated or
 * distributed.  This is the base level interface which allows creation of
 * {@link ConcurrentMap}s to read in data to MOCA.
 */
public interface MocaCacheProvider {

    /**
     * Creates a cache local to this server. The provider should know whether to
     * replicate it across all the caches in a cluster. The cache should be
     * created in such a way that there is only a singleton instance for a given
     * name.
     * 
     * @param name
     *            The name of the cache
     * @param properties
     *            The properties to configure this cache, this can be null
     * @param cacheController
     *            The controller used to load data into the cache, if this is
     *            null then the provider should do its best to just return a
     *            ConcurrentMap
     * @return A concurrentMap that can be used to read data from some temporary
     *         data store.
     */
    <K, V> ConcurrentMap<K, V> createCache(String name, Map<String, String> properties,
            CacheController<K, V> cacheController);
}
