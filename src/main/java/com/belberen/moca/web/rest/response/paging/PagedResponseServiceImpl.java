package com.belberen.moca.web.rest.response.paging;

import com.google.common.collect.Maps;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.response.linking.MocaRestUri;
import com.belberen.moca.web.rest.response.linking.MocaRestUriFactory;
import com.belberen.moca.web.rest.response.paging.annotations.PagedResponse;
import com.belberen.moca.web.rest.response.paging.exceptions.InvalidPageLimitException;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A base implementation for the paged response service. It provides methods for the building
 * links and accessing and interpreting request query parameters, so each type of paged response 
 * object does not have to build the functionality itself.
 * 
 *
 */
public class PagedResponseServiceImpl implements PagedResponseService {

    private MocaRestUriFactory mocaRestUriFactory;

    @Override
    public Integer getRequestLimit(final Map<String, String[]> uriParameters, final Method method) {
        // Only the first value of a repeated limit parameter is read; a missing or empty value
        // yields null, so the caller falls back to a default.
        final String uriLimitParm = getParameterValue(uriParameters,
                RequestParameter.ReservedNames.LIMIT.getName());
        if(StringUtils.isEmpty(uriLimitParm)){
            return null;
        }else{
            try{
                return Integer.parseInt(uriLimitParm);
            }catch(final NumberFormatException e){
                // Only a non-numeric limit reaches this point, so the method is expected to carry
                // PagedResponse; the max limit is used just to word the error message.
                final PagedResponse annotation = method.getAnnotation(PagedResponse.class);
                throw new InvalidPageLimitException(annotation.maxLimit());
            }
        }
    }

    @Override
    public MocaRestUri createNextLink(final String endpoint, final Map<String, String[]> uriParameters,
            final Integer requestLimit, final int limit, final int offset, final int totalCount,
            final int currentCount) {
        // The sum is done in long so a large offset plus limit cannot wrap negative and slip past
        // the checks below.
        if((long)offset + (long)limit >= Integer.MAX_VALUE){
            // Don't let the user get the next set of data if they make a request at MAX_VALUE
            return null;
        }else if((totalCount > 0 && offset + limit < totalCount) || (totalCount == -1 && currentCount >= limit)){
            // Create link if the limit + offset is less than the totalCount, or the
            // totalCount is -1 but the current count of the data was equal to or hit the limit
            return createMocaRestUri(endpoint, uriParameters, requestLimit, offset + limit);
        }else{
            // The total count and current count show that the current data is the last page
            return null;
        }
    }

    @Override
    public MocaRestUri createPreviousLink(final String endpoint, final Map<String, String[]> uriParameters,
            final Integer requestLimit, final int limit, final int offset) {
        // Example: offset 5 with limit 10 links back to offset 0, not -5.
        if(offset > 0){
            // Ensure previous link is not below zero
            return createMocaRestUri(endpoint, uriParameters, requestLimit, limit > offset ? 0
                    : offset - limit);
        }else{
            // The offset is the first page
            return null;
        }
    }

    @Override
    public MocaRestUri createFirstLink(final String endpoint, final Map<String, String[]> uriParameters,
            final Integer requestLimit, final int offset) {
        if(offset > 0){
            // If the offset is greater then the base value, the user is not currently on the first page
            return createMocaRestUri(endpoint, uriParameters, requestLimit, 0);
        }else{
            // The offset shows that the user is currently on the first page
            return null;
        }
    }

    @Override
    public MocaRestUri createLastLink(final String endpoint, final Map<String, String[]> uriParameters,
            final Integer requestLimit, final int limit, final int offset, final int totalCount) {
        // For example, total 25, limit 10, offset 0 gives a last link at offset 15. An unknown
        // total (-1) never produces a last link.
        if(totalCount > 0 && (long)offset + (long)limit < totalCount){
            // Only create last link if the offset + limit is less than the totalCount,
            // and the totalCount is greater than 0 (an empty record set is your last page)
            
            // The offset for the last page of data is the totalCount minus the limit
            // i.e. Total count = 25; limit = 10; offset is 15 to show results 15-25
            return createMocaRestUri(endpoint, uriParameters, requestLimit, totalCount - limit);
        }else{
            // The total count and current count show that the current data is the last page
            return null;
        }
    }
    
    @Override
    public boolean isPagedResponseEndpoint(Method method) {
        return method.getAnnotation(PagedResponse.class) != null;
    }

    /**
     * The request limit is written back only when known, so a link for a request without a limit
     * keeps using the endpoint default. The offset is always replaced with the new value.
     */
    private MocaRestUri createMocaRestUri(final String endpoint,
            final Map<String, String[]> uriParameters, final Integer requestLimit, final int offset) {
        // Add all the query parameters to the paged response link
        final Map<String, String[]> combinedParams = Maps.newLinkedHashMap(uriParameters);
        // Replace the limit and offset with the new values
        if(requestLimit != null){
            combinedParams.put(RequestParameter.ReservedNames.LIMIT.getName(),
                    new String[] {String.valueOf(requestLimit)});
        }
        combinedParams.put(RequestParameter.ReservedNames.OFFSET.getName(),
                new String[] {String.valueOf(offset)});
        // Create the MocaRestUri with all the query parameters and limit, compose it and return
        final MocaRestUri restUri = mocaRestUriFactory.newSimpleMocaRestUri();
        restUri.appendPathElement(endpoint);
        restUri.addQueryParameters(combinedParams);
        return restUri;
    }

    /**
     * Returns null for a null or empty map, a missing key, or an empty array; otherwise the first
     * value.
     */
    private String getParameterValue(final Map<String, String[]> uriParameters,
            final String parameterName) {
        String value = null;
        if (uriParameters != null && !uriParameters.isEmpty()) {
            final String[] values = uriParameters.get(parameterName);
            if (values != null && values.length > 0) {
                value = values[0];
            }
        }
        return value;
    }
    
    @Autowired
    public void setMocaRestUriFactory(MocaRestUriFactory mocaRestUriFactory) {
        this.mocaRestUriFactory = mocaRestUriFactory;
    }

}
