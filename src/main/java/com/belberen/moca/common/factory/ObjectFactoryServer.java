package com.belberen.moca.common.factory;

/**
 * This class is used to manage different types of object factories for various
 * types of classes.  It can be used to create custom {@link ObjectFactory}s
 * of a given type that must occur inside a transaction or with some other
 * intercepting mechanism
 */
public interface ObjectFactoryServer<Type> {
    /**
     * Gets an object factory for the given type of class.
     * @param <SubType>  The type of class to get a factory for
     * @param clazz The class to get a factory for
     * @return The {@link ObjectFactory}
     */
    <SubType extends Type> ObjectFactory<SubType> getFactory(Class<SubType> clazz);
    
    /**
     * Registers an additional {@link ObjectFactoryProvider}
     * @param <SubType> The type of object we are registering
     * @param factoryProvider The factory provider to register
     */
    <SubType extends Type> void registerFactoryProvider(ObjectFactoryProvider<SubType> factoryProvider);
}
