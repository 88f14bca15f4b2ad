package com.belberen.moca.server.db.translate.filter.db2.functions;

import static com.belberen.moca.server.db.translate.filter.FunctionFilter.checkArguments;
import static com.belberen.moca.server.db.translate.filter.FunctionFilter.elements;

import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TranslationException;
import com.belberen.moca.server.db.translate.filter.functions.FunctionHandler;

import java.util.List;

/**
 * moca_util.days(n), a number of days to add to or take from a date,
 * becomes the DB2 duration (n) DAYS.
 */
public class DaysHandler implements FunctionHandler {

    @Override
    public List<SQLElement> translate(String prefix, List<List<SQLElement>> arguments,
            BindList bindList) throws TranslationException {
        // Exactly one argument; any other count is an error.
        checkArguments(prefix, arguments, 1, 1);
        // The argument is parenthesized so an expression counts as a whole: days(n + 1) becomes (n
        // + 1) DAYS, not n + 1 DAYS.
        return elements("(", arguments.get(0), ") DAYS");
    }
}
