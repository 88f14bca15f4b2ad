/*
 * Carries a session ID and a status string as a custom remote-protocol message; the custom type
 * code goes to the base message, and both values are fixed at construction.
 */
package com.belberen.moca.mad.custom;

import com.belberen.mad.remote.protocol.MadMessageCustom;

public class ExecutorStatusMessage extends MadMessageCustom {

    private final String _sessionId;
    private final String _status;

    public ExecutorStatusMessage(int customType, String sessionId, String status) {
        super(customType);
        _sessionId = sessionId;
        _status = status;
    }
    
    public String getSessionId() {
        return _sessionId;
    }
    
    public String getStatus() {
        return _status;
    }

}
