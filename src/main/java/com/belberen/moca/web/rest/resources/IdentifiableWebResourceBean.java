package com.belberen.moca.web.rest.resources;

/**
 * A resource bean exposed with a string object id.
 */
public interface IdentifiableWebResourceBean extends WebResourceBean {

    /**
     * Returns Object ID of the resource
     * @return
     *                  Object ID of resource
     */
    String getId();

    /**
     * Sets the Object ID of the resource
     * @param id
     *                  Object ID of resource
     */
    void setId(String id);

}
