package com.belberen.moca.server.exec;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

/**
 * A compiled script
 *
 */
public interface CompiledScript {

    /**
     * Execute the script and return {@link MocaResults}.
     * 
     * @param context the context in which to execute.
     * @return the results of the script.
     * @throws MocaException
     *             if an error occurs executing the script.
     */
    public MocaResults execute(MocaContext context) throws MocaException;

    /**
     * Evaluate a scripts expression and return its value.
     * 
     * @param context the context in which to evaluate.
     * @return the value of the expression.
     * @throws MocaException
     *             if an error occurs evaluating the expression.
     */
    public Object evaluate(MocaContext context) throws MocaException;
}
