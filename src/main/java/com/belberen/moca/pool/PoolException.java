/*
 * Exception type for pool failures, such as those thrown by Validator.initialize and reset,
 * carrying an error code, message and optional cause.
 */
package com.belberen.moca.pool;

import com.belberen.moca.MocaException;

public class PoolException extends MocaException {
    private static final long serialVersionUID = -5711037422079833495L;

    public PoolException(int errorCode, String message) {
        super(errorCode, message);
    }
    
    public PoolException(int errorCode, String message, Throwable t) {
        super(errorCode, message, t);
    }
}
