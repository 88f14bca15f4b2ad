/*
 * Signals a failed read with code 511; only the message-only form adds the Data Access Error
 * prefix.
 */
package com.belberen.moca.common.dao.exception;

public class DAOReadException extends DAOException {

    private static final long serialVersionUID = 1L;

    public DAOReadException(String message) {
        super(message);
    }

    public DAOReadException(Throwable e) {
        super(e);
    }

    public DAOReadException(String message, Throwable e) {
        super(message, e);
    }

}
