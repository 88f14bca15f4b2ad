package com.belberen.moca.web.rest.response.propertyfiltering;

import com.belberen.moca.common.factory.ObjectFactory;
import com.belberen.moca.web.rest.request.exceptions.BadPropertyListFormatException;
import com.belberen.moca.web.rest.request.utils.RequestParameterPropertyListUtil;
import com.belberen.moca.web.rest.resources.proxies.EnhancedWebResource;
import com.belberen.moca.web.rest.resources.proxies.WebResourceDecorator;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfoProvider;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.MethodInvocationException;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.PropertyNotFoundException;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Base implementation of the 
 * {@link WebResourcePropertyFilteringService} interface.
 * 
 *
 */
public class BaseWebResourcePropertyFilteringService implements WebResourcePropertyFilteringService{

    private RequestParameterPropertyListUtil propertyListUtil;
    private WebResourceDecorator<EnhancedWebResource> decorator;
    private WebResourceInfoProvider webResourceInfoProvider;
    private ObjectFactory<PropertyFilter> propertyFilterFactory;
    
    /**
     * Returns null for null input. Otherwise the same object, or a decorated wrapper of it, is
     * returned with its property filter set up.
     */
    @Override
    public Object filter(final Object objectToFilter, final NativeWebRequest request)
            throws BadPropertyListFormatException, MethodInvocationException,
            PropertyNotFoundException {
        if(objectToFilter == null){
            return null;
        }
        final String inclusionParm = request.getParameter(PropertyFilterType.INCLUSION.getRequestParameterName());
        final String exclusionParm = request.getParameter(PropertyFilterType.EXCLUSION.getRequestParameterName());
        
        // Filter inclusions first, then exclusions
        final Object inclusionFilteredObject = filter(objectToFilter, PropertyFilterType.INCLUSION, inclusionParm);
        // Exclusions run on the result of the inclusion pass, so both filter types end up on the
        // same PropertyFilter of a resource.
        return filter(inclusionFilteredObject, PropertyFilterType.EXCLUSION, exclusionParm);
    }
    
    /**
     * A missing or empty filter parameter leaves the object untouched. A collection is filtered
     * element by element, and anything else is treated as a single web resource.
     */
    private Object filter(final Object objectToFilter,final PropertyFilterType filterType,final String filterParm) 
            throws BadPropertyListFormatException, MethodInvocationException,
            PropertyNotFoundException {
        if(objectToFilter == null){
            return null;
        }
        final Map<String, String> filterProps = getfilterProps(filterParm);
        if(filterProps == null){
            return objectToFilter;
        }else{
            // Collections are filtered in place, so the caller's collection instance is the one
            // returned.
            if(Collection.class.isAssignableFrom(objectToFilter.getClass())){
                return filterCollection((Collection<Object>) objectToFilter, filterType, filterProps);
            }else{
                return filterWebResource(objectToFilter, filterType, filterProps);
            }
        }
    }
    
    private FilterableWebResource filterWebResource(final Object webResource,
            final PropertyFilterType filterType,
            final Map<String, String> filterProps)
            throws MethodInvocationException, PropertyNotFoundException,
            BadPropertyListFormatException {
        // If the web resource is already a FilterableWebResource use it as is, otherwise decorate it
        final FilterableWebResource filterableWebResource;
        if(FilterableWebResource.class.isInstance(webResource)){
            filterableWebResource = (FilterableWebResource)webResource;
        }else{
            // Non-filterable objects are swapped for a decorated version. That is why the
            // collection code and the nested-property code store the returned object back in place
            // of the original.
            filterableWebResource = decorator.getDecoratedWebResource(webResource);
        }
        filterFilterableWebResource(filterableWebResource, filterType, filterProps);
        return filterableWebResource;
    }

    /**
     * Every element is removed and the filtered or decorated versions are added back in iteration
     * order. This requires a collection that supports removal through its iterator.
     */
    private Object filterCollection(final Collection<Object> collectionObject, final PropertyFilterType filterType,
            final Map<String, String> filterProps)
            throws MethodInvocationException, PropertyNotFoundException,
            BadPropertyListFormatException {
        // For a collection, prune out the existing collection and filter and re-add each object
        final Collection<Object> filteredWebResources = new ArrayList<>(collectionObject.size());
        final Iterator<Object> iter = collectionObject.iterator();
        while(iter.hasNext()){
            filteredWebResources.add(filterWebResource(iter.next(), filterType, filterProps));
            // Remove the processed item from the original collection
            iter.remove();
        }
        collectionObject.addAll(filteredWebResources);
        return collectionObject;
    }
    
