/*
 * Abstract base for the REST controllers that declares on the class itself one String request
 * parameter definition, named warehouseId with the alias wh_id.
 */
package com.belberen.moca.web.rest.controllers;

import com.belberen.moca.web.rest.request.annotations.RequestParameterDefinition;
import com.belberen.moca.web.rest.request.annotations.RequestParameterDefinitions;

@RequestParameterDefinitions (
        {
            @RequestParameterDefinition(name = "warehouseId",
                                        alias = "wh_id",
                                        type = String.class)
        })
public abstract class AbstractController implements MocaRestController {
    
    
}
