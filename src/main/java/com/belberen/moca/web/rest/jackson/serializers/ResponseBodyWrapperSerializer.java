/*
 * Serializes a ResponseBodyWrapper by reading each bean property through reflection and writing
 * the properties as fields inside type information from Jackson. The plain serialize entry point
 * hands the value back to the injected mapper through a typed writer. When Jackson has type
 * information to write, it calls serializeWithType, which writes the fields. The properties are
 * gathered into a sorted map, so fields come out in alphabetical order of property name.
 */
package com.belberen.moca.web.rest.jackson.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.belberen.moca.server.log.Log;
import com.belberen.moca.web.rest.response.ResponseBodyWrapper;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class ResponseBodyWrapperSerializer extends JsonSerializer<ResponseBodyWrapper> {

	@Override
	public void serialize(ResponseBodyWrapper value, JsonGenerator jgen,
            SerializerProvider provider) throws IOException,
                                                JsonProcessingException  {
		/*
		 * A plain writeObject here would route back into this
		 * serialize method, so a typed writer is used instead.
		 */
		mapper
			.writerWithType(provider.constructType(ResponseBodyWrapper.class))
			.writeValue(jgen, value);
	}
	
	@Override
	public void serializeWithType(ResponseBodyWrapper value, JsonGenerator jgen,
			  SerializerProvider provider, TypeSerializer typeSer) throws IOException,
			                                                              JsonProcessingException {
		// The type serializer's prefix opens the JSON object and emits the type id, and the suffix
		// closes it, which is why there is no writeStartObject here.
		typeSer.writeTypePrefixForObject(value, jgen);
		for (Map.Entry<String, Object> property : getSerializableProperties(value).entrySet()) {
			Object propertyValue = property.getValue();
			if (propertyValue != null) {
				jgen.writeFieldName(property.getKey());
				jgen.writeObject(propertyValue);
			}
			else {
				jgen.writeNullField(property.getKey());
			}
		}
		typeSer.writeTypeSuffixForObject(value, jgen);
	}

	@Override
	public Class<ResponseBodyWrapper> handledType() {
		return ResponseBodyWrapper.class;
	}
	
	/*
	 * Find the serializable properties for the provided object using
	 * class metadata.
	 */
    private Map<String, Object> getSerializableProperties(ResponseBodyWrapper wrapper) throws IOException {
    	// TreeMap sorts by property name, so a wrapper with the properties status and data is
    	// written data first, then status.
    	Map<String, Object> properties = new TreeMap<String, Object>();
    	for (PropertyDescriptor property : BeanUtils.getPropertyDescriptors(wrapper.getClass())) {
    		Method method = property.getReadMethod();
    		// Write-only properties have no read method and are skipped. getClass is excluded so
    		// that the Java class never becomes a "class" field.
    		if (method != null && !method.getName().equals("getClass")) {
    			try {
					properties.put(property.getName(), method.invoke(wrapper));
				} catch (InvocationTargetException | IllegalAccessException
						| IllegalArgumentException e) {
					logger.debug("The system encountered an unexpected failure during response wrapper serialization.  Failed to serialize property [" + property.getName() + "]", e);
					// Any reflective failure logs the failing property at debug level, then aborts
					// serialization of the whole wrapper as an IOException.
					throw new IOException(e);
				}
    		}
    	}
    	return properties;
    }
    
    @Autowired
    @Qualifier("objectMapper")
    public void setObjectMapper(ObjectMapper mapper) {
    	// Spring injects the bean qualified objectMapper here. serialize dereferences this field,
    	// so it must be set before any serialization.
    	this.mapper = mapper;
    }
    
    private ObjectMapper mapper;
    private static final Log logger = Log.getLogger();
}
