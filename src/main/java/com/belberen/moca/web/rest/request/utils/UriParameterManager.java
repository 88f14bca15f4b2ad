package com.belberen.moca.web.rest.request.utils;

import java.util.Map;

public interface UriParameterManager {
    /**
     * Returns whatever map was last set, or null if none was set.
     */
    Map<String, String[]> getUriParameters();
    /**
     * Map<parameter name, parameter values>
     * @param uriParameters - the parameters keyed by name
     */
    void setUriParameters(Map<String, String[]> uriParameters);
}
