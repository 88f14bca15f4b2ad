package com.belberen.moca.web.rest.response.expansion;

import com.belberen.moca.web.rest.request.exceptions.BadPropertyListFormatException;
import com.belberen.moca.web.rest.request.utils.RequestParameterPropertyListUtil;
import com.belberen.moca.web.rest.resources.proxies.EnhancedWebResource;
import com.belberen.moca.web.rest.resources.proxies.WebResourceDecorator;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfoProvider;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.MethodInvocationException;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.PropertyNotFoundException;
import com.belberen.moca.web.rest.response.expansion.exceptions.NoSuitablePropertyExpanderException;
import com.belberen.moca.web.rest.response.expansion.exceptions.PropertyExpansionException;
import com.belberen.moca.web.rest.response.expansion.expandedproperties.ExpandedProperty;
import com.belberen.moca.web.rest.response.expansion.propertyexpanders.PropertyExpander;
import com.belberen.moca.web.rest.response.expansion.propertyexpanders.PropertyExpanderProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * A base implementation of the property expansion service
 */
public class BaseWebResourcePropertyExpansionService implements
		WebResourcePropertyExpansionService {
	
	private RequestParameterPropertyListUtil propertyListUtil;
	
	private PropertyExpanderProvider propertyExpanderProvider;
	
	private WebResourceDecorator<EnhancedWebResource> decorator;
	
	private WebResourceInfoProvider webResourceInfoProvider;

	@Override
	public Object expand(Object objectToExpand, NativeWebRequest request)
			throws BadPropertyListFormatException, MethodInvocationException,
			PropertyNotFoundException, NoSuitablePropertyExpanderException,
			PropertyExpansionException {
		
		// The following request parameter will contain the
		// expand request parameter value
		String propertyExpansionConfig = request
				.getParameter(ExpansionFormat.EXPANSION_PARAMETER_NAME
						.getFormat());
		
		// Since we have the expansion config from the request parameter
		// we will delegate to an internal method to actually perform
		// the property expansion
		return expand(objectToExpand, request, propertyExpansionConfig);
	}
	
	/**
	 * Internal method to perform property expansion using the
	 * expandConfig
	 * @param objectToExpand the object or collection to expand
	 * @param request the current web request
	 * @param propertyExpansionConfig the property list describing
	 * which properties will be expanded
	 * @return the expanded object, or the object itself if nothing
	 * is configured to be expanded
	 */
	@SuppressWarnings("unchecked")
	private Object expand(Object objectToExpand, NativeWebRequest request,
			String propertyExpansionConfig)
			throws BadPropertyListFormatException, 
			MethodInvocationException, PropertyNotFoundException, 
			NoSuitablePropertyExpanderException, PropertyExpansionException {

		// A null value has nothing to expand, and a nested null property value never reaches this
		// method anyway.
		if (objectToExpand == null) {
			return null;
		}
		
		// Each key is a property name and its value is the nested config for that property, which
		// is passed on to the recursive expand call.
		Map<String, String> propertyExpansionConfigMap =
				propertyListUtil.parsePropertyList(propertyExpansionConfig);

		// If there are no properties configured to be expanded then just
		// return here
		if (propertyExpansionConfigMap != null
				&& !propertyExpansionConfigMap.isEmpty()) {
		
			// Determine if the object being expanded is a collection
			// if it is we need to expand all of its components
			if (Collection.class.isAssignableFrom(objectToExpand.getClass())) {

				// Collections are rewritten in place, so the caller gets back the same collection
				// instance.
				return expandCollection((Collection<Object>) objectToExpand,
						request, propertyExpansionConfigMap);

			} else {

				return expandWebResource(objectToExpand, request,
						propertyExpansionConfigMap);
			}
		}
		
		// No config, or an empty one, leaves the object untouched and undecorated.
		return objectToExpand;
	}
	
	/**
	 * Attempts to expand the property of an object. If the property
	 * is not defined an ExpandedProperty object will be inserted into
	 * the expandedProperties list field of the web resource
	 * @param webResource the web resource to expand
	 * @param request the current web request
	 * @param propertyExpansionConfigMap the configuration describing
	 * the expansion
	 * @return the web service with the property object expanded and
	 * injected
	 */
	private Object expandWebResource(
			Object webResource, 
			NativeWebRequest request,
			Map<String, String> propertyExpansionConfigMap)
			throws MethodInvocationException, BadPropertyListFormatException,
			PropertyNotFoundException, NoSuitablePropertyExpanderException,
			PropertyExpansionException {
		
		// The returned object may be a decorated wrapper rather than the input, so callers must
		// use the return value.
		ExpandableWebResource expandableWebResource;
		
		// A web resource that already implements ExpandableWebResource
		// handles its expanded properties itself and is used as is
		if (ExpandableWebResource.class.isInstance(webResource)) {
			expandableWebResource = (ExpandableWebResource) webResource;
		} else {
			// This will actually create the decorated implementation expandable resource
			expandableWebResource = decorator.getDecoratedWebResource(webResource);
		}
		
		// This method will just add an ExpandedProperty object that
		// contains the ExpandedProperty that will ultimately be written
		// out
		expandExpandableWebResource(expandableWebResource, request, propertyExpansionConfigMap);
		
		return expandableWebResource;	
	}
	
	/**
	 * Attempts to expand the properties of a collection
	 * @param collection the collection to expand
	 * @param request the current web request
	 * @param propertyExpansionConfigMap the configuration describing 
	 * the expansion of the objects contained within the collection
	 * @return the collection with expanded properties
	 */
	private Object expandCollection(Collection<Object> collection, 
			NativeWebRequest request, Map<String, String> propertyExpansionConfigMap)
			throws MethodInvocationException, BadPropertyListFormatException,
				PropertyNotFoundException, NoSuitablePropertyExpanderException,
				PropertyExpansionException {	
		
		Collection<Object> expandedWebResources
			= new ArrayList<Object>(collection.size());
		
		Iterator<Object> iter = collection.iterator();
		while (iter.hasNext()) {
			// The wrappers are collected first and the originals removed through the iterator,
			// which avoids concurrent modification; the collection must therefore support remove
			// and addAll.
			expandedWebResources.add(expandWebResource(iter.next(), request, 
					propertyExpansionConfigMap));
			iter.remove();
		}
		// Re-adding appends the wrappers, which keeps the original order only for ordered
		// collections such as lists.
		collection.addAll(expandedWebResources);
		
		return collection;	
	}
	
	/**
	 * Attempts to expand the properties of an expandable web resource
	 * @param expandableWebResource the web resource to expand
	 * @param request the current web request
	 * @param propertyExpansionConfigMap the configuration describing 
	 * the expansion of the objects contained within the object
	 */
	private void expandExpandableWebResource(ExpandableWebResource expandableWebResource, 
			NativeWebRequest request, Map<String, String> propertyExpansionConfigMap)
				throws MethodInvocationException, BadPropertyListFormatException, 
					PropertyNotFoundException, NoSuitablePropertyExpanderException, 
					PropertyExpansionException {
				
		// The info is looked up from the runtime class, which for decorated resources is the
		// wrapper's class, not the original type.
		WebResourceInfo webResourceInfo = 
				webResourceInfoProvider.getWebResourceInfo(expandableWebResource.getClass());
		
		for (Map.Entry<String, String> propertyConfig
				: propertyExpansionConfigMap.entrySet()) {
			
			String propertyName = propertyConfig.getKey();
			String subExpansionConfig = propertyConfig.getValue();
			
			// A null property value and a missing property take the same path: both go to a
			// property expander.
			Object propertyValue = null;
			try {
				// Try to read the property from the web resource if it exists
				// for this expandable web resource implementation
				propertyValue = webResourceInfo.
						readProperty(expandableWebResource, propertyName);
			} catch (PropertyNotFoundException e) {
				// Do nothing here
				// The property does not exist as a field on the object
				// so we will look for a PropertyExpander that can handle
				// expansion for this property name
			}
			
			// If we found a propertyValue then we need to perform
			// property expansion on the propertyValue
			if (propertyValue != null) {
				// The nested config is applied recursively, so an expression like a(b(c)) expands
				// to any depth, and a collection value is expanded element by element.
				Object expandedPropertyValue = expand(propertyValue, request,
						subExpansionConfig);
				// The expanded value can be a wrapper, so it is written back to replace the
				// original field value.
				webResourceInfo.writeProperty(expandableWebResource, propertyName,
						expandedPropertyValue);
				
			} else {
				// The field does not exist or has no value so let's get a 
				// property expander to perform property expansion
				PropertyExpander expander = propertyExpanderProvider
						.getPropertyExpander(propertyName, 
								// Pass in the expandable web resource we are working with
								// this is so property expanders can query the object
								// for all the necessary information to perform the
								// expansion
								expandableWebResource,
								webResourceInfo);
				
				// When no expander matches, getPropertyExpander is declared to throw
				// NoSuitablePropertyExpanderException, which ends the whole expansion.
				ExpandedProperty expandedProperty =
						expander.expandProperty(propertyName, expandableWebResource, 
								webResourceInfo, subExpansionConfig, request);
				
				expandableWebResource.addExpandedProperty(expandedProperty);
			}
		}
	}
	
	/**
	 * All four collaborators are set by Spring setter injection, and expand needs every one of
	 * them.
	 */
	@Autowired
	public void setRequestParameterPropertyListUtil(
			RequestParameterPropertyListUtil requestParameterPropertyListUtil) {
		this.propertyListUtil = requestParameterPropertyListUtil;
	}
	
	@Autowired
	public void setPropertyExpanderProvider(
			PropertyExpanderProvider propertyExpanderProvider) {
		this.propertyExpanderProvider = propertyExpanderProvider;
	}
	
	/**
	 * A qualifier is needed because more than one WebResourceDecorator bean may exist.
	 */
	@Autowired
	@Qualifier("enhancedWebResourceDecorator")
	public void setEnhancedWebResourceDecorator(
			WebResourceDecorator<EnhancedWebResource> decorator) {
		this.decorator = decorator;
	}
	
	@Autowired
	public void setWebResourceInfoProvider(WebResourceInfoProvider webResourceInfoProvider) {
		this.webResourceInfoProvider = webResourceInfoProvider;
	}
	
}