    /**
     * Both an empty parameter and one that parses to no properties return null, which callers read
     * as "no filtering".
     */
    private Map<String,String> getfilterProps(final String filterParm)
            throws BadPropertyListFormatException {
        if(filterParm == null || filterParm.isEmpty()){
            return null;
        }
        final Map<String, String> filterProps = propertyListUtil.parsePropertyList(filterParm);
        if (filterProps == null || filterProps.isEmpty()) {
            return null;
        } else {
            return filterProps;
        }
    }

    /**
     * The filter is created lazily and stored on the resource. This lets a later exclusion pass
     * add to the filter built during inclusion instead of replacing it.
     */
    private PropertyFilter getPropertyFilter(final FilterableWebResource filterableWebResource) {
        PropertyFilter filter = filterableWebResource.getPropertyFilter();
        // Check to see if a previous exclusion or inclusion filter exists, if not
        // create the filter 
        if(filter == null){
            filter = propertyFilterFactory.getObject();
            filterableWebResource.setPropertyFilter(filter);
        }
        return filter;
    }
    
    private void filterFilterableWebResource(final FilterableWebResource filterableWebResource,
            final PropertyFilterType filterType, final Map<String, String> filterProps)
            throws MethodInvocationException, PropertyNotFoundException,
            BadPropertyListFormatException {
        // Process the element in the original object that need to be filtered
        final PropertyFilter filter = getPropertyFilter(filterableWebResource);
        // Process the sub objects
        final WebResourceInfo webResourceInfo = webResourceInfoProvider.getWebResourceInfo(filterableWebResource
                .getClass());
        // Each property is recorded on the filter before its nested value is handled, even when
        // that property does not exist on the resource.
        for (final Map.Entry<String, String> property : filterProps.entrySet()) {
            final String propertyName = property.getKey();
            final String subFilter = property.getValue();
            // Set the initial property to be filtered on the original filter object
            filter.addProperty(filterType, propertyName, subFilter);
            // If the sub filter is null, no additional filtering is necessary here
            if(subFilter == null){
                // A null sub filter means the whole property is included or excluded, with no
                // deeper filtering.
                continue;
            }
            // Find the sub object that needs to be filtered
            PropertyDescriptor propertyDescriptor = webResourceInfo
                    .getPropertyDescriptor(propertyName);
            if(propertyDescriptor == null){
                // There is no property with that name in the object hierarchy, continue
                continue;
            }
            final Object propertyObj;
            try{
                // A property that cannot be read is skipped rather than failing the request.
                propertyObj = webResourceInfo.readProperty(filterableWebResource, propertyName);
            }catch(PropertyNotFoundException e){
                // We want to silently ignore this exception if the requested property does not exist on the object
                // or one of its possible sub objects, and continue
                continue;
            }
            // If the sub object is null, do not filter, continue
            if(propertyObj == null){
                continue;
            }
            // Set the sub object with its corresponding filtered sub object
            final Object filteredPropertyObj = filter(propertyObj, filterType, subFilter);
            // The property is written back because filtering may have returned a decorated object
            // rather than the original.
            webResourceInfo.writeProperty(filterableWebResource, propertyName, filteredPropertyObj);
        }
    }

    @Autowired
    public void setRequestParameterPropertyListUtil(
            RequestParameterPropertyListUtil requestParameterPropertyListUtil) {
        this.propertyListUtil = requestParameterPropertyListUtil;
    }
    
    @Autowired
    @Qualifier("enhancedWebResourceDecorator")
    public void setEnhancedWebResourceDecorator(
            WebResourceDecorator<EnhancedWebResource> decorator) {
        this.decorator = decorator;
    }
    
    @Autowired
    public void setWebResourceInfoProvider(
            WebResourceInfoProvider webResourceInfoProvider) {
        this.webResourceInfoProvider = webResourceInfoProvider;
    }
    
    @Autowired
    @Qualifier("propertyFilterFactory")
    public void setPropertyFilterFactory(
            ObjectFactory<PropertyFilter> propertyFilterFactory) {
        this.propertyFilterFactory = propertyFilterFactory;
    }

}
