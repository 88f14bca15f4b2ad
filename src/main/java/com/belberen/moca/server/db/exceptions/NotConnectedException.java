package com.belberen.moca.server.db.exceptions;

import com.belberen.moca.exceptions.MocaDBException;

import java.sql.SQLException;

/**
 * Exception to be thrown when the database reports a not connected issue.  
 * This does not indicate that the connection is closed we just no longer
 * believe the connection can communicate to the server.
 */
public class NotConnectedException extends MocaDBException {
    private static final long serialVersionUID = -4009266577500024933L;

    /**
     * The connection may still be open; it is only judged unable to reach the server.
     */
    public NotConnectedException(SQLException cause) {
        super(cause);
    }
}
