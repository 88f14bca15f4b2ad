/*
 * Turns JSON request bodies into WebResource objects in two steps: the configured ObjectMapper
 * parses the body into an untyped property map, or a list of maps, and the WebResourceMapper
 * builds typed resources from it. canRead decides eligibility. It unwraps a parameterized List to
 * its element class, then requires a WebResource subtype and a supported media type. read then
 * sends List targets to the array path and every other target to the single-object path. Both the
 * ObjectMapper and the WebResourceMapper come in through setter injection and must be set before
 * any body is read.
 */
package com.belberen.moca.web.rest.spring.messageconverters;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.utils.WebResourceMapper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * Reads JSON request bodies into WebResources through the {@link WebResourceMapper}.
 */
public class JsonWebResourceHttpMessageConverter extends MappingJackson2HttpMessageConverter {
    
    /**
     * Set only by setWebResourceMapper and used by both read paths.
     */
    private WebResourceMapper webResourceMapper;

    @Override
    public boolean canRead(Type type, Class<?> contextClass, MediaType mediaType) {
        
        // Resolves the declared type against the context class, so a target such as List<Foo>
        // gives the raw class List.
        JavaType javaType = getJavaType(type, contextClass);
        
        Class<?> clazzToCheck = javaType.getRawClass();

        // For a parameterized List, check the element type instead of the List itself
        if (List.class.isAssignableFrom(clazzToCheck) && type instanceof ParameterizedType) {
            // For List<Foo> this is Foo.class. For a nested or wildcard argument, such as
            // List<Set<Foo>>, it is not a Class, and the converter declines the read.
            Type rawType = ((ParameterizedType) type).getActualTypeArguments()[0];
            
            if (!(rawType instanceof Class)) {
                return false;
            } else {
                // if it's a plain class, we can cast this to a class
                clazzToCheck = (Class<?>) rawType;
            }
        }
        
        // A raw, unparameterized List stays as List.class here, so supports rejects it; only a
        // List parameterized with a plain class reaches read.
        return canRead(clazzToCheck, mediaType);
    }
    
    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        // The superclass media-type check compares mediaType with the converter's supported media
        // types.
        return supports(clazz) && canRead(mediaType);
    }

    @Override
    public boolean supports(Class<?> clazz) {
        // Just give ourselves a shot at all the WebResources
        return WebResource.class.isAssignableFrom(clazz);
    }
    
    /**
     * Reads the body with {@link #readJSONObject(Class, HttpInputMessage)} or, for Lists,
     * {@link #readJSONArray(Type, HttpInputMessage)}.
     */
    @Override
    public Object read(Type type, Class<?> contextClass, HttpInputMessage inputMessage) 
            throws IOException, HttpMessageNotReadableException {
        
        JavaType javaType = getJavaType(type, contextClass);
        
        Object body = null;
        
        try {
            // Because canRead admits a List only when it is parameterized with a plain class, the
            // cast to ParameterizedType in readJSONArray holds whenever read follows a positive
            // canRead.
            Class<?> clazzToCheck = javaType.getRawClass();
            
            if (List.class.isAssignableFrom(clazzToCheck)) {
                body = readJSONArray(type, inputMessage);
            } else {
                body = readJSONObject(clazzToCheck, inputMessage);
            }
        } catch (Exception e) {
            throw new HttpMessageNotReadableException("Could not read JSON payload: " 
                    + e.getMessage(), e);
        }

        return body;
    }
    
    /**
     * Used to parse JSON for standard POSTs
     */
    private Object readJSONObject(Class<?> clazz, HttpInputMessage inputMessage) 
            throws JsonParseException, JsonMappingException, IOException {
        
        // Parsing into a LinkedHashMap keeps the JSON object's keys in document order for the
        // mapper.
        Map<String, Object> propertyMap = getObjectMapper().readValue(inputMessage.getBody(), 
                LinkedHashMap.class);
        
        // asSubclass throws ClassCastException unless clazz is a WebResource subtype, which
        // supports already requires.
        return webResourceMapper.createWebResource(clazz.asSubclass(WebResource.class), propertyMap);
    }

    /**
     * Used to parse JSON for batch POSTs
     */
    private Object readJSONArray(Type type, HttpInputMessage inputMessage) 
            throws JsonParseException, JsonMappingException, IOException {
        
        // Jackson reads each JSON object element of an untyped List as a LinkedHashMap, which
        // gives the Map<String, Object> elements this variable expects.
        List<Map<String, Object>> propertyMaps = getObjectMapper().readValue(inputMessage.getBody(), 
                List.class);
        
        ParameterizedType listType = (ParameterizedType) type;
        
        // The element type is taken from the declared List type, not from the payload, so every
        // element is built as the same class.
        @SuppressWarnings("unchecked")
        Class<? extends WebResource> clazz = (Class<? extends WebResource>) listType
                .getActualTypeArguments()[0];
        
        return webResourceMapper.createWebResources(clazz, propertyMaps);
    }
    
    /**
     * Overridden simply to add the {@link Qualifier} annotation that the
     * super method does not have.
     */
    @Override
    @Autowired
    @Qualifier("objectMapper")
    public void setObjectMapper(ObjectMapper objectMapper) {
        // The Qualifier picks the bean named objectMapper when the context holds more than one
        // ObjectMapper.
        super.setObjectMapper(objectMapper);
    }
    
    @Autowired
    public void setWebResourceMapper(WebResourceMapper webResourceMapper) {
        this.webResourceMapper = webResourceMapper;
    }
}
