/*
 * A resource that can report its own REST URI.
 */
package com.belberen.moca.web.rest.resources;

import com.belberen.moca.web.rest.response.linking.MocaRestUri;

public interface SelfLinkedResource {
    
    MocaRestUri getSelf_uri();

}
