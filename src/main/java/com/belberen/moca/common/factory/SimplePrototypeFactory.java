package com.belberen.moca.common.factory;

import com.google.common.base.Preconditions;

import org.springframework.beans.BeanUtils;

/**
 * A simple {@link ObjectFactory} which clones from a base prototype.  Uses the
 * bean tool API for cloning.
 */
public class SimplePrototypeFactory<T> implements ObjectFactory<T> {
    private final T prototype;
    
    /**
     * Creates a new {@link SimplePrototypeFactory}
     * @param prototype The prototype we wish to clone from
     */
    public SimplePrototypeFactory(T prototype) {
        // Rejects a null prototype up front, so getObject can always ask it for its class.
        this.prototype = Preconditions.checkNotNull(prototype);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public T getObject() throws FactoryException {
        T target = null;
        try {
            // The copy is of the prototype's runtime class, which may be a subclass of T, and must
            // have an accessible no-arg constructor.
            target = (T) prototype.getClass().newInstance();
        }
        catch (InstantiationException | IllegalAccessException e) {
            throw new FactoryException("Failed to create new instance of [" + 
                    prototype.getClass().getName() + "]", e);
        }
        
        // Copies bean properties from the prototype onto the fresh instance; property values
        // themselves are shared, not deep-copied.
        BeanUtils.copyProperties(prototype, target);
        
        return target;
    }

}
