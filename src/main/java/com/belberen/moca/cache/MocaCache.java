package com.belberen.moca.cache;

/**
 * This interface represents a simple cache that stores values by key in a
 * map.
 * 
 * When an element is alive is based on the implementation of the cache
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public interface MocaCache<K, V>
{
    /**
     * Returns the value that is stored at an associated key, or null if it
     * is not found
     * 
     * @param key to look up in the cache
     * @return the value stored at the key, or null
     */
    V get(K key);
    
    /**
     * Put the value in the cache at associated key.
     * 
     * @param key to store the value in cache
     * @param value to be stored in the cache
     */
    void put(K key, V value);
    
    /**
     * Remove the value stored in cache at associated key
     * 
     * @param key to remove value in cache
     * @return whether or not an entry was removed
     */
    boolean remove(K key);
    
    /**
     * Removes all entries in the cache, even if they are not surely dead.
     */
    void clear();
}
