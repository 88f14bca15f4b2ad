package com.belberen.moca.web.rest.response.expansion;

import com.belberen.moca.web.rest.resources.proxies.EnhancedWebResourceHandler;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.MethodInvocationException;
import com.belberen.moca.web.rest.response.expansion.expandedproperties.ExpandedProperty;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * This enhanced web resource handler will add support for
 * property expansion.
 * <p>
 * The ExpandableWebResource interface defines the contract
 * so that developers may implement handling of property
 * expansion themselves. This handler handles calls for
 * methods defined on the interface only!
 */
public class ExpandableWebResourceHandler 
	implements EnhancedWebResourceHandler {
	
	/**
	 * Each handler instance keeps the list for one decorated resource; the setter replaces it by
	 * reference rather than copying it.
	 */
	private List<ExpandedProperty> expandedProperties
			= new ArrayList<ExpandedProperty>();
	
	public static final String METHOD_GET_EXPANDED_PROPERTIES
			= "getExpandedProperties";
	
	public static final String METHOD_SET_EXPANDED_PROPERTIES
			= "setExpandedProperties";
	
	public static final String METHOD_ADD_EXPANDED_PROPERTY
			= "addExpandedProperty";
	
	@SuppressWarnings("unchecked")
	@Override
	public Object handle(Object object, Method method, Object[] args)
			throws Throwable {
		Object returnValue = null;
		
		// The case labels match by method name only, so any method on the proxy with one of these
		// names is routed here, whatever its parameters.
		switch (method.getName()) {
		case METHOD_GET_EXPANDED_PROPERTIES : {
				returnValue = expandedProperties;
				break;
		}
		case METHOD_SET_EXPANDED_PROPERTIES : {
				this.expandedProperties = (List<ExpandedProperty>) args[0];
				// void.class is returned as a marker for void methods; the proxy invoking this
				// handler is expected to ignore it.
				returnValue = void.class;
				break;
		}
		case METHOD_ADD_EXPANDED_PROPERTY : {
				// This adds to whatever list was last set, so an unmodifiable list passed to the
				// setter would make this call fail.
				this.expandedProperties.add((ExpandedProperty) args[0]);
				returnValue = void.class;
				break;
		}
		default :
			// Only the three ExpandableWebResource methods are handled; any other method routed
			// here fails.
			throw new MethodInvocationException(method);
		}	
		
		return returnValue;
	}
}
