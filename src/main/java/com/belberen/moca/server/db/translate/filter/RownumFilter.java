package com.belberen.moca.server.db.translate.filter;

import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.ReplacementElement;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TokenType;
import com.belberen.moca.server.db.translate.TranslationException;
import com.belberen.moca.server.db.translate.TranslationOptions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Turns Oracle's row limit conditions (rownum &lt; n, rownum &lt;= n, rownum = 1;
 * n a number or a bind variable) into the target's row limit clause. The
 * condition itself becomes 1 = 1, and at the end of its query (before ")",
 * ";" or the end of input) the subclass adds its clause.
 */
public abstract class RownumFilter implements TranslationFilter {

    @Override
    public SQLElement[] filter(SQLElement[] input, BindList fakeBindList,
            TranslationOptions options) throws TranslationException {
        List<SQLElement> output = new ArrayList<SQLElement>();
        Deque<Query> queries = new ArrayDeque<Query>();
        // There is one level per open parenthesis; the bottom level is the whole statement.
        queries.push(new Query());
        for (int i = 0; i < input.length; i++) {
            SQLElement element = input[i];
            TokenType type = element.getType();
            if (type == TokenType.LEFTPAREN) {
                queries.push(new Query());
            }
            else if (type == TokenType.RIGHTPAREN && queries.size() > 1) {
                finish(queries.pop(), output);
            }
            else if (type == TokenType.SEMICOLON || type == TokenType.END) {
                // finish runs before the element is copied, so the clause lands before the ")",
                // ";" or END.
                finish(queries.pop(), output);
                queries.push(new Query());
            }
            else if (isWord(element, "select") && queries.peek().select < 0) {
                queries.peek().select = output.size();
            }
            else if (isWord(element, "rownum") && i + 2 < input.length
                    && (input[i + 1].getType() == TokenType.LT || input[i + 1].getType() == TokenType.LE
                        || input[i + 1].getType() == TokenType.EQ)) {
                long limit = value(input[i + 2], fakeBindList);
                if (input[i + 1].getType() == TokenType.LT) {
                    // "rownum < 10" gives 9 and "rownum <= 10" gives 10. With "=", only 1 is
                    // accepted.
                    limit--;
                }
                else if (input[i + 1].getType() == TokenType.EQ && limit != 1) {
                    throw new TranslationException("Unsupported condition rownum = " + limit);
                }
                Query query = queries.peek();
                // Levels are searched from the innermost out. The limit goes to the nearest level
                // with a SELECT, so "(rownum < 5 and x = 1)" limits the enclosing query.
                for (Query q : queries) {
                    if (q.select >= 0) {
                        query = q;
                        break;
                    }
                }
                // The smallest limit wins: "rownum < 10 and rownum <= 5" gives 5.
                query.rownum = query.rownum < 0 ? limit : Math.min(query.rownum, limit);
                // The condition becomes 1 = 1 so that surrounding AND and OR stay valid. The
                // operator and the value are skipped.
                output.add(new ReplacementElement(TokenType.REPLACEMENT, "1 = 1",
                    element.getLeadingWhitespace()));
                i += 2;
                continue;
            }
            output.add(element);
        }
        return output.toArray(new SQLElement[output.size()]);
    }

    /**
     * Adds the row limit clause of the query that ends at the end of output.
     *
     * @param output the elements so far
     * @param rownumValue the greatest number of rows
     * @param selectElement the index in output of the query's SELECT, or -1
     */
    protected abstract void _addRownumClause(List<SQLElement> output, long rownumValue,
            int selectElement);

    private void finish(Query query, List<SQLElement> output) {
        if (query.rownum >= 0) {
            _addRownumClause(output, query.rownum, query.select);
        }
    }

    private static long value(SQLElement element, BindList bindList) throws TranslationException {
        Object value = element.getValue();
        if (element.getType() == TokenType.BIND_VARIABLE) {
            // A missing bind list or variable leaves null, which parseLong rejects.
            value = bindList == null ? null : bindList.getValue(element.getValue().substring(1));
        }
        else if (element.getType() != TokenType.NUMERIC_LITERAL) {
            value = null;
        }
        try {
            // A Number bind value is truncated: 9.7 gives 9. Text like "1.5" fails to parse.
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong((String) value);
        }
        catch (RuntimeException e) {
            throw new TranslationException("Row limit is not a whole number: " + element.getValue());
        }
    }

    private static boolean isWord(SQLElement element, String word) {
        return element.getType() == TokenType.WORD && element.getValue().equalsIgnoreCase(word);
    }

    private static class Query {
        int select = -1;
        /**
         * -1 means none: no SELECT seen, or no row limit.
         */
        long rownum = -1;
    }
}
