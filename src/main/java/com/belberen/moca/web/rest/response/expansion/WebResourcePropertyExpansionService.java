package com.belberen.moca.web.rest.response.expansion;

import com.belberen.moca.web.rest.request.exceptions.BadPropertyListFormatException;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.MethodInvocationException;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.PropertyNotFoundException;
import com.belberen.moca.web.rest.response.expansion.exceptions.NoSuitablePropertyExpanderException;
import com.belberen.moca.web.rest.response.expansion.exceptions.PropertyExpansionException;

import org.springframework.web.context.request.NativeWebRequest;

/**
 * Defines the contract for expanding properties of
 * web resource objects
 */
public interface WebResourcePropertyExpansionService {
	
	/**
	 * Performs property expansion on the given objectToExpand
	 * @param objectToExpand the object to expand
	 * @param request the current web request
	 * @return the expanded object
	 */
	public Object expand(Object objectToExpand, NativeWebRequest request)
			throws BadPropertyListFormatException, 
				MethodInvocationException, PropertyNotFoundException, 
				NoSuitablePropertyExpanderException, PropertyExpansionException;
}
