package com.belberen.moca.web.rest.request.parameters;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One inequality of a URI argument, read from JSON such as {"op":"<","val":5}. The operation is
 * the operator's text or SQL form.
 */
public class RequestParameterInequality {

    @JsonProperty("op")
    private String operation;

    /**
     * Typed as Object, so Jackson keeps the JSON type that was sent, such as number or string.
     */
    @JsonProperty("val")
    private Object value;

    public String getOperation() {
        return operation;
    }

    public Object getValue() {
        return value;
    }
}
