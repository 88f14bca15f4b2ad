/*
 * Decorator that passes each Validator call unchanged to a wrapped validator, so a subclass can
 * override single methods and inherit plain forwarding for the rest. All four calls go through
 * delegate() rather than the field, so overriding delegate() redirects every call at once.
 */
package com.belberen.moca.pool.validators;

import com.google.common.collect.ForwardingObject;
import com.belberen.moca.pool.PoolException;
import com.belberen.moca.pool.Validator;

/**
 * Generic forwarding decorator for validator.
 */
public class ForwardingValidator<T> extends ForwardingObject implements Validator<T> {
    private final Validator<T> _delegate;
    
    public ForwardingValidator(Validator<T> delegate) {
        _delegate = delegate;
    }
    
    @Override
    public void initialize(T t) throws PoolException {
        delegate().initialize(t);
    }
    
    @Override
    public void reset(T t) throws PoolException {
        delegate().reset(t);
    }
    
    @Override
    public ValidatorResult isValid(T t) {
        return delegate().isValid(t);
    }
    
    @Override
    public void invalidate(T t) {
        delegate().invalidate(t);
    }
    
    /**
     * ForwardingObject requires this method, and its toString forwards through it too.
     */
    @Override
    protected Validator<T> delegate() {
        return _delegate;
    }

}
