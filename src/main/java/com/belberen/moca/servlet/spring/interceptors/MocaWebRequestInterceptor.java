/*
 * Stops a request to a controller method before it runs by throwing, never by returning false, so
 * the response comes from however those exceptions are handled. Checks go in a fixed order:
 * parameter names, header names, parameter values, then the signed-in user's authorization, so bad
 * input is refused before any user or authorization lookup. The two blacklists and the validator
 * arrive by setter injection and are needed from the first request on.
 */
package com.belberen.moca.servlet.spring.interceptors;

import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.webservices.custom.ActionRunner;
import com.belberen.moca.server.webservices.inputfilter.MocaInputFilterException;
import com.belberen.moca.server.webservices.inputfilter.RequestParameterValidator;
import com.belberen.moca.server.webservices.security.InputBlacklist;
import com.belberen.moca.servlet.AuthorizationException;
import com.belberen.moca.servlet.authorization.MocaWebAuthorization;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Checks each web service request before its handler runs: no request parameter and no header
 * whose name is blacklisted (400), parameter values accepted by the input filters (400), and the
 * signed-in user (session variable USR_ID) holding an option the handler asks for: a CWS
 * action's &lt;auth&gt; options, a controller's {@code @Authorization} (403; 404 for an
 * unknown user).
 */
public class MocaWebRequestInterceptor extends HandlerInterceptorAdapter {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
            throws Exception {
        // Other handler types pass with none of the checks below.
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        // Only names are checked here; values go to the validator below. The first blacklisted
        // name found ends the request.
        for (String name : request.getParameterMap().keySet()) {
            if (_parameterBlacklist.isBlacklisted(name)) {
                throw new MocaInputFilterException(name);
            }
        }
        for (Enumeration<String> headers = request.getHeaderNames(); headers.hasMoreElements();) {
            String name = headers.nextElement();
            if (_headerBlacklist.isBlacklisted(name)) {
                throw new MocaInputFilterException(name);
            }
        }
        _validator.validate(request.getParameterMap());

        HandlerMethod handlerMethod = (HandlerMethod) handler;
        // Read from the current server context, so one must already be bound to this request's
        // thread.
        String userId = ServerUtils.getCurrentContext().getSystemVariable("USR_ID");
        if (userId == null) {
            throw new AuthorizationException("No signed-in user for " + handlerMethod, handlerMethod.toString());
        }
        MocaWebAuthorization authorization = MocaWebAuthorization.getInstance();
        // Handlers whose bean is an ActionRunner serve configurable web service actions and are
        // checked against the action's own options; all others are checked against the
        // controller's.
        if (handlerMethod.getBean() instanceof ActionRunner) {
            authorization.checkAuthorizationForCustomWebservices(handlerMethod, userId);
        }
        else {
            authorization.checkAuthorization(handlerMethod, userId);
        }
        return true;
    }

    /**
     * Both blacklists have the same type, so the qualifiers pick the beans by name.
     */
    @Autowired
    public void setBlacklists(@Qualifier("urlParameterBlacklist") InputBlacklist parameterBlacklist,
            @Qualifier("mocaRequestHeaderBlacklist") InputBlacklist headerBlacklist) {
        _parameterBlacklist = parameterBlacklist;
        _headerBlacklist = headerBlacklist;
    }

    @Autowired
    public void setRequestParameterValidator(RequestParameterValidator validator) {
        _validator = validator;
    }

    private InputBlacklist _parameterBlacklist;
    private InputBlacklist _headerBlacklist;
    private RequestParameterValidator _validator;
}
