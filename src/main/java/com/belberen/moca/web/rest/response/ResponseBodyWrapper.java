/*
 * Wraps a response payload; Jackson writes the implementing type's logical name into an "@type"
 * property.
 */
package com.belberen.moca.web.rest.response;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property="@type")
public interface ResponseBodyWrapper {

    Object getData();
    void setData(Object data);
    
}
