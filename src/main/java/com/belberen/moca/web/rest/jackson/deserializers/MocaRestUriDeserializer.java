/*
 * Registered for MocaRestUri input, it reads nothing from the parser and returns null, so a
 * property of that type ends up null.
 */
package com.belberen.moca.web.rest.jackson.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.belberen.moca.web.rest.response.linking.MocaRestUri;

import java.io.IOException;

public class MocaRestUriDeserializer extends JsonDeserializer<MocaRestUri> {

	@Override
	public MocaRestUri deserialize(JsonParser jp, DeserializationContext context) throws IOException,
	JsonProcessingException {
		// Deserialization of URIs is not supported; always yields null
		return null;
	}
}
