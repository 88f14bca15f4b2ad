/*
 * Serves as the abstract node of a parsed expression tree. The factory methods build the private
 * subclasses Literal, Variable, Function, Unary and Binary, and evaluate walks the tree against a
 * ServerContext. Values are loosely typed: null and the empty string both count as null, and
 * strings that look numeric take part in arithmetic. Arithmetic results become INTEGER when whole
 * and within int range. Comparisons are numeric only when one side is a Number and both sides
 * parse as numbers; otherwise they compare strings.
 */
package com.belberen.moca.server.exec;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaType;
import com.belberen.moca.MocaValue;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * An expression of local syntax: the value of a where argument or the condition of an if.
 * Literals, variables (`@name`, `@?` = last error code, a bare name), functions, and the
 * operators `or and not = != <> < > <= >= like is null || + - * /`.
 */
public abstract class MocaExpression implements Serializable {

    /**
     * Evaluates the expression against the variables of the given context; never returns null.
     */
    public abstract MocaValue evaluate(ServerContext exec) throws MocaException;

    public static MocaExpression literal(Object value) {
        // The type is inferred from the Java value by MocaType.forValue.
        return new Literal(new MocaValue(MocaType.forValue(value), value));
    }

    /**
     * A variable reference. A bare name (not written with `@`) falls back to the zero-argument
     * function of that name when no such variable exists, so `if (dbtype = 'ORACLE')` works.
     */
    public static MocaExpression variable(String name, boolean bare) {
        return new Variable(name, bare);
    }

    public static boolean isFunction(String name) {
        // dbtype is the only recognised function name, and it is matched ignoring case.
        return name.equalsIgnoreCase("dbtype");
    }

    public static MocaExpression function(String name, List<MocaExpression> args) {
        return new Function(name, args);
    }

    /**
     * A binary operator: one of or, and, =, !=, <>, <, >, <=, >=, like, not like, ||, +, -, *, /.
     */
    public static MocaExpression binary(String op, MocaExpression left, MocaExpression right) {
        // The operator is lower-cased, so "AND" and "and" reach the same case in Binary.
        return new Binary(op.toLowerCase(), left, right);
    }

    /**
     * A unary operator: not, - (negation), is null, is not null.
     */
    public static MocaExpression unary(String op, MocaExpression operand) {
        return new Unary(op.toLowerCase(), operand);
    }

    /**
     * The name and any arguments are ignored: every call returns the database type's name as a
     * STRING, or a null STRING when the context reports no type.
     */
    static MocaValue callFunction(String name, ServerContext exec) {
        // Only dbtype() is used by the command strings.
        return new MocaValue(MocaType.STRING, exec.getDbType() == null ? null : exec.getDbType().name());
    }

    static MocaValue lookup(ServerContext exec, String name) {
        // Tries getVariable with the flag false first, and only when that finds nothing tries
        // again with true.
        MocaValue value = exec.getVariable(name, false);
        return value != null ? value : exec.getVariable(name, true);
    }

    private static MocaValue bool(boolean b) {
        return new MocaValue(MocaType.BOOLEAN, b);
    }

    private static boolean isNull(MocaValue v) {
        // Empty strings count as null, so '' is null is true and '' = null is true.
        return v.getValue() == null || "".equals(v.getValue());
    }

    private static boolean isNumber(MocaValue v) {
        // Booleans count as numeric. Any other value counts if its trimmed string parses as a
        // double: " 3.5 " counts, "abc" does not.
        if (v.getValue() instanceof Number || v.getValue() instanceof Boolean) {
            return true;
        }
        try {
            Double.parseDouble(v.asString().trim());
            return true;
        }
        catch (RuntimeException e) {
            return false;
        }
    }

    private static MocaValue number(double d) {
        // Whole numbers within int range become INTEGER. For example, 2.0 + 3 gives INTEGER 5, 7 *
        // 0.5 gives DOUBLE 3.5, and 3e10 stays DOUBLE.
        if (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) {
            return new MocaValue(MocaType.INTEGER, (int) d);
        }
        return new MocaValue(MocaType.DOUBLE, d);
    }

    private static int compare(MocaValue l, MocaValue r) {
        // For example, 10 against "9" is compared numerically, because 10 is a Number and "9"
        // parses, so 10 > 9. "10" against "9" are both strings, so they are compared as text and
        // "10" < "9".
        boolean numeric = (l.getValue() instanceof Number || r.getValue() instanceof Number)
            && isNumber(l) && isNumber(r);
        return numeric ? Double.compare(l.asDouble(), r.asDouble()) : l.asString().compareTo(r.asString());
    }

