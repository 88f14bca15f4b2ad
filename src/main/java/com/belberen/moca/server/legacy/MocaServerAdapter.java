package com.belberen.moca.server.legacy;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.profile.CommandPath;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Map;

/**
 * Interface for server calls back into core server
 */
public interface MocaServerAdapter extends MocaTraceAdapter {
    
    /**
     * Executes a sequence of SQL statements
     *
     * @param statements SQL statements to execute
     * @param binds Binds to be used in the statements
     * @param bindAll Bind all elements
     * @param timeout timeout flag
     * @return {@link NativeReturnStruct}
     * @throws RemoteException if a remote error occurs
     */
    public NativeReturnStruct executeSQL(
        String statements,
        BindList binds,
        boolean bindAll,
        boolean timeout)
        throws RemoteException;
    
    /**
     * Returns the current database type
     * @return the database type
     * @throws RemoteException if a remote error occurs
     */
    public int getDBType()
        throws RemoteException;
    
    /**
     * Rollback DB Connection(s) including all associated AppMainLink(s)
     * @throws SQLException if a database error occurs
     * @throws RemoteException if a remote error occurs
     */
    public void rollbackDB()
        throws SQLException, RemoteException;

    /**
     * Set save point on DB Connection(s)
     * @param savepoint marking point for later restoration
     * @throws SQLException if a database error occurs
     * @throws RemoteException if a remote error occurs
     */
    public void setSavepoint(String savepoint)
        throws SQLException, RemoteException;

    /**
     * Rollback to save point on DB Connection(s)
     * @param savepoint marking point for later restoration
     * @throws SQLException if a database error occurs
     * @throws RemoteException if a remote error occurs
     */
    public void rollbackDBToSavepoint(String savepoint)
        throws SQLException, RemoteException;

    /**
     * Commit DB Connection(s) including all associated AppMainLink(s)
     * @throws SQLException if a database error occurs
     * @throws RemoteException if a remote error occurs
     */
    public void commitDB()
        throws SQLException, RemoteException;
    
    /**
     * Retrieves a registry element
     * @param variable Element to retrieve
     * @param assignVal Should the value be returned in the format [var]=[val]
     * @return The value if it exists
     * @throws RemoteException if a remote error occurs
     */
    public String getRegistry(
        String variable,
        boolean assignVal)
        throws RemoteException;

    /**
     * Retrieves an environment element
     * @param name Element to retrieve
     * @return The value if it exists
     * @throws RemoteException if a remote error occurs
     */
    public String getEnvironment(String name)
        throws RemoteException;
    
    /**
     * Puts a value into the environment
     * @param key for lookup
     * @param value to store
     * @throws RemoteException if a remote error occurs
     */
    public void putEnvironment(String key, String value)
        throws RemoteException;
    
    /**
     * Removes a copy from the environment
     * @param key to remove
     * @throws RemoteException if a remote error occurs
     */
    public void removeEnvironment(String key)
        throws RemoteException;
    
    /**
     * Executes a named command
     * @param commandName name of command to be executed
     * @param bindMap Map of bind keys and bind values
     * @param bindAll Bind all elements
     * @return {@link NativeReturnStruct}
     * @throws RemoteException if a remote error occurs
     */
    public NativeReturnStruct executeCommand(
    	String commandName,
    	Map<String, Object> bindMap,
    	boolean bindAll)
    	throws RemoteException;
    	
    /**
     * Retrieves a stack element
     * 
     * @param column Name of column to retrieve
     * @param dtype Type of column to retrieve ('s','f','i','d')
     * @param level Stack level to retrieve
     * @return MocaArgument if it exists, null otherwise
     * @throws RemoteException if a remote error occurs
     */
    public MocaArgument getStackElement(
        String column,
        String dtype,
        boolean level)
        throws RemoteException;

    /**
     * Returns an array, if present, of MocaArguments from the stack
     * @param current Just the current commands elements
     * @return MocaArgument[]
     * @throws RemoteException if a remote error occurs
     */
    public MocaArgument[] getStackArgs(boolean current)
        throws RemoteException;
    
    /**
     * Commit a sql transaction
     * @throws MocaException on error
     * @throws RemoteException if a remote error occurs
     */
    public void commitTx() throws MocaException, RemoteException;
    
    /**
     * Rollback a sql transaction
     * @throws MocaException on error
     * @throws RemoteException if a remote error occurs
     */
    public void rollbackTx() throws MocaException, RemoteException;
        
    /**
     * Returns the next value of the sequence
     * @param seqName Name of the sequence to retrieve the next value from
     * @return Next value from the sequence
     * @throws MocaException on error
     * @throws RemoteException on error
     */
    public String getNextSequenceValue(String seqName)
        throws MocaException, RemoteException;
    
    /**
     * Returns a translated message string
     * @param msgCode to use
     * @return translated message
     */
    public String translateMessage(String msgCode);
    
    /**
     * Returns the current command path representation
     * @return CommandPath for the request
     */
    public CommandPath getCurrentCommandPath();
}
