package com.belberen.moca.web.rest.utils;

/**
 * Service which holds information about the version of Moca web resource requests in
 * use, as well as details about WebResource handling based on this version.
 * 
 */
public interface WebServiceApiVersionUtil {
    
    /**
     * @return True if the Moca web service is being accessed via an API URL,
     * false otherwise.
     */
    public boolean isApi();
    
    /**
     * @return Null if isApi returns false, the API version in use if isApi returns true.
     */
    public String getVersion();
    
    /**
     * @return True if the passed in instance is marked as an ApiResource, false otherwise.
     */
    public boolean isApiResource(Object resource);
    
    /**
     * @return True if the passed in instance Class is marked as an ApiResource, false otherwise.
     */
    public boolean isApiResource(Class<?> resourceClass);
    
}
