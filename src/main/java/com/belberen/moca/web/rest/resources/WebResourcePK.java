package com.belberen.moca.web.rest.resources;

/**
 * Primary Key (PK) of an identifiable web resource.
 */
public interface WebResourcePK {

}
