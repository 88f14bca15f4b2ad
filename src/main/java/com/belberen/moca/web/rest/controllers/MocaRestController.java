package com.belberen.moca.web.rest.controllers;

/**
 * Marker interface for Moca rest controllers
 *
 */
public interface MocaRestController {
    
    
}
