/*
 * Immutable value naming who made a web service request, compared on all three fields.
 */
package com.belberen.moca.server.webservices;

import java.util.Objects;

/**
 * Who made a web service request: user id, and the client's user agent and
 * address where known (else null).
 */
public class UserInfo {

    public UserInfo(String userId, String userAgent, String ipAddress) {
        _userId = userId;
        _userAgent = userAgent;
        _ipAddress = ipAddress;
    }

    public String getUserId() {
        return _userId;
    }

    public String getUserAgent() {
        return _userAgent;
    }

    public String getIpAddress() {
        return _ipAddress;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when user ID, user agent and address all match, null matching null;
        // WebServiceProbe keys its per-user counts by this, so one user from two agents or
        // addresses is counted twice.
        if (!(o instanceof UserInfo)) {
            return false;
        }
        UserInfo other = (UserInfo) o;
        return Objects.equals(_userId, other._userId) && Objects.equals(_userAgent, other._userAgent)
            && Objects.equals(_ipAddress, other._ipAddress);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which map keys need.
        return Objects.hash(_userId, _userAgent, _ipAddress);
    }

    private final String _userId;
    private final String _userAgent;
    private final String _ipAddress;
}
