/*
 * Wraps a delete failure with code 999, which yields the message "Data Access ErrorUnable to
 * delete data".
 */
package com.belberen.moca.common.dao.exception;

public class DAODeleteException extends DAOException {

    private static final long serialVersionUID = 1L;

    public DAODeleteException(Exception e) {
        super(999, "Unable to delete data", e);
    }
}
