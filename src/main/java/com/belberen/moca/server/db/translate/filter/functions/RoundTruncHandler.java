package com.belberen.moca.server.db.translate.filter.functions;

import static com.belberen.moca.server.db.translate.filter.FunctionFilter.checkArguments;
import static com.belberen.moca.server.db.translate.filter.FunctionFilter.elements;

import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TranslationException;

import java.util.List;

/**
 * round(n) and trunc(n) get the number of decimal places they leave out:
 * round(n, 0), trunc(n, 0). Calls with two arguments stay as they are.
 */
public class RoundTruncHandler implements FunctionHandler {

    @Override
    public List<SQLElement> translate(String prefix, List<List<SQLElement>> arguments,
            BindList bindList) throws TranslationException {
        checkArguments(prefix, arguments, 1, 2);
        // prefix is written back as the function name, as given. round(x) becomes round(x, 0), and
        // round(x, 2) is rebuilt with both arguments unchanged.
        return arguments.size() == 1
            ? elements(prefix + "(", arguments.get(0), ", 0)")
            : elements(prefix + "(", arguments.get(0), ", ", arguments.get(1), ")");
    }
}
