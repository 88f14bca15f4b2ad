package com.belberen.moca.exceptions;

import com.belberen.moca.MocaException;

import java.sql.SQLException;

public class MocaDBException extends MocaException {

    public static final int UNKNOWN_ERROR_CODE = -2;
    
    private static final long serialVersionUID = 3258132448989821238L;

    public MocaDBException(String message) {
        super(UNKNOWN_ERROR_CODE, message);
    }
    
    public MocaDBException(int code, String message) {
        super(code, message);
    }

    public MocaDBException(SQLException cause) {
        // Vendor SQL error codes are normalised to be non-positive. For example, 2627 becomes
        // -2627, and 0 becomes UNKNOWN_ERROR_CODE.
        super(massageErrorCode(cause.getErrorCode()), cause.getMessage(), cause);
    }
    
    public MocaDBException(int code, String message, SQLException cause) {
        super(code, message, cause);
    }
    
    private static int massageErrorCode(int code) {
        // A zero code is reported as -2 rather than 0, so a driver error never shows up as the
        // code 0.
        if (code == 0) {
            return UNKNOWN_ERROR_CODE;
        } else if (code > 0) {
            // We know the code is positive here so no need to worry about it
            // not round tripping with it's absolute value
            return -code;
        } else {
            return code;
        }
    }
}
