package com.belberen.moca.common.factory;

/**
 * A simple {@link ObjectFactory} which creates objects from the given class
 */
public class SimpleObjectFactory<T> implements ObjectFactory<T> {
    /**
     * May be null until setClass is called; getObject requires it set.
     */
    private Class<? extends T> clazz;
    
    /**
     * Creates a simple object factory without a class.  The class must be
     * set with {@link #setClass(Class)} before objects are created.
     */
    public SimpleObjectFactory() {
    }
    
    /**
     * Creates a simple object factory with the given class.  It will try to 
     * create a new instance of object using the no-arg constructor
     * @param clazz The class to generate the object for
     */
    public SimpleObjectFactory(Class<? extends T> clazz) {
        this.clazz = clazz;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T getObject() throws FactoryException {
        try {
            // Calls the no-arg constructor reflectively, so the class needs an accessible one; a
            // null class fails here rather than being wrapped in a FactoryException.
            return clazz.newInstance();
        }
        catch(InstantiationException | IllegalAccessException e) {
            throw new FactoryException("Failed to create new instance of [" + clazz.getName() + "]", e);
        }
    }
    
    /**
     * Sets the class to use for creating objects
     * @param clazz The class to use
     */
    public void setClass(Class<? extends T> clazz) {
        this.clazz = clazz;
    }
}
