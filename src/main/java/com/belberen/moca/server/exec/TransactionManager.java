package com.belberen.moca.server.exec;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.TransactionHook;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * The TransactionManager interface is used in a {@link ServerContext} to manage
 * a transaction.
 */
public interface TransactionManager {
    /**
     * Registers a hook to be told about this transaction's commit or rollback.
     */
    public void addTransactionHook(TransactionHook hook);
    
    /**
     * Attributes are kept per transaction by name; this returns the stored value or whatever the
     * implementation gives for an unknown name.
     */
    public Object getTransactionAttribute(String attrName);
    
    /**
     * Stores a value under the name for the life of the transaction, replacing any earlier value.
     */
    public void setTransactionAttribute(String attrName, Object attrValue);
    
    /**
     * Removes the named attribute from the transaction.
     */
    public void removeTransactionAttribute(String attrName);
    
    /**
     * Commits at the database connection level and reports failures as SQLException.
     */
    public void commitDB() throws SQLException;

    /**
     * Rolls back at the database connection level and reports failures as SQLException.
     */
    public void rollbackDB() throws SQLException;
    
    /**
     * MOCA-level commit; failures are reported as MocaException.
     */
    public void commit() throws MocaException;

    /**
     * MOCA-level rollback; failures are reported as MocaException.
     */
    public void rollback() throws MocaException;
    
    /**
     * Returns the JDBC connection this transaction uses.
     */
    public Connection getConnection();
    
    /**
     * Rolls back only to the named savepoint, which must first be set with setSavepoint.
     */
    public void rollbackDB(String name) throws SQLException;
    
    /**
     * Returns the type of the currently connected DB.
     * 
     * @return the type as a string.
     */
    public String getDbType();
    
    /**
     * Gets the next value of a sequence.
     * 
     * @param sequenceName
     *            the name of the sequence.
     * 
     * @return the next sequence value.
     */
    public String getNextSequenceValue(String sequenceName) throws MocaException;
    
    /**
     * Marks a point that rollbackDB(String) can later roll back to.
     */
    public void setSavepoint(String name) throws SQLException;
    
    /**
     * Arguments are supplied by name through the map.
     */
    public MocaResults executeSQL(String sqlStatement, Map<String, ?> args)
        throws MocaException;
    
    /**
     * Arguments are supplied as MocaArgument values, either as varargs or as an array.
     */
    public MocaResults executeSQL(String sqlStatement, MocaArgument... args)
        throws MocaException;
}
