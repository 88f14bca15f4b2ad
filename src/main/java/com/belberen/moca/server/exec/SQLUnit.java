/*
 * Runs one SQL block in four steps. It evaluates the where arguments into the frame's arguments,
 * marks itself as the running command, rewrites the SQL text so that variable references become
 * binds or inline text, and hands the text and its binds to the context. bindVariables scans the
 * text one token at a time, copying quoted strings and comments unchanged and replacing each @
 * reference, with plusClause, bind, lookup and nameEnd serving that scan. A SQLException with a
 * nonzero vendor code becomes a MocaException with that code negated, and a zero code becomes an
 * UnexpectedException.
 */
package com.belberen.moca.server.exec;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.MocaValue;
import com.belberen.moca.exceptions.UnexpectedException;
import com.belberen.moca.server.db.BindList;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

/**
 * A SQL block, `[ select ... where a = @a ]`, with an optional where clause whose arguments
 * become variables of the frame. Variables are bound here (see {@link #bindVariables}); the
 * hint comments go to the context unchanged.
 */
public class SQLUnit implements ExecutableComponent, Serializable {

    public SQLUnit(String sql, List<WhereArgument> args) {
        _sql = sql;
        _args = args;
    }

    @Override
    public MocaResults execute(ServerContext exec) throws MocaException {
        // Runs before the scan, which reads variables through the same context.
        WhereArgument.apply(_args, exec);
        exec.setCommand(this);
        // There is one bind list per run, and bind keeps only the first entry for a name, so a
        // name referenced twice is bound once.
        BindList binds = new BindList();
        String sql = bindVariables(_sql, exec, binds);
        try {
            return exec.executeSQL(sql, binds, false, true);
        }
        catch (SQLException e) {
            // SQL errors are reported with the database's code negated, as -1403 is.
            throw e.getErrorCode() == 0 ? new UnexpectedException(e)
                : new MocaException(-Math.abs(e.getErrorCode()), e.getMessage(), e);
        }
    }

    /**
     * Replaces the variable references of a SQL text, outside quotes and comments:
     * `@name` becomes the bind `:name` (an absent variable binds a null string);
     * `@name:raw` becomes the value's text (null: nothing); `@+name` and `@+alias.name` become
     * `alias.name <oper> :name` with the variable's operator when it exists, else `1=1`.
     * Comments, hence the hints, are left as they are.
     */
    public static String bindVariables(String sql, ArgumentSource vars, BindList binds) {
        StringBuilder out = new StringBuilder(sql.length());
        int len = sql.length();
        int i = 0;
        while (i < len) {
            char c = sql.charAt(i);
            int end = i + 1;
            // A quoted string ends at the next matching quote, so 'it''s' copies as two adjacent
            // strings and gives the same text. An unclosed quote copies to the end of the text.
            if (c == '\'' || c == '"') {
                while (end < len && sql.charAt(end) != c) end++;
                end = Math.min(end + 1, len);
            }
            else if (sql.startsWith("/*", i)) {
                end = sql.indexOf("*/", i + 2);
                // An unclosed block comment runs to the end of the text.
                end = end < 0 ? len : end + 2;
            }
            else if (sql.startsWith("--", i)) {
                end = sql.indexOf('\n', i);
                // The line comment stops before its newline, which is then copied as an ordinary
                // character.
                end = end < 0 ? len : end;
            }
            else if (c == '@') {
                boolean plus = i + 1 < len && sql.charAt(i + 1) == '+';
                int start = plus ? i + 2 : i + 1;
                end = nameEnd(sql, start, plus);
                if (end > start) {
                    String column = sql.substring(start, end);
                    // The bind name is what follows the last dot, so "@+t.wh_id" gives column
                    // t.wh_id and name wh_id.
                    String name = column.substring(column.lastIndexOf('.') + 1);
                    if (plus) {
                        out.append(plusClause(column, name, vars, binds));
                    }
                    else if (sql.regionMatches(true, end, ":raw", 0, 4)) {
                        end += 4;
                        MocaValue v = lookup(vars, name);
                        out.append(v == null || v.getValue() == null ? "" : v.asString());
                    }
                    else {
                        MocaValue v = lookup(vars, name);
                        // An absent variable binds a null of type STRING. The text still receives
                        // :name even when an earlier reference made the bind.
                        bind(binds, name, v == null ? MocaType.STRING : v.getType(), v == null ? null : v.getValue());
                        out.append(':').append(name);
                    }
                    i = end;
                    continue;
                }
                // A bare "@" or "@+" followed by no name character copies just the '@', and the
                // '+' is copied on the next pass.
                end = i + 1;
            }
            out.append(sql, i, end);
            i = end;
        }
        return out.toString();
    }

    private static String plusClause(String column, String name, ArgumentSource vars, BindList binds) {
        MocaArgument arg = vars.getVariableAsArgument(name, true, false);
        if (arg == null) {
            // "1=1" keeps the surrounding where or and clause valid when the variable is absent.
            return "1=1";
        }
        // With no operator EQ is used, so an argument wh_id without one gives "t.wh_id <EQ's SQL>
        // :wh_id". ISNULL and NOTNULL emit only the column and operator, with no bind.
        MocaOperator oper = arg.getOper() == null ? MocaOperator.EQ : arg.getOper();
        if (oper == MocaOperator.ISNULL || oper == MocaOperator.NOTNULL) {
            return column + " " + oper.getSql();
        }
        bind(binds, name, arg.getType(), arg.getValue());
        return column + " " + oper.getSql() + " :" + name;
    }

    private static void bind(BindList binds, String name, MocaType type, Object value) {
        // The first bind of a name wins, and a later one with another type or value is ignored.
        if (!binds.contains(name)) {
            binds.add(name, type, value);
        }
    }

    private static MocaValue lookup(ArgumentSource vars, String name) {
        MocaValue value = vars.getVariable(name, false);
        return value != null ? value : vars.getVariable(name, true);
    }

    private static int nameEnd(String sql, int start, boolean dotted) {
        int end = start;
        while (end < sql.length()) {
            char c = sql.charAt(end);
            // With dotted set, a dot counts only after the first character, so "@+.x" yields no
            // name. A name may start with a digit.
            if (!(Character.isLetterOrDigit(c) || c == '_' || (dotted && c == '.' && end > start))) {
                break;
            }
            end++;
        }
        return end;
    }

    @Override
    public String toString() {
        return "[" + _sql + "]" + WhereArgument.toString(_args);
    }

    private final String _sql;
    private final List<WhereArgument> _args;

    private static final long serialVersionUID = 1L;
}
