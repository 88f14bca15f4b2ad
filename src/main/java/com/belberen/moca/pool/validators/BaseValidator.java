package com.belberen.moca.pool.validators;

import com.belberen.moca.pool.PoolException;
import com.belberen.moca.pool.Validator;

/**
 * A validator that does no work and treats every object as valid.
 */
public class BaseValidator<T> implements Validator<T> {
    
    /**
     * Stateless, so one instance can serve any number of pools.
     */
    public BaseValidator() {
    }
    

    @Override
    public void initialize(T t) throws PoolException {
    }

    @Override
    public void reset(T t) throws PoolException {
    }

    @Override
    public ValidatorResult isValid(T t) {
        // Validity with no cause type; the cause stays null.
        return new ValidatorResult(true);
    }

    @Override
    public void invalidate(T t) {
    }
}
