package com.belberen.moca.web.rest.resources;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeResolver;
import com.belberen.moca.web.rest.jackson.typeresolvers.ProxyAwareTypeResolverBuilder;

/**
 * Base type for Web Resource Beans, serialized with their type name
 * in the "@type" property
 */
@JsonTypeInfo(
    use=JsonTypeInfo.Id.NAME,
    include=JsonTypeInfo.As.PROPERTY,
    property="@type"
)
@JsonTypeResolver(ProxyAwareTypeResolverBuilder.class)
public interface WebResourceBean {
}
