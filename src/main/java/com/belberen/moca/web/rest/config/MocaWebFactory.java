package com.belberen.moca.web.rest.config;

import com.belberen.moca.common.factory.ObjectFactoryServer;
import com.belberen.moca.common.util.MocaCommandBuilder;
import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.WebResourcePK;
import com.belberen.moca.web.rest.resources.utils.WebResourceUtil;
import com.belberen.moca.web.rest.response.aggregation.ResourceAggregation;
import com.belberen.moca.web.rest.response.aggregation.ResourceAggregationDetail;
import com.belberen.moca.web.rest.response.linking.StdMocaRestUriBuilderFactory;
import com.belberen.moca.web.rest.response.linking.UriBuilder;
import com.belberen.moca.web.rest.search.ConfigurableLsQuery;
import com.belberen.moca.web.rest.utils.LinkBuilder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Gives non-Spring code access to beans by type or name through the ApplicationContext that Spring
 * hands over. Every context-based lookup here fails with a NullPointerException until
 * setApplicationContext has run.
 */
public class MocaWebFactory implements ApplicationContextAware {

    private StdMocaRestUriBuilderFactory mocaRestUriBuilderFactory;

    private ObjectFactoryServer<WebResource> webResourceFactoryServer;

    private ObjectFactoryServer<WebResourcePK> webResourcePKFactoryServer;

    private ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.context = applicationContext;
    }

    /**
     * Retrieves the appropriate bean from Spring
     * @param beanClass The class for which to retrieve the bean
     * @return The bean
     */
    public <T> T get(Class<T> beanClass) {
        return context.getBean(beanClass);
    }

    /**
     * Retrieves the appropriate bean from Spring
     * @param beanClass The class for which to retrieve the bean
     * @param id The id of the bean
     * @return The bean
     */
    public <T> T get(Class<T> beanClass, String id) {
        return context.getBean(id, beanClass);
    }
    
    /**
     * Retrieves all beans of the type specified
     * @param commonClass The type of the beans to retrieve
     * @return The set of beans of that type
     */
    public <T> Set<T> getAll(Class<T> commonClass) {
        // Bean names are dropped. If two names map to the same instance, that instance appears
        // once in the returned set. The set is empty, not null, when no bean matches.
        Map<String, T> typesMap = context.getBeansOfType(commonClass); 
        Set<T> types = new HashSet<T>();
        types.addAll(typesMap.values());
        return types;
    }
    
    /**
     * Gets the bean names for a bean with the specified class type. 
     * 
     * @param type The type of the beans to retrieve
     * @return A String array of bean names for the object type
     */
    public String[] getBeanNamesForType(Class<?> type) {
        return context.getBeanNamesForType(type);
    }
    
    /**
     * Gets the type for a given bean name
     * 
     * @param name The bean name
     * @return The type of the bean with the given name
     */
    public Class<?> getType(String name) {
        return context.getType(name);
    }
    
    /**
     * Used to get an instance of a Web Resource Factory Bean
     * @param clazz The class for which the factory is constructing
     * @return An instance of the factory bean on success
     */
    public <T extends WebResource> T getWebResource(Class<T> clazz) {
        return webResourceFactoryServer.getFactory(clazz).getObject();
    }
    
    /**
     * Used to get an instance of a WebResourcePK Factory Bean
     * @param clazz The class for which the factory is constructing
     * @return An instance of the factory bean on success
     */
    public <T extends WebResourcePK> T getWebResourcePK(Class<T> clazz) {
        return webResourcePKFactoryServer.getFactory(clazz).getObject();
    }
    
    /**
     * Used to get the util for the web resources
     * @return An instance of the WebResourceUtil
     */
    public WebResourceUtil getWebResourceUtil() {
        // The bean is fetched on each call rather than cached, so the bean's scope decides whether
        // one shared instance comes back.
        return context.getBean("webResourceUtil", WebResourceUtil.class);
    }
    
    /**
     * Used to get the appropriate LinkBuilder instance
     * @return The link builder
     */
    public LinkBuilder getLinkBuilder() {
        return context.getBean("linkBuilder", LinkBuilder.class);
    }
    
    /**
     * Used to get the RequestContext
     * @return The RequestContext
     */
    public RequestContext getRequestContext() {
        // Looked up per call so that a request-scoped or prototype bean, if so configured,
        // resolves for the current call instead of being fixed at startup.
        return context.getBean("requestContext", RequestContext.class);
    }
    
    /**
     * Gets the configurable ls query
     * @return the configurable ls query instance
     */
    public ConfigurableLsQuery getConfigurableLsQuery() {
        return context.getBean("configurableLsQuery", ConfigurableLsQuery.class);
    }
    
    /**
     * Gets the resourceAggregation
     * @return the resourceAggregation instance
     */
    public ResourceAggregation getResourceAggregation () {
        return context.getBean("resourceAggregation", ResourceAggregation.class);
    }
    
    /**
     * Gets the resourceAggregationDetail
     * @return the resourceAggregationDetail instance
     */
    public ResourceAggregationDetail getResourceAggregationDetail() {
        return context.getBean("resourceAggregationDetail", ResourceAggregationDetail.class);
    }

    /**
     * Gets the WebServiceVersionInfo
     * @return The WebServiceVersionInfo
     */
    public WebServiceVersionInfo getWebServiceVersionInfo() {
        return context.getBean("webServiceVersionInfo", WebServiceVersionInfo.class);
    }
    
    /**
     * Gets a new MocaRestUri builder
     * @return The UriBuilder
     */
    public UriBuilder getMocaRestUriBuilder() {
        // Each call asks the factory for a new builder, so callers never share builder state.
        return mocaRestUriBuilderFactory.newInstance();
    }
    
    /**
     * Gets a moca command builder
     * @return The moca command builder
     */
    public MocaCommandBuilder getMocaCommandBuilder() {
        return context.getBean("mocaCommandBuilder", MocaCommandBuilder.class);
    }
    
    @Autowired
    public void setMocaRestUriBuilderFactory(
            StdMocaRestUriBuilderFactory mocaRestUriBuilderFactory) {
        this.mocaRestUriBuilderFactory = mocaRestUriBuilderFactory;
    }

    /**
     * The qualifier is required because both factory servers share the raw type
     * ObjectFactoryServer and differ only by generic argument and name.
     */
    @Autowired
    @Qualifier("webResourceFactoryServer")
    public void setWebResourceFactoryServer(
            ObjectFactoryServer<WebResource> webResourceFactoryServer) {
        this.webResourceFactoryServer = webResourceFactoryServer;
    }

    @Autowired
    @Qualifier("webResourcePKFactoryServer")
    public void setWebResourcePKFactoryServer(
            ObjectFactoryServer<WebResourcePK> webResourcePKFactoryServer) {
        this.webResourcePKFactoryServer = webResourcePKFactoryServer;
    }
}
