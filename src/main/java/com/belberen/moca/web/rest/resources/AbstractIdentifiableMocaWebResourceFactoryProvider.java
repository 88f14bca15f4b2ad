/*
 * Builds object factories for resource classes that extend AbstractIdentifiableMocaWebResource.
 * Each created factory first makes a resource carrying the web utility and web factory set up by
 * the parent provider, then gives it a new primary key. The pk class is resolved from the resource
 * class's IdentifiableWebResource type argument, and its factory is looked up in the injected pk
 * factory server when the resource factory is created.
 */
package com.belberen.moca.web.rest.resources;

import com.belberen.moca.common.factory.FactoryException;
import com.belberen.moca.common.factory.ObjectFactory;
import com.belberen.moca.common.factory.ObjectFactoryServer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.GenericTypeResolver;

public class AbstractIdentifiableMocaWebResourceFactoryProvider 
            extends AbstractMocaWebResourceFactoryProvider {
    
    private ObjectFactoryServer<WebResourcePK> webResourcePKFactoryServer;

    /**
     * Narrows the parent's check, so a plain AbstractMocaWebResource subclass without an identity
     * is left to the parent provider.
     */
    @Override
    public <T extends WebResource> boolean handles(Class<T> clazz) {
        return AbstractIdentifiableMocaWebResource.class.isAssignableFrom(clazz);
    }

    @Override
    public <T extends WebResource> ObjectFactory<T> createFactory(Class<T> clazz) {
        AbstractIdentifiableMocaWebResourceFactory<?> factory = new AbstractIdentifiableMocaWebResourceFactory(clazz);
        init(factory, clazz);
        return (ObjectFactory<T>)factory;
    }
    
    protected <T extends WebResource> void init(
            AbstractIdentifiableMocaWebResourceFactory<?> factory, 
                    Class<T> clazz) {
        super.init(factory);
        // For example, for a class Foo extending AbstractIdentifiableMocaWebResource<FooPK>, the
        // resolved argument is FooPK.
        Class<? extends WebResourcePK> pkClazz = 
        		(Class<? extends WebResourcePK>)GenericTypeResolver.resolveTypeArgument(
                clazz, IdentifiableWebResource.class);
        // The pk factory is fixed when the resource factory is created, so
        // webResourcePKFactoryServer must be injected before createFactory runs.
        factory.setWebResourcePKFactory(this.webResourcePKFactoryServer.getFactory(pkClazz));
    }
    
    @Autowired
    @Qualifier("webResourcePKFactoryServer")
    public void setWebResourcePKFactoryServer(ObjectFactoryServer<WebResourcePK> webResourcePKFactoryServer) {
        this.webResourcePKFactoryServer = webResourcePKFactoryServer;
    }
    
    public static class AbstractIdentifiableMocaWebResourceFactory<T extends AbstractIdentifiableMocaWebResource<WebResourcePK>> 
                extends AbstractMocaWebResourceFactory<T>{
        
        private ObjectFactory<? extends WebResourcePK> webResourcePKFactory;

        public AbstractIdentifiableMocaWebResourceFactory(Class<T> clazz) {
            super(clazz);
        }
        
        @Override
        public T getObject() throws FactoryException {
            T webResource = super.getObject();

            // Every resource gets its own pk object from the pk factory, which init must have set.
            webResource.setPk(webResourcePKFactory.getObject());
            
            return webResource;
        }
        
        public void setWebResourcePKFactory(ObjectFactory<? extends WebResourcePK> webResourcePKFactory) {
            this.webResourcePKFactory = webResourcePKFactory;
        }
        
    }

}
