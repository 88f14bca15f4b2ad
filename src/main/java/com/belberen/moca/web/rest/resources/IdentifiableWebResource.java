/*
 * A web resource whose primary key of the given type can be read and set.
 */
package com.belberen.moca.web.rest.resources;

public interface IdentifiableWebResource<ResourcePKType extends WebResourcePK> extends WebResource {
    
    ResourcePKType getPk();
    
    void setPk(ResourcePKType pk);

}
