package com.belberen.moca.cache;

import java.util.concurrent.ConcurrentMap;

/**
 * Base class for controllers in which we don't know the type of the keys and values yet.
 */
public class BaseCacheController<K, V> implements CacheController<K, V> {

	/**
	 * Loads the entries of the cache.
	 */
	public void loadAll(ConcurrentMap<K, V> cache) {
	}

	/**
	 * Load a particular entry for the cache.
	 */
	public V loadEntry(K key) {
		// Returning null means no entry is loaded for the key; subclasses override this to supply
		// values.
		return null;
	}

}
