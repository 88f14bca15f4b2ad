package com.belberen.moca.web.rest.response.paging;

import com.belberen.moca.web.rest.response.linking.MocaRestUri;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * This service provides access to and methods for working with a MOCA REST response
 * that supports paging results. It is responsible for handling the logic associated
 * with working with the request query parameters, response body parameters and links to
 * page through data.
 * 
 */
public interface PagedResponseService {
    
    /**
     * Returns the LIMIT request query parameter from the list of URI parameters.
     * 
     * @param uriParameters A map of all the query parameters associated to the request URI.
     * @param method The Method handling the request.
     * @return The LIMIT value from the request URI, or null if none exists.
     */
    public Integer getRequestLimit(final Map<String, String[]> uriParameters,
            final Method method);
    
    /**
     * Determines whether or not the given method is for an GET endpoint that supports paging.
     * 
     * @param method The method to be checked.
     * @return true if the method provided supports a paged response, as defined by
     * the {@link PagedResponse} annotation, else returns false.
     */
    public boolean isPagedResponseEndpoint(final Method method);
    
    /**
     * Creates the appropriate next link to page through the data associated to a restful GET endpoint.
     * 
     * @param endpoint The restful GET endpoint being paged over.
     * @param uriParameters A map of all the query parameters that will be in the link.
     * @param requestLimit The LIMIT provided in the request query parameters, may be null if none was 
     * provided. If the PagedResponse annotation on the method contains a defaultLimit value and no
     * limit is specified, the requestLimit parm should be the default.
     * @param limit The paged response LIMIT used to return the data.
     * @param offset The paged response OFFSET used to return the data.
     * @param totalCount The total number of results for the dataset ignoring pagination. 
     * May be 0 if data for the response does not exist, may be -1 if the total count is not available.
     * @param currentCount The current count of items in the response data list.
     * @return The link to a next page of data, may be null if a next page of data does not exist.
     */
    public MocaRestUri createNextLink(final String endpoint,
            final Map<String, String[]> uriParameters, final Integer requestLimit, final int limit, final int offset,
            final int totalCount, final int currentCount);
    
    /**
     * Creates the appropriate previous link to page through the data associated to a restful GET endpoint.
     * 
     * @param endpoint The restful GET endpoint being paged over.
     * @param uriParameters A map of all the query parameters that will be in the link.
     * @param requestLimit The LIMIT provided in the request query parameters, may be null if none was 
     * provided. If the PagedResponse annotation on the method contains a defaultLimit value and no
     * limit is specified, the requestLimit parm should be the default.
     * @param limit The paged response LIMIT used to return the data.
     * @param offset The paged response OFFSET used to return the data.
     * @return The link to a previous page of data, may be null if a previous page of data does not exist.
     */
    public MocaRestUri createPreviousLink(final String endpoint,
            final Map<String, String[]> uriParameters, final Integer requestLimit, 
            final int limit, final int offset);
    
    /**
     * Creates the appropriate first link to page through the data associated to a restful GET endpoint.
     * 
     * @param endpoint The restful GET endpoint being paged over.
     * @param uriParameters A map of all the query parameters that will be in the link.
     * @param requestLimit The LIMIT provided in the request query parameters, may be null if none was 
     * provided. If the PagedResponse annotation on the method contains a defaultLimit value and no
     * limit is specified, the requestLimit parm should be the default.
     * @param offset The paged response OFFSET used to return the data.
     * @return The link to the first page of data, may be null if a first page of data does not exist.
     */
    public MocaRestUri createFirstLink(final String endpoint,
            final Map<String, String[]> uriParameters, final Integer requestLimit, final int offset);
    
    /**
     * Creates the appropriate last link to page through the data associated to a restful GET endpoint.
     * 
     * @param endpoint The restful GET endpoint being paged over.
     * @param uriParameters A map of all the query parameters that will be in the link.
     * @param requestLimit The LIMIT provided in the request query parameters, may be null if none was 
     * provided. If the PagedResponse annotation on the method contains a defaultLimit value and no
     * limit is specified, the requestLimit parm should be the default.
     * @param limit The paged response LIMIT used to return the data.
     * @param offset The paged response OFFSET used to return the data.
     * @param totalCount The total number of results for the dataset ignoring pagination. 
     * May be 0 if data for the response does not exist, may be -1 if the total count is not available.
     * @return The link to the last page of data, may be null if a last page of data does not exist.
     */
    public MocaRestUri createLastLink(final String endpoint,
            final Map<String, String[]> uriParameters, final Integer requestLimit, 
            final int limit, final int offset, final int totalCount);

}
