package com.belberen.moca.common.factory;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Simple implementation of an {@link ObjectFactoryServer}.  This implementation supports Spring
 * and uses {@link ObjectFactoryProvider}s to create the factories for a class.  For interfaces
 * a lookup of a bean is performed to find the implementation class.
 */
public class SimpleObjectFactoryServer<Type> implements ObjectFactoryServer<Type>, ApplicationContextAware {
    private ApplicationContext applicationContext = null;
    
    private Deque<ObjectFactoryProvider<? extends Type>> factoryProviders;

    private ConcurrentMap<Class<? extends Type>, ObjectFactory<? extends Type>> factories =
            new ConcurrentHashMap<>();
    
    /**
     * Creates a Simple Object Factory Server
     */    
    public SimpleObjectFactoryServer() {
        factoryProviders = new LinkedList<>();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public <SubType extends Type> ObjectFactory<SubType> getFactory(Class<SubType> clazz) {
        @SuppressWarnings("unchecked")
        ObjectFactory<SubType> factory = (ObjectFactory<SubType>)factories.get(clazz);
        
        if (factory != null) {
            return factory;
        }
        
        // Two threads can both build a factory for the same class; putIfAbsent keeps only the
        // first stored, so every caller gets the same cached instance.
        factory = createFactory(clazz);
        
        @SuppressWarnings("unchecked")
        ObjectFactory<SubType> existingFactory = (ObjectFactory<SubType>) factories.putIfAbsent(clazz,
                factory);
        
        if (existingFactory != null) {
            return existingFactory;
        }
        
        return factory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <SubType extends Type> void registerFactoryProvider(ObjectFactoryProvider<SubType> factoryProvider) {
        // Providers are added at the front, so the most recently registered provider is consulted
        // first and wins over earlier ones that also handle the class.
        factoryProviders.addFirst(factoryProvider);
    }
    
    /**
     * Creates a new factory.  This looks up the applicationContext to get a bean if
     * it is an interface.
     */
    @SuppressWarnings("unchecked")
    private <SubType extends Type> ObjectFactory<SubType> createFactory(Class<SubType> clazz) {
        Class<SubType> implementationClass = clazz;
        
        // Interfaces cannot be instantiated, so the implementation class is taken from the single
        // Spring bean of that type; this needs setApplicationContext to have run.
        if (clazz.isInterface()) {
            try {
                implementationClass = (Class<SubType>)applicationContext.getBean(clazz).getClass();
            }
            catch(NoUniqueBeanDefinitionException e) {
                // Several beans match; fall back to the bean named after the interface
                implementationClass = (Class<SubType>) applicationContext.getBean(parseBeanId(clazz),
                        clazz).getClass();
            }
        }
        
        Iterator<ObjectFactoryProvider<? extends Type>> iter = factoryProviders.iterator();
        while (iter.hasNext()) {
            ObjectFactoryProvider<SubType> provider = (ObjectFactoryProvider<SubType>) iter
                    .next();
            // Providers see the implementation class, not the requested interface; if none handles
            // it, a plain no-arg factory is used.
            if (provider.handles(implementationClass)) {
                return provider.createFactory(implementationClass);
            }
        }
        
        return new SimpleObjectFactory<SubType>(implementationClass);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }
    
    private String parseBeanId(Class<?> beanClass) {
        // Lowercases only the first character, so OrderService becomes orderService and a
        // single-letter name just becomes that letter lowercased.
        return Character.toLowerCase(beanClass.getSimpleName().charAt(0))+ (beanClass.getSimpleName().length()>1?beanClass.getSimpleName().substring(1):"");
    }
}
