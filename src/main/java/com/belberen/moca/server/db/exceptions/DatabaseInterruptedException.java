package com.belberen.moca.server.db.exceptions;

import com.belberen.moca.exceptions.MocaDBException;

import java.sql.SQLException;

/**
 * Exception to be thrown if the database interrupted the killed the thread
 *
 */
public class DatabaseInterruptedException extends MocaDBException {
    private static final long serialVersionUID = 4782305869573654932L;

    /**
     * Wraps the driver's SQLException so callers can tell an interrupted database call apart.
     */
    public DatabaseInterruptedException(SQLException cause) {
        super(cause);
    }
}
