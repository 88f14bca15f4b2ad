/*
 * Translates to_date into TIMESTAMP_FORMAT, supplying a fixed format string when the call gives
 * none.
 */
package com.belberen.moca.server.db.translate.filter.db2.functions;

import static com.belberen.moca.server.db.translate.filter.FunctionFilter.checkArguments;
import static com.belberen.moca.server.db.translate.filter.FunctionFilter.elements;

import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TranslationException;
import com.belberen.moca.server.db.translate.filter.functions.FunctionHandler;

import java.util.List;

/**
 * to_date(text [, format]) becomes TIMESTAMP_FORMAT(text, format); the format
 * defaults to the server's date text, 'YYYYMMDDHH24MISS'.
 */
public class ToDateHandler implements FunctionHandler {

    @Override
    public List<SQLElement> translate(String prefix, List<List<SQLElement>> arguments,
            BindList bindList) throws TranslationException {
        checkArguments(prefix, arguments, 1, 2);
        // A second argument passes through as is; without one, the quoted default is added. For
        // example, to_date(:d) becomes TIMESTAMP_FORMAT(:d, 'YYYYMMDDHH24MISS'), the same format
        // UnbindFilter writes inside its to_date literals.
        return elements("TIMESTAMP_FORMAT(", arguments.get(0), ", ",
            arguments.size() == 2 ? arguments.get(1) : "'YYYYMMDDHH24MISS'", ")");
    }
}
