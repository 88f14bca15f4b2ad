package com.belberen.moca.server.exec;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaValue;

/**
 * Allows an extraction of variables through their name.
 */
public interface ArgumentSource {
    /**
     * Gets the value of a variable from the current stack level.
     * 
     * @param name
     *            the name of the variable to retrieve
     * @param ignoreCase <code>true</code> if the name should be retrieved
     *            ignoring case differences.
     * @return A MocaValue of the given name, or <code>null</code> if the
     *         variable does not exist.
     */
    public MocaValue getVariable(String name, boolean ignoreCase);
    
    /**
     * Gets the value of a system variable from the current stack level.
     * 
     * @param name
     *            the name of the variable to retrieve
     * @return the value of the given argument, or <code>null</code> if the
     *         argument does not exist.
     */
    public String getSystemVariable(String name);
    
    /**
     * Gets the value of a variable from the current stack level.
     * 
     * @param name
     *            the name of the variable to retrieve
     * @param ignoreCase
     *            <code>true</code> if the name should be retrieved ignoring case
     *            differences.
     * @param createNullArgument
     *            <code>true</code> if a variable argument that has a null value
     *            should still be created if absent
     * @return A {@link MocaArgument} of the given name, or <code>null</code> if the
     *         variable does not exist.
     */
    public MocaArgument getVariableAsArgument(String name,
        boolean ignoreCase, boolean createNullArgument);
    
    /**
     * Checks if a variable is available at the current stack level.
     * 
     * @param name
     *            the name of the variable to check.
     * @return <code>true</code> if the value is available.
     */
    public boolean isVariableAvailable(String name);
    
    /**
     * Gets the arguments available at the current stack level.
     * 
     * @param hints
     *            if <code>true</code> argument hints should be included.
     * @param vars
     *            if <code>true</code> variables should be included.
     * @return A {@link MocaArgument} array containing the retrieved arguments.
     */
    public MocaArgument[] getCommandArgs(boolean hints, boolean vars);
}