    private static boolean like(String value, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            // % matches any run of characters, including none, and _ matches exactly one
            // character. Every other character is quoted, so regex metacharacters match
            // themselves, and DOTALL lets % span newlines. matches() requires the whole value, so
            // 'ab%' matches "abc" but not "xabc".
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value).matches();
    }

    private static final class Literal extends MocaExpression {
        Literal(MocaValue value) {
            _value = value;
        }

        @Override
        public MocaValue evaluate(ServerContext exec) {
            return _value;
        }

        @Override
        public String toString() {
            Object v = _value.getValue();
            // Strings are quoted with any embedded single quotes doubled, so it's prints as
            // 'it''s'.
            return v == null ? "null" : v instanceof String ? "'" + ((String) v).replace("'", "''") + "'" : v.toString();
        }

        private final MocaValue _value;
        private static final long serialVersionUID = 1L;
    }

    private static final class Variable extends MocaExpression {
        Variable(String name, boolean bare) {
            _name = name;
            _bare = bare;
        }

        @Override
        public MocaValue evaluate(ServerContext exec) {
            // @? gives the last error's code, or 0 when there was no error. A bare ? is looked up
            // as an ordinary variable.
            if (!_bare && _name.equals("?")) {
                MocaException error = exec.getLastError();
                return new MocaValue(MocaType.INTEGER, error == null ? 0 : error.getErrorCode());
            }
            MocaValue value = lookup(exec, _name);
            // Only bare names fall back to a function, so @dbtype with no such variable gives a
            // null value rather than the database type.
            if (value == null && _bare && isFunction(_name)) {
                return callFunction(_name, exec);
            }
            // A missing variable evaluates to a null STRING, never to Java null, which keeps
            // evaluate from returning null.
            return value != null ? value : new MocaValue(MocaType.STRING, null);
        }

        @Override
        public String toString() {
            return _bare ? _name : "@" + _name;
        }

        private final String _name;
        private final boolean _bare;
        private static final long serialVersionUID = 1L;
    }

    private static final class Function extends MocaExpression {
        Function(String name, List<MocaExpression> args) {
            _name = name;
            _args = args;
        }

        @Override
        public MocaValue evaluate(ServerContext exec) {
            // The arguments are kept only for toString; evaluation passes none of them.
            return callFunction(_name, exec);
        }

        @Override
        public String toString() {
            // For example, dbtype with no arguments prints as dbtype().
            return _name + _args.toString().replace('[', '(').replace(']', ')');
        }

        private final String _name;
        private final List<MocaExpression> _args;
        private static final long serialVersionUID = 1L;
    }

    private static final class Unary extends MocaExpression {
        Unary(String op, MocaExpression operand) {
            _op = op;
            _operand = operand;
        }

        @Override
        public MocaValue evaluate(ServerContext exec) throws MocaException {
            MocaValue v = _operand.evaluate(exec);
            switch (_op) {
            case "not":
                return bool(!v.asBoolean());
            case "-":
                // Negation goes through number, so -2 gives INTEGER -2 and -2.5 stays DOUBLE.
                return number(-v.asDouble());
            case "is null":
                return bool(isNull(v));
            default:
                // Any operator other than not, - and is null is treated as is not null.
                return bool(!isNull(v));
            }
        }

        @Override
        public String toString() {
            return _op.startsWith("is") ? _operand + " " + _op : _op + " " + _operand;
        }

        private final String _op;
        private final MocaExpression _operand;
        private static final long serialVersionUID = 1L;
    }

    private static final class Binary extends MocaExpression {
        Binary(String op, MocaExpression left, MocaExpression right) {
            _op = op;
            _left = left;
            _right = right;
        }

        @Override
        public MocaValue evaluate(ServerContext exec) throws MocaException {
            MocaValue l = _left.evaluate(exec);
            // and/or stop early, so the right side is not evaluated when the left decides.
            if (_op.equals("and") && !l.asBoolean()) return bool(false);
            if (_op.equals("or") && l.asBoolean()) return bool(true);
            MocaValue r = _right.evaluate(exec);
            switch (_op) {
            case "and":
            case "or":
                // When the left side did not decide the result, the right side's truth value is
                // the result.
                return bool(r.asBoolean());
            case "||":
                // Null and empty operands are treated as '', so 'a' || null gives "a".
                return new MocaValue(MocaType.STRING, (isNull(l) ? "" : l.asString()) + (isNull(r) ? "" : r.asString()));
            case "+":
                // + adds only when both sides are numeric and otherwise concatenates as || does.
                // So '1' + 'x' gives "1x", while '1' + '2' gives INTEGER 3.
                if (!isNumber(l) || !isNumber(r)) {
                    return new MocaValue(MocaType.STRING, (isNull(l) ? "" : l.asString()) + (isNull(r) ? "" : r.asString()));
                }
                return number(l.asDouble() + r.asDouble());
            case "-":
                return number(l.asDouble() - r.asDouble());
            case "*":
                return number(l.asDouble() * r.asDouble());
            case "/":
                // Division always gives a DOUBLE, so 6 / 3 gives 2.0, whereas * and - go through
                // number.
                return new MocaValue(MocaType.DOUBLE, l.asDouble() / r.asDouble());
            default:
                break;
            }
            // Comparisons: null only equals null; any other comparison with null is false.
            if (isNull(l) || isNull(r)) {
                boolean bothNull = isNull(l) && isNull(r);
                // For example, null = '' is true, 5 <> null is true, and 5 < null, like and not
                // like are all false when either side is null.
                return bool(_op.equals("=") ? bothNull : (_op.equals("!=") || _op.equals("<>")) && !bothNull);
            }
            switch (_op) {
            case "like":
                return bool(like(l.asString(), r.asString()));
            case "not like":
                return bool(!like(l.asString(), r.asString()));
            default:
                // Any remaining operator other than =, <, >, <= and >= falls through to not-equal,
                // which covers != and <>.
                int c = compare(l, r);
                return bool(_op.equals("=") ? c == 0 : _op.equals("<") ? c < 0 : _op.equals(">") ? c > 0
                    : _op.equals("<=") ? c <= 0 : _op.equals(">=") ? c >= 0 : c != 0);
            }
        }

        @Override
        public String toString() {
            // Every binary node is printed in parentheses, so the printed form shows the tree's
            // grouping.
            return "(" + _left + " " + _op + " " + _right + ")";
        }

        private final String _op;
        private final MocaExpression _left;
        private final MocaExpression _right;
        private static final long serialVersionUID = 1L;
    }

    private static final long serialVersionUID = 1L;
}
