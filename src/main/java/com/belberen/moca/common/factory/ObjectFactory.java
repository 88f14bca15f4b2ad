package com.belberen.moca.common.factory;

/**
 * An ObjectFactory is used to create instances of an object.  This is used by
 * the {@link ObjectFactoryServer} and provides pluggable ways for creating
 * different types of objects at runtime.
 */
public interface ObjectFactory<T> {
    /**
     * Creates an object of type T
     * @return The object we create
     * @throws FactoryException if we failed to create the object
     */
    T getObject() throws FactoryException;
}
