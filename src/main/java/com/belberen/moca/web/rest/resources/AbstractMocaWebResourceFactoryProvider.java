/*
 * Supplies factories for any WebResource class that extends AbstractMocaWebResource. The provider
 * receives the web utility and web factory by injection and copies them into each factory through
 * init. Each factory then copies them into every resource it creates, so all resources from one
 * provider share the same two instances. The identifiable subclass overrides createFactory and
 * adds an init overload that calls this init first.
 */
package com.belberen.moca.web.rest.resources;

import com.belberen.moca.common.factory.FactoryException;
import com.belberen.moca.common.factory.ObjectFactory;
import com.belberen.moca.common.factory.ObjectFactoryProvider;
import com.belberen.moca.common.factory.SimpleObjectFactory;
import com.belberen.moca.web.rest.config.MocaWebFactory;
import com.belberen.moca.web.rest.resources.utils.WebResourceUtil;

import org.springframework.beans.factory.annotation.Autowired;

public class AbstractMocaWebResourceFactoryProvider implements ObjectFactoryProvider<WebResource> {

    private WebResourceUtil webResourceUtil;
    
    private MocaWebFactory webFactory;

    public <T extends WebResource> boolean handles(Class<T> clazz) {
        return AbstractMocaWebResource.class.isAssignableFrom(clazz);
    }

    public <T extends WebResource> ObjectFactory<T> createFactory(Class<T> clazz) {
        // The class should satisfy handles, because the factory's type parameter requires an
        // AbstractMocaWebResource subtype.
        AbstractMocaWebResourceFactory<?> factory = new AbstractMocaWebResourceFactory(clazz);
        init(factory);
        return (ObjectFactory<T>)factory;
    }

    /**
     * Copies the values held at this moment, so a factory created before both setters have run
     * carries nulls.
     */
    protected <T extends WebResource> void init(AbstractMocaWebResourceFactory<?> factory) {
        factory.setWebResourceUtil(webResourceUtil);
        factory.setWebFactory(webFactory);
    }

    @Autowired
    public void setWebResourceUtil(WebResourceUtil webResourceUtil) {
        this.webResourceUtil = webResourceUtil;
    }

    @Autowired
    public void setWebFactory(MocaWebFactory webFactory) {
        this.webFactory = webFactory;
    }

    public static class AbstractMocaWebResourceFactory<T extends AbstractMocaWebResource>
            extends SimpleObjectFactory<T> {

        private WebResourceUtil webResourceUtil;

        private MocaWebFactory webFactory;

        public AbstractMocaWebResourceFactory(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public T getObject() throws FactoryException {
            // SimpleObjectFactory creates the instance, and the two shared dependencies are
            // attached before it is returned.
            T webResource = super.getObject();

            webResource.setWebResourceUtil(webResourceUtil);
            webResource.setWebFactory(webFactory);

            return webResource;
        }

        public void setWebResourceUtil(WebResourceUtil webResourceUtil) {
            this.webResourceUtil = webResourceUtil;
        }
        
        public void setWebFactory(MocaWebFactory webFactory) {
            this.webFactory = webFactory;
        }

    }

}
