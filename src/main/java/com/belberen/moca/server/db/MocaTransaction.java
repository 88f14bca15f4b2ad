package com.belberen.moca.server.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * The database side of a MOCA transaction: the one connection its statements
 * run on (opened, without auto-commit, when first needed) and its savepoints.
 */
public class MocaTransaction {

    public MocaTransaction(DataSource dataSource) {
        _dataSource = dataSource;
    }

    /**
     * @return the transaction's connection, opened on the first call
     */
    public synchronized Connection getConnection() throws SQLException {
        // A transaction that runs no SQL never takes a connection from the pool.
        if (_connection == null) {
            Connection conn = _dataSource.getConnection();
            // Auto-commit is off, so statements stay uncommitted until commit or rollback.
            conn.setAutoCommit(false);
            _connection = conn;
        }
        return _connection;
    }

    public synchronized void setSavepoint(String name) throws SQLException {
        // Setting a name again replaces the earlier savepoint of that name.
        _savepoints.put(name, getConnection().setSavepoint(name));
    }

    /**
     * A savepoint stays known after a rollback to it, so it can be rolled back to again.
     */
    public synchronized void rollback(String savepoint) throws SQLException {
        Savepoint point = _savepoints.get(savepoint);
        if (point == null) {
            throw new SQLException("Savepoint " + savepoint + " was not set");
        }
        _connection.rollback(point);
    }

    public synchronized void commit() throws SQLException {
        // Savepoints end with the transaction. The connection stays open for the next one.
        _savepoints.clear();
        if (_connection != null) {
            _connection.commit();
        }
    }

    public synchronized void rollback() throws SQLException {
        _savepoints.clear();
        if (_connection != null) {
            _connection.rollback();
        }
    }

    /**
     * Rolls back what is left and closes the connection.
     */
    public synchronized void close() throws SQLException {
        if (_connection != null) {
            try {
                // The rollback must come first because closing a pooled connection commits it,
                // which would keep unfinished work.
                _connection.rollback();
            }
            finally {
                // finally makes sure the connection is closed even when the rollback fails.
                // Nulling it makes a second close do nothing.
                _connection.close();
                _connection = null;
                _savepoints.clear();
            }
        }
    }

    private final DataSource _dataSource;
    private final Map<String, Savepoint> _savepoints = new HashMap<String, Savepoint>();
    private Connection _connection;
}
