package com.belberen.moca.cache;

import com.google.common.base.Function;
import com.google.common.collect.MapMaker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * This is a cache implementation that uses Google MapMaker to implement
 * a cached map. Values are held using strong or soft references and entries
 * can be evicted after a certain amount of time.
 */
public class CollectionBasedCache<K, V> implements MocaCache<K, V>
{
    /**
     * A positive expireTime sets expiry in seconds; zero or less means entries never time out.
     * With a controller, all entries are loaded before the constructor returns.
     */
    public CollectionBasedCache(CacheController<K, V> controller,
            int expireTime, boolean keepForever)
    {
        MapMaker builder = new MapMaker();
        // If we're told to expire the elements after X seconds, set that up
        if (expireTime > 0)
        {
            builder.expiration(expireTime, TimeUnit.SECONDS);
        }
        
        // The only time we use a strong reference is when keep forever is
        // set.  The MapMaker will map keys and values in a strong reference
        // map.  
        if (!keepForever)
        {
            // Otherwise we wrap the elements in SoftReferences.
            builder.softValues();
        }
        
        // If we have a controller, need to set up the function that can be
        // used to load elements on request.
        if (controller != null)
        {
            // Setup the function
            _map = builder.makeComputingMap(new ControllerComputer<K, V>(
                    controller));
            
            // Attempt to load all values
            ConcurrentMap<K, V> loaded = new ConcurrentHashMap<K, V>();
            controller.loadAll(loaded);
            for (Map.Entry<K, V> entry : loaded.entrySet())
            {
                _map.put(entry.getKey(), new Maybe<V>(entry.getValue()));
            }
        }
        else
        {
            _map = builder.makeMap();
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
        // On a computing map a missing key is loaded through the controller here; a loaded null is
        // stored wrapped, so the lookup is cached and not repeated.
        Maybe<V> value = _map.get(key);
        return value == null ? null : value.value;
    }

    @Override
    public void put(K key, V value)
    {
        _map.put(key, new Maybe<V>(value));
    }

    @Override
    public boolean remove(K key)
    {
        // A stored null value still counts as removed because its wrapper is non-null.
        return _map.remove(key) != null;
    }

    private static class ControllerComputer<F, T> implements
            Function<F, Maybe<T>>
    {
        private final CacheController<F, T> _controller;
        
        public ControllerComputer(CacheController<F, T> controller)
        {
            _controller = controller;
        }
        
        @Override
        public Maybe<T> apply(F key)
        {
            // A null from the controller is wrapped so the map can hold it.
            return new Maybe<T>(_controller.loadEntry(key));
        }
    }
    
    private final ConcurrentMap<K, Maybe<V>> _map;
    
    // We can't have nulls in the Google maps, so we have to
    // wrap the values in a class.  The value may be null for 
    // instance when looking up an alias to nothing.
    private static class Maybe<T>
    {
        private final T value;
        
        private Maybe(T value)
        {
            this.value = value;
        }
    }
}
