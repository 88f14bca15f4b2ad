package com.belberen.moca;

import java.sql.Connection;
import java.util.Map;

import javax.transaction.xa.XAResource;

/**
 * The current MOCA execution context.
 */
public interface MocaContext {
    /**
     * Returns a database connection associated with this MOCA context. Get's or reserves a connection for this 
     * context and then returns that connection. Your code should not attempt to manipulate the transaction 
     * state or otherwise close the connection since it's state should be tightly controlled by this MOCA context 
     * instance. This connection will also automatically be closed when the MOCA context is ended. Typically a MOCA
     * server will reserve a connection for the Moca context as needed i.e. as soon as this method is called for the
     * first time. Getting the connection here will ensure that the MOCA context will delegate completely to the 
     * returned connection as needed. 
     * 
     * @return A JDBC database connection associated with this MOCA context.
     */
    public Connection getConnection();
    
    /**
     * Returns the type of the underlying RDBMS type assigned to this context. 
     */
    public String getDbType();

    /**
     * Returns the Object which is currently bound to the specified variable 
     * name.
     * 
     * @param key  variable name
     * @return     Object bound to the name /or/ null if no such binding exists
     * 
     * @deprecated Use getStackVariable instead
     */
    @Deprecated
    public Object getVariable(String key);
    
    /**
     * Checks if a specific variable is available.
     *
     * @param key  variable name
     * @return     true if the variable is bound, false otherwise
     * 
     * @deprecated Use getStackVariable instead
     */
    @Deprecated
    public boolean isVariableAvailable(String key);
    
    /**
     * Gets the stack variable.
     * This method searches the parent stacks for the variable given in the
     * key.
     */
    public MocaValue getStackVariable(String key);

    /**
     * Gets the stack variable.
     * 
     * @param searchParents if true then it searches the parent stacks for a 
     * parent value
     */
    public MocaValue getStackVariable(String key, boolean searchParents);

    /**
     * Returns the value of the specified system variable.
     *
     * @param key     variable name
     * @return  
     * variable value or null if the variable does not exist
     */
    public String getSystemVariable(String key);
    
    /**
     * Puts the value of the specified system variable.
     * 
     * Note: This changes the value of the system variable for the entire
     * MOCA system. This will only take affect in a user or query
     * this MOCA context is creating subsequent to this call.
     *
     * @param key     variable name
     * @param value   variable value
     */
    public void putSystemVariable(String key, String value);
    
    /**
     * Removes the specified system variable. The variable is removed from the
     * core MOCA system not just the local context, so subsequent users will
     * not have this system variable available.
     *
     * @param key     variable name
     */
    public void removeSystemVariable(String key);

    /**
     * This method gets the setting for a particular attribute. If the attribute
     * is not set it returns null.
     * 
     * @param name name of atrribute in which value wanna get
     * @return String is the value of the attribute
     */
    public String getRegistryValue(String name);
    
    /**
     * This method gets the setting for a particular attribute. If the attribute
     * is not set it returns null.
     * 
     * @param name name of atrribute in which value wanna get
     * @param ignoreUserSettings if true will ignore any user specific settings
     * @return String is the value of the attribute
     */
    public String getRegistryValue(String name, boolean ignoreUserSettings);
    
    /**
     * Enlist a resource to be managed by MOCA's transaction. Typically this is
     * done at a low level from the MOCA server, but in some cases an XAResource
     * cannot get into the Transaction Manager any other way than through this
     * method (ex: XA capable FTP).
     * <p>
     * This method should only be called for resources joining the current
     * transaction.
     * 
     * @param xaResource the resource to enlist in the transaction
     * @throws MocaException
     *             encounter an error in managing the resource (Ex: transaction
     *             is rolled back)
     */
    public void enlistResource(XAResource xaResource) throws MocaException;
    
    /**
     * Executes a MOCA command and returns the results.
     * 
     * @param aCmd        user command (i.e., "list users where loc_id = ... etc ...")
     * @return            MocaResults object
     */    
    public MocaResults executeCommand(String aCmd) throws MocaException;

    /**
     * Executes a MOCA command and returns the results.
     * 
     * @param aCmd        user command (i.e., "list users where loc_id = ... etc ...")
     * @return            MocaResults object
     */    
    public MocaResults executeInline(String aCmd) throws MocaException;

    /**
     * Executes a MOCA command and returns the results.
     * 
     * @param aCmd        user command (i.e., "list users where loc_id = ... etc ...")
     * @param argMap      map containing arguments
     * @return            MocaResults object
     */
    public MocaResults executeCommand(String aCmd, 
            Map<String, ?> argMap) throws MocaException;
  
    /**
     * Executes a MOCA command and returns the results.
     * 
     * @param aCmd        user command (i.e., "list users where loc_id = ... etc ...")
     * @param argMap      map containing arguments
     * @return            MocaResults object
     */
    public MocaResults executeInline(String aCmd, 
            Map<String, ?> argMap) throws MocaException;

