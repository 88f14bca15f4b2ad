package com.belberen.moca.web.rest.utils;

import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.MethodInvocationException;

import java.util.Map;

/**
 * Service which can be used to obtain all properties against a WebResource
 * which should be serialized to a response object.
 * 
 */
public interface WebResourceSerializationUtil {

    /**
     * @return A map of property names to Object values, which should all
     * be serialized into the response object.
     * 
     * This also takes into account any currently registered PropertyFilter
     * if this object implements FilterableWebResource.  In addition, it
     * may also add a 'resourceId' property if IdentifiableWebResource is
     * implemented as well.  This uses the default id property name.
     * 
     * If this resource is expandable, any of it's ExpandedPropertys are also
     * loaded into the map with key name equal to the expanded property name.
     * 
     * Finally if the system is in API mode, this will also throw an ApiPrivateResourceRequestException
     * if the resource is not marked @ApiResource.
     */
    public Map<String, Object> getSerializableProperties(Object resource) throws MethodInvocationException;
    
}
