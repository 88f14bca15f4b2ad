package com.belberen.moca.server.session.dao;

import com.belberen.moca.dao.GenericDAO;
import com.belberen.moca.server.session.UserAuthentication;

/**
 * Data access for the tracked sessions (moca_user_auth), keyed by session ID.
 */
public interface UserAuthenticationDAO extends GenericDAO<UserAuthentication, String> {

    /**
     * @param sessionId the session ID
     * @return true if a session with this ID is stored
     */
    public boolean exists(String sessionId);

    /**
     * Deletes the session with this ID; nothing happens when none is stored.
     * @param sessionId the session ID
     */
    public void delete(String sessionId);
}
