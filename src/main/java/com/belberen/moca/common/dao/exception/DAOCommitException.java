/*
 * Signals a failed write on DAO save or delete; the message-only form gets the Data Access Error
 * prefix, while the two-argument form keeps the message as is.
 */
package com.belberen.moca.common.dao.exception;

public class DAOCommitException extends DAOException {

    private static final long serialVersionUID = 1L;

    public DAOCommitException(String message) {
        super(message);
    }

    public DAOCommitException(Throwable e) {
        super(e);
    }

    public DAOCommitException(String message, Throwable e) {
        super(message, e);
    }
}
