/*
 * Renames functions for DB2 by passing a fixed name-to-name map to SimpleFunctionFilter.
 */
package com.belberen.moca.server.db.translate.filter.db2;

import com.belberen.moca.server.db.translate.filter.SimpleFunctionFilter;

import java.util.HashMap;
import java.util.Map;

public class DB2SimpleFunctionFilter extends SimpleFunctionFilter
{
    public DB2SimpleFunctionFilter()
    {
        super(_TRANSLATIONS);
    }
    
    private static final Map<String, String> _TRANSLATIONS =
        new HashMap<String, String>();
    
    static
    {
        // For example, nvl(a, b) becomes COALESCE(a, b), and the byte-oriented names map to their
        // plain forms.
        _TRANSLATIONS.put("nvl", "COALESCE");
        _TRANSLATIONS.put("instrb", "instr");
        _TRANSLATIONS.put("lengthb", "length");
        _TRANSLATIONS.put("substrb", "substr");
        _TRANSLATIONS.put("moca_util.isnumeric", "isnumeric");
    }
}
