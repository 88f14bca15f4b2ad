package com.belberen.moca.servlet.jackson.handlers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets a request body carry back the link properties the services write into their responses
 * (names ending in <code>_uri</code>, see the REST tier's URI expansion): they are skipped. Any
 * other unknown property is left unhandled, so it fails the deserialization.
 */
public class UnknownPropertyProblemHandler extends DeserializationProblemHandler {

    @Override
    public boolean handleUnknownProperty(DeserializationContext ctxt, JsonParser p,
            JsonDeserializer<?> deserializer, Object beanOrClass, String propertyName) throws IOException {
        if (propertyName != null && propertyName.endsWith(URI_SUFFIX)) {
            _logger.debug("Skipping link property [{}] of {}", propertyName, beanOrClass);
            // For an object or array value this skips the whole value. For a scalar the parser is
            // already on it, so nothing more is consumed.
            p.skipChildren();
            // Returning true tells Jackson the property is handled, so FAIL_ON_UNKNOWN_PROPERTIES
            // does not apply to it.
            return true;
        }
        // Returning false leaves the property to any other handler and then to Jackson's default
        // failure.
        return false;
    }

    private static final String URI_SUFFIX = "_uri";

    private static final Logger _logger = LogManager.getLogger(UnknownPropertyProblemHandler.class);
}
