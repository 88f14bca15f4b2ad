/*
 * Wraps a single StdMocaRestUri and forwards each path and query call to it, returning itself so
 * calls can be chained. build hands back that same object, not a copy, so later calls on the
 * builder still change a URI already returned.
 */
package com.belberen.moca.web.rest.response.linking;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belberen.moca.web.rest.request.parameters.RequestParameterOperator;

import java.util.Map;

/**
 * <pre>
 *
 *  Produces a {@link StdMocaRestUri} which helps you build up and encode
 *  the URI from path elements and query parameter details.
 *
 * </pre>
 */
public class StdMocaRestUriBuilder implements UriBuilder {

    private final StdMocaRestUri uri;

    /**
     * Construct :
     *
     * @param basePath
     *            E.g. api
     */
    protected StdMocaRestUriBuilder(String basePath) {
        // Each builder creates its URI once. The object mapper arrives later through
        // setObjectMapper and must be set before rendering any parameter that takes the JSON form.
        uri = new StdMocaRestUri(basePath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UriBuilder appendPathElement(String pathElement) {
        uri.appendPathElement(pathElement);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UriBuilder addQueryParameter(String name, Object value) {
        uri.addQueryParameter(name, value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UriBuilder addQueryParameter(String name,
                                        RequestParameterOperator operator,
                                        Object value) {
        uri.addQueryParameter(name, operator, value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UriBuilder addQueryParameters(Map<String, String[]> uriParameters) {
        uri.addQueryParameters(uriParameters);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MocaRestUri build() {
        return uri;
    }

    protected void setObjectMapper(ObjectMapper objectMapper) {
        uri.setObjectMapper(objectMapper);
    }
}
