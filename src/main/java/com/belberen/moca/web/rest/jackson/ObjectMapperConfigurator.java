/*
 * Builds one Jackson module named MocaRest and installs it on an ObjectMapper supplied by the
 * caller. Each fluent method adds a serializer, or the single deserializer, to that module under
 * the class it handles, and returns the configurator so calls can be chained. configure then
 * registers the module and hands back the same mapper instance, not a new one. Types whose method
 * is never called keep the mapper's default handling. The handlers are collected first, and
 * configure is called once at the end.
 */
package com.belberen.moca.web.rest.jackson;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.belberen.moca.web.rest.jackson.deserializers.MocaRestUriDeserializer;
import com.belberen.moca.web.rest.jackson.serializers.ExpandedUriSerializer;
import com.belberen.moca.web.rest.jackson.serializers.MocaRestUriSerializer;
import com.belberen.moca.web.rest.jackson.serializers.ResourceAggregationSerializer;
import com.belberen.moca.web.rest.jackson.serializers.ResponseBodyWrapperSerializer;
import com.belberen.moca.web.rest.jackson.serializers.WebResourceBeanSerializer;
import com.belberen.moca.web.rest.jackson.serializers.WebResourceSerializer;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.WebResourceBean;
import com.belberen.moca.web.rest.response.ResponseBodyWrapper;
import com.belberen.moca.web.rest.response.aggregation.ResourceAggregation;
import com.belberen.moca.web.rest.response.expansion.expandedproperties.ExpandedUri;
import com.belberen.moca.web.rest.response.linking.MocaRestUri;

/**
 * A utility for configuring a new ObjectMapper.  This should be used to initially
 * configure ObjectMapper singletons in order to use MOCA REST serialization and deserialization behaviors.
 * 
 *
 */
public class ObjectMapperConfigurator {
    
    /**
     * The mapper is left untouched until configure runs. The module's version is 1.0.0, with no
     * snapshot, group or artifact information.
     */
    public ObjectMapperConfigurator(ObjectMapper mapper) {
        this.mapper = mapper;
        mocaRestModule = new SimpleModule("MocaRest", new Version(1,0,0,null,null,null));
    }
    
    public ObjectMapperConfigurator webResourceSerializer(WebResourceSerializer webResourceSerializer) {
        // SimpleModule keys serializers by class, so a second call with another instance replaces
        // the first one. Matching also reaches classes that implement or extend WebResource.
        mocaRestModule.addSerializer(WebResource.class, webResourceSerializer);
        return this;
    }
    
    public ObjectMapperConfigurator webResourceBeanSerializer(WebResourceBeanSerializer webResourceBeanSerializer) {
        mocaRestModule.addSerializer(WebResourceBean.class, webResourceBeanSerializer);
        return this;
    }
    
    public ObjectMapperConfigurator expandedUriSerializer(ExpandedUriSerializer expandedUriSerializer) {
        mocaRestModule.addSerializer(ExpandedUri.class, expandedUriSerializer);
        return this;
    }
    
    public ObjectMapperConfigurator resourceAggregationSerializer(ResourceAggregationSerializer resourceAggregationSerializer) {
        mocaRestModule.addSerializer(ResourceAggregation.class, resourceAggregationSerializer);
        return this;
    }
    
    public ObjectMapperConfigurator responseBodyWrapperSerializer(ResponseBodyWrapperSerializer responseBodyWrapperSerializer) {
        mocaRestModule.addSerializer(ResponseBodyWrapper.class, responseBodyWrapperSerializer);
        return this;
    }
    
    public ObjectMapperConfigurator mocaRestUriSerializer(MocaRestUriSerializer mocaRestUriSerializer) {
        mocaRestModule.addSerializer(MocaRestUri.class, mocaRestUriSerializer);
        return this;
    }

    public ObjectMapperConfigurator mocaRestUriDeserializer(MocaRestUriDeserializer mocaRestUriDeserializer) {
        // This is the only deserializer added, and it is registered for MocaRestUri alone.
        mocaRestModule.addDeserializer(MocaRestUri.class, mocaRestUriDeserializer);
        return this;
    }

    public ObjectMapper configure() {
        // Only this registration makes the collected handlers take effect. The mapper given to the
        // constructor is changed in place and returned.
        this.mapper.registerModule(mocaRestModule);
        return mapper;
    }
    
    private final ObjectMapper mapper;
    private final SimpleModule mocaRestModule;
}
