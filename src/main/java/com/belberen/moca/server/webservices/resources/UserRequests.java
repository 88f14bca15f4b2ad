package com.belberen.moca.server.webservices.resources;

import com.belberen.moca.server.webservices.UserInfo;

/**
 * A simple encapsulation of how many requests each user makes to a particular
 * {@link WebServiceProbe} or {@link WebServiceEndpointProbe}.
 *
 */
public class UserRequests {
    /**
     * The user fields are read through on each call, while the count is fixed when this object is
     * built.
     */
    private final UserInfo _userInfo;
    private final long _requestCount;
    
    /**
     * A null userInfo is accepted, but then getUserId, getUserAgent and getIpAddress throw
     * NullPointerException.
     */
    public UserRequests(UserInfo userInfo, long requestCount) {
        _userInfo = userInfo;
        _requestCount = requestCount;
    }
    
    /**
     * @return The user id which has made requests
     */
    public String getUserId() {
        // Read from userInfo on each call, so it shows that object's current value.
        return _userInfo.getUserId();
    }
    
    /**
     * @return The user agent of the client of the current request, this may not
     *         always be available and thus could be <code>null</code>.
     */
    public String getUserAgent() {
        return _userInfo.getUserAgent();
    }
    
    /**
     * @return The ipAddress of the client of the current request. This may not
     *         always be available and may therefore be <code>null</code>.
     */
    public String getIpAddress() {
        return _userInfo.getIpAddress();
    }
    
    /**
     * @return The total number of requests which this particular user has made
     *         on this endpoint since the server has been up.
     */
    public long getRequestCount() {
        return _requestCount;
    }
}
