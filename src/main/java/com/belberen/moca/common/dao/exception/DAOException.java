/*
 * The base of the DAO exceptions, which passes an error code and a message up to
 * MocaRuntimeException.
 */
package com.belberen.moca.common.dao.exception;

import com.belberen.moca.MocaRuntimeException;

/**
 * This class represents the base exception for all data access issues. 
 */
public class DAOException extends MocaRuntimeException {
    
    /**
     * The code used by every constructor that takes no explicit code.
     */
    public static final int DAO_GEN_ERROR = 511;

    private static final long serialVersionUID = 1L;

    public DAOException(Throwable t) {
        super(DAO_GEN_ERROR, "Data Access Error", t);
    }
    
    public DAOException(int errorCode, String msg, Throwable t) {
        // The prefix is joined directly, so msg "x" yields "Data Access Errorx".
        super(errorCode, "Data Access Error" + msg, t);
    }
    
    public DAOException(int errorCode, String msg) {
        super(errorCode, "Data Access Error" + msg);
    }
    
    public DAOException(String msg) {
        super(DAO_GEN_ERROR, "Data Access Error" + msg);
    }

    /**
     * Only this constructor keeps msg exactly as given, with no prefix.
     */
    public DAOException(String msg, Throwable t) {
        super(DAO_GEN_ERROR, msg, t);
    }
}
