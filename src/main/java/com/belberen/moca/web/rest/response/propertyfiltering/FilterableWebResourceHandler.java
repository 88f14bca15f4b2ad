/*
 * Serves the calls that a dynamic proxy routes to the FilterableWebResource methods, keeping one
 * PropertyFilter per handler instance. Methods are matched by name only: the setter stores the
 * filter, the getter returns it, and any other name raises MethodInvocationException.
 */
package com.belberen.moca.web.rest.response.propertyfiltering;

import com.belberen.moca.web.rest.resources.proxies.EnhancedWebResourceHandler;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.MethodInvocationException;

import java.lang.reflect.Method;

/**
 * A handler implementation for a dynamic proxy of the {@link FilterableWebResource} interface.
 * 
 *
 */
public class FilterableWebResourceHandler implements EnhancedWebResourceHandler {

    /**
     * Null until a filter is set, which BaseWebResourcePropertyFilteringService reads as "no
     * filter yet" and then creates one.
     */
    private PropertyFilter propertyFilter;
    public static final String METHOD_SET_PROPERTY_FILTER = "setPropertyFilter";
    public static final String METHOD_GET_PROPERTY_FILTER = "getPropertyFilter";
    
    @Override
    public Object handle(final Object object, final Method method, final Object[] args) throws Throwable {
        final Object returnObj;
        switch (method.getName()) {
            case METHOD_SET_PROPERTY_FILTER:
                // Assumes exactly one argument of type PropertyFilter; a wrong argument type
                // throws ClassCastException.
                setPropertyFilter((PropertyFilter) args[0]);
                returnObj = void.class;
                break;
            case METHOD_GET_PROPERTY_FILTER:
                returnObj = getPropertyFilter();
                break;
            default:
                throw new MethodInvocationException(method);
        }
        return returnObj;
    }

    public PropertyFilter getPropertyFilter() {
        return propertyFilter;
    }

    public void setPropertyFilter(PropertyFilter propertyFilter) {
        this.propertyFilter = propertyFilter;
    }

}
