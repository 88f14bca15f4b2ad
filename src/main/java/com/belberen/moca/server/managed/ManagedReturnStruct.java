/*
 * Holds the outcome of one managed function call (error code, serialized result bytes, message and
 * argument string), set once in the constructor and read through getters.
 */
package com.belberen.moca.server.managed;

public class ManagedReturnStruct {

    public ManagedReturnStruct(int errorCode, byte[] results, String message,
        String args) {
        super();
        this._errorCode = errorCode;
        this._results = results;
        this._message = message;
        this._args = args;
    }

    public String getArgs() {
        return _args;
    }
    
    public byte[] getResults() {
        return _results;
    }
    
    public String getMessage() {
        return _message;
    }

    /**
     * ManagedProcess.callFunction treats any non-zero value as failure.
     */
    public int getErrorCode() {
        return _errorCode;
    }
    
    private final String _args;
    private final byte[] _results;
    private final String _message;
    private final int _errorCode;
}
