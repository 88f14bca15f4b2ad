/*
 * Writes a ResourceAggregation as one flat JSON object whose fields are the aggregated properties.
 * A missing aggregation or a missing property map becomes JSON null. Each detail supplies a field
 * name and a value, and null values are kept as explicit null fields.
 */
package com.belberen.moca.web.rest.jackson.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.belberen.moca.web.rest.response.aggregation.ResourceAggregation;
import com.belberen.moca.web.rest.response.aggregation.ResourceAggregationDetail;

import java.io.IOException;

public class ResourceAggregationSerializer extends JsonSerializer<ResourceAggregation> {

	@Override
	public void serialize(ResourceAggregation value, JsonGenerator jgen,
            SerializerProvider provider) throws IOException,
                                                JsonProcessingException  {
		if (value != null && value.getProperties() != null) {
			serializeProperties(value, jgen);
		}
		else {
			jgen.writeNull();
		}
	}

	@Override
	public Class<ResourceAggregation> handledType() {
		return ResourceAggregation.class;
	}
	
	private void serializeProperties(ResourceAggregation value, JsonGenerator jgen) throws IOException {
		jgen.writeStartObject();
		// Only the map's values are read, so the map keys never appear and field order follows the
		// map's iteration order. For example, a detail named total with value 12 becomes
		// "total":12.
		for (ResourceAggregationDetail property : value.getProperties().values()) {
			Object propertyValue = property.getValue();
			if (propertyValue != null) {
				jgen.writeFieldName(property.getPropertyName());
				jgen.writeObject(propertyValue);
			}
			else {
				jgen.writeNullField(property.getPropertyName());
			}
		}
		jgen.writeEndObject();
	}
}
