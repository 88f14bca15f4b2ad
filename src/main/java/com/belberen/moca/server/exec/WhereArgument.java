package com.belberen.moca.server.exec;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.MocaType;
import com.belberen.moca.MocaValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One argument of a where clause: `name oper value`, or `@+name`, which passes the variable of
 * that name on (with its operator) only when it exists.
 */
public class WhereArgument implements Serializable {

    public WhereArgument(String name, MocaOperator oper, MocaExpression value) {
        _name = name;
        _oper = oper;
        _value = value;
    }

    /**
     * The `@+name` form.
     */
    public WhereArgument(String name) {
        // A null value marks this form. evaluate and toString test only _value, never _oper.
        this(name, null, null);
    }

    public String getName() {
        return _name;
    }

    /**
     * Evaluates the arguments in order; `@+name` arguments whose variable is absent are left out.
     */
    public static List<MocaArgument> evaluate(List<WhereArgument> args, ServerContext exec)
            throws MocaException {
        List<MocaArgument> result = new ArrayList<MocaArgument>(args.size());
        for (WhereArgument arg : args) {
            if (arg._value == null) {
                // An absent variable drops the argument entirely. A present one passes on its own
                // operator, which may be null, with its type and value.
                MocaArgument var = exec.getVariableAsArgument(arg._name, true, false);
                if (var != null) {
                    result.add(new MocaArgument(arg._name, var.getOper(), var.getType(), var.getValue()));
                }
            }
            else {
                // For these operators the expression is never evaluated. A null STRING stands in
                // as the value.
                MocaValue v = arg._oper == MocaOperator.ISNULL || arg._oper == MocaOperator.NOTNULL
                    ? new MocaValue(MocaType.STRING, null) : arg._value.evaluate(exec);
                result.add(new MocaArgument(arg._name, arg._oper, v.getType(), v.getValue()));
            }
        }
        return result;
    }

    /**
     * Evaluates the arguments, then makes them the arguments of the top stack frame.
     */
    public static List<MocaArgument> apply(List<WhereArgument> args, ServerContext exec)
            throws MocaException {
        List<MocaArgument> values = evaluate(args, exec);
        // Cleared only after every argument is evaluated, so evaluation sees the frame as it was
        // before this call.
        exec.clearArgs();
        for (MocaArgument arg : values) {
            exec.addArg(arg.getName(), arg.getOper(), new MocaValue(arg.getType(), arg.getValue()));
        }
        return values;
    }

    /**
     * Renders " where a = 1 and @+b", or "" for no arguments.
     */
    public static String toString(List<WhereArgument> args) {
        StringBuilder tmp = new StringBuilder();
        for (WhereArgument arg : args) {
            // The first argument gets " where ", each later one " and ".
            tmp.append(tmp.length() == 0 ? " where " : " and ").append(arg);
        }
        return tmp.toString();
    }

    @Override
    public String toString() {
        if (_value == null) {
            return "@+" + _name;
        }
        // Operators that take no value render without one, as in "a is null".
        return _name + " " + _oper.getSql() + (_oper == MocaOperator.ISNULL || _oper == MocaOperator.NOTNULL ? "" : " " + _value);
    }

    private final String _name;
    private final MocaOperator _oper;
    private final MocaExpression _value;

    private static final long serialVersionUID = 1L;
}
