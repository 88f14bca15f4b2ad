/*
 * Manager contract for the placements of custom columns on tables, keyed by CustomColumnTablePK.
 * Alongside the generic operations it declares a delete keyed by a column definition's key, which
 * removes a column from every table that carries it.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.managers;

import com.belberen.moca.MocaException;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnDefinitionPK;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnTable;
import com.belberen.moca.web.extensibility.services.customcolumns.resources.CustomColumnTablePK;
import com.belberen.moca.web.rest.managers.IdentifiableWebResourceManager;
import com.belberen.moca.web.rest.request.parameters.RequestContext;

public interface CustomColumnTableManager
        extends IdentifiableWebResourceManager<CustomColumnTable, CustomColumnTablePK>
{
    public void delete(CustomColumnDefinitionPK id, RequestContext requestContext) throws MocaException;
}
