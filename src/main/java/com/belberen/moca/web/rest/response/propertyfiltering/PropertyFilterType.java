package com.belberen.moca.web.rest.response.propertyfiltering;

/**
 * Defines the different possible types of property filters that can be implemented.
 * All PropertyFilterType enums should define a corresponding request parameter name
 * to allow users to configure and direct their response filtering through the request.
 * 
 *
 */
public enum PropertyFilterType {

    /**
     * These strings are the names of the query parameters read from the request.
     */
    INCLUSION("inclFields"),
    EXCLUSION("exclFields");

    PropertyFilterType(String requestParameterName) {
        this.requestParameterName = requestParameterName;
    }

    private String requestParameterName;

    public String getRequestParameterName() {
        return requestParameterName;
    }

}
