/*
 * Walks the elements once. At a WORD directly followed by LEFTPAREN whose lower-cased value has a
 * handler, it collects the comma-separated arguments up to the matching right parenthesis and
 * translates each one recursively with the same map. It then splices in the handler's elements in
 * place of the call. elements builds element lists from text and lists; checkArguments throws when
 * an argument count is out of range.
 */
package com.belberen.moca.server.db.translate.filter;

import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.ReplacementElement;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TokenType;
import com.belberen.moca.server.db.translate.TranslationException;
import com.belberen.moca.server.db.translate.TranslationOptions;
import com.belberen.moca.server.db.translate.filter.functions.FunctionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Rewrites function calls: for a word followed by "(" whose lower-case form
 * is a key of the map, the whole call is replaced by what its handler makes
 * of the arguments. Calls inside the arguments are rewritten first.
 */
public class FunctionFilter implements TranslationFilter {

    public FunctionFilter(Map<String, FunctionHandler> handlers) {
        _handlers = handlers;
    }

    @Override
    public SQLElement[] filter(SQLElement[] input, BindList fakeBindList,
            TranslationOptions options) throws TranslationException {
        // Arrays.asList only wraps the input; translate reads it and builds a new list, so the
        // input array is left unchanged.
        List<SQLElement> output = translate(Arrays.asList(input), fakeBindList);
        return output.toArray(new SQLElement[output.size()]);
    }

    /**
     * Builds elements from text (kept as written, spacing included) and
     * element lists (arguments, added as they are): a handler's result.
     */
    public static List<SQLElement> elements(Object... parts) {
        // String parts become REPLACEMENT elements with no leading whitespace; any other part is
        // cast to a list of elements, so anything else fails with a ClassCastException.
        List<SQLElement> out = new ArrayList<SQLElement>();
        for (Object part : parts) {
            if (part instanceof String) {
                out.add(new ReplacementElement(TokenType.REPLACEMENT, (String) part, ""));
            }
            else {
                @SuppressWarnings("unchecked")
                List<SQLElement> list = (List<SQLElement>) part;
                out.addAll(list);
            }
        }
        return out;
    }

    /**
     * @throws TranslationException unless the call has from min to max arguments
     */
    public static void checkArguments(String function, List<?> arguments, int min, int max)
            throws TranslationException {
        // Both bounds are inclusive: with min 1 and max 2, three arguments throw Wrong number of
        // arguments (3) to the function name.
        if (arguments.size() < min || arguments.size() > max) {
            throw new TranslationException("Wrong number of arguments (" + arguments.size()
                + ") to " + function);
        }
    }

    private List<SQLElement> translate(List<SQLElement> input, BindList bindList)
            throws TranslationException {
        List<SQLElement> output = new ArrayList<SQLElement>();
        for (int i = 0; i < input.size(); i++) {
            SQLElement element = input.get(i);
            // The whole word is lower-cased for the lookup, so a dotted name like pkg.f is looked
            // up as pkg.f; whitespace before the parenthesis belongs to that element and does not
            // matter.
            FunctionHandler handler = element.getType() == TokenType.WORD && i + 1 < input.size()
                    && input.get(i + 1).getType() == TokenType.LEFTPAREN
                ? _handlers.get(element.getValue().toLowerCase()) : null;
            if (handler == null) {
                output.add(element);
                continue;
            }
            List<List<SQLElement>> arguments = new ArrayList<List<SQLElement>>();
            List<SQLElement> argument = new ArrayList<SQLElement>();
            // Counts parentheses opened inside the current argument, so commas and right
            // parentheses of nested calls do not end it.
            int depth = 0;
            int j = i + 2;
            for (;; j++) {
                // Reaching END, or the end of an argument list in a recursive call, means the
                // parentheses are unbalanced.
                if (j >= input.size() || input.get(j).getType() == TokenType.END) {
                    throw new TranslationException("No closing parenthesis for " + element.getValue());
                }
                SQLElement e = input.get(j);
                if (depth == 0 && (e.getType() == TokenType.COMMA || e.getType() == TokenType.RIGHTPAREN)) {
                    // An empty argument is kept except in an empty call: f() gives no arguments,
                    // while f(a,) gives a and an empty list.
                    if (!argument.isEmpty() || e.getType() == TokenType.COMMA || !arguments.isEmpty()) {
                        arguments.add(translate(argument, bindList));
                    }
                    if (e.getType() == TokenType.RIGHTPAREN) {
                        break;
                    }
                    argument = new ArrayList<SQLElement>();
                    continue;
                }
                depth += e.getType() == TokenType.LEFTPAREN ? 1 : e.getType() == TokenType.RIGHTPAREN ? -1 : 0;
                // an argument starts without whitespace; the handler's text spaces it
                argument.add(argument.isEmpty() ? new ReplacementElement(e.getType(), e.getValue(), "") : e);
            }
            // Copied so that replacing the first element does not depend on the handler's list
            // being modifiable.
            List<SQLElement> result = new ArrayList<SQLElement>(
                handler.translate(element.getValue(), arguments, bindList));
            // The first element takes the function name's leading whitespace, so the call keeps
            // its spacing.
            if (!result.isEmpty()) {
                SQLElement first = result.get(0);
                result.set(0, new ReplacementElement(first.getType(), first.getValue(),
                    element.getLeadingWhitespace()));
            }
            output.addAll(result);
            // The loop's increment then moves past the closing parenthesis at j.
            i = j;
        }
        return output;
    }

    private final Map<String, FunctionHandler> _handlers;
}
