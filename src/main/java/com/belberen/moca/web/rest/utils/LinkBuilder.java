package com.belberen.moca.web.rest.utils;

/**
 * LinkBuilders are services that can dynamically build portions of URLs.
 * 
 */
public interface LinkBuilder {

    /**
     * @return The base path of the URL.  This is dynamically
     * obtained based on the current request being served.  It is built by taking
     * the context path and appending the API version if this is an API call.  If this
     * is a non-API call, only the context path is returned.
     */
    public StringBuilder getBasePath();
    
    /**
     * The scheme to use for building URLs.  This is acquired based off the current 
     * HttpServletRequest, and is either "http" or "https".
     */
    public String getScheme();

}
