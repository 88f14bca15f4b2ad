/*
 * Builds the reserved limit parameter for controller methods marked with PagedResponse, checking
 * the requested page size against that annotation. canTransform matches by argument name alone, so
 * transform decides whether paging applies. It returns null for unannotated methods and throws for
 * annotated methods whose return type is not a List. The resulting parameter holds one int detail,
 * taken from the URI or from the annotation's default.
 */
package com.belberen.moca.web.rest.request.arguments.transformers;

import com.belberen.moca.web.rest.request.arguments.UriArgument;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.request.parameters.RequestParameter.ReservedNames;
import com.belberen.moca.web.rest.response.paging.annotations.PagedResponse;
import com.belberen.moca.web.rest.response.paging.exceptions.InvalidPageLimitException;
import com.belberen.moca.web.rest.response.paging.exceptions.InvalidResponsePagingConfigurationException;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
* This uri argument transformer looks for limit argument in a uri and
* transforms into a limit request parameter.
* 
*/
public class PageLimitArgumentTransformer extends BaseUriArgumentTransformer {
    
    @Override
    public RequestParameter transform(UriArgument uriArgument,
        Class<?> controller, Method method,
        Map<String, UriArgument> argumentsView) {
        // Paging settings come from the handling method, not the controller class; an unannotated
        // method gets null back.
        PagedResponse annotation = method.getAnnotation(PagedResponse.class);
        
        if (annotation == null) {
            return null;
        }
        
        // A paged method must return a List or a subtype of it. Any other return type is treated
        // as a configuration error, raised whenever this transformer runs for that method.
        if (!List.class.isAssignableFrom(method.getReturnType())) {
            throw new InvalidResponsePagingConfigurationException();
        }
        
        int limitVal = annotation.defaultLimit();
        
        if (uriArgument.hasValues()) {
            // Only the first value is read, so for limit=20&limit=50 the page size is 20.
            String limit = uriArgument.getValues()[0];
            
            if (!StringUtils.isEmpty(limit)) {
                try {
                    // Non-numeric text, or a number outside the int range such as "3000000000",
                    // fails here and is reported with the same maximum as a range error.
                    limitVal = Integer.parseInt(limit);
                }
                catch (NumberFormatException e) {
                    throw new InvalidPageLimitException(
                        annotation.maxLimit());
                }
            }
        }
        
        // The range check also covers the default, so a default outside 1..maxLimit fails too.
        // With maxLimit 100, "0" and "101" throw while "100" passes.
        if (limitVal < 1 || limitVal > annotation.maxLimit()) {
            throw new InvalidPageLimitException(annotation.maxLimit());
        }
        
        RequestParameter requestParameter = requestParameterFactory.getObject();
        requestParameter.setName(ReservedNames.LIMIT.getName());
        requestParameter.addParameterDetail(limitVal);
        
        return requestParameter;
    }
    
    @Override
    public boolean canTransform(UriArgument uriArgument, Class<?> controller,
        Method method, Map<String, UriArgument> argumentsView) {
        return ReservedNames.LIMIT.getName().equals(uriArgument.getName());
    }
}
