package com.belberen.moca.server.db.translate.filter.db2;

import com.belberen.moca.server.db.translate.filter.SimpleWordFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * This filter will translate "sysdate" to be equivalent to the date returned
 * by an Oracle sysdate for DB2, and "dual" to the DB2 dummy table.
 */
public class DB2SimpleWordFilter extends SimpleWordFilter
{
    /**
     * Replaces whole words: sysdate becomes the current timestamp and dual becomes
     * SYSIBM.SYSDUMMY1.
     */
    public DB2SimpleWordFilter()
    {
        super(_TRANSLATIONS);
    }
    
    private static final Map<String, String> _TRANSLATIONS =
        new HashMap<String, String>();
    
    static
    {
        _TRANSLATIONS.put("sysdate", "TIMESTAMP(CURRENT DATE, CURRENT TIME)");
        _TRANSLATIONS.put("dual", "SYSIBM.SYSDUMMY1");
    }
}
