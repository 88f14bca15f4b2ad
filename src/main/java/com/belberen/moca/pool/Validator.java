package com.belberen.moca.pool;

import com.belberen.moca.pool.validators.ValidatorResult;

/**
 * Lifecycle hooks the pool applies to each pooled object: initialize once, reset between uses,
 * validate, then invalidate to discard.
 */
public interface Validator<T> {
    
    /**
     * This method prepares the objects for use. This may also set a 
     * default state. This is invoked once per client object
     * 
     * @throws PoolException 
     */
    void initialize(T t) throws PoolException;
    
    /**
     * Resets the object to original state before command execution
     * 
     * @throws PoolException
     */
    void reset(T t) throws PoolException;
    
    /**
     * This method validates the object
     */
    ValidatorResult isValid(T t);
    
    /**
     * This method should close the object and cleanup any state. This may also
     * reset the object to a default state.
     */
    void invalidate(T t);
}
