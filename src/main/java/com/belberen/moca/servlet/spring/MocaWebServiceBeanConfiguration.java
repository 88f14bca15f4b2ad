/*
 * Defines the Spring beans for web service output, error handling and input checks. A
 * ContentNegotiatingViewResolver offers every View bean plus a Jackson JSON view and an XStream
 * XML view. Some beans gather other beans from the context when created, namely views, request
 * body inspector modules and input filters, so what they contain depends on the context. The
 * security.ws-xss-protection-enabled setting, default false, controls two things: whether Strings
 * are serialized through MocaStringSerializer, and whether XssInputFilter stays in the filter
 * engine. Calls between bean methods go through Spring's configuration proxy and return the shared
 * singletons.
 */
package com.belberen.moca.servlet.spring;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.belberen.moca.MocaResults;
import com.belberen.moca.client.jackson.MocaStringSerializer;
import com.belberen.moca.client.jackson.SimpleMocaResultsSerializer;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.webservices.WebServiceProbeManager;
import com.belberen.moca.server.webservices.inputfilter.BaseRequestParameterValidator;
import com.belberen.moca.server.webservices.inputfilter.CollectionInspectorModule;
import com.belberen.moca.server.webservices.inputfilter.MapInspectorModule;
import com.belberen.moca.server.webservices.inputfilter.MocaInputFilter;
import com.belberen.moca.server.webservices.inputfilter.MocaInputFilterEngine;
import com.belberen.moca.server.webservices.inputfilter.RequestBodyInspector;
import com.belberen.moca.server.webservices.inputfilter.RequestBodyInspectorModule;
import com.belberen.moca.server.webservices.inputfilter.RequestParameterValidator;
import com.belberen.moca.server.webservices.inputfilter.StandardMocaInputFilterEngine;
import com.belberen.moca.server.webservices.inputfilter.XssInputFilter;
import com.belberen.moca.server.webservices.security.InputBlacklist;
import com.belberen.moca.server.webservices.security.XssDetectionUtils;
import com.belberen.moca.servlet.date.MocaUTCDateFormat;
import com.belberen.moca.servlet.jackson.handlers.UnknownPropertyProblemHandler;
import com.belberen.moca.servlet.spring.argumentresolvers.MocaRequestBodyMethodArgumentResolver;
import com.belberen.moca.servlet.spring.exceptionhandlers.GenericExceptionHandler;
import com.belberen.moca.servlet.spring.exceptionhandlers.MocaExceptionHandler;
import com.belberen.moca.servlet.spring.exceptionhandlers.MocaRuntimeExceptionHandler;
import com.thoughtworks.xstream.hibernate.mapper.HibernateMapper;
import com.belberen.moca.servlet.spring.postprocessors.ApplicationContextPostProcessor;
import com.belberen.moca.servlet.spring.postprocessors.MocaRequestBodyMethodArgumentResolverPostProcessor;
import com.belberen.moca.servlet.spring.postprocessors.MocaReturnValueHandlerPostProcessor;
import com.belberen.moca.servlet.spring.returnvaluehandlers.MocaReturnValueHandler;
import com.belberen.moca.servlet.spring.views.XmlMarshallingView;
import com.thoughtworks.xstream.hibernate.converter.HibernatePersistentCollectionConverter;
import com.thoughtworks.xstream.hibernate.converter.HibernatePersistentMapConverter;
import com.thoughtworks.xstream.hibernate.converter.HibernatePersistentSortedMapConverter;
import com.thoughtworks.xstream.hibernate.converter.HibernatePersistentSortedSetConverter;
import com.belberen.moca.servlet.xstream.converters.UnmodifiableMapConverter;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.DateConverter;
import com.thoughtworks.xstream.converters.javabean.JavaBeanConverter;
import com.thoughtworks.xstream.hibernate.converter.HibernateProxyConverter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.oxm.xstream.XStreamMarshaller;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.ContentNegotiatingViewResolver;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

@Configuration
public class MocaWebServiceBeanConfiguration implements ApplicationContextAware{
    
    @Bean
    public WebServiceProbeManager webServiceProbeManager() {
        // Exposes the server-wide probe manager as a bean in this context.
        return ServerUtils.globalAttribute(WebServiceProbeManager.class);
    }
    
