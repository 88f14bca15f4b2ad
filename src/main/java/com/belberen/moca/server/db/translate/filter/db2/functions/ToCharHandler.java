/*
 * Maps to_char onto DB2 functions by argument count, passing the argument tokens through
 * unchanged.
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
 * to_char(value, format) becomes VARCHAR_FORMAT(value, format), and
 * to_char(value) RTRIM(CHAR(value)).
 */
public class ToCharHandler implements FunctionHandler {

    @Override
    public List<SQLElement> translate(String prefix, List<List<SQLElement>> arguments,
            BindList bindList) throws TranslationException {
        checkArguments(prefix, arguments, 1, 2);
        // Any count other than one takes the two-argument form. The format text is not converted,
        // so it must already be one VARCHAR_FORMAT accepts. RTRIM strips trailing blanks from the
        // CHAR result.
        return arguments.size() == 1
            ? elements("RTRIM(CHAR(", arguments.get(0), "))")
            : elements("VARCHAR_FORMAT(", arguments.get(0), ", ", arguments.get(1), ")");
    }
}
