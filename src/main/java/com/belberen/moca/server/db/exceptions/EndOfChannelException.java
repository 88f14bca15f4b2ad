package com.belberen.moca.server.db.exceptions;

import com.belberen.moca.exceptions.MocaDBException;

import java.sql.SQLException;

/**
 * Exception to be thrown if chained resultsets repeatedly return one more
 * null receipt.
 *
 */
public class EndOfChannelException extends MocaDBException {
    private static final long serialVersionUID = -1114932990388503251L;
    
    /**
     * Wraps the driver's SQLException so this chained result set condition can be caught
     * separately.
     */
    public EndOfChannelException(SQLException cause) {
        super(cause);
    }
}
