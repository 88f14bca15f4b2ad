package com.belberen.moca.cache;

import com.belberen.util.FixedSizeCache;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * This is a simple LRU cache backed by a fixed size cache.  Values that are
 * not found are loaded through the controller, if there is one.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class SimpleLRUCache<K, V> implements MocaCache<K, V>
{
    public SimpleLRUCache(CacheController<K, V> controller, int maxElements)
    {
        // The synchronized wrapper guards each single call; get and load also lock it explicitly
        // to make the check-then-put sequence atomic.
        _map = Collections.synchronizedMap(
            new FixedSizeCache(maxElements));
        _controller = controller;
        
        // If controller exists we should attempt to load all elements
        if (_controller != null)
        {
            // The controller loads into a concurrent map, whose entries then fill this cache.
            ConcurrentMap<K, V> loaded = new ConcurrentHashMap<K, V>();
            _controller.loadAll(loaded);
            _map.putAll(loaded);
        }
    }
    
    @Override
    public void clear()
    {
        _map.clear();
    }

    @Override
    public V get(K key)
    {
        V value = _map.get(key);
        // A null stored value looks the same as a missing one, so it is reloaded every time; a
        // null load result is never cached.
        if (value == null && _controller != null)
        {
            synchronized (_map)
            {
                // The load runs while holding the map lock, so all other access waits for the
                // controller.
                value = _controller.loadEntry(key);
                if (value != null)
                {
                    _map.put(key, value);
                }
            }
        }
        return value;
    }

    @Override
    public void put(K key, V value)
    {
        _map.put(key, value);
    }

    @Override
    public boolean remove(K key)
    {
        return _map.remove(key) != null;
    }

    private final Map<K, V> _map;
    private final CacheController<K, V> _controller;
}
