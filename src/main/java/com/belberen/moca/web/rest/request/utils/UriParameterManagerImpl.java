/*
 * Holds the map from URI parameter names to their value arrays; the getter returns the reference
 * last stored, or null before any set.
 */
package com.belberen.moca.web.rest.request.utils;

import java.util.Map;

public class UriParameterManagerImpl implements UriParameterManager {

    private Map<String, String[]> uriParameters;
    
    @Override
    public Map<String, String[]> getUriParameters() {
        return this.uriParameters;
    }

    @Override
    public void setUriParameters(Map<String, String[]> uriParameters) {
        this.uriParameters = uriParameters;
    }
}
