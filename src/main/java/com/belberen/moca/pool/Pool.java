package com.belberen.moca.pool;

/**
 * An interface to provide the basic functions of pooling of arbitrary objects.
 */
public interface Pool<T> {
    /**
     * Polls the pool to return a pooled object or else creates a new one.
     */
    public T poll();
    
    /**
     * Releases the given pooled object back to the pool to allow it to be
     * reused. It is assumed that the component releasing the object to the pool
     * has no more interest in the object.
     */
    public void release(T obj);
    
    /**
     * Shuts down the pool preventing any further objects from being returned.
     */
    public void shutdown();
    
    /**
     * Whether or not a pool has been shutdown
     * 
     * @return If the pool has been shutdown
     */
    public boolean isShutdown();
    
    /**
     * Returns the maximum size of the pool.
     * 
     * @return The maximum size of the pool or null if there is none
     */
    public Integer getMaximumSize();
    
    /**
     * Removes the given pooled object from the pool.
     * 
     * @return true if the object was removed, otherwise false
     */
    public boolean removePooledObject(T obj);
}
