/*
 * Restricts filters to the EQ operator and drops the operator from the subclass hooks.
 */
package com.belberen.moca.server.webservices.inputfilter;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaOperator;

public abstract class StandardMocaInputFilter implements MocaInputFilter {

    @Override
    public boolean canFilter(String name, MocaOperator oper, Object value) {
        // Any other operator makes the filter inapplicable without asking the subclass.
        if (MocaOperator.EQ == oper) {
            return canFilter(name, value);
        }
        return false;
    }

    @Override
    public void filter(MocaContext mocaContext, String name, MocaOperator oper,
            Object value) throws MocaInputFilterException {
        // Does not recheck the operator, so callers must call canFilter first, as the engine does.
        doFilter(mocaContext, name, value);
    }

    public abstract boolean canFilter(String name, Object value);

    public abstract void doFilter(MocaContext mocaContext, String name,
            Object value) throws MocaInputFilterException;
}
