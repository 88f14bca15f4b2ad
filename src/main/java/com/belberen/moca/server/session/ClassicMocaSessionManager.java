package com.belberen.moca.server.session;

import com.belberen.moca.web.console.Authentication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stateless session management: nothing is stored, a session is valid when
 * its ID is (signed, trusted); remote sessions do not expire.
 */
public class ClassicMocaSessionManager extends BaseMocaSessionManager {

    public ClassicMocaSessionManager(String myDomain, String[] trustedDomains, String salt) {
        // A window of 0 means remote IDs never expire; legacy unsalted IDs are accepted.
        super(myDomain, trustedDomains, 0, true, salt);
    }

    /**
     * @return what the session ID tells: its user, with role USR and an empty
     *         environment; null for an invalid ID
     */
    @Override
    public SessionData getSessionData(String sessionId) {
        SessionToken token = validate(sessionId);
        // No dates are known without stored state, so created and last-accessed are null.
        return token == null ? null : new SessionData(token.getUserId(), Authentication.Role.USR,
            sessionId, null, Collections.<String, String>emptyMap(), null);
    }

    @Override
    public List<SessionData> getAllSessionData() {
        // Nothing is stored, so the list is always empty.
        return new ArrayList<SessionData>();
    }

    @Override
    protected boolean checkSession(String sessionId) {
        // Any correctly signed tracked ID counts as a live session.
        return true;
    }

    @Override
    protected void saveSession(String sessionId, SessionData data) {
    }

    @Override
    protected void removeSession(String sessionId) {
    }
}
