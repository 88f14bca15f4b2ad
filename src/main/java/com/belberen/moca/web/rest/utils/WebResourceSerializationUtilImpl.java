/*
 * Builds the name-to-value map that a web resource is serialized from. It first rejects non-API
 * resources in API mode. It then fills a sorted map in three passes: the declared properties not
 * excluded by the resource's PropertyFilter, then a composite resourceId, then the resource's
 * expanded properties. Later passes overwrite keys written by earlier ones. The filter is taken
 * once and shared by the first two passes.
 */
package com.belberen.moca.web.rest.utils;

import com.belberen.moca.server.log.Log;
import com.belberen.moca.web.rest.resources.IdentifiableWebResource;
import com.belberen.moca.web.rest.resources.utils.WebResourceUtil;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfoProvider;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.MethodInvocationException;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.PropertyNotFoundException;
import com.belberen.moca.web.rest.response.expansion.ExpandableWebResource;
import com.belberen.moca.web.rest.response.expansion.expandedproperties.ExpandedProperty;
import com.belberen.moca.web.rest.response.propertyfiltering.FilterableWebResource;
import com.belberen.moca.web.rest.response.propertyfiltering.PropertyFilter;

import java.beans.PropertyDescriptor;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;

public class WebResourceSerializationUtilImpl implements
        WebResourceSerializationUtil {

    private WebResourceInfoProvider webResourceInfoProvider;
    
    private WebServiceApiVersionUtil apiVersionUtil;
    
    private WebResourceUtil webResourceUtil;
    
    /**
     * Key under which the composite id is written. The PropertyFilter can also exclude it by this
     * name.
     */
    private final static String RESOURCE_ID_PROPERTY_NAME = "resourceId";
    
    private static final Log logger = Log.getLogger();
    
    /**
     * Builds the map to serialize into the response object.  The PropertyFilter
     * is taken from the resource if it implements FilterableWebResource.  First adds the
     * declared WebResource properties (excluding filtered ones).
     * If this implements IdentifiableWebResource, the map is appended with a 'resourceId' key.
     * If this is ExpandableWebResource, then each of its ExpandedProperties is appended
     * to the map keyed by its expanded property name.
     * 
     * If no filter is found, the entire set of object properties for this resource
     * are loaded.
     */
    @Override
    public Map<String, Object> getSerializableProperties(Object resource) throws MethodInvocationException {
        
        // This check runs before any property is read, so a resource without the ApiResource
        // annotation never has its getters called in API mode.
        if (apiVersionUtil.isApi() && !apiVersionUtil.isApiResource(resource)) {
            throw new ApiPrivateResourceRequestException(resource);
        }
        
        // A TreeMap keeps the keys in natural String order, so the serialized properties come out
        // sorted by name.
        Map<String, Object> properties = new TreeMap<String, Object>();
        
        // A null filter means no property is excluded.
        PropertyFilter filter = getPropertyFilter(resource);
        loadWebResourceProperties(resource, properties, filter);
        // Runs after the declared properties, so a declared property that is itself named
        // resourceId is replaced by the composite id.
        loadResourceIdProperty(resource, properties, filter);
        // Runs last, so an expanded property replaces any declared property or resourceId with the
        // same name.
        loadExpandedProperties(resource, properties);
        
        return properties;
    }
    
    private PropertyFilter getPropertyFilter(Object resource) {
        if (FilterableWebResource.class.isInstance(resource)) {
            return ((FilterableWebResource) resource).getPropertyFilter();
        }
        return null;
    }
    
    private void loadResourceIdProperty(Object resource,
            Map<String, Object> properties, PropertyFilter filter) {
        // The id is added only when the resource implements IdentifiableWebResource and the
        // filter, if any, does not exclude resourceId.
        if (IdentifiableWebResource.class.isAssignableFrom(resource.getClass())
                && (filter == null || !filter.isPropertyFiltered(RESOURCE_ID_PROPERTY_NAME))) {
            properties.put(RESOURCE_ID_PROPERTY_NAME, webResourceUtil.buildCompositeResourceId((IdentifiableWebResource) resource));
        }
    }
    
    private void loadWebResourceProperties(Object resource,
            Map<String, Object> properties, PropertyFilter filter) throws MethodInvocationException {
        WebResourceInfo resourceInfo = webResourceInfoProvider.getWebResourceInfo(resource.getClass());
        
        // The descriptors come from the per-class WebResourceInfo, queried with a new empty set
        // and the resource instance.
        for (PropertyDescriptor property : resourceInfo.getPropertyDescriptors(new HashSet<String>(), resource)) {
            
            // If a filter exists and the property is filtered, we don't load it
            if (filter != null && filter.isPropertyFiltered(property.getName())) {
                continue;
            }
            try {
                // A PropertyNotFoundException leaves that property out and moves on. A
                // MethodInvocationException is logged at debug level with the property name and
                // rethrown, which aborts the whole serialization.
                properties.put(property.getName(), resourceInfo.readProperty(resource, property.getName()));
            }
            catch (PropertyNotFoundException e) {
                // Don't add it
            }
            catch (MethodInvocationException e) {
                logger.debug("The system encountered an unexpected failure during web resource serialization.  Failed to serialize property [" + property.getName() + "]", e);
                throw e;
            }
        }
    }
    
    private void loadExpandedProperties(Object resource, Map<String, Object> properties) {
        if (!ExpandableWebResource.class.isInstance(resource)) {
            return;
        }
        
        // Add all expanded properties
        for (ExpandedProperty property : ((ExpandableWebResource) resource).getExpandedProperties()) {
            // The stored value is the ExpandedProperty object itself, keyed by its expanded name,
            // not a value read from the resource. The filter is not applied to these entries.
            properties.put(property.getExpandedPropertyName(), property);
        }
        
    }
    
    @Autowired
    public void setWebResourceInfoProvider(WebResourceInfoProvider webResourceInfoProvider) {
        this.webResourceInfoProvider = webResourceInfoProvider;
    }
    
    @Autowired
    public void setWebServiceApiVersionUtil(WebServiceApiVersionUtil webServiceApiVersionUtil) {
        this.apiVersionUtil = webServiceApiVersionUtil;
    }
    
    @SuppressWarnings("rawtypes")
    @Autowired
    public void setWebResourceUtil(WebResourceUtil webResourceUtil) {
        this.webResourceUtil = webResourceUtil;
    }
    
}
