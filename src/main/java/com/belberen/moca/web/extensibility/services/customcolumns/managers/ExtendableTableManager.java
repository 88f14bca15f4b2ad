package com.belberen.moca.web.extensibility.services.customcolumns.managers;

import com.belberen.moca.web.extensibility.services.customcolumns.resources.ExtendableTable;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.ExtendableTablePK;
import com.belberen.moca.web.rest.managers.IdentifiableWebResourceManager;

/**
 * Type marker so that the extendable table manager can be injected by type.
 */
public interface ExtendableTableManager 
	extends IdentifiableWebResourceManager<ExtendableTable, ExtendableTablePK> 
{
}
