package com.belberen.moca.client.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.belberen.moca.server.webservices.security.XssDetectionException;
import com.belberen.moca.server.webservices.security.XssDetectionUtils;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementation of serializer to check for XSS attacks.
 * This serializer is used only for serializing string elements when comes across a json field
 * whose data is of string type.
 * 
 */
public class MocaStringSerializer extends JsonSerializer<String> {
    
    /**
     * @see JsonSerializer#handledType()
     */
    @Override
    public Class<String> handledType() {
        // Registers this serializer for String values only; other types use their usual
        // serializers.
        return String.class;
    }
    
    /**
     * In cross site scripting detection,we need to check whether the given string 
     * is capable of causing trouble  for browser to execute.
     * @param value- The string value that needs to be checked
     * @param jgen- Used to write out generated JSON output.
     * @param provider- instance that can be configured and used to find 
     * all other serializers needed to complete serialization.
     * 
     */
    @Override
    public void serialize(String value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
     	// The check runs before anything is written, so a flagged value adds no partial output for
     	// this field.
     	if(xssDetectionUtils.containsXss(value)){
            logger.debug("Unsafe content detected in the response data. Potential possibility of XSS attack");
     		// Throwing aborts serialization of the whole response rather than escaping or dropping
     		// the single value.
     		throw new XssDetectionException();
    	}
        jgen.writeString(value);
    }
    
    /**
     * Must be injected before the first serialize call, or the null field causes a
     * NullPointerException there.
     */
    @Autowired
    public void setXssDetectionUtils(XssDetectionUtils xssDetectionUtils){
    	this.xssDetectionUtils = xssDetectionUtils;
    }

	private XssDetectionUtils xssDetectionUtils;
    
    private static final Logger logger = LogManager.getLogger();
}
