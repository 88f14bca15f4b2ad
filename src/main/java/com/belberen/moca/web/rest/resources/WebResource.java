package com.belberen.moca.web.rest.resources;

/**
 * Represents a generic MOCA resource
 */
public interface WebResource {

}
