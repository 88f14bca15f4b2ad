/*
 * A result set tied to one resource, so callers can ask which of its columns form that resource's
 * primary key.
 */
package com.belberen.moca.server.webservices.custom;

import com.belberen.moca.SimpleResults;

import java.util.Collection;

public class CWSResultsImpl extends SimpleResults implements CWSResults {

    final Resource _resource;
    
    private static final long serialVersionUID = -987796720384357228L;
    
    CWSResultsImpl(Resource resource) {
        this._resource = resource;
    }

    @Override
    public Collection<String> getPks() {
        // Reads the keys from the resource on every call rather than copying them at construction.
        return this._resource.getPks();
    }
}
