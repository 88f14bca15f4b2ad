package com.belberen.moca.web.rest.resources.webresourceinfo;

import com.belberen.moca.web.rest.resources.webresourceinfo.filters.WebResourceInfoFilter;

/**
 * The interface for classes that are responsible for generating lists of
 * {@link PropertyDescriptor} contained within a {@link WebResource}.
 */
public interface WebResourceInfoProvider {

    /**
     * Returns the {@link WebResourceInfo} which describes the properties
     * of a given web resource.
     * @param webResourceClass the class to get the info for
     * @return the beaninfo object
     */
    public WebResourceInfo getWebResourceInfo(Class<?> webResourceClass);

    /**
     * Adds a {@link WebResourceInfoFilter} that will be used to filter out
     * certain properties from the resulting {@link WebResourceInfo} when it
     * is created.
     * @param filter the WebResourceInfoFilter
     */
    public void addFilter(WebResourceInfoFilter filter);

}
