package com.belberen.moca.server.db.exceptions;

import com.belberen.moca.exceptions.MocaDBException;

import java.sql.SQLException;

/**
 * Exception to be thrown if the database reports a lock timeout
 *
 */
public class LockTimeoutException extends MocaDBException {
    private static final long serialVersionUID = 2844195966728327350L;
    
    /**
     * Wraps the driver's SQLException so callers can catch lock timeouts separately.
     */
    public LockTimeoutException(SQLException cause) {
        super(cause);
    }
}
