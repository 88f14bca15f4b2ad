package com.belberen.moca.server.session;

/**
 * A session ID that {@link MocaSessionManager#validate(String)} accepted, with
 * the user it was issued to and whether it is tracked or remote.
 */
public class SessionToken {

    /**
     * No field is checked, so a null session ID, user ID or type is stored and returned as given.
     */
    public SessionToken(String sessionId, String userId, SessionType type) {
        _sessionId = sessionId;
        _userId = userId;
        _type = type;
    }

    public String getSessionId() {
        return _sessionId;
    }

    public String getUserId() {
        return _userId;
    }

    public SessionType getType() {
        return _type;
    }

    private final String _sessionId;
    private final String _userId;
    private final SessionType _type;
}
