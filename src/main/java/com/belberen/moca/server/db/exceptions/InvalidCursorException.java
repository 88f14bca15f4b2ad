package com.belberen.moca.server.db.exceptions;

import com.belberen.moca.exceptions.MocaDBException;

import java.sql.SQLException;

/**
 * Exception to be thrown if a cursor on the database becomes invalid.
 *
 */
public class InvalidCursorException extends MocaDBException {
    private static final long serialVersionUID = -8999931488524194704L;
    
    /**
     * Wraps the driver's SQLException so callers can catch an invalid cursor separately.
     */
    public InvalidCursorException(SQLException cause) {
        super(cause);
    }
}
