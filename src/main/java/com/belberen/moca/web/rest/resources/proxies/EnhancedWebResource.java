package com.belberen.moca.web.rest.resources.proxies;

import com.belberen.moca.web.rest.resources.custom.CustomizableWebResource;
import com.belberen.moca.web.rest.response.expansion.ExpandableWebResource;
import com.belberen.moca.web.rest.response.propertyfiltering.FilterableWebResource;

/**
 * EnhancedWebResource is a web resource object that is decorated with
 * expandable attribute, property filter and customization
 */
public interface EnhancedWebResource extends FilterableWebResource, ExpandableWebResource, CustomizableWebResource {

}
