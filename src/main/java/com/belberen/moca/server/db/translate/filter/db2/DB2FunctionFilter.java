/*
 * Gives the shared function-filter machinery the DB2 table of function handlers, keyed by function
 * name. When the filter finds one of these names, the matching handler rewrites that call.
 */
package com.belberen.moca.server.db.translate.filter.db2;

import com.belberen.moca.server.db.translate.filter.FunctionFilter;
import com.belberen.moca.server.db.translate.filter.db2.functions.DateDiffDaysHandler;
import com.belberen.moca.server.db.translate.filter.db2.functions.DaysHandler;
import com.belberen.moca.server.db.translate.filter.db2.functions.ToCharHandler;
import com.belberen.moca.server.db.translate.filter.db2.functions.ToDateHandler;
import com.belberen.moca.server.db.translate.filter.functions.DecodeHandler;
import com.belberen.moca.server.db.translate.filter.functions.FunctionHandler;
import com.belberen.moca.server.db.translate.filter.functions.RoundTruncHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for handling functions for translation to DB2 syntax.
 */
public class DB2FunctionFilter extends FunctionFilter
{
    public DB2FunctionFilter()
    {
        super(_HANDLERS);
    }
    
    /**
     * One static map is shared by every instance. It is filled once at class load and then only
     * passed to the superclass.
     */
    private static final Map<String, FunctionHandler> _HANDLERS =
        new HashMap<String, FunctionHandler>();
    
    static
    {
        _HANDLERS.put("decode", new DecodeHandler());
        // round and trunc each get their own RoundTruncHandler instance. moca_util names are
        // stored with their qualifier.
        _HANDLERS.put("round", new RoundTruncHandler());
        _HANDLERS.put("trunc", new RoundTruncHandler());
        _HANDLERS.put("to_date", new ToDateHandler());
        _HANDLERS.put("to_char", new ToCharHandler());
        _HANDLERS.put("moca_util.date_diff_days", new DateDiffDaysHandler());
        _HANDLERS.put("moca_util.days", new DaysHandler());
    }
}