    @Bean
    public ContentNegotiatingViewResolver contentNegotiatingViewResolver() {
        
        ContentNegotiatingViewResolver contentNegotiatingViewResolver = 
                new ContentNegotiatingViewResolver();
        // Order 0 puts this resolver ahead of view resolvers with higher order values.
        contentNegotiatingViewResolver.setOrder(0);
        
        List<View> defaultViews = new ArrayList<View>();
        
        // Every View bean already in the context comes first in the list, followed by the JSON and
        // XML views added below.
        Map<String, View> beansOfType = 
                _applicationContext.getBeansOfType(View.class);
        
        for (View v: beansOfType.values()) {
            defaultViews.add(v);
        }
        // include json output
        MappingJackson2JsonView json = 
                new MappingJackson2JsonView();
        // Goes through the configuration proxy, so the JSON view shares the singleton mapper and
        // its XSS and date settings.
        json.setObjectMapper(objectMapper());
        defaultViews.add(json);
        
        // We want to have XML marshalling
        XmlMarshallingView xml = new XmlMarshallingView(xStreamMarshaller());
        defaultViews.add(xml);
        
        // These views are candidates for every request; the resolver picks the one whose content
        // type fits the requested media type.
        contentNegotiatingViewResolver.setDefaultViews(defaultViews);
        
        return contentNegotiatingViewResolver;
    }

    @Bean
    public ObjectMapper objectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        
        SimpleModule module = new SimpleModule(
                "MocaResultsModule", new Version(1, 0, 0, null, null, null));
       
        boolean enabled = isXssProtectionEnabled();
        if (enabled) {
            _logger.info("XSS protection is enabled for serialization");
            // Only with XSS protection on are all Strings routed through this serializer;
            // otherwise Jackson's default String output applies.
            module.addSerializer(String.class, mocaStringSerializer());
        } else {
            _logger.info("XSS protection is disabled for serialization");
        }
        
        // MocaResults always use this serializer, whatever the XSS setting.
        module.addSerializer(MocaResults.class, new SimpleMocaResultsSerializer());
        
