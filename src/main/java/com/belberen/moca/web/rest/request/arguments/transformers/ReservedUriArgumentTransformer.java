/*
 * Claims the reserved argument names held in its filter set and returns null from transform for
 * them, so they never become ordinary request parameters. The set starts with the expand, field
 * inclusion and exclusion, ordering, top and grouping names, and it can grow through addFilter.
 * Limit and offset are not in it.
 */
package com.belberen.moca.web.rest.request.arguments.transformers;

import com.belberen.moca.server.log.Log;
import com.belberen.moca.web.rest.request.arguments.UriArgument;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.request.parameters.RequestParameter.ReservedNames;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
* This transformer filters uri arguments defined in
* ReservedNames. 
* 
* @see ReservedNames
* 
*/
public class ReservedUriArgumentTransformer implements UriArgumentTransformer {
    
    /**
     * Lookup set read by canTransform; because it is a HashSet, duplicate names passed to
     * addFilter are ignored.
     */
    private final Set<String> uriParameterFilter =
        new HashSet<String>();

    private static final Log logger = Log.getLogger();
    
    public ReservedUriArgumentTransformer() {
        addFilter(ReservedNames.EXPAND.getName());
        addFilter(ReservedNames.INCL_FIELDS.getName());
        addFilter(ReservedNames.EXCL_FIELDS.getName());
        addFilter(ReservedNames.ORDER_BY.getName());
        addFilter(ReservedNames.TOP.getName());
        addFilter(ReservedNames.GROUP_BY.getName());
    }
    
    @Override
    public RequestParameter transform(UriArgument uriArgument, Class<?> controller,
        Method method, Map<String, UriArgument> argumentsView) {
        // Only logs; the null result means no parameter is produced for this argument.
        logger.debug("Skipping uri argument [" + uriArgument.getName() + "]");
        
        // skip processing and just return null
        return null;
    }

    @Override
    public boolean canTransform(UriArgument uriArgument, Class<?> controller,
        Method method, Map<String, UriArgument> argumentsView) {
        return uriParameterFilter.contains(uriArgument.getName());
    }

    /**
     * Names added after construction take effect on the next canTransform call.
     */
    public void addFilter(String uriArgumentName) {
        uriParameterFilter.add(uriArgumentName);
    }
}
