package com.belberen.moca.server.exec;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

/**
 * Interface implemented by all components that can be directly executed to
 * produce results.
 */
public interface ExecutableComponent {
    /**
     * Executes the ExecutableComponent and returned the results specified.
     * 
     * @param exec The ServerContext in which to execute.
     * 
     * @return The results of executing the component.
     * 
     * @exception MocaException
     *                Thrown In case of an error.
     */
    public MocaResults execute(ServerContext exec) 
        throws MocaException;
}
