package com.belberen.moca.web.rest.request.builders.modules;

import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.response.paging.annotations.PagedResponse;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Adds paging arguments to a paged response request context that does not have
 * them specified. 
 * 
 */
public class PagingUriArgumentsModule implements RequestContextBuilderModule {

    @Override
    public RequestContext build(RequestContext requestContext, Map<String, String[]> args, Class<?> controller, Method method) {
        // if the method has the paged response annotation make sure the uri arguments
        // contains a limit and offset
        PagedResponse annotation = method.getAnnotation(PagedResponse.class);
        if (annotation != null) {
            if (!args.containsKey(RequestParameter.ReservedNames.LIMIT.getName())) {
                // An empty value array only reserves the name, so a later step sees limit even
                // when the client sent none; an existing entry is never overwritten.
                args.put(RequestParameter.ReservedNames.LIMIT.getName(), new String[0]);
            }
            
            if (!args.containsKey(RequestParameter.ReservedNames.OFFSET.getName())) {
                args.put(RequestParameter.ReservedNames.OFFSET.getName(), new String[0]);
            }
        }
        return requestContext;
    }
    
}
