package com.belberen.moca.components.admin;

import com.belberen.moca.cache.CacheManager;

/**
 * Provide tools for manipulating caches
 */
public class CacheService {
    
    public void clearCaches() {
        // Clears every cache registered with the cache manager.
        CacheManager.clearCaches();
    }

}
