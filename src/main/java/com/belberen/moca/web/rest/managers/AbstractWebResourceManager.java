package com.belberen.moca.web.rest.managers;

import com.belberen.moca.web.rest.exceptions.UnsupportedHttpRequestMethodException;
import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.utils.WebResourceUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The base abstract class for the managers that manage resource objects.
 * <p>
 * Listing resources by default throws an
 * {@link UnsupportedHttpRequestMethodException}.  Subclasses should override
 * it if listing is to be supported.
 */
public abstract class AbstractWebResourceManager<ResourceType extends WebResource>
    implements WebResourceManager<ResourceType> {
    
    /**
     * Listing is refused by default; a subclass must override it to allow listing.
     */
    @Override
    public List<ResourceType> listResources(RequestContext requestContext)
            throws Exception {
            throw new UnsupportedHttpRequestMethodException(
                    RequestMethod.GET.toString());
    }
    
    /**
     * @param requestContext - Used by subclasses
     * @return the list command
     */
    public String getListCommand(RequestContext requestContext) {
        // Returns null until a list command has been set.
        return listResourcesCommand;
    }
    public void setListCommand(String command) {
        listResourcesCommand = command;
    }
    
    /**
     * @return the column mapping for the list command
     */
    public String getListCommandColumnMapping() {
        // The value is only stored here; nothing in this class reads or parses it.
        return listResourcesCommandColumnMapping;
    }
    /**
     * Sets the column mapping for the list command.
     */
    public void setListCommandColumnMapping(String columnMapping) {
        listResourcesCommandColumnMapping = columnMapping;
    }
    
    /**
     * Spring autowire method for injecting the web resource utility used for
     * mapping resources to and from MOCA results and the objects in the WS
     * layer.
     */
    @Autowired
    public void setWebResourceUtil(WebResourceUtil webResourceUtil) {
        // Subclasses use this utility to map MOCA results to resources and back.
        this.webResourceUtil = webResourceUtil;
    }
    
    private String listResourcesCommand = null;
    private String listResourcesCommandColumnMapping = null;
    protected WebResourceUtil webResourceUtil;
}
