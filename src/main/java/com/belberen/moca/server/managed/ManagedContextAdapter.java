package com.belberen.moca.server.managed;

/**
 * Interface used to expose server context to the managed body methods. The
 * interface can be thought of as an API through which managed objects call into
 * the server. The managed methods must be provided with an instance of the
 * class implementing this interface to perform any operation on the server
 */
public interface ManagedContextAdapter {
    /**
     * Commits server transaction.
     * 
     * @return result of executing the server command
     */
    public ManagedReturnStruct commitTransaction();

    /**
     * Allows to execute any command performed by the runtime environment or the
     * user command parser or from an xml string
     * 
     * @param command
     *            command text
     * @param releaseLocks
     *            flag determining whether locks should be released upon command
     *            completion
     * @param interpArgs
     *            a string of ArgList containing values for command arguments
     * @return result of executing the server command
     */
    public ManagedReturnStruct executeCommand(String command,
        boolean releaseLocks, String interpArgs);

    /**
     * Returns true if specified variable exists
     * 
     * @param name
     *            variable name, must not be <code>null</code>
     * @return true if variable is available, false otherwise
     */
    public boolean isVariableAvailable(String name);

    /**
     * Returns a copy of an arguments from within the memory
     * 
     * @param resolveFlag
     *            flag specifying whether or not substitution variables should be
     *            replaced with the actual values
     * @return an array of arguments, could be <code>null</code>
     */
    public String[] getArgs(boolean resolveFlag);

    /**
     * Returns a database flavor
     * 
     * @return database type, never <code>null</code>
     */
    public String getDbType();

    /**
     * Retrieves an attribute value
     * 
     * @param level
     *            attribute level
     * @param name
     *            attribute name
     * @return attribute value
     */
    public String getAttribute(int level, String name);

    /**
     * Returns the results and return structure of a past command
     * 
     * @param commandStackLocation
     *            the location in the command stack for which the results are to
     *            be retrieved, 1 representing the first command executed by this
     *            adapter, 2 the second, etc.
     * @return the ReturnStruct and results of the command at specified location
     */
    public ManagedReturnStruct getLastResults(int commandStackLocation);

    /**
     * Retrieves next database sequence value.
     * 
     * @param name
     *            sequence name
     * @return next sequence value
     */
    public String getNextSequenceValue(String name);

    /**
     * Reads a textual value from the registry
     * 
     * @param attr
     *            registry variable path
     * @param global
     *            when set to <code>true</code> global variables are retrieved
     * @return the value of a registry variable, could be <code>null</code>
     */
    public String getRegistryValue(String attr, boolean global);

    /**
     * Returns a value of a context variable
     * 
     * @param name
     *            variable name
     * @return variable value
     * 
     */
    public String getVariable(String name);

    /**
     * Logs message in the server log file
     * 
     * @param logLevel
     *            logging level
     * 
     * @param message
     *            the logging message
     */
    public void logMessage(int logLevel, String message);

    /**
     * Logs message in the system log file
     * 
     * @param logLevel
     *            logging level
     * 
     * @param message
     *            the logging message
     */
    public void logSystemMessage(int logLevel, String message);

    /**
     * Removes attribute from the runtime attributes
     * @param level the level for which the attribute should be removed
     * @param attr the name of the attribute to remove
     */
    public void removeAttribute(int level, String attr);

    /**
     * Does roll back of the current server transaction
     * 
     * @return result of executing the server command
     */
    public ManagedReturnStruct rollbackTransaction();

    /**
     * Sets an attribute in the runtime attributes to a given value
     * @param level the level for which the attribute should be set
     * @param name the name of the attribute to set
     * @param value the value to set it to
     */
    public void setAttribute(int level, String name, String value);

    /**
     * Translates a MOCA translation string
     *
     * @param message  the message to translate
     *
     * @return translated message if available, or the message id if there is no translation
     */
     public String translateMessage(String message);
}
