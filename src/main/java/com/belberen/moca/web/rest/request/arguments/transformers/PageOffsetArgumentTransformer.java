/*
 * Builds the reserved offset parameter for methods marked with PagedResponse, and uses zero when
 * no usable value is given. Like the limit transformer, it returns null for unannotated methods
 * and throws for annotated methods that do not return a List. It matches arguments by name alone.
 * Only a lower bound applies, so any non-negative int is accepted.
 */
package com.belberen.moca.web.rest.request.arguments.transformers;

import com.belberen.moca.web.rest.request.arguments.UriArgument;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.request.parameters.RequestParameter.ReservedNames;
import com.belberen.moca.web.rest.response.paging.annotations.PagedResponse;
import com.belberen.moca.web.rest.response.paging.exceptions.InvalidPageOffsetException;
import com.belberen.moca.web.rest.response.paging.exceptions.InvalidResponsePagingConfigurationException;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
* This uri argument transformer looks for offset argument in a uri and
* transforms into an offset request parameter.
* 
*/
public class PageOffsetArgumentTransformer extends BaseUriArgumentTransformer {
    
    @Override
    public RequestParameter transform(UriArgument uriArgument,
        Class<?> controller, Method method,
        Map<String, UriArgument> argumentsView) {
        // An unannotated method gets null back, so no offset parameter is built for it.
        PagedResponse annotation = method.getAnnotation(PagedResponse.class);
        
        if (annotation == null) {
            return null;
        }
        
        if (!List.class.isAssignableFrom(method.getReturnType())) {
            throw new InvalidResponsePagingConfigurationException();
        }
        
        // Zero is used when the argument has no values or its first value is empty, so "offset="
        // behaves like no offset at all.
        int offsetVal = 0;
        
        if (uriArgument.hasValues()) {
            // Only the first value counts; any later values are ignored.
            String offset = uriArgument.getValues()[0];
            
            if (!StringUtils.isEmpty(offset)) {
                try {
                    offsetVal = Integer.parseInt(offset);
                    
                    // Negative numbers parse without error but are rejected here. Both paths end
                    // in InvalidPageOffsetException, so "-1" and "x" both throw.
                    if (offsetVal < 0) {
                        throw new InvalidPageOffsetException();
                    }
                }
                catch (NumberFormatException e) {
                    throw new InvalidPageOffsetException();
                }
            }
        }
        
        RequestParameter requestParameter = requestParameterFactory.getObject();
        requestParameter.setName(ReservedNames.OFFSET.getName());
        // The detail is the validated int, not the original text, so "007" becomes 7.
        requestParameter.addParameterDetail(offsetVal);
        
        return requestParameter;
    }
    
    @Override
    public boolean canTransform(UriArgument uriArgument, Class<?> controller,
        Method method, Map<String, UriArgument> argumentsView) {
        return ReservedNames.OFFSET.getName().equals(uriArgument.getName());
    }
}
