package com.belberen.moca.web.rest.response.paging.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The PagedResponse annotation is used by the methods of a web resource interface marked as
 * {@link Service} or {@link Component} to denote it's GET endpoint should support paging over the fetched data. 
 * When paging over this fetched data, the consumer of the service will be provided all the information
 * they need to simply call the next page link for a query, and page over the data without manually
 * managing the URI parameters and offset, which would be needed with a traditional PagedList object. 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PagedResponse {

    /**
     * @return The default LIMIT used if the request comes through the interface
     * with no LIMIT defined. Note that the default limit will not exceed the max limit 
     * amount but must be set to explicitly under the max limit. If the query does return 
     * data that equals the default limit, having no more data, the URIs will be built by 
     * incrementing the request offset by the default limit. In order to prevent an extra 
     * query that will return no results to be the next link on such instances, the default 
     * limit should always be set under the max limit.
     */
    int defaultLimit() default DEFAULT_MAX_LIMIT;
    
    /**
     * @return The maximum value that a LIMIT can be for the user to request results using this interface.
     */
    int maxLimit() default DEFAULT_MAX_LIMIT;
    
    /**
     * The MAX value an offset or limit can be set to. This is to prevent integer overflow when
     * adding the limit to the offset.
     */
    public static final int DEFAULT_MAX_LIMIT = Integer.MAX_VALUE - 1;
    
}
