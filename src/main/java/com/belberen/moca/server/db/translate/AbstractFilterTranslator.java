package com.belberen.moca.server.db.translate;

import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.DBType;
import com.belberen.moca.server.db.nodb.PoolListener;
import com.belberen.moca.server.db.translate.filter.TranslationFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A SQL dialect whose translation is a chain of filters: the statement is
 * split into elements ({@link #tokenize}), each filter rewrites the elements
 * in turn, and the result is written back as text ({@link #join}).
 */
public abstract class AbstractFilterTranslator {

    /**
     * @param filters the chain run when conversion is asked for
     * @param noConversionFilters the chain run when it is not
     * @param dbType the database this dialect speaks
     */
    protected AbstractFilterTranslator(TranslationFilter[] filters,
            TranslationFilter[] noConversionFilters, DBType dbType) {
        _filters = filters;
        _noConversionFilters = noConversionFilters;
        _dbType = dbType;
    }

    public DBType getDBType() {
        return _dbType;
    }

    /**
     * Translates one statement. Filters may add bind variables to the bind
     * list and statements to run around it to the options.
     */
    public String translateStatement(String sql, BindList bindList, boolean convert,
            TranslationOptions options) throws TranslationException {
        SQLElement[] elements = tokenize(sql);
        // Filters run in array order and each gets the output of the one before. A filter that
        // reads comments, such as the bind hints, must come before one that removes them.
        for (TranslationFilter filter : convert ? _filters : _noConversionFilters) {
            elements = filter.filter(elements, bindList, options);
        }
        return join(elements);
    }

    /**
     * Maps the database's error codes to the ones the server checks; by
     * default the exception is returned as it is.
     */
    public SQLException translateSQLException(SQLException e) {
        return e;
    }

    public abstract PoolListener getPoolListener(String isolationLevel);

    /**
     * Splits SQL into elements, ending with an {@link TokenType#END} element
     * that holds the trailing whitespace.
     *
     * @throws TranslationException for an unterminated string, name or comment
     */
    public static SQLElement[] tokenize(String sql) throws TranslationException {
        List<SQLElement> out = new ArrayList<SQLElement>();
        int len = sql.length();
        int pos = 0;
        // Each pass takes the whitespace and then exactly one token, so the END element is always
        // last and is the only END.
        while (true) {
            int wsStart = pos;
            while (pos < len && Character.isWhitespace(sql.charAt(pos))) {
                pos++;
            }
            String ws = sql.substring(wsStart, pos);
            // An empty or all-whitespace string gives just the END element.
            if (pos == len) {
                out.add(new SQLElement(TokenType.END, "", ws));
                return out.toArray(new SQLElement[out.size()]);
            }
            int start = pos;
            char c = sql.charAt(pos);
            // At the end of input, next is 0, which matches none of the characters tested below.
            char next = pos + 1 < len ? sql.charAt(pos + 1) : 0;
            TokenType type;
            if (c == '-' && next == '-') {
                // A line comment stops before its newline, so the newline becomes the next
                // element's leading whitespace. Without a newline it runs to the end.
                pos = sql.indexOf('\n', pos);
                pos = pos < 0 ? len : pos;
                type = TokenType.COMMENT;
            }
            else if (c == '/' && next == '*') {
                pos = sql.indexOf("*/", pos + 2);
                if (pos < 0) {
                    throw new TranslationException("Unterminated comment: " + sql.substring(start));
                }
                pos += 2;
                type = TokenType.COMMENT;
            }
            else if (c == '\'' || c == '"') {
                // A double-quoted name is a WORD, so word filters see it with its quotes.
                pos = endOfQuoted(sql, pos, c);
                type = c == '\'' ? TokenType.STRING_LITERAL : TokenType.WORD;
            }
            else if (Character.isDigit(c) || (c == '.' && Character.isDigit(next))) {
                // Digits and dots are taken greedily: ".5" and "1.2.3" are each one token.
                while (pos < len && (Character.isDigit(sql.charAt(pos)) || sql.charAt(pos) == '.')) {
                    pos++;
                }
                // An exponent is taken only with a digit after it. "1e+5" is one token, but "1e"
                // is the number "1" followed by the word "e".
                if (pos < len && (sql.charAt(pos) == 'e' || sql.charAt(pos) == 'E')) {
                    int exp = pos + 1;
                    if (exp < len && (sql.charAt(exp) == '+' || sql.charAt(exp) == '-')) {
                        exp++;
                    }
                    if (exp < len && Character.isDigit(sql.charAt(exp))) {
                        pos = exp;
                        while (pos < len && Character.isDigit(sql.charAt(pos))) {
                            pos++;
                        }
                    }
                }
                type = TokenType.NUMERIC_LITERAL;
            }
            else if (isNameStart(c) || (c == ':' && isNameStart(next))) {
                pos++;
                // Words may hold dots ("t.col"), but bind variables may not. ":a.b" is ":a", then
                // ".", then "b".
                while (pos < len && (isNamePart(sql.charAt(pos)) || (c != ':' && sql.charAt(pos) == '.'))) {
                    pos++;
                }
                type = c == ':' ? TokenType.BIND_VARIABLE : TokenType.WORD;
            }
            else {
                // "<>", "!=" and "^=" are all NE. "||" is an OPERATOR. A lone ":" or "!" falls
                // through to OPERATOR.
                String two = sql.substring(pos, Math.min(len, pos + 2));
                pos++;
                if (two.equals("<>") || two.equals("!=") || two.equals("^=")) {
                    type = TokenType.NE;
                    pos++;
                }
                else if (two.equals("<=") || two.equals(">=") || two.equals("||")) {
                    type = c == '<' ? TokenType.LE : c == '>' ? TokenType.GE : TokenType.OPERATOR;
                    pos++;
                }
                else {
                    type = c == '(' ? TokenType.LEFTPAREN : c == ')' ? TokenType.RIGHTPAREN
                        : c == ',' ? TokenType.COMMA : c == ';' ? TokenType.SEMICOLON
                        : c == '=' ? TokenType.EQ : c == '<' ? TokenType.LT
                        : c == '>' ? TokenType.GT : TokenType.OPERATOR;
                }
            }
            out.add(new SQLElement(type, sql.substring(start, pos), ws));
        }
    }

    /**
     * Writes elements back as SQL: each element's whitespace, then its value.
     * Where a replacement element meets a name or literal with no whitespace
     * between them, one space is put in.
     */
    public static String join(SQLElement[] elements) {
        StringBuilder out = new StringBuilder();
        SQLElement previous = null;
        for (SQLElement element : elements) {
            String value = element.getValue();
            // A space is added only where neither element supplies whitespace and at least one of
            // them is a replacement. For example, "'a'" followed by a replacement "b" is written
            // "'a' b".
            if (previous != null && element.getLeadingWhitespace().isEmpty() && !value.isEmpty()
                    && out.length() > 0
                    && (element instanceof ReplacementElement || previous instanceof ReplacementElement)
                    && isJoinable(out.charAt(out.length() - 1)) && isJoinable(value.charAt(0))) {
                out.append(' ');
            }
            out.append(element.getLeadingWhitespace()).append(value);
            previous = element;
        }
        return out.toString();
    }

    /**
     * A doubled quote stands for the quote itself and does not end the text. For 'it''s' the whole
     * literal is taken. Returns the index just after the closing quote.
     */
    private static int endOfQuoted(String sql, int pos, char quote) throws TranslationException {
        int i = pos + 1;
        while (true) {
            i = sql.indexOf(quote, i);
            if (i < 0) {
                throw new TranslationException("Unterminated quote: " + sql.substring(pos));
            }
            if (i + 1 < sql.length() && sql.charAt(i + 1) == quote) {
                i += 2;
            }
            else {
                return i + 1;
            }
        }
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_';
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    private static boolean isJoinable(char c) {
        // These are the characters that would fuse with a neighbouring name, literal or bind
        // variable.
        return isNamePart(c) || c == '\'' || c == '"' || c == ':' || c == '.';
    }

    private final TranslationFilter[] _filters;
    private final TranslationFilter[] _noConversionFilters;
    private final DBType _dbType;
}
