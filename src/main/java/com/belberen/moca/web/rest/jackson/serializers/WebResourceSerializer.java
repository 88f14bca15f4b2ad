/*
 * Serializes a WebResource as one JSON object whose fields come from the property map that
 * WebResourceSerializationUtil builds for it. It writes no type information. The utility must be
 * injected by Spring before use. Fields appear in the iteration order of the returned map.
 */
package com.belberen.moca.web.rest.jackson.serializers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.utils.WebResourceSerializationUtil;

import java.io.IOException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class WebResourceSerializer extends JsonSerializer<WebResource> {

    @Override
    public void serialize(WebResource value, JsonGenerator jgen,
							SerializerProvider provider) throws IOException,
                                                JsonProcessingException  {
        try {
        	// Any failure, from the utility or from writing, is wrapped in a
        	// WebServiceRuntimeException with status 500, and the object may already be partly
        	// written to the generator.
        	serialize(webResourceSerializationUtil.getSerializableProperties(value), jgen);
        }
        catch (Exception e) {
        	throw new WebServiceRuntimeException("Unexpected error encountered during web resource serialization.", e);
        }
    }

    @Override
    public Class<WebResource> handledType() {
        return WebResource.class;
    }
    
    private void serialize(Map<String, Object> properties, JsonGenerator jgen) throws JsonGenerationException, IOException {
    	// Unlike the bean serializer, this method opens and closes the object itself, so an empty
    	// map yields {}.
    	jgen.writeStartObject();
    	for (Map.Entry<String, Object> property : properties.entrySet()) {
    		Object propertyValue = property.getValue();
    		if (propertyValue != null) {
    			jgen.writeFieldName(property.getKey());
    			jgen.writeObject(propertyValue);
    		}
    		else {
    			// A null value stays in the output as an explicit null field instead of being
    			// dropped.
    			jgen.writeNullField(property.getKey());
    		}
    	}
    	jgen.writeEndObject();
    }

    @Autowired
    public void setWebResourceSerializationUtil(WebResourceSerializationUtil webResourceSerializationUtil) {
    	this.webResourceSerializationUtil = webResourceSerializationUtil;
    }

    private WebResourceSerializationUtil webResourceSerializationUtil;
}
