/*
 * Keeps two maps, inclusions and exclusions, each keyed by property name with an optional
 * sub-filter string, and decides from them whether a property is hidden.
 */
package com.belberen.moca.web.rest.response.propertyfiltering;

import java.util.HashMap;
import java.util.Map;

/**
 * Default PropertyFilter implementation.
 * 
 *
 */
public class PropertyFilterImpl implements PropertyFilter{

    private Map<String, String> inclusionProperties = new HashMap<>();
    private Map<String, String> exclusionProperties = new HashMap<>();
    
    @Override
    public void addProperty(final PropertyFilterType filterType, final String propertyName,
            final String subFilter) {
        // Any type other than INCLUSION, null included, goes to exclusions; adding a name again
        // overwrites its sub-filter.
        if (PropertyFilterType.INCLUSION.equals(filterType)) {
            inclusionProperties.put(propertyName, subFilter);
        } else {
            exclusionProperties.put(propertyName, subFilter);
        }
    }

    @Override
    public String getPropertySubFilter(final PropertyFilterType filterType, final String propertyName) {
        if (PropertyFilterType.INCLUSION.equals(filterType)) {
            return inclusionProperties.get(propertyName);
        } else {
            return exclusionProperties.get(propertyName);
        }
    }

    @Override
    public boolean isPropertyFiltered(final String propertyName) {
        // With no inclusions and exclusions {b=null, c="x"}, b is hidden but c stays, because its
        // sub-filter targets nested properties.
        if(!inclusionProperties.isEmpty() && !inclusionProperties.containsKey(propertyName)){
            return true;
        }else if(exclusionProperties.containsKey(propertyName) && exclusionProperties.get(propertyName) == null){
            return true;
        }
        return false;
    }
    
}
