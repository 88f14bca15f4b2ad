/*
 * Expands decode into a searched CASE. The arguments after the first are taken two at a time as
 * search/result pairs, each giving one WHEN with the first argument repeated in it. A lone
 * argument left at the end becomes the ELSE.
 */
package com.belberen.moca.server.db.translate.filter.functions;

import static com.belberen.moca.server.db.translate.filter.FunctionFilter.checkArguments;
import static com.belberen.moca.server.db.translate.filter.FunctionFilter.elements;

import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TokenType;
import com.belberen.moca.server.db.translate.TranslationException;

import java.util.List;

/**
 * decode(expr, search1, result1 [, search2, result2 ...] [, default]) becomes
 * CASE WHEN expr = search1 THEN result1 ... ELSE default END; a NULL search
 * is matched with IS NULL, as decode matches nulls.
 */
public class DecodeHandler implements FunctionHandler {

    @Override
    public List<SQLElement> translate(String prefix, List<List<SQLElement>> arguments,
            BindList bindList) throws TranslationException {
        checkArguments(prefix, arguments, 3, Integer.MAX_VALUE);
        List<SQLElement> expr = arguments.get(0);
        List<SQLElement> out = elements("CASE");
        int i = 1;
        // decode(x, 1, 'a', 2, 'b', 'z') has six arguments: pairs start at 1 and 3, the loop stops
        // at i = 5, and 'z' becomes ELSE. With five arguments i ends at 5, equal to the size, so
        // no ELSE is written and the CASE yields NULL when nothing matches.
        for (; i + 1 < arguments.size(); i += 2) {
            List<SQLElement> search = arguments.get(i);
            // Only a search written as the single word null, in any case, gets IS NULL; a bind
            // variable or expression that holds null is compared with =.
            boolean isNull = search.size() == 1 && search.get(0).getType() == TokenType.WORD
                && search.get(0).getValue().equalsIgnoreCase("null");
            out.addAll(isNull ? elements(" WHEN ", expr, " IS NULL THEN ", arguments.get(i + 1))
                : elements(" WHEN ", expr, " = ", search, " THEN ", arguments.get(i + 1)));
        }
        if (i < arguments.size()) {
            out.addAll(elements(" ELSE ", arguments.get(i)));
        }
        out.addAll(elements(" END"));
        return out;
    }
}
