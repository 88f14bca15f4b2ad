package com.belberen.moca.common.factory;

/**
 * Allows custom creation of factories
 */
public interface ObjectFactoryProvider<Type> {
    /**
     * Checks to see if we support creating this type of object
     * @param <SubType> The type of object
     * @param clazz The class that we wish to handle
     * @return True if we support handling the class
     */
    <SubType extends Type> boolean handles(Class<SubType> clazz);
    
    /**
     * Creates a new ObjectFactory
     * @param <SubType> The type of object the factory creates
     * @param clazz The class
     * @return The created object factory
     */
    <SubType extends Type> ObjectFactory<SubType> createFactory(Class<SubType> clazz);
    
}
