package com.belberen.moca.cache;

import com.belberen.moca.cache.infinispan.InfinispanCacheProvider;
import com.belberen.moca.server.ServerUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.infinispan.manager.EmbeddedCacheManager;

/**
 * The server's caches: the named caches of the shared Infinispan cache manager.
 */
public class CacheManager {

    /**
     * Empties every named cache that is running; caches not yet started hold nothing.
     */
    public static void clearCaches() {
        // This call makes and starts the shared cache manager if it does not exist yet, so
        // clearing can be the first use.
        EmbeddedCacheManager manager = InfinispanCacheProvider
            .getInfinispanCacheManager(ServerUtils.globalContext());
        for (String name : manager.getCacheNames()) {
            // getCache on a cache that is defined but not started would start it, so stopped
            // caches are skipped.
            if (manager.isRunning(name)) {
                _logger.info("Clearing cache {}", name);
                manager.getCache(name).clear();
            }
        }
    }

    private static final Logger _logger = LogManager.getLogger(CacheManager.class);
}
