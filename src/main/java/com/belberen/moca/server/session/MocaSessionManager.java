package com.belberen.moca.server.session;

import com.belberen.moca.server.SecurityLevel;
import com.belberen.moca.web.console.Authentication;

import java.util.List;
import java.util.Map;

/**
 * Interface between the ServerSession environment bootstrapping and the
 * SessionManager providing state management between Session Authentication and
 * Session ID tracking. Provides public operations for opening and closing
 * sessions and any state management over that is exposed to the ServerSession
 * class.
 * <p>
 * <b>Example Usage</b>
 * 
 * <pre>
 * MocaSessionManager sessionManager = MocaSessionManagerFactory
 *         .getMocaSessionManager(context);
 * 
 * // NOTE: When Role is null, 'USR' is used automatically.
 * String sessionId = sessionManager.createTracked(&quot;userid&quot;, null,
 *         Collections.EMPTY_MAP, securityLevel);
 * 
 * List&lt;SessionData&gt; sList = sessionManager.getAllSessionData();
 * 
 * SessionToken sessionToken = sessionManager.validate(sessionId);
 * 
 * sessionManager.close(sessionToken);
 * </pre>
 */
public interface MocaSessionManager {

    /**
     * Create a new internally tracked session from a User ID (user), Role,
     * an environment map and a security level.
     * <p>
     * When the <em>role</em> parameter is null,
     * {@link Authentication.Role#USR} is used as the default role.
     * 
     * <pre>
     * // NOTE: When Role is null, 'USR' is used automatically.
     * String sessionId = sessionManager.createTracked(&quot;userid&quot;, null,
     *         Collections.EMPTY_MAP, securityLevel);
     * </pre>
     * 
     * @param userId
     *            The User ID (or User) to be associated with the internally
     *            tracked session.
     * @param role
     *            (Optional) The User Role to be associated with the internally
     *            tracked session.
     * @param env
     *            The environment settings for the new internally tracked
     *            session
     * @param securityLevel
     *            The security level of the new session
     * @return the new Session ID
     */
    public String createTracked(String userId, Authentication.Role role, Map<String, String> env, SecurityLevel securityLevel);
    
    /**
     * Create a new remote session for a User ID (user).
     * 
     * @param userId
     *            The User ID (or User) to be associated with the remote
     *            session.
     * @return the new Session ID
     */
    public String createRemote(String userId);

    /**
     * Validate a valid Session ID as being either an internally tracked
     * SessionId. When valid, return the {@link SessionToken}.
     * 
     * @param sessionId
     * @return {@link SessionToken} for the session that was just validated
     */
    public SessionToken validate(String sessionId);

    /**
     * Get a {@link SessionData} object for a given Session ID.
     */
    public SessionData getSessionData(String sessionId);

    /**
     * Close a session that was previously opened through this Session
     * Manager and has not been closed. When the Session ID is
     * internally tracked, remove it from the list of sessions.
     * 
     * @param token
     *            The {@link SessionToken session token} of a session created
     *            by a previous
     *            {@link MocaSessionManager#createRemote(String) createRemote}
     *            or
     *            {@link MocaSessionManager#createTracked(String, Authentication.Role, Map, SecurityLevel) createTracked}
     *            call.
     */
    public void close(SessionToken token);

    /**
     * Close the session with the provided session ID.
     * 
     * @param sessionId
     *            Session ID to close
     */
    public void close(String sessionId);
    
    /**
     * Get the list of all session data. WARNING: This can be
     * memory intensive depending on the number of sessions and
     * should be used sparingly and only for specific and targeted flows.
     */
    public List<SessionData> getAllSessionData();
}
