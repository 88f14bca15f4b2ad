package com.belberen.moca.web.rest.resources.webresourceinfo;

import com.belberen.moca.common.factory.ObjectFactory;
import com.belberen.moca.web.rest.config.MocaWebFactory;
import com.belberen.moca.web.rest.resources.webresourceinfo.filters.WebResourceInfoFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * The default {@link WebResourceInfoProvider} that introspects a given class
 * to create its {@link WebResourceInfo}.
 */
public class BaseWebResourceInfoProvider implements WebResourceInfoProvider {

    /**
     * We store the {@link WebResourceInfo}s for various web resources in a
     * {@link ConcurrentHashMap} so there is immediate visibility to whatever
     * {@link WebResourceInfo}s have been added/modified by external
     * {@link Thread}s while iterating and reduce overhead in obtaining
     * resource-specific objects from the cache (i.e. synchronization during
     * reads is not required). Whenever a {@link WebResourceInfo} for a given
     * web resource is requested, we check if one exists in the
     * {@link BaseWebResourceInfoProvider#webResourceInfoCache} already -
     * If one exists, it is reused and returned by this
     * {@link BaseWebResourceInfoProvider#getWebResourceInfo(Class)}
     * method.
     */
    private ConcurrentHashMap<Class<?>, WebResourceInfo> webResourceInfoCache = new ConcurrentHashMap<Class<?>, WebResourceInfo>();

    /**
     * The factory that creates each {@link WebResourceInfo} object belonging
     * to web resources.
     */
    private ObjectFactory<WebResourceInfo> webResourceInfoFactory;

    private MocaWebFactory webFactory;

    /**
     * The {@link List} of {@link WebResourceInfoFilter}s to filter any
     * properties that shouldn't be automated.
     */
    private List<WebResourceInfoFilter> filters = new ArrayList<WebResourceInfoFilter>();

    /**
     * {@inheritDoc}
     */
    @Override
    public WebResourceInfo getWebResourceInfo(Class<?> webResourceClass) {

        // The fast path reads the cache without locking. Two threads can both build info for the
        // same class, but putIfAbsent below keeps only the first stored result, so all callers
        // share one instance.
        WebResourceInfo webResourceInfo = webResourceInfoCache.get(webResourceClass);

        if (webResourceInfo != null) {
            return webResourceInfo;
        }

        if (webResourceClass.isInterface()) {
            webResourceInfo = createWebResourceInfoForInterface(webResourceClass);
        } else {
            webResourceInfo = createWebResourceInfoForConcreteClass(webResourceClass);
        }

        WebResourceInfo existingWebResourceInfo = webResourceInfoCache.putIfAbsent(webResourceClass, webResourceInfo);

        if (existingWebResourceInfo != null) {
            // Another thread stored its info first, so the copy built here is discarded.
            return existingWebResourceInfo;
        }

        return webResourceInfo;
    }

    private WebResourceInfo createWebResourceInfoForInterface(Class<?> interfaceClass) {
        Class<?>[] interfaces = null;
        String[] beanNames = webFactory.getBeanNamesForType(interfaceClass);

        // Only a single bean can represent the interface unambiguously. When there are none or
        // several, the interface's own properties are used instead.
        if (beanNames == null || beanNames.length != 1) {
            // If we can't find a bean, or we have more than one, we will use
            // the interface to get the web resource info.
            interfaces = new Class<?>[] { interfaceClass };
        } else {
            // Otherwise we use the one bean to create the web resource info.
            Object bean = webFactory.get(interfaceClass, beanNames[0]);
            // The bean's direct interfaces are used, so properties declared only on its concrete
            // class are not included.
            interfaces = bean.getClass().getInterfaces();
        }
        EditableWebResourceInfo webResourceInfo = createWebResourceInfo();
        return loadWebResourceInfoForInterface(webResourceInfo, interfaces);
    }

    private WebResourceInfo loadWebResourceInfoForInterface(EditableWebResourceInfo webResourceInfo, Class<?>[] interfaces) {
        if (interfaces == null || interfaces.length == 0) {
            return webResourceInfo;
        }
        for (Class<?> clazz : interfaces) {
            // Interfaces reached through several paths are introspected again. Since descriptors
            // are keyed by name, later entries overwrite earlier ones.
            addPropertyDescriptors(webResourceInfo, clazz);

            // Recursive call in order to add the properties for all extended
            // interfaces.
            loadWebResourceInfoForInterface(webResourceInfo, clazz.getInterfaces());
        }
        return webResourceInfo;
    }

    private WebResourceInfo createWebResourceInfoForConcreteClass(Class<?> clazz) {
        EditableWebResourceInfo webResourceInfo = createWebResourceInfo();
        addPropertyDescriptors(webResourceInfo, clazz);
        return webResourceInfo;
    }

    private void addPropertyDescriptors(EditableWebResourceInfo webResourceInfo, Class<?> clazz) {
        webResourceInfo.addPropertyDescriptors(BeanUtils.getPropertyDescriptors(clazz));

        // Filtering runs after each class's descriptors are added, so it also removes entries that
        // class brought in.
        filter(webResourceInfo, clazz);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addFilter(WebResourceInfoFilter filter) {
        this.filters.add(filter);
    }

    private void filter(EditableWebResourceInfo webResourceInfo, Class<?> clazz) {
        // Every web resource will derive this property from its superclass,
        // java.lang.Object. This needs to be filtered out from the
        // PropertyDescriptors.  Also, the filters can be used for removing
        // specific properties annotated with attributes.
        webResourceInfo.removePropertyDescriptor("class");

        for (WebResourceInfoFilter filter : this.filters) {
            // Filters run in the order they were added, and only for classes they accept.
            if (filter.canFilter(clazz)) {
                filter.filter(webResourceInfo);
            }
        }
    }

    private EditableWebResourceInfo createWebResourceInfo() {
        // The cast relies on the injected factory producing editable info, as
        // BaseWebResourceInfoFactory does.
        return (EditableWebResourceInfo) this.webResourceInfoFactory.getObject();
    }

    /**
     * Setter
     * @param webResourceInfoFactory the {@link ObjectFactory} for new
     * {@link WebResourceInfo} objects.
     */
    @Autowired
    @Qualifier("webResourceInfoFactory")
    public void setWebResourceInfoFactory(ObjectFactory<WebResourceInfo> webResourceInfoFactory) {
        this.webResourceInfoFactory = webResourceInfoFactory;
    }

    /**
     * Setter
     * @param webFactory the {@link MocaWebFactory} used to obtain bean
     * instances based on their type
     */
    @Autowired
    public void setMocaWebFactory(MocaWebFactory webFactory) {
        this.webFactory = webFactory;
    }
}