    /**
     * Executes a MOCA command and returns the results.
     * Note that for MOCA arguments with list values the name of the list
     * argument is prepended to each list element value, delimited by a period.
     * Example - For argument 'userlist', the following command:
     * 
     *   "clear list user loc_id... where usr_id = '%userlist.usr_id%'"
     *   
     * Would be executed for each member of the argument userlist, e.g.,
     * assuming userlist contained "joe", "bob", and "sammy":
     * 
     *   "clear list user loc_id... where usr_id = 'joe'"
     *   "clear list user loc_id... where usr_id = 'bob'"
     *   "clear list user loc_id... where usr_id = 'sammy'"
     * 
     * The clear list example is contrived, but the idea is that you can iterate
     * through a list of values using a single command string.
     * 
     * @param aCmd        user command (i.e., "list contact where loc_id = ... etc ...")
     * @param listArgs    list of arguments
     * @return            MocaResults object
     */
    public MocaResults executeCommand(String aCmd, 
        MocaArgument... listArgs) throws MocaException;

    /**
     * Executes a MOCA command and returns the results.
     * Note that for MOCA arguments with list values the name of the list
     * argument is prepended to each list element value, delimited by a period.
     * Example - For argument 'userlist', the following command:
     * 
     *   "clear list user loc_id... where usr_id = '%userlist.usr_id%'"
     *   
     * Would be executed for each member of the argument userlist, e.g.,
     * assuming userlist contained "joe", "bob", and "sammy":
     * 
     *   "clear list user loc_id... where usr_id = 'joe'"
     *   "clear list user loc_id... where usr_id = 'bob'"
     *   "clear list user loc_id... where usr_id = 'sammy'"
     * 
     * The clear list example is contrived, but the idea is that you can iterate
     * through a list of values using a single command string.
     * 
     * @param aCmd        user ased command (i.e., "list contact where loc_id = ... etc ...")
     * @param listArgs    list of arguments
     * @return            MocaResults object
     */
    public MocaResults executeInline(String aCmd, 
        MocaArgument... listArgs) throws MocaException;

    /**
     * Logs an error message to the session log file.
     * 
     * @param msg         error message
     * 
     * @deprecated Use the trace methods instead.
     */
    @Deprecated
    public void logError(String msg);
    
    /**
     * Logs an warning message to the session log file.
     *
     * @param msg         warning message
     * 
     * @deprecated Use the trace methods instead
     */
    @Deprecated
    public void logWarning(String msg);

    /**
     * Logs an informational message to the session log file.
     *
     * @param msg         informational message
     * 
     * @deprecated Use the trace methods instead
     */
    @Deprecated
    public void logInfo(String msg);
    
    /**
     * Logs an debug message to the session log file.
     * 
     * @param msg         debug message
     * 
     * @deprecated Use the trace methods instead
     */
    @Deprecated
    public void logDebug(String msg);
    
    /**
     * Logs an update message to the session log file. This provides
     * informational message from an update type command.
     * 
     * @param msg update message
     * @deprecated Use the trace methods instead
     */
    @Deprecated
    public void logUpdate(String msg);
    
    /**
     * Sends a message to the MOCA trace file at the specified trace level.
     * If the given trace level is not currently active the trace message
     * will <i>not</i> be logged.
     * 
     * @param key trace level
     * @param msg the message to trace
     */
    public void trace(int key, String msg);
    
    /**
     * Sends a message to the MOCA trace file at a tracelevel 
     * of STD_TRACE_FLAG (1).
     * 
     * @param msg the message to trace
     */
    public void trace(String msg);
    
    /**
     * Checks to see if tracing is turned on for a given level.
     * 
     * @param traceLevel the level to check.
     * @return {@code true} if tracing for the given level is enabled, 
     * {@code false} otherwise.
     */
    public boolean traceEnabled(int traceLevel);
    
    /**
     * Sets the current trace level given an integer.
     * 
     * @param traceLevel int corresponding to the trace level.
     */
    public void setTraceLevel(int traceLevel);

    /**
     * Sets the current trace level given a string representation of the
     * trace level desired.  Valid values are:
     * None, Default, General, Detail, Dump, Pauses, Delays, Transaction.
     * 
     * @param traceLevel a string corresponding to a valid trace level.
     */
    public void setTraceLevel(String traceLevel);
    
    /**
     * Copies all trace contents from the standard MOCA trace file
     * to another file location/name.
     *
     * @param fileName  file name to copy the trace to
     */
    public void setTraceFile(String fileName);
    
    /**
     * Copies all trace contents from the standard MOCA trace file
     * to another file location/name.
     *
     * @param fileName  file name to copy the trace to
     * @param append true, and the contents will be appended to
     * the new file, false if the new file will be overwritten.
     */
    public void setTraceFile(String fileName, boolean append);
    
