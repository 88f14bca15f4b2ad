/*
 * Jackson serializer provider that first serializes a root value the normal way and, if that
 * raises a mapping exception, retries it with a typed value serializer found for the root type.
 * Jackson calls createInstance to make per-call copies of the provider, so each copy is again this
 * class and keeps the fallback.
 */
package com.belberen.moca.common.webservice.viewrenderer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;
import com.fasterxml.jackson.databind.ser.SerializerFactory;

import java.io.IOException;

/**
 * A custom default serializer provider that will continue a normal serialization provider, but will dynamically switch
 * to a typed value serializer if a mapping exception occurs.
 */
public class NonTypedSerializerProvider extends DefaultSerializerProvider {

    private static final long serialVersionUID = 1L;

    public NonTypedSerializerProvider() {
        
    }
    
    protected NonTypedSerializerProvider(SerializationConfig config,
            DefaultSerializerProvider src, SerializerFactory f) {
        super(src, config, f);

    }
            
    @Override
    public void serializeValue(JsonGenerator jgen, Object value, JavaType rootType) throws IOException, JsonProcessingException {
        try {
            super.serializeValue(jgen, value, rootType);
        } catch (JsonMappingException mappingException) {
            // Looks up a cached serializer for the declared root type, with no property context.
            JsonSerializer<Object> serializer = findTypedValueSerializer(rootType, true, null);
            try {
                serializer.serialize(value, jgen, this);
            } catch (IOException e) {
                // I/O errors pass through unchanged; any other exception is wrapped as a mapping
                // exception.
                throw e;
            } catch (Exception e) {
                String msg = e.getMessage();
                // Uses the exception's class name instead, so the wrapped exception never gets a
                // null message.
                if (msg == null) {
                    msg = "[no message for " + e.getClass().getName() + "]";
                }
                throw new JsonMappingException(msg, e);
            }
        }
    }
    
    @Override
    public DefaultSerializerProvider createInstance(SerializationConfig config,
            SerializerFactory jsf) {
        return new NonTypedSerializerProvider(config, this, jsf);
    }
    
}
