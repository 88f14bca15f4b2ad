package com.belberen.moca.servlet;

import com.belberen.moca.MocaException;
import com.belberen.moca.server.SecurityLevel;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.LocalSessionContext;
import com.belberen.moca.server.exec.RequestContext;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.exec.SessionType;
import com.belberen.moca.server.session.MocaSessionManager;
import com.belberen.moca.server.session.SessionData;
import com.belberen.moca.web.console.Authentication;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs each web request in a {@link ServerContext} of the signed-in user
 * (the container has signed the user in): the context is bound to the thread,
 * committed when the request succeeds (status below 400), rolled back
 * otherwise, and closed. The user's tracked session, created through the
 * {@link MocaSessionManager} on the first request of an HTTP session, is
 * closed with the HTTP session; its ID is the context's session ID and its
 * variable USR_ID is the user.
 */
public class ServerContextFilter implements Filter, HttpSessionListener {

    /**
     * This is the HTTP session attribute holding the tracked session ID; sessionDestroyed reads it
     * to close that session.
     */
    public static final String SESSION_ID_ATTRIBUTE = "moca.session-id";

    public ServerContextFilter(ServerContextFactory factory, MocaSessionManager sessions) {
        _factory = factory;
        _sessions = sessions;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        String userId = request.getRemoteUser();
        LocalSessionContext session = new LocalSessionContext(trackedSession(request, userId),
            SessionType.WEBSERVICE);
        session.putVariable("USR_ID", userId);
        ServerContext context = _factory.newContext(new RequestContext(), session);
        ServerUtils.setCurrentContext(context);
        // The finally block rolls back every outcome in which this is still false: a status of 400
        // or above, an exception from the chain, or a failing commit.
        boolean committed = false;
        try {
            chain.doFilter(req, res);
            // A response of 400 or above counts as a failure even when the chain returns normally,
            // so error responses leave no changes behind.
            if (((HttpServletResponse) res).getStatus() < 400) {
                context.commit();
                committed = true;
            }
        }
        catch (MocaException e) {
            throw new ServletException(e);
        }
        finally {
            // A failed rollback is only logged, so it cannot replace an exception already in
            // flight. The inner finally still closes the context and unbinds it.
            try {
                if (!committed) {
                    context.rollback();
                }
            }
            catch (MocaException e) {
                _logger.warn("Rollback of the request failed", e);
            }
            finally {
                context.close();
                ServerUtils.removeCurrentContext();
            }
        }
    }

    /**
     * @return the ID of the user's tracked session in this HTTP session; a new
     *         one when there is none, it has gone (expired) or it is another
     *         user's. Reading it refreshes its last-accessed time.
     */
    private String trackedSession(HttpServletRequest request, String userId) {
        // getSession() creates the HTTP session when there is none, so every filtered request has
        // one to hold the tracked session ID.
        HttpSession http = request.getSession();
        String sessionId = (String) http.getAttribute(SESSION_ID_ATTRIBUTE);
        SessionData data = sessionId == null ? null : _sessions.getSessionData(sessionId);
        if (data != null && data.getUserId().equals(userId)) {
            return sessionId;
        }
        // The tracked session belongs to another user, for example after a new sign-in in the same
        // HTTP session. It is closed before a replacement is created.
        if (data != null) {
            _sessions.close(sessionId);
        }
        // The role is fixed when the tracked session is created. A role change for the same user
        // keeps the old session while it lasts.
        Authentication.Role role = request.isUserInRole(Authentication.Role.ADMIN.name())
            ? Authentication.Role.ADMIN : Authentication.Role.USR;
        sessionId = _sessions.createTracked(userId, role,
            Collections.singletonMap("USR_ID", userId), SecurityLevel.PUBLIC);
        http.setAttribute(SESSION_ID_ATTRIBUTE, sessionId);
        return sessionId;
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent event) {
        // This ties the tracked session's life to the HTTP session. A session that never passed
        // the filter has no attribute and is skipped.
        String sessionId = (String) event.getSession().getAttribute(SESSION_ID_ATTRIBUTE);
        if (sessionId != null) {
            _sessions.close(sessionId);
        }
    }

    @Override
    public void sessionCreated(HttpSessionEvent event) {
    }

    @Override
    public void init(FilterConfig config) {
    }

    @Override
    public void destroy() {
    }

    private final ServerContextFactory _factory;
    private final MocaSessionManager _sessions;
    private static final Logger _logger = LogManager.getLogger(ServerContextFilter.class);
}