    /**
     * Remove an object from the current {@code Transaction} contents 
     * given the attribute's unique name.
     * <p>
     * When running inside a {@code Transaction}, calling this method, allows 
     * you to remove any attribute with the given name from the 
     * {@link Transaction} contents. If the attribute does not exist
     * this method does nothing.
     * </p>
     * 
     * @param name the name of the attribute you wish to remove
     */
    public void removeTransactionAttribute(String name);
    
    /**
     * Retrieve an object given an attribute's unique name from the current 
     * {@link Transaction} contents.
     * <p>
     * When running inside a {@link Transaction}, calling this method, allows 
     * you to store a value explicitly to the current {@link Transaction}, 
     * so that service requests that will execute in the scope of the given
     * transaction can access the value for the duration of the 
     * {@link Transaction}. The attributes are removed from the 
     * {@link Transaction} contents when the transaction completes.
     * </p>
     * 
     * @param name the name of the attribute you wish to retrieve
     * @return The attribute mapping to the passed in key, if it exists, 
     * {@code null} otherwise.
     */
    public Object getTransactionAttribute(String name);

    /**
     * Store an object explicitly to the current {@code Transaction} contents 
     * given an attribute's unique name.
     * <p>
     * When running inside a {@code Transaction}, calling this method, allows 
     * you to store a value explicitly to the current {@code Transaction}, 
     * so that service requests that will execute in the scope of the given
     * transaction can access the value for the duration of the 
     * {@code Transaction}. The attributes are removed from the 
     * {@code Transaction} contents when the transaction completes.
     * </p>
     * 
     * @param name the name of the attribute you wish to set
     * @param value the value to set the attribute to
     */
    public void setTransactionAttribute(String name, Object value);
    
    /**
     * Remove an object from the local User session contents.
     * <p>
     * When running inside a {@code Query}, calling this method, allows you to
     * remove any attribute with the given name from the user session contents.
     * If the attribute does not exist this method does nothing.
     * </p>
     * 
     * @param name the name of the attribute you wish to set
     * @deprecated Seeveral issues with the session in a distributed environment
     * make it impossible to <u>truely</u> have anything persist along the
     * on going session so this method should not be used.  Instead use other 
     * more targeted methods like removeRequestAttribute() or 
     * removeTransactionAttribute() and avoid this method.
     */
    @Deprecated
    public void removeSessionAttribute(String name);

    /**
     * Retrieve an object given an attribute's unique name from the local 
     * User session contents.
     * <p>
     * When running inside a {@code Query}, calling this method, allows you to
     * store a value explicitly to the current User session, so that queries 
     * and transactions that are part of the current session have access to this
     * attribute value.
     * </p>
     * 
     * @param name the name of the attribute you wish to retrieve
     * @return The attribute mapping to the passed in key, if it exists, 
     * {@code null} otherwise.
     * @deprecated Seeveral issues with the session in a distributed environment
     * make it impossible to <u>truely</u> have anything persist along the
     * on going session so this method should not be used.  Instead use other 
     * more targeted methods like getRequestAttribute() or getTransactionAttribute()
     * and avoid this method.  This method also does not work in Embedded
     * mode or for sessions created Embedded, and may throw an exception in
     * high availablity environments.
     * @throws com.belberen.moca.user.SessionException If running in a high
     * availabilty environment
     */
    @Deprecated
    public Object getSessionAttribute(String name);

    /**
     * Store an object explicitly to the current User session contents identified
     * by a unique name.
     * <p>
     * When running inside a {@code Query}, calling this method, allows you to
     * store a value explicitly to the current User session, so that queries 
     * and transactions that are part of the current session have access to this
     * attribute value.
     * </p>
     * 
     * @param name the name of the attribute that identifies the value
     * @param value the value to set the attribute to
     * @deprecated Several issues with the session in a distributed environment
     * make it impossible to <u>truely</u> have anything persist along the
     * on going session so this method should not be used.  Instead use other 
     * more targeted methods like setRequestAttribute() or setTransactionAttribute()
     * and avoid this method.  This method also does not work in Embedded
     * mode or for sessions created Embedded, and may throw an exception in
     * high availablity environments.
     * @throws com.belberen.moca.user.SessionException If running in a high
     * availabilty environment
     */
    @Deprecated
    public void setSessionAttribute(String name, Object value);
    
    /**
     * Remove an object from the local Request attributes contents.
     * This can be used to remove any attribute with the given name that exists. 
     * If the attribute does not exist this method does nothing.
     * 
     * @param name the name of the attribute you wish to remove
     */
    public void removeRequestAttribute(String name);

