/*
 * The builder collects its parts in three lists and one command string, and nothing is rendered
 * until toString, which execute calls on every run. toString writes a publish data of the context
 * values, then the command and its arguments, and wraps the command in braces with catch when any
 * error codes were added. setCommand must run before toString or execute, because _command starts
 * as null. Only the arguments are cleared by setCommand; context values and catches carry over to
 * the next command.
 */
package com.belberen.moca.common.util;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A {@link MocaCommandBuilder} giving text such as
 * <code>publish data where a = 'x' | { list things where b = 1 } catch(-1403)</code>.
 * Values are written as literals: strings quoted, numbers as they are,
 * booleans as 1/0, dates in the MOCA date format, null as null.
 */
public class MocaCommandBuilderImpl implements MocaCommandBuilder {

    @Override
    public MocaCommandBuilder setCommand(String command) {
        // a new command starts with no arguments (callers reuse a builder for several commands)
        _command = command;
        // Context values and catches are kept, so a reused builder still publishes and catches
        // what it did for the previous command.
        _arguments.clear();
        return this;
    }

    @Override
    public MocaCommandBuilder addArgument(Object argument) {
        // toArgument rejects anything that is not a MocaArgument, null included.
        _arguments.add(toArgument(argument));
        return this;
    }

    @Override
    public MocaCommandBuilder addArgument(String name, Object value) {
        _arguments.add(new MocaArgument(name, value));
        return this;
    }

    @Override
    public MocaCommandBuilder addArguments(Collection<?> arguments) {
        for (Object argument : arguments) {
            addArgument(argument);
        }
        return this;
    }

    @Override
    public MocaCommandBuilder addArguments(Map<String, Object> arguments) {
        for (Map.Entry<String, Object> entry : arguments.entrySet()) {
            addArgument(entry.getKey(), entry.getValue());
        }
        return this;
    }

    @Override
    public MocaCommandBuilder addContextValue(String name, Object value) {
        _contextValues.add(new MocaArgument(name, value));
        return this;
    }

    @Override
    public MocaCommandBuilder addContextValues(Collection<?> contextValues) {
        for (Object value : contextValues) {
            _contextValues.add(toArgument(value));
        }
        return this;
    }

    @Override
    public MocaCommandBuilder addCatch(String errorCode) {
        // String codes are trimmed, so " -1403 " is written as -1403.
        _catches.add(errorCode.trim());
        return this;
    }

    @Override
    public MocaCommandBuilder addCatch(int errorCode) {
        _catches.add(String.valueOf(errorCode));
        return this;
    }

    @Override
    public MocaResults execute() throws MocaException {
        // The text is rendered again on each call, so changes made after an earlier execute take
        // effect.
        return MocaUtils.currentContext().executeCommand(toString());
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        if (!_contextValues.isEmpty()) {
            appendWhere(out.append("publish data"), _contextValues, false).append(" | ");
        }
        if (!_catches.isEmpty()) {
            out.append("{ ");
        }
        // a command that has its own where clause (outside SQL, scripts and strings) takes the
        // arguments after it
        String tail = _command.replaceAll("(?s)\\[.*?\\]|'[^']*'", "");
        appendWhere(out.append(_command), _arguments,
            tail.substring(tail.lastIndexOf('|') + 1).matches("(?is).*\\bwhere\\b.*"));
        if (!_catches.isEmpty()) {
            // Several codes are joined as catch(-1403, 510).
            out.append(" } catch(").append(String.join(", ", _catches)).append(')');
        }
        return out.toString();
    }

    private static MocaArgument toArgument(Object argument) {
        if (!(argument instanceof MocaArgument)) {
            throw new IllegalArgumentException("Not a MocaArgument: " + argument);
        }
        return (MocaArgument) argument;
    }

    private static StringBuilder appendWhere(StringBuilder out, List<MocaArgument> args, boolean hasWhere) {
        for (int i = 0; i < args.size(); i++) {
            MocaArgument arg = args.get(i);
            MocaOperator oper = arg.getOper() == null ? MocaOperator.EQ : arg.getOper();
            // The first argument opens with " where " unless the command already has one; every
            // later argument is joined with " and ".
            out.append(i == 0 && !hasWhere ? " where " : " and ").append(arg.getName()).append(' ').append(oper.getSql());
            // ISNULL and NOTNULL take no operand, so no literal is written after them.
            if (oper != MocaOperator.ISNULL && oper != MocaOperator.NOTNULL) {
                out.append(' ').append(literal(arg.getValue()));
            }
        }
        return out;
    }

    private static String literal(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
            // Going through BigDecimal avoids exponent notation: the Double 1.0E10 is written as
            // 10000000000.
            return new BigDecimal(value.toString()).toPlainString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        String text = value instanceof Date ? MocaUtils.formatDate((Date) value) : value.toString();
        // Embedded quotes are doubled, so O'Brien is written as 'O''Brien'.
        return "'" + text.replace("'", "''") + "'";
    }

    private String _command;
    private final List<MocaArgument> _arguments = new ArrayList<MocaArgument>();
    private final List<MocaArgument> _contextValues = new ArrayList<MocaArgument>();
    private final List<String> _catches = new ArrayList<String>();
}
