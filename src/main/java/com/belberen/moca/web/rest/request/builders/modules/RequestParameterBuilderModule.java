package com.belberen.moca.web.rest.request.builders.modules;

import com.belberen.moca.server.log.Log;
import com.belberen.moca.web.rest.request.arguments.UriArgument;
import com.belberen.moca.web.rest.request.arguments.transformers.UriArgumentTransformer;
import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A module that processes any {@code UriArgument} via registered transformers
 * to create {@code RequestParameter} objects that are added to the provided 
 * {@code RequestContext}.
 * <p>
 * This module registers a set of {@link UriArgumentTransformer transformers}
 * to process the uri arguments.
 * 
 */
public class RequestParameterBuilderModule implements
        RequestContextBuilderModule {
    /**
     * Transformers are kept as a stack; order decides which transformer claims an argument.
     */
    private static final Log logger = Log.getLogger();
    
    private Deque<UriArgumentTransformer> transformers = new LinkedList<UriArgumentTransformer>();
    
    @Override
    public RequestContext build(RequestContext requestContext,
            Map<String, String[]> args, Class<?> controller, Method method) {
        requestContext.setRequestParameters(createRequestParameters(args, controller, method));
        return requestContext;
    }
    
    /**
     * Registers this transformer as highest in the transformers stack. The last registered
     * transformer will be the first to process any inputs.
     * 
     * @param transformer The transformer to register
     */
    public void registerTransformer(UriArgumentTransformer transformer) {
        // addFirst means a later registration overrides earlier ones for any argument both can
        // handle.
        this.transformers.addFirst(transformer);
    }
    
    /**
     * Creates a list of request parameters as interpreted from the provided
     * URI arguments.
     * 
     * @param args The uri arguments
     * @param controller The controller class
     * @param method The method to be invoked in the controller
     * 
     * @return The request parameters created by the transformers.
     */
    private Collection<RequestParameter> createRequestParameters(
            Map<String, String[]> args, Class<?> controller, Method method) {
        Collection<RequestParameter> requestParameters = 
                new ArrayList<RequestParameter>();
        
        // One UriArgument per map entry, including the empty-valued limit and offset entries
        // another module may have added.
        Collection<UriArgument> uriArguments = buildUriArguments(args);
        // exit early if there are no uri arguments
        if (uriArguments.isEmpty()) {
            return requestParameters;
        }
        
        // Every transformer sees the whole argument set, so one argument's transform can depend on
        // others; the view cannot be changed by a transformer.
        Map<String, UriArgument> argumentsView = createUnmodifiableView(uriArguments);
        
        for (UriArgument uriArgument : uriArguments) {
            RequestParameter requestParameter = 
                    createRequestParameter(uriArgument, controller, method, argumentsView);
            // Arguments that no transformer accepts are silently dropped rather than rejected.
            if (requestParameter != null) {
                requestParameters.add(requestParameter);
            }
        }
        
        return requestParameters;
    }

    private Collection<UriArgument> buildUriArguments(
            Map<String, String[]> args) {
        Collection<UriArgument> uriArguments = new ArrayList<UriArgument>();
        
        if (args == null || args.isEmpty()) {
            return uriArguments;
        }
        // wrap parameters in UriArguments
        for (Map.Entry<String, String[]> arg : args.entrySet()) {
            uriArguments.add(new UriArgument(arg.getKey(), arg.getValue()));
        }
        
        return uriArguments;
    }
    
    private RequestParameter createRequestParameter(UriArgument uriArgument,
            Class<?> controller, Method method, Map<String, UriArgument> argumentsView) {
        // try to find a transformer
        UriArgumentTransformer transformer = 
                findTransformer(uriArgument, controller, method, argumentsView);
        
        if (transformer != null) {
            return transformer.transform(uriArgument, controller, method, argumentsView);
        }
        
        // no transformer for argument
        return null;
    }
    
    /**
     * Finds the first registered transformer that can transform the uri argument.
     * 
     * @param uriArgument the uri argument
     * @param controller The controller class
     * @param method The method to be invoked in the controller
     * @param argumentsView The entire map of uri arguments
     * 
     * @return A transformer or <code>null</code>.
     */
    protected UriArgumentTransformer findTransformer(UriArgument uriArgument, 
            Class<?> controller, Method method, Map<String, UriArgument> argumentsView) {
        // Iteration starts from the most recently registered transformer; the first match wins
        // even if a later one could also handle the argument.
        for (UriArgumentTransformer transformer : transformers) {
            if (transformer.canTransform(uriArgument, controller, method, argumentsView)) {
                logger.debug("Found qualifying transformer [" + 
                        transformer.getClass().getSimpleName() + "] " +
                        "for uri argument [" + uriArgument.getName() + "]");
                return transformer;
            }
        }
        
        logger.debug("No qualifying transformers found for uri argument " +
                        "[" + uriArgument.getName() + "]");
        
        return null;
    }
    
    private Map<String, UriArgument> createUnmodifiableView(Collection<UriArgument> uriArguments) {
        Map<String, UriArgument> map = new HashMap<String, UriArgument>();
        for (UriArgument arg : uriArguments) {
            // Names are map keys, so a duplicate name keeps the last argument seen.
            map.put(arg.getName(), arg);
        }
        return Collections.unmodifiableMap(map);
    }
    
}
