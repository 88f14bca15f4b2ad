package com.belberen.moca.web.rest.response.propertyfiltering;

/**
 * Similar to a bean filter, a PropertyFilter controls the inclusion or exclusion of 
 * response object properties associated to a {@link FilterableWebResource}.
 * 
 *
 */
public interface PropertyFilter {
    
    /**
     * A null sub filter stands for the whole property; a non-null one holds the nested property
     * list.
     */
    public void addProperty(PropertyFilterType filterType, String propertyName, String subFilter);
    
    public String getPropertySubFilter(PropertyFilterType filterType, String propertyName);
    
    public boolean isPropertyFiltered(String propertyName);
}
