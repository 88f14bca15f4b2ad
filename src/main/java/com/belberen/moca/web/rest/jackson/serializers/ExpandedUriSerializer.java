/*
 * Writes an expanded URI by pasting its stored response body into the output as raw JSON. It
 * writes JSON null when the value or its body is null, or the body is empty.
 */
package com.belberen.moca.web.rest.jackson.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.belberen.moca.web.rest.response.expansion.expandedproperties.ExpandedUri;

import java.io.IOException;

public class ExpandedUriSerializer extends JsonSerializer<ExpandedUri> {

    @Override
    public void serialize(ExpandedUri value, JsonGenerator jgen,
    		              SerializerProvider provider) throws IOException,
                                                              JsonProcessingException  {
        if (value != null && value.getResponseBody() != null && !value.getResponseBody().isEmpty()) {
        	// writeRawValue copies the text without escaping or checking it, so the body must
        	// already be well-formed JSON. A body of {"id":5} appears as that nested object.
        	jgen.writeRawValue(value.getResponseBody());
        }
        else {
            jgen.writeNull();
        }
    }

    @Override
    public Class<ExpandedUri> handledType() {
        return ExpandedUri.class;
    }
}
