package com.belberen.moca.server.exec;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaValue;
import com.belberen.moca.RowIterator;
import com.belberen.moca.server.CommandInterceptor;
import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.DBType;
import com.belberen.moca.server.dispatch.MessageResolver;
import com.belberen.moca.server.legacy.NativeLibraryAdapter;
import com.belberen.moca.server.managed.ManagedLibraryAdapter;
import com.belberen.moca.server.profile.CommandPath;
import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.Trigger;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The ServerContext interface represents the current context in which commands
 * are executed.
 * The session for a user can be obtained via {@link #getSession()}.
 * The ServerContext additionally contains stack levels which deal with
 * the current command execution and results being executed on the stack.
 * In addition to the stack levels the server context also contains the
 * transaction manager. 
 */
public interface ServerContext extends ArgumentSource {
    /**
     * Gets the MocaContext used for components running in this ServerContext.
     * 
     * @return the MocaContext with this ServerContext in it.
     */
    MocaContext getComponentContext();
    
    /**
     * Gets the current transaction manager for this ServerContext.
     * 
     * @return the current TransactionManager.
     */
    public TransactionManager getTransactionManager();
    
    /**
     * Allocates a new {@link EditableResults} for use in a command or script.
     * 
     * @return a newly allocated EditableResults.
     */
    public EditableResults newResults();
    
    /**
     * Pops execution off the stack.
     * 
     * @param clearError
     *            <code>true</code> if this method should clear the current
     *            error as part of popping the stack
     * 
     */
    public void popStack(boolean clearError);
    
    /**
     * Pushes execution onto the stack.
     */
    public void pushStack();
    
    /**
     * Sets the columns for the current stack frame from the {@link MocaResults}
     * 
     * @param results
     *            the results
     */
    public void setColumns(MocaResults results);
    
    /**
     * Sets the current row for the current stack frame from the
     * {@link RowIterator}
     * 
     * @param rows
     *            the RowIterator
     */
    public void setRow(RowIterator rows);
    
    /**
     * Sets the current executing command.
     * 
     * @param command the command that was run within the stack level
     */
    public void setCommand(ExecutableComponent command);
    
    /**
     * Clears the command arguments for the current stack frame.
     */
    public void clearArgs();
    
    /**
     * Adds a command argument to the stack frame.
     * @param name the name of the argument.
     * @param operator the argument operator.
     * @param val the argument value.
     */
    public void addArg(String name, MocaOperator operator, MocaValue val);
    
    /**
     * Gets the last error set during execution.
     * 
     * @return the MocaException of the last encountered error, or null
     *         if no error has been set.
     */
    public MocaException getLastError();
    
    /**
     * Sets the current error.
     * 
     * @param exc the error
     */
    public void setError(MocaException exc);
    
    /**
     * In some case there can be commands which set the error state, but still
     * return results, this method sets the error state to match the current
     * results.
     */
    public void fixErrorState();
    
    /**
     * Gets the current stack level.
     * 
     * @return the stack level.
     */
    public StackLevel getStackLevel();
    
    
    /**
     * Gets a MOCA variable from a specific level.
     * 
     * @param name
     *            the name of the variable to retrieve
     * @param level the level to retrieve the variable from
     * @param directOnly whether only the given level is searched
     * @return the value of the variable
     */
    public MocaValue getVariable(String name, String level, boolean directOnly);
    
    /**
     * Sets a system variable.
     * 
     * @param name
     *            the name of the variable
     * @param value
     *            the value of the variable
     * 
     */
    public void putSystemVariable(String name, String value);
    
    /**
     * Removes a system variable.
     * 
     * @param name
     *            the name of the variable to remove
     */
    public void removeSystemVariable(String name);
    
    
    /**
     * Gets a {@link MocaArgument} of a variable from a specific level.
     * 
     * @param name
     *            the name of the variable to retrieve
     * @param level the level to retrieve the variable from
     * @param strict the strict flag
     * @param matchCase the match case flag
     * 
     * @return the variable as an argument
     */
    public MocaArgument getVariableAsArgument(String name, String level, boolean strict,
        boolean matchCase);
    
    /**
     * Get the value of named registry entry.
     * @param entryName The name of the entry
     * @param local <code>true</code> if the entry should be retrieved for the local
     *            host, <code>false</code> for the general registry
     * 
     * @return The value of the registry entry, or <code>null</code> if the
     *         entry could not be located
     */
    public String getRegistryValue(String entryName, boolean local);
  
   
  /**
   * Removes an attribute from the transaction.
   * 
   * @param name
   *            attribute name.
   */
  public void removeTransactionAttribute(String name);
  
  /**
   * Gets an attribute from the transaction.
   * 
   * @param name
   *            attribute name.
   * 
   * @return The attribute object.
   */
  public Object getTransactionAttribute(String name);
  
  /**
   * Sets an attribute on the transaction.
   * 
   * @param name
   *            attribute name.
   * @param object
   *            attribute instance value.
   */
  public void setTransactionAttribute(String name, Object object);
    
    
    /**
     * Compiles a script.
     * 
     * @param script
     *            The script to compile.
     * @param language
     *            The script language.
     * @return The compiled script.
     * 
     * @throws MocaException  if an exception occurs compiling the script.
     */
    public CompiledScript compileScript(String script, String language)
        throws MocaException;

    /**
     * Executes a SCRIPT.
     * 
     * @param script
     *            the script to execute.
     * @return the Moca results of the script.
     * @throws MocaException
     *             if an error occurs executing the script.
     */
    public MocaResults executeScript(CompiledScript script) throws MocaException;

    /**
     * Evaluates a SCRIPT.
     * 
     * @param script The script to evaluate
     * @return The value of the script.
     * @throws MocaException
     *             if an error occurs evaluating the script.
     */
    public Object evaluateScript(CompiledScript script) throws MocaException;
    
    
    /**
     * Executes SQL using variables from the context.
     * @param sql the SQL statement
     * @return the results
     * @throws MocaException 
     */
    public MocaResults executeSQLWithVars(String sql) throws MocaException;
    
    /**
     * Same as the one-argument form, with the name of the command that issues the SQL passed along
     * as well.
     */
    public MocaResults executeSQLWithVars(String sql, String commandName) throws MocaException;
    
    /**
     * Executes a named command stored in the Moca repository.
     *
     * @param name the name of the command to execute.
     * @param format whether the results should be formatted.
     * @return the results of executing the command.
     * @throws MocaException If an error occurs executing
     *             the command.
     */
    public MocaResults executeNamedCommand(String name, boolean format)
        throws MocaException;

    /**
     * Generic execute method for executing SQL or MOCA commands.
     * 
     * @param command the sql or moca command
     * @param args the arguments associated to the command
     * @param isRemote whether the command should be executed remotely
     * @return the results of executing the command or sql
     * @throws MocaException If an error occurs executing
     *             the command.
     */
    public MocaResults executeCommand(String command, Map<String, ?> args,
        boolean isRemote) throws MocaException;  
    
    /**
     * Generic execute method for execution SQL or MOCA commands with
     * remote arguments.
     * 
     * @param command the sql or moca command
     * @param args the arguments associated to the command
     * @param remoteArgs the additional remote args that are associated to the command
     * @return the results of executing the command or sql
     * @throws MocaException If an error occurs executing
     *             the command.
     */
    public MocaResults executeCommandWithRemoteContext(String command,
        Collection<MocaArgument> args, Collection<MocaArgument> remoteArgs) 
            throws MocaException;
    
    /**
     * Executes a command remotely.
     * 
     * @param remoteDefinition the remote definition
     * @param command the command to execute.
     * @return the results of executing the command.
     * @throws MocaException If an error occurs executing
     *             the command.
     */
    public MocaResults executeRemote(String remoteDefinition, String command)
        throws MocaException;
    
    
    /**
     * Executes a command in a parallel context.
     * 
     * @param commandText
     *            a string representing a list of MOCA commands.
     * @param contextId
     *            the id of the context to use.
     * @param startNewThread
     *            whether a new thread should be started.
     * @return Results from the last command.
     * @throws MocaException If an error occurs executing
     *             a MOCA command.
     */
    public MocaResults executeParallel(String commandText, String contextId, 
        boolean startNewThread) throws MocaException;
    
    /**
     * Commits the active transaction for this ServerContext.
     * @throws MocaException
     */
    public void commit() throws MocaException;
    
    /**
     * Rollbacks the active transaction for this ServerContext.
     * @throws MocaException
     */
    public void rollback() throws MocaException;
    
    /**
     * Returns the type of the currently connected DB.
     * @return the type of the currently connected DB.
     */
    public DBType getDbType();
    
    /**
     * Gets the next value of a sequence.
     * 
     * @param sequenceName
     *            the name of the sequence.
     * 
     * @return the next sequence value.
     */
    public String getNextSequenceValue(String sequenceName)
        throws MocaException;
    
    /**
     * Returns the NativeLibraryAdapter.
     * @return the NativeLibraryAdapter
     * @throws MocaException  if an error occurs.
     */
    public NativeLibraryAdapter getNativeLibraryAdapter()
        throws MocaException;

    /**
     * Returns the adapter that runs managed (.NET) library commands.
     */
    public ManagedLibraryAdapter getManagedLibraryAdapter();
    
    /**
     * Executes a SQL statement with the given bind list.
     */
    public MocaResults executeSQL(String sqlStatement, BindList bind,
        boolean dontCache, boolean includeHeaders) throws SQLException, MocaException;
    
    /**
     * Commits the active transaction for this MOCA context.
     * 
     * @throws SQLException
     */
    public void commitDB() throws SQLException;

    /**
     * Rollbacks the active transaction for this MOCA context.
     * 
     * @throws SQLException
     */
    public void rollbackDB() throws SQLException;

    /**
     * Set a Savepoint in the current transactions for this MOCA context.
     * 
     * @param name
     *            Savepoint name.
     * @throws SQLException
     */
    public void setSavepoint(String name) throws SQLException;
    
    /**
     * Rollbacks the active transaction to a specific Savepoint for this MOCA
     * context.
     * 
     * @param name
     *            Savepoint name.
     * @throws SQLException
     */
    public void rollbackDB(String name) throws SQLException;
    
    /**
     * Closes the server context
     */
    public void close();
    
    /**
     * Sets the current execution status.
     * @param status
     */
    public void setCurrentStatus(ServerContextStatus status);
    
    /**
     * Gets the current execution status.
     * @return the status.
     */
    public ServerContextStatus getCurrentStatus();
    
    /**
     * Returns true if this server context has a keepalive.
     * 
     * @return <code>true</code> if there is a keepalive
     */
    public boolean hasKeepalive();

    /**
     * Clears any error set in the context
     */
    public void clearError();
    
    /**
     * Gets the last statement initiated for DEBUG purposes.
     * @return the last statement initiated.
     */
    public String getLastStatementInitiated();
    
    /**
     * Gets the session context
     * @return the session
     */
    public SessionContext getSession();
    
    /**
     * Gets the resolver used to translate text codes to messages.
     * @return the message resolver
     */
    MessageResolver getMessageResolver();
    
    /**
     * Gives the path of commands currently being executed in this context.
     */
    CommandPath currentCommandPath();
    
    /**
     * Runs a command already resolved from the repository together with the given trigger scripts.
     */
    public MocaResults executeDefinedCommand(Command command,
        List<Trigger> scripts) throws MocaException;

    /**
     * Performs a command lookup to find a named command
     * @param commandName the name of the command
     * @param mustExist <code>true</code> if this command must exist or an exception should be thrown
     * @return the found component or null
     * @throws CommandNotFoundException if the mustExist flag is set and the component is not found
     */
    public ExecutableComponent lookupNamedCommand(String commandName,
        boolean mustExist) throws CommandNotFoundException;
    
    /**
     * Tells whether a transaction exists.
     * @return <code>true</code> if transaction has been created
     */
    public boolean hasTransaction();
    
    /**
     * Logs a debug message.
     * @param message log message
     */
    public void logDebug(Object message);

    /**
     * Gets the current request context used to execute
     * @return the request used for current execution
     */
    public RequestContext getRequest();

    /**
     * This allows the overriding of a command. This will replace
     * executing the command with the given interceptor.
     * @param name the name of the command
     * @param command the interceptor to use for this command
     */
    public void overrideCommand(String name, CommandInterceptor command);

    /**
     * Clear all the overridden commands
     */
    public void clearOverriddenCommands();
    
    /**
     * Sets the database statement timeout for subsequent queries.
     * 
     * @param timeout the timeout
     */
    public void setDbStatementTimeout(int timeout);
}
