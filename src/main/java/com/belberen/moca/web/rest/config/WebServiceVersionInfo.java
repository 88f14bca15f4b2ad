package com.belberen.moca.web.rest.config;

/**
 * Contains the web service version information.
 */
public interface WebServiceVersionInfo {

    /**
     * Is this version an api version?
     * @return True if this version is an API version; false otherwise.
     */
    public boolean isApi();
    
    /**
     * The version of this web service.
     * @return The version of the web service.
     */
    public String getVersion();
    
}
