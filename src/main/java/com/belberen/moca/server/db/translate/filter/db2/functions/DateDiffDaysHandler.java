/*
 * Rewrites a two-argument date difference into DB2 DAYS arithmetic, putting both argument token
 * lists unchanged between fixed text.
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
 * moca_util.date_diff_days(date1, date2), the days from date2 to date1,
 * becomes (DAYS(date1) - DAYS(date2)).
 */
public class DateDiffDaysHandler implements FunctionHandler {

    @Override
    public List<SQLElement> translate(String prefix, List<List<SQLElement>> arguments,
            BindList bindList) throws TranslationException {
        checkArguments(prefix, arguments, 2, 2);
        // The outer parentheses keep the subtraction a single operand: date_diff_days(a, b) * 2
        // becomes (DAYS(a) - DAYS(b)) * 2 rather than multiplying only DAYS(b).
        return elements("(DAYS(", arguments.get(0), ") - DAYS(", arguments.get(1), "))");
    }
}
