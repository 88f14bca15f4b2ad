/*
 * Supplies the DB2 row-limit syntax to the shared rownum filter, which decides where the clause
 * goes.
 */
package com.belberen.moca.server.db.translate.filter.db2;

import com.belberen.moca.server.db.translate.ReplacementElement;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.filter.RownumFilter;

import java.util.List;

/**
 * Adds the rownum clause in for all DB2 DBs
 */
public class DB2RownumFilter extends RownumFilter
{   
    /**
     * selectElement is ignored. A limit of 10 appends "FETCH FIRST 10 ROWS ONLY" at the current
     * end of the output.
     */
    @Override
    protected void _addRownumClause(List<SQLElement> output, long rownumValue,
            int selectElement)
    {
        output.add(new ReplacementElement("FETCH FIRST " + rownumValue +
                " ROWS ONLY"));
    }
}