        objectMapper.registerModule(module);
        // Unknown properties go to this handler first; if it does not handle them, the enabled
        // FAIL_ON_UNKNOWN_PROPERTIES makes deserialization fail.
        objectMapper.addHandler(new UnknownPropertyProblemHandler());
        objectMapper.enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        MocaUTCDateFormat dateFormat = new MocaUTCDateFormat();
        // With timestamps disabled on the next line, dates are written as text in this format
        // instead of epoch numbers.
        objectMapper.setDateFormat(dateFormat);
        objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        return objectMapper;
    }
    
    @Bean
    public XStreamMarshaller xStreamMarshaller() {
        XStreamMarshaller marshaller = new XStreamMarshaller();
        // set the base class map wrappers that may be used for conversion.
        marshaller.setMapperWrappers(new Class[]{HibernateMapper.class});
        //Register our converters
        XStream xstream = marshaller.getXStream();
        // The converters get XStream's own mapper, so they resolve element and class names the
        // same way as XStream.
        Mapper internalMapper = xstream.getMapper();
        // Very high priority lets the Hibernate converters take proxies and persistent collections
        // ahead of XStream's default converters.
        xstream.registerConverter(new HibernateProxyConverter(), 
                XStream.PRIORITY_VERY_HIGH);
        xstream.registerConverter(
                new HibernatePersistentCollectionConverter(internalMapper), 
                XStream.PRIORITY_VERY_HIGH);
        xstream.registerConverter(
                new HibernatePersistentSortedMapConverter(internalMapper),
                XStream.PRIORITY_VERY_HIGH);
        xstream.registerConverter(
                new HibernatePersistentSortedSetConverter(internalMapper),
                XStream.PRIORITY_VERY_HIGH);
        xstream.registerConverter(
                new HibernatePersistentMapConverter(internalMapper),
                XStream.PRIORITY_VERY_HIGH);
        // Objects no other converter takes fall to the very-low-priority JavaBeanConverter
        // registered next, which writes them through their bean properties.
        xstream.registerConverter(new UnmodifiableMapConverter(internalMapper), 
                XStream.PRIORITY_VERY_HIGH);
        
        // Converter to handle beans
        xstream.registerConverter(
                new JavaBeanConverter(internalMapper), 
                XStream.PRIORITY_VERY_LOW);
        
        // Converter to handle dates in a better format
        DateConverter dateConverter = new DateConverter(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ", null, TimeZone.getTimeZone("UTC"));
        // The null list of other formats means dates are read and written only with this pattern,
        // in UTC.
        xstream.registerConverter(dateConverter, XStream.PRIORITY_VERY_HIGH);
        // Use registered annotations
        xstream.autodetectAnnotations(true);
        // Serialize without object references
        xstream.setMode(XStream.NO_REFERENCES);
        
        // With NO_REFERENCES, an object reached twice is written out in full each time instead of
        // as a reference.
        return marshaller;
    }
    
    @Bean
    public MocaExceptionHandler mocaExceptionHandler() {
        return new MocaExceptionHandler();
    }
    
    @Bean
    public MocaRuntimeExceptionHandler mocaRuntimeExceptionHandler() {
        return new MocaRuntimeExceptionHandler();
    }
    
    @Bean
    public GenericExceptionHandler genericExceptionHandler() {
        return new GenericExceptionHandler();
    }
   
    @Bean
    public HandlerMethodReturnValueHandler mocaReturnValueHandler() {
        return new MocaReturnValueHandler();
    }
    
    @Bean
    public ApplicationContextPostProcessor mocaReturnValueHandlerPostProcessor() {
        return new MocaReturnValueHandlerPostProcessor();
    }
    
    @Bean
    public ApplicationContextPostProcessor mocaRequestBodyMethodArgumentResolverPostProcessor() {
        return new MocaRequestBodyMethodArgumentResolverPostProcessor();
    }
    /**
     * The same singleton is the one objectMapper installs for Strings when XSS protection is on.
     */
    @Bean
    public MocaStringSerializer mocaStringSerializer() {
        return new MocaStringSerializer();
    }
    
    @Bean
    public HandlerMethodArgumentResolver mocaRequestBodyMethodArgumentResolver() {
        return new MocaRequestBodyMethodArgumentResolver();
    }

    @Bean
    public RequestBodyInspector requestBodyInspector() {
        // The inspector holds every RequestBodyInspectorModule bean in the context, including the
        // collection and map modules below; with none found it is built with no modules.
        RequestBodyInspector.Builder builder = new RequestBodyInspector.Builder();
        
        Collection<RequestBodyInspectorModule> modules = 
                _applicationContext.getBeansOfType(RequestBodyInspectorModule.class).values();
        
        _logger.info("Initializing RequestBodyInspector, Found {} modules for registration", modules.size());
        
        for (RequestBodyInspectorModule module : modules) {
            _logger.info("Adding RequestBodyInspectorModule: {}", module.getClass().getSimpleName());
            builder.addModule(module);
        }
        
        return builder.build();
    }
    
    @Bean
    public CollectionInspectorModule collectionInspectorModule() {
        return new CollectionInspectorModule();
    }
    
    @Bean
    public MapInspectorModule mapInspectorModule() {
        return new MapInspectorModule();
    }
    
    @Bean
    public RequestParameterValidator requestParameterValidator() {
        return new BaseRequestParameterValidator();
    }
    
    @Bean
    public MocaInputFilterEngine mocaInputFilterEngine() {
        List<MocaInputFilter> registeredFilters = new ArrayList<>();
        // Starts from every MocaInputFilter bean, which includes the xssInputFilter bean.
        registeredFilters.addAll(_applicationContext.getBeansOfType(MocaInputFilter.class).values());
        
        _logger.info("Initializing MocaInputFilterEngine, Found {} filters for registration", registeredFilters.size());
        
        // With XSS protection off, only the first filter whose class is exactly XssInputFilter's
        // is removed; the loop stops after it, and subclasses stay.
        if (!isXssProtectionEnabled()) {
            // Only the bean's class is used, to recognize it in the list.
            Class<?> xssInputFilterClazz = xssInputFilter().getClass();
            _logger.info("XSS protection is disabled.  Removing {}", xssInputFilterClazz.getSimpleName());
            Iterator<MocaInputFilter> it = registeredFilters.iterator();
            while (it.hasNext()) {
                MocaInputFilter filter = it.next();
                if (xssInputFilterClazz.equals(filter.getClass())) {
                    it.remove();
                    break;
                }
            }
        }
        return new StandardMocaInputFilterEngine(registeredFilters);
    }
    
    @Bean
    public MocaInputFilter xssInputFilter() {
        return new XssInputFilter();
    }
    
    @Bean
    public XssDetectionUtils xssDetectionUtils() {
        // One pattern: "<" or "%3C", then at least one non-newline character, then ">" or "%3E".
        // "<b>" and "%3Cx%3E" match, while "<>" and "a < b" do not.
        return new XssDetectionUtils(
                Arrays.asList(
                        new String[]{"((%3C)|<)[^\n]+((%3E)|>)"}));
    }
    
    @Bean
    public InputBlacklist urlParameterBlacklist() {
        // The comma-separated setting defaults to three clause names; entries are split on commas
        // only, without trimming.
        return new InputBlacklist(
                Arrays.asList(
                        ServerUtils.globalContext().getConfigurationElement(
                                "server.blacklist-parameters",
                                "filterByClause,orderByClause,authorizationsClause").split(",")));
    }
    
    @Bean
    public InputBlacklist mocaRequestHeaderBlacklist() {
        // Headers listed in the comma-separated setting are blocked; by default only usr_id.
        return new InputBlacklist(
                Arrays.asList(ServerUtils.globalContext().getConfigurationElement(
                        "server.blacklist-moca-request-header",
                        "usr_id").split(",")));
    }
    
    public boolean isXssProtectionEnabled() {
        // Protection is on only for "true" in any letter case; a missing setting defaults to
        // "false".
        return "true".equalsIgnoreCase(ServerUtils.globalContext()
                .getConfigurationElement(
                        "security.ws-xss-protection-enabled", "false"));
    }
    
    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        // Must be set before the bean methods that call getBeansOfType on it run.
        this._applicationContext = applicationContext;
    }
    
    private ApplicationContext _applicationContext;

    private static final Logger _logger = LogManager.getLogger();
}