    /**
     * Retrieve an object given an attribute's unique name from the local 
     * Request contents.
     * Calling this method, allows you to retrieve a value explicitly from the 
     * current Request.
     * 
     * @param name the name of the attribute you wish to retrieve
     * @return The attribute mapping to the passed in key, if it exists, 
     * {@code null} otherwise.
     */
    public Object getRequestAttribute(String name);

    /**
     * Store an object explicitly to the Request contents identified
     * by a unique name.
     * Calling this method, allows you to store a value explicitly to the current
     * Request, so that queries and packages that are part of the current Request
     * have access to this attribute value.
     * 
     * @param name the name of the attribute that identifies the value
     * @param value the value to set the attribute to
     */
    public void setRequestAttribute(String name, Object value);
    
    /**
     * Associates a {@code TransactionHook} to this {@link MocaContext}.
     * This {@code TransactionHook} will be run when the MOCA services 
     * framework has reached a point at which it should run any such hooks.
     * 
     * <p>Note, the user of the API is responsible for keeping track of 
     * and calling the appropriate method and handling any Exceptions.
     * 
     * @param hook The {@link TransactionHook} to associate to this context.
     */
    public void addTransactionHook(TransactionHook hook);
    
    /**
     * Issues a commit for the current 
     * {@link TransactionManager transaction}. This is equivalent to using
     * {@code commit} in the MOCA <i>cmdfld</i>.
     * 
     * <p>If a commit causes problems, users should throw an appropriate 
     * non-transient Exception. An uncaught exception will cause all of a
     * service execution to rollback <i>and</i> any commands up the stack
     * will perform a {@link #rollback()}.
     * 
     * @throws MocaException if an exception occurs in the course of running
     * the command.
     */
    public void commit() throws MocaException;
    
    /**
     * Issues a rollback for the current {@link TransactionManager}. 
     * This is equivalent to using {@code rollback} in the MOCA 
     * <i>cmdfld</i>.
     * @throws MocaException if an exception occurs while rolling back
     */
    public void rollback() throws MocaException;
    
    /**
     * Get's a new EditableResults instance to create data to return back to
     * MOCA. This instance should be returned back at the end of the services 
     * code. 
     * <p>
     * @return New instance of results
     */
    public EditableResults newResults();
    
    /**
     * Returns the arguments passed into this command, range, statement or 
     * transaction. This does not include currency arguments.
     * <p>
     * Notes: The order of these is not specified.
     * @return Array of Moca Arguments passed into the service
     */
    public MocaArgument[] getArgs();
    
    /**
     * Returns the arguments passed into this command, range, statement or 
     * transaction.
     * <p>
     * Notes: The order of these is not specified.
     * @param includecurr Boolean value of whether or not to include currency 
     * arguments in the array.
     * @return Array of Moca Arguments passed into the service
     */
    public MocaArgument[] getArgs(boolean includecurr);
    
    /**
     * Returns those results from the context's result-value stack.
     * Using an index of zero returns the results of the current
     * command (which are in the process of being built of course).  This method allows advanced
     * access to results built along the way, which is useful when utilizing 
     * complex MOCA scripting constructs such as the {@code TRIGGER} statement
     * in scripts and other similar constructs.  This feature is most likely not
     * needed in most cases.
     * <p>Note that certain cases this method may return {@code null}, for example 
     * during a RANGE execution, as not all previous sub-command results are still
     * available at the time a fork is spawned from the parent.  It is 
     * recommended to test this method for null during development if you intend
     * to manipulate <u>Note even though the history stack may be available at
     * a given point in MOCA scripts, it need not necessarily remain so over 
     * different mediums (SQL, C Service, Java Service, etc) and to that end bind
     * variables should be used in all cases over this mechanism.
     * </p>
     * @param history Index of results history to be obtained.
     * @return The requested MocaResults, or {@code null} if history is not
     * available.
     * NOT TO BE USED IN PRODUCTION CODE
     */
    public MocaResults getLastResults(int history);
    
    /**
     * Executes a command against the database. Allows direct access to SQL 
     * queries.
     * @param sql The SQL string to be run.
     * @param argMap A map of argument tokens to objects.
     * @return MocaResults results returned from the SQL statement executed.
     * @throws MocaException
     */
    public MocaResults executeSQL(String sql,
            Map<String, ?> argMap) throws MocaException;

    /**
     * Executes a command against the database. Allows direct access to SQL 
     * queries.
     * @param sql The SQL string to be run.
     * @param listArgs A list of arguments to put in bind variables.
     * @return MocaResults results returned from the SQL statement executed.
     * @throws MocaException
     */
    public MocaResults executeSQL(String sql,
            MocaArgument... listArgs) throws MocaException;
    
    /**
     * Returns the DatabaseTool associated with this {@link MocaContext}.
     * @return The DatabaseTool associated with this {@link MocaContext}.
     */
    public DatabaseTool getDb();
}
