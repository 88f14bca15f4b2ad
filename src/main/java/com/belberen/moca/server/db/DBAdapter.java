package com.belberen.moca.server.db;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaException;
import com.belberen.moca.server.db.jdbc.ConnectionPoolStatistics;
import com.belberen.moca.server.db.jdbc.ConnectionStatistics;
import com.belberen.moca.server.exec.ArgumentSource;
import com.belberen.moca.server.profile.CommandPath;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

/**
 * The classes that implement this interface are able to create connections
 * and execute SQL queries against the database in MOCA Style.
 * 
 * This class must be thread-safe.
 */
public interface DBAdapter {
    /**
     * Closes this database adapter.  Normally packages up it's resources and 
     * frees them back to the system.
     * 
     * @throws SQLException Thrown if an error occurs
     */
    public void close() throws SQLException;
    
    /**
     * Execute SQL statement.
     * @param argSource The argument source used for variable substitution
     * @param transaction The transaction (The connection from the transaction)
     * to use when executing or <code>null</code> if a new connection should
     * be used from the pool
     * @param sql The SQL string to execute. Must contain
     * no database specific syntax, such as Oracle-style ":var"
     * substitution variables.
     * @param binds A list of bind variables used for jdbc binding or built-in
     * methods
     * @param bindMode The bind mode to use (which methods to support)
     * @param isMocaTrigger True if this is a MOCA trigger statement
     * @param commandPath The path from the via statements to this statement
     * for profiling
     * @param maxRows The maximum number of results to return. This is result
     * row, not to be confused with receipts.  Use -1 for no limit.
     * @return a data set representing the results of the query
     * @throws SQLException Thrown if an SQL error occurs
     * @throws MocaException Thrown if an error occurs
     */
    public EditableResults executeSQL(
            ArgumentSource argSource,
            MocaTransaction transaction,
            String sql,
            BindList binds,
            BindMode bindMode,
            boolean isMocaTrigger,
            CommandPath commandPath,
            int maxRows
            ) throws SQLException, MocaException;
    
    /**
     * Gets a connection, will return a connection associated to the passed in
     * transaction.  If there is not an existing connection for the transaction
     * one will be created and returned.
     * @param transaction the context's moca transaction with an optional
     * connection to use
     * @param commandPath a path to a command previously executed to get
     * to the current command
     * @return the jdbc connection
     * @throws SQLException if an error occurs while getting the connection
     */
    public Connection getConnection(
            MocaTransaction transaction,
            CommandPath commandPath
            ) throws SQLException;
    
    /**
     * Returns the {@link DBType} this adapter connects to.
     * @return The {@link DBType}
     */
    public DBType getDBType();
    
    /**
     * Get the next sequence number value for the given sequence associated
     * to the transaction.  This will retrieve the value from the database.
     * @param transaction the transaction that should be used to retrieve a
     * connection to the database
     * @param seqTableName the name of the table containing the sequence
     * @param commandPath a path to a command previously executed to get
     * to the current command
     * @return the next sequence value
     * @throws SQLException
     */
    public String getNextSequenceValue(
            MocaTransaction transaction,
            String seqTableName,
            CommandPath commandPath) throws SQLException;


    /**
     * Gets the connection statistics currently held by this {@link DBAdapter}.
     * @return A map containing the statistics per connection
     */
    public Map<Connection, ConnectionStatistics> getConnectionStatistics();

    /**
     * Gets the connection pool statistics currently held by this 
     * {@link DBAdapter}.
     * @return The connection pool statistics
     */
    public ConnectionPoolStatistics getConnectionPoolStatistics();

    /**
     * Creates a new {@link MocaTransaction} for this {@link DBAdapter}.
     * @return a new {@link MocaTransaction}
     */
    public MocaTransaction newTransaction();
    
    /**
     * Logs performance information regarding database statistics for 
     * connections
     */
    public void logPerformance();

    /**
     * The {@link DataSource} for acquiring connections
     */
    public DataSource getDataSource();
}
