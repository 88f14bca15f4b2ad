package com.belberen.moca.pool;

import java.util.concurrent.TimeUnit;

/**
 * This interface is meant so that a pool can offer the user a way to acquire an
 * object or wait until one is available to be returned.
 */
public interface BlockingPool<T> extends Pool<T> {
    /**
     * This method will get an object for the caller if one is available. If the
     * pool size is at the maximum size of the pool, this method will wait until
     * an object becomes available.
     * 
     * @return If successful, the newly returned/acquired object
     * @throws InterruptedException if the thread is interrupted while waiting
     *             for an object to become available
     */
    T get() throws InterruptedException;
    
    /**
     * This method will get an object for the caller if one is available. If the
     * pool size is at the maximum size of the pool, this method will wait for
     * the given timeout duration until an object becomes available.
     * 
     * @param timeout The timeout in {@link TimeUnit} to wait for the object to
     *            come available.
     * @param unit The {@link TimeUnit} to use for the timeout value
     * @return If successful, the newly returned/acquired object
     * @throws InterruptedException If the thread is interrupted while waiting
     *             for an object to become available
     */
    T get(long timeout, TimeUnit unit) throws InterruptedException;
}
