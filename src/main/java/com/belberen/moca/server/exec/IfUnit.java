package com.belberen.moca.server.exec;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

import java.io.Serializable;

/**
 * `if (condition) A else B`; the else part is optional (then a false condition gives empty
 * results), and may itself be an if.
 */
public class IfUnit implements ExecutableComponent, Serializable {

    public IfUnit(MocaExpression condition, ExecutableComponent ifTrue, ExecutableComponent ifFalse) {
        _condition = condition;
        _ifTrue = ifTrue;
        _ifFalse = ifFalse;
    }

    @Override
    public MocaResults execute(ServerContext exec) throws MocaException {
        // Any value is accepted as a condition, through asBoolean.
        if (_condition.evaluate(exec).asBoolean()) {
            return _ifTrue.execute(exec);
        }
        // Gives empty results rather than null when the else part is missing.
        return _ifFalse != null ? _ifFalse.execute(exec) : exec.newResults();
    }

    @Override
    public String toString() {
        return "if " + _condition + " " + _ifTrue + (_ifFalse != null ? " else " + _ifFalse : "");
    }

    private final MocaExpression _condition;
    private final ExecutableComponent _ifTrue;
    private final ExecutableComponent _ifFalse;

    private static final long serialVersionUID = 1L;
}
