package com.belberen.moca.servlet;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.client.FlatResultsEncoder;
import com.belberen.moca.client.HttpMocaConnection;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.LocalSessionContext;
import com.belberen.moca.server.exec.RequestContext;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.exec.SessionType;
import com.belberen.moca.server.session.MocaSessionManager;
import com.belberen.moca.server.session.SessionToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * The server side of {@link HttpMocaConnection}: runs the posted command text
 * in a context of the user of the session ID the call carries, accepted only
 * through {@link MocaSessionManager#validate} (401 otherwise), commits when it
 * succeeds (closing the context rolls back the rest). The answer carries the status (0
 * or the error code) and the results in the flat results format, or the
 * error's message.
 */
public class RemoteCommandServlet extends HttpServlet {

    public RemoteCommandServlet(ServerContextFactory factory, MocaSessionManager sessions) {
        _factory = factory;
        _sessions = sessions;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        // If validate does not accept the header value (null result), the call ends with 401
        // before the body is read or a context is created.
        SessionToken token = _sessions.validate(request.getHeader(HttpMocaConnection.SESSION_HEADER));
        if (token == null) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Invalid session ID");
            return;
        }
        String command = IOUtils.toString(request.getInputStream(), StandardCharsets.UTF_8);
        // USR_ID comes from the validated token, never from the request, so the command runs only
        // as the session's own user.
        LocalSessionContext session = new LocalSessionContext(token.getSessionId(), SessionType.CLIENT);
        session.putVariable("USR_ID", token.getUserId());
        ServerContext context = _factory.newContext(new RequestContext(), session);
        // The finally block always removes the thread binding, so a pooled thread does not carry
        // this context into a later request.
        ServerUtils.setCurrentContext(context);
        // This is set before anything is written, so the error text written through getWriter uses
        // the connection's charset too.
        response.setCharacterEncoding(HttpMocaConnection.CHARSET);
        try {
            MocaResults results = context.executeCommand(command, null, false);
            // The status header is set only after the commit, so a failing commit reports its
            // error code instead of 0.
            context.commit();
            response.setHeader(HttpMocaConnection.STATUS_HEADER, "0");
            response.getOutputStream().write(
                FlatResultsEncoder.encodeResults(results, null, HttpMocaConnection.CHARSET));
        }
        catch (MocaException e) {
            response.setHeader(HttpMocaConnection.STATUS_HEADER, String.valueOf(e.getErrorCode()));
            // String.valueOf writes the text "null" for an exception without a message instead of
            // failing.
            response.getWriter().write(String.valueOf(e.getMessage()));
        }
        finally {
            context.close();
            ServerUtils.removeCurrentContext();
        }
    }

    private final ServerContextFactory _factory;
    private final MocaSessionManager _sessions;
    private static final long serialVersionUID = 1L;
}
