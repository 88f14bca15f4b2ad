package com.belberen.moca.web.rest.resources.proxies;

import com.belberen.moca.common.factory.FactoryException;
import com.belberen.moca.common.factory.SimpleObjectFactory;
import com.belberen.moca.web.rest.resources.custom.CustomizableWebResourceHandler;
import com.belberen.moca.web.rest.response.expansion.ExpandableWebResourceHandler;
import com.belberen.moca.web.rest.response.propertyfiltering.FilterableWebResourceHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The <code>EnhancedWebResourceInterceptorFactory</code> is used to produce an
 * EnhancedWebResourceInterceptor which supplies expandable attribute, property
 * filter and customization
 */
public class EnhancedWebResourceInterceptorFactory extends
		SimpleObjectFactory<EnhancedWebResourceInterceptor> {

	/**
	 * The raw cast lets a subclass type be passed where the parent constructor expects the exact
	 * interceptor class.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public EnhancedWebResourceInterceptorFactory(
			Class<? extends EnhancedWebResourceInterceptor> objectClass) {
		super((Class) objectClass);
	}

	@Override
	public EnhancedWebResourceInterceptor getObject() throws FactoryException {
		EnhancedWebResourceInterceptor webResourceInterceptor = super.getObject();
		// Every interceptor gets new handler instances; sharing them would mix custom properties
		// between resources.
		webResourceInterceptor.setHandlers(getHandlers());
		return webResourceInterceptor;
	}

	/**
	 * This method is used to create the handlers and put them on a map keyed
	 * by the name of the method each handler handles
	 * 
	 * @return A Map object of handlers
	 */
	private Map<String, EnhancedWebResourceHandler> getHandlers() {
		// Keys are method names; a later put with the same name replaces an earlier handler, so
		// the configure order decides conflicts.
		Map<String, EnhancedWebResourceHandler> handlers = new HashMap<>();

		configureFilterableWebResourceHandler(handlers);
		configureExpandableWebResourceHandler(handlers);
		// These keys come from the handler's constants, so renaming a method means changing only
		// those constants.
		configureCustomizableWebResourceHandler(handlers);

		return handlers;
	}

	/**
	 * This method is used to put <tt>FilterableWebResourceHandler</tt> on the
	 * handlers map
	 * 
	 * @param handlers
	 *            a Map object storing all the handlers
	 */
	private void configureFilterableWebResourceHandler(Map<String, EnhancedWebResourceHandler> handlers) {
		FilterableWebResourceHandler filterableHandler = 
				new FilterableWebResourceHandler();

		handlers.put("getPropertyFilter",
				filterableHandler);
		handlers.put("setPropertyFilter",
				filterableHandler);
	}

	/**
	 * This method is used to put <tt>ExpandableWebResourceHandler</tt> on the
	 * handlers map
	 * 
	 * @param handlers
	 *            a Map object storing all the handlers
	 */
	private void configureExpandableWebResourceHandler(Map<String, EnhancedWebResourceHandler> handlers) {
		ExpandableWebResourceHandler expandableHandler = new ExpandableWebResourceHandler();

		handlers.put("getExpandedProperties",
				expandableHandler);
		handlers.put("setExpandedProperties",
				expandableHandler);
		handlers.put("addExpandedProperty",
				expandableHandler);
	}

	/**
	 * This method is used to put <tt>CustomizableWebResourceHandler</tt> on the
	 * handlers map
	 * 
	 * @param handlers
	 *            a Map object storing all the handlers
	 */
	private void configureCustomizableWebResourceHandler(Map<String, EnhancedWebResourceHandler> handlers) {
		CustomizableWebResourceHandler customizableHandler = new CustomizableWebResourceHandler();

		handlers.put(CustomizableWebResourceHandler.METHOD_GET_CUSTOM_PROPERTIES,
				customizableHandler);
		handlers.put(CustomizableWebResourceHandler.METHOD_GET_CUSTOM_PROPERTY,
				customizableHandler);
		handlers.put(CustomizableWebResourceHandler.METHOD_SET_CUSTOM_PROPERTY,
				customizableHandler);
		handlers.put(CustomizableWebResourceHandler.METHOD_HAS_CUSTOM_PROPERTY,
				customizableHandler);
	}
}
