/*
 * Creates a new URI object on each call, starting from the base path that the injected link
 * builder reports. Only the JSON-capable variant also receives the injected object mapper.
 */
package com.belberen.moca.web.rest.response.linking;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belberen.moca.web.rest.utils.LinkBuilder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Supplies MocaRestUri instances whose base path comes from the
 * {@link LinkBuilder}.
 */
public class MocaRestUriFactory {

    private ObjectMapper objectMapper;
    protected LinkBuilder linkBuilder;

    public StdMocaRestUri newStdMocaRestUri() {
        // The base path is read anew on each call, so both setters must have run first. The mapper
        // is passed on because any parameter not written as a single equality is serialized as
        // JSON.
        StdMocaRestUri restUri = new StdMocaRestUri(linkBuilder.getBasePath().toString());
        restUri.setObjectMapper(objectMapper);
        return restUri;
    }

    public SimpleMocaRestUri newSimpleMocaRestUri() {
        SimpleMocaRestUri restUri = new SimpleMocaRestUri(linkBuilder.getBasePath().toString());
        return restUri;
    }

    @Autowired
    @Qualifier("requestParameterObjectMapper")
    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Autowired
    @Qualifier("linkBuilder")
    public void setLinkBuilder(LinkBuilder linkBuilder) {
        this.linkBuilder = linkBuilder;
    }
}
