/*
 * Implements the default pool listener hooks for JDBC connections. validate runs an optional test
 * query, and reset turns auto commit off and sets a transaction isolation level. initialize and
 * modifyConnectionProperties leave the connection and the properties unchanged.
 */
package com.belberen.moca.server.db.jdbc;

import com.belberen.moca.server.db.nodb.PoolListener;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class DefaultPoolListener implements PoolListener
{
    /**
     * Uses no fixed isolation level, so the first reset records and keeps the connection's own
     * level.
     */
    public DefaultPoolListener(String testTable)
    {
        this(testTable, UNSPECIFIED_TRANSACTION_ISOLATION);
    }

    public DefaultPoolListener(String query, int isolationLevel)
    {
        _defaultIsolationLevel = isolationLevel;
        // Auto commit is never turned on by this listener, because reset always applies this false
        // value.
        _isAutoCommit = false;
        _query = query;
    }

    public void initialize(Connection conn) throws SQLException
    {
        // do nothing
    }

    /**
     * With no query, every connection counts as valid. Otherwise the query runs and one row is
     * read, whether or not a row exists. Any SQLException makes the result false.
     */
    public boolean validate(Connection conn)
    {
        if (_query == null)
        {
            return true;
        }

        Statement s = null;
        ResultSet rs = null;
        try
        {
            s = conn.createStatement();
            rs = s.executeQuery(_query);
            rs.next();
            return true;
        }
        catch (SQLException e)
        {
            return false;
        }
        finally
        {
            // The result set is closed before its statement, and close errors are ignored so they
            // cannot change the validation result.
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
            }
            catch (SQLException e)
            {
                // do nothing
            }
            try
            {
                if (s != null)
                {
                    s.close();
                }
            }
            catch (SQLException e)
            {
                // do nothing
            }
        }
    }

    public void reset(Connection conn) throws SQLException
    {
        // If auto commit is not supposed to be on, make sure it is off
        conn.setAutoCommit(_isAutoCommit);

        // Without a configured isolation level, keep the connection's own one
        if (_defaultIsolationLevel == UNSPECIFIED_TRANSACTION_ISOLATION)
        {
            // The level read from the first connection is stored in the field, so every later
            // reset applies that same level.
            _defaultIsolationLevel = conn.getTransactionIsolation();
        }
        conn.setTransactionIsolation(_defaultIsolationLevel);
    }

    public Properties modifyConnectionProperties(Properties prop,
            String session)
    {
        // Do nothing here
        return prop;
    }

    private boolean _isAutoCommit;
    private int _defaultIsolationLevel;
    private String _query;
}
