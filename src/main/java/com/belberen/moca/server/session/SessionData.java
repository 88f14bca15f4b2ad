/*
 * Holds one session's user, role, ID, environment and creation and last-access dates in final
 * fields with getters only, so a new access time means a new instance. The Infinispan session
 * manager stores these objects as cache values, which is why the class is Serializable.
 */
package com.belberen.moca.server.session;

import com.belberen.moca.util.DateUtils;
import com.belberen.moca.web.console.Authentication;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * What a session manager keeps of a tracked session: its user, role,
 * environment and dates.
 */
public class SessionData implements Serializable {

    public SessionData(String userId, Authentication.Role role, String sessionId,
            Date createdDate, Map<String, String> environment, Date lastAccessedDate) {
        _userId = userId;
        _role = role;
        _sessionId = sessionId;
        _createdDate = DateUtils.copyDate(createdDate);
        // The environment map is stored and returned as passed, without a copy, so whoever holds
        // that map can still change what this object reports.
        _environment = environment;
        _lastAccessedDate = DateUtils.copyDate(lastAccessedDate);
    }

    public String getUserId() {
        return _userId;
    }

    public Authentication.Role getRole() {
        return _role;
    }

    public String getSessionId() {
        return _sessionId;
    }

    public Date getCreatedDate() {
        return DateUtils.copyDate(_createdDate);
    }

    public Map<String, String> getEnvironment() {
        return _environment;
    }

    public Date getLastAccessedDate() {
        return DateUtils.copyDate(_lastAccessedDate);
    }

    private final String _userId;
    private final Authentication.Role _role;
    private final String _sessionId;
    private final Date _createdDate;
    private final Map<String, String> _environment;
    private final Date _lastAccessedDate;

    /**
     * Changing this value makes instances serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 6155853460139452211L;
}
