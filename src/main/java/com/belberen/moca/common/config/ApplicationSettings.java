/*
 * Holds settings in a per-instance map; each one is filled with a default of true on first read
 * and returned from the map after that.
 */
package com.belberen.moca.common.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Miscellaneous and transient application settings.
 */
public class ApplicationSettings {

    /**
     * Removing all entries makes the next read of each setting restore its true default.
     */
    public void clearCache() {
        _cache.clear();
    }

    public Boolean useCaseSensitiveQuerying() {
        if(!_cache.containsKey(_USE_CASE_SENSITIVE_QUERYING)) {
            _cache.put(_USE_CASE_SENSITIVE_QUERYING, true);
        }

        return (Boolean) _cache.get(_USE_CASE_SENSITIVE_QUERYING);
    }

    public Boolean useQueryCache() {
        if (!_cache.containsKey(_USE_QUERY_CACHE)) {
            _cache.put(_USE_QUERY_CACHE, true);
        }

        return (Boolean) _cache.get(_USE_QUERY_CACHE);
    }

    private Map<String,Object> _cache = new HashMap<>();
    private static final String _USE_CASE_SENSITIVE_QUERYING =
            "useCaseSensitiveQuerying";
    private static final String _USE_QUERY_CACHE = "useQueryCache";
}
