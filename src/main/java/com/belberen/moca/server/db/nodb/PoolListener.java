package com.belberen.moca.server.db.nodb;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This interface defines the methods that need to be made available for a pool
 * listener class. A pool listener is used for managing connections within a
 * connection pool.
 */
public interface PoolListener
{
    /**
     * Constant defined as an int so that the transaction isolation level will
     * be calculated at creation time
     */
    int UNSPECIFIED_TRANSACTION_ISOLATION = -1;
    
    /**
     * This method is called when a new connection is created for the pool.
     * 
     * @param conn New connection
     * @throws SQLException If error occurs
     */
    void initialize(Connection conn) throws SQLException;

    /**
     * This method is called when a connection is returned to the pool.
     * 
     * @param conn Connection returned
     * @return True if no error occurred trying to use the connection
     */
    boolean validate(Connection conn);

    /**
     * This method is called before a connection is taken from the pool to
     * guarantee that it is in a good state to be used.
     * 
     * @param conn Connection to reset in case
     * @throws SQLException if an error occurs trying to reset
     */
    void reset(Connection conn) throws SQLException;

    /**
     * Called when building a new connection pool to allow the listener to
     * perform any special customizations to the connection properties
     * 
     * @param prop Properties to modify
     * @param session session we will be using
     * @return The modified properties list
     */
    Properties modifyConnectionProperties(Properties prop, String session);
}
