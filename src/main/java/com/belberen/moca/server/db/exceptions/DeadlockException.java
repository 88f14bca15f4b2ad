package com.belberen.moca.server.db.exceptions;

import com.belberen.moca.exceptions.MocaDBException;

import java.sql.SQLException;

/**
 * Exception to be thrown if the database reports a deadlock
 *
 */
public class DeadlockException extends MocaDBException {
    private static final long serialVersionUID = 2372781227644918214L;

    /**
     * Wraps the driver's SQLException so callers can catch deadlocks separately.
     */
    public DeadlockException(SQLException cause) {
        super(cause);
    }
}
