/*
 * Backs the custom-property methods of a decorated web resource with a map held in this handler,
 * not in the wrapped object. The interceptor routes calls here by method name, and the interceptor
 * factory creates a new handler for each interceptor, so each proxy keeps its own properties.
 */
package com.belberen.moca.web.rest.resources.custom;

import com.belberen.moca.server.log.Log;
import com.belberen.moca.web.rest.resources.proxies.EnhancedWebResourceHandler;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.MethodInvocationException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CustomizableWebResourceHandler implements EnhancedWebResourceHandler {

    @Override
    public Object handle(Object webResource, Method method, Object[] arguments) throws Throwable {
        switch (method.getName()) {
        case METHOD_GET_CUSTOM_PROPERTIES:
            _logger.debug("getting all custom properties");
            // The live map is returned, so callers that change it change the stored properties.
            return _customProperties;
        case METHOD_GET_CUSTOM_PROPERTY:
            _logger.debug(String.format("getting custom property: %s", arguments[0]));
            return _customProperties.get((String)arguments[0]);
        case METHOD_SET_CUSTOM_PROPERTY:
            _logger.debug(String.format("setting custom property: %s", arguments[0]));
            _customProperties.put((String)arguments[0], arguments[1]);
            return void.class;
        case METHOD_HAS_CUSTOM_PROPERTY:
            // Unlike a get, this tells a key mapped to null apart from a missing key.
            return _customProperties.containsKey((String)arguments[0]);
        default:
            throw new MethodInvocationException(method);
        }
    }
    
    
    private Map<String, Object> _customProperties = new HashMap<>();
    
    
    private static final Log _logger = Log.getLogger();
    
    /**
     * These names must match the interface methods, since both the switch and the factory's
     * routing map key on them.
     */
    public static final String METHOD_GET_CUSTOM_PROPERTIES = "getCustomProperties";
    public static final String METHOD_GET_CUSTOM_PROPERTY = "getCustomProperty";
    public static final String METHOD_SET_CUSTOM_PROPERTY = "setCustomProperty";
    public static final String METHOD_HAS_CUSTOM_PROPERTY = "hasCustomProperty";
}
