/*
 * Typed manager contract for custom column definitions keyed by CustomColumnDefinitionPK; it adds
 * nothing to IdentifiableWebResourceManager and is the type the definition controller injects.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.managers;

import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnDefinition;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnDefinitionPK;
import com.belberen.moca.web.rest.managers.IdentifiableWebResourceManager;

public interface CustomColumnDefinitionManager 
	extends IdentifiableWebResourceManager<CustomColumnDefinition, CustomColumnDefinitionPK> 
{
}
