/*
 * Serializes a WebResourceBean from the property map that the shared WebResourceSerializationUtil
 * builds, writing it inside Jackson type information. serialize passes the value back to the
 * injected mapper through a typed writer. serializeWithType writes the type prefix, then one field
 * per map entry, then the type suffix. Both the mapper and the utility arrive through Spring
 * setter injection and must be set before anything is serialized.
 */
package com.belberen.moca.web.rest.jackson.serializers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;
import com.belberen.moca.web.rest.resources.WebResourceBean;
import com.belberen.moca.web.rest.utils.WebResourceSerializationUtil;

import java.io.IOException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class WebResourceBeanSerializer extends JsonSerializer<WebResourceBean> {

    @Override
    public void serialize(WebResourceBean value, JsonGenerator jgen,
            SerializerProvider provider) throws IOException,
                                                JsonProcessingException  {
        /*
         * A plain writeObject here would route back into this
         * serialize method, so a typed writer is used instead.
         */
        mapper
            .writerWithType(provider.constructType(WebResourceBean.class))
            .writeValue(jgen, value);
    }
    
    @Override
    public void serializeWithType(WebResourceBean value, JsonGenerator jgen,
                  SerializerProvider provider, TypeSerializer typeSer) throws IOException,
                                                                              JsonProcessingException {
        // The prefix opens the object, so the private serialize writes bare fields with no start
        // or end object of its own, unlike WebResourceSerializer.
        typeSer.writeTypePrefixForObject(value, jgen);
        try {
        	// Any exception, checked or not, from building the map or writing the fields is
        	// rethrown as a WebServiceRuntimeException with status 500. In that case the type
        	// suffix is never written.
        	serialize(webResourceSerializationUtil.getSerializableProperties(value), jgen);
        }
        catch (Exception e) {
        	throw new WebServiceRuntimeException("Unexpected error encountered during web resource serialization.", e);
        }
        typeSer.writeTypeSuffixForObject(value, jgen);
    }

    @Override
    public Class<WebResourceBean> handledType() {
		return WebResourceBean.class;
    }
    
    private void serialize(Map<String, Object> properties, JsonGenerator jgen) throws JsonGenerationException, IOException {
   	 
    	// Null values become explicit null fields rather than being left out. For example, an
    	// entry description with a null value writes "description":null.
    	for (Map.Entry<String, Object> property : properties.entrySet()) {
    		Object propertyValue = property.getValue();
    		if (propertyValue != null) {
    			jgen.writeFieldName(property.getKey());
    			jgen.writeObject(propertyValue);
    		}
    		else {
    			jgen.writeNullField(property.getKey());
    		}
    	}
    }
    
    @Autowired
    public void setWebResourceSerializationUtil(WebResourceSerializationUtil webResourceSerializationUtil) {
    	this.webResourceSerializationUtil = webResourceSerializationUtil;
    }
    
    @Autowired
    @Qualifier("objectMapper")
    public void setObjectMapper(ObjectMapper mapper) {
    	// This must be the mapper qualified objectMapper, since serialize hands the value back to
    	// it.
    	this.mapper = mapper;
    }

    private WebResourceSerializationUtil webResourceSerializationUtil;
    private ObjectMapper mapper;
}
