package com.belberen.moca.web.rest.response.linking;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belberen.moca.web.rest.utils.LinkBuilder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * 
 * A Factory to create builders for {@link StdMocaRestUri} objects made up of
 * basePath/element/query parms.
 * 
 * The basePath portion is taken from {@link LinkBuilder#getBasePath()}.
 * 
 * @see ObjectMapper
 */

public class StdMocaRestUriBuilderFactory {

    private ObjectMapper objectMapper;

    protected LinkBuilder linkBuilder;

    public UriBuilder newInstance() {
        // The base path is read per builder, and its toString() is used as the path prefix.
        StdMocaRestUriBuilder builder = new StdMocaRestUriBuilder(linkBuilder.getBasePath()
                .toString());
        // Without this mapper, non-EQ or repeated parameters fail when the query is built.
        builder.setObjectMapper(objectMapper);
        return builder;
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
