/*
 * Extends WebMvcConfigurationSupport to register the interceptor and the last-resort exception
 * resolver as beans and to supply a fixed list of message converters. Once every singleton exists,
 * it also maps the CWS actions onto the inherited requestMappingHandlerMapping bean. The
 * converters rely on the autowired object mapper named "objectMapper" and on the XStream
 * marshaller. The CWS repository is read from a server global attribute, not from Spring. So the
 * mapping step needs both that attribute and the handler mapping bean to exist when
 * afterSingletonsInstantiated runs.
 */
package com.belberen.moca.servlet.spring;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.webservices.custom.Action;
import com.belberen.moca.server.webservices.custom.ActionRunner;
import com.belberen.moca.server.webservices.custom.CustomWebserviceRepository;
import com.belberen.moca.servlet.ConfigurableWebserviceBootstrapper;
import com.belberen.moca.servlet.spring.exceptionhandlers.MocaHandlerExceptionResolver;
import com.belberen.moca.servlet.spring.interceptors.MocaWebRequestInterceptor;
import com.belberen.moca.servlet.spring.messageconverters.XmlXstreamHttpMessageConverter;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.oxm.xstream.XStreamMarshaller;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * Spring MVC set-up of every web service module (it is found by the module scan of this
 * package): the message converters (JSON through the services' object mapper, XML through
 * XStream), the request interceptor, the last-resort exception resolver and, in the configurable
 * web services module, the mappings of the CWS actions. The inherited beans include
 * <code>mvcConversionService</code>, <code>requestMappingHandlerMapping</code> and
 * <code>requestMappingHandlerAdapter</code>.
 */
@Configuration
public class MocaWebServiceConfiguration extends WebMvcConfigurationSupport
        implements SmartInitializingSingleton {

    /**
     * @return the configurable web services, read at start (global attribute)
     */
    public static CustomWebserviceRepository getCWSRepo() {
        // Null when no repository has been stored; afterSingletonsInstantiated then maps nothing.
        return ServerUtils.globalAttribute(CustomWebserviceRepository.class);
    }

    @Bean
    public MocaWebRequestInterceptor mocaWebRequestInterceptor() {
        return new MocaWebRequestInterceptor();
    }

    @Bean
    public MocaHandlerExceptionResolver mocaHandlerExceptionResolver() {
        return new MocaHandlerExceptionResolver();
    }

    @Override
    protected void addInterceptors(InterceptorRegistry registry) {
        // Calling the @Bean method inside a @Configuration class returns the container's
        // singleton, not a second interceptor.
        registry.addInterceptor(mocaWebRequestInterceptor());
    }

    @Override
    protected void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
        // A non-empty list here replaces Spring's default converters with just these four. Spring
        // uses the first one that can handle the type and media type. So byte arrays and strings
        // are written as they are, before Jackson or XStream are tried.
        converters.add(new ByteArrayHttpMessageConverter());
        StringHttpMessageConverter strings = new StringHttpMessageConverter(StandardCharsets.UTF_8);
        // Stops the string converter from adding an Accept-Charset header that lists every
        // available charset to each string response.
        strings.setWriteAcceptCharset(false);
        converters.add(strings);
        converters.add(new MappingJackson2HttpMessageConverter(_objectMapper));
        converters.add(new XmlXstreamHttpMessageConverter(_xStreamMarshaller));
    }

    /**
     * In the configurable web services module, maps each CWS action to its ActionRunner.
     */
    @Override
    public void afterSingletonsInstantiated() {
        ServletContext servletContext = getServletContext();
        CustomWebserviceRepository repo = getCWSRepo();
        // Every module loads this configuration, but only the one whose context path equals the
        // configurable web services path gets the CWS mappings. A module at any other path, or one
        // with no repository or servlet context, returns here.
        if (repo == null || servletContext == null
                || !ConfigurableWebserviceBootstrapper.getContextPath().equals(servletContext.getContextPath())) {
            return;
        }
        // This is the bean name under which the superclass registers its handler mapping.
        RequestMappingHandlerMapping mapping = getApplicationContext()
                .getBean("requestMappingHandlerMapping", RequestMappingHandlerMapping.class);
        for (Action action : repo.getActions().values()) {
            _logger.info("Mapping configurable web service {} to {}", action.getId(), action);
            ActionRunner.registerActionWithSpring(repo, mapping, action);
        }
    }

    @Autowired
    @Qualifier("objectMapper")
    private ObjectMapper _objectMapper;

    @Autowired
    private XStreamMarshaller _xStreamMarshaller;

    private static final Logger _logger = LogManager.getLogger(MocaWebServiceConfiguration.class);
}
