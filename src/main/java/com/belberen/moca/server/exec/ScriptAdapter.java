package com.belberen.moca.server.exec;

import com.belberen.moca.MocaException;
import com.belberen.moca.server.repository.Command;

/**
 * A ScriptAdapter is a back-end adapter which handles compiling scripts.
 *
 */
public interface ScriptAdapter {
    /**
     * Compiles a script.
     * 
     * @param script
     *            The script to compile.
     * @param command The command that is being run with this script.
     * @return The compiled script.
     * 
     * @throws MocaException
     *             if an error occurs generating the script.
     */
    public CompiledScript compile(String script, Command command)
        throws MocaException;
}
