/*
 * A database error for unique constraint violations that always carries code -1.
 */
package com.belberen.moca.exceptions;

import java.sql.SQLException;

public class UniqueConstraintException extends MocaDBException {
    
    private static final long serialVersionUID = 3258132448989821238L;
    public static final int CODE = -1;
    public UniqueConstraintException(String msg) {
        super(CODE, msg);
    }
    public UniqueConstraintException(SQLException cause) {
        // Keeps the driver's message and cause, but replaces the driver's error code with -1.
        super(CODE, cause.getMessage(), cause);
    }
}
