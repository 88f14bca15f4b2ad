/*
 * Runs MocaWebRequestInterceptor.preHandle on proxied requests and a plain handler method,
 * checking what it refuses before the handler runs. interceptor() gives each call a fresh instance
 * with a parameter blacklist of three clause names, a header blacklist of usr_id and a validator
 * that accepts everything. bindUser sets a current ServerContext whose USR_ID system variable is
 * the signed-in user, and unbindContext removes it after each test. Refusals are matched by exact
 * exception class and by message text or the argument value.
 */
package com.belberen.moca.servlet.spring.interceptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belberen.moca.MocaException;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.webservices.inputfilter.MocaInputFilterException;
import com.belberen.moca.server.webservices.security.InputBlacklist;
import com.belberen.moca.servlet.AuthorizationException;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;
import org.springframework.web.method.HandlerMethod;

/**
 * The checks of each web service request before its handler: parameter and header blacklists,
 * the parameter validator, and a signed-in user.
 */
public class MocaWebRequestInterceptorTest {

    @After
    public void unbindContext() {
        // Removes the context set by bindUser so it does not reach other tests.
        ServerUtils.removeCurrentContext();
    }

    @Test
    public void testBlacklistedParameterOrHeaderIsRefused() throws Exception {
        bindUser("JDOE");
        // Blacklists ignore case: ORDERBYCLAUSE hits orderByClause and the header Usr_Id hits
        // usr_id; the name is reported as the request spelled it.
        assertRefused(request(params("tbl_nam", "x", "ORDERBYCLAUSE", "1 desc"), "Accept"), MocaInputFilterException.class,
            "ORDERBYCLAUSE");
        assertRefused(request(params("tbl_nam", "x"), "Accept", "Usr_Id"), MocaInputFilterException.class, "Usr_Id");
        // With no blacklisted name and a signed-in user, preHandle returns true and the handler
        // may run.
        assertTrue(interceptor().preHandle(request(params("tbl_nam", "x"), "Accept"), null, handler()));
    }

    @Test
    public void testParametersGoThroughTheValidator() throws Exception {
        bindUser("JDOE");
        MocaWebRequestInterceptor interceptor = interceptor();
        // The validator receives the parameter map; an exception it throws leaves preHandle as is,
        // with its argument value intact.
        interceptor.setRequestParameterValidator(parameters -> {
            if (parameters.containsKey("title")) {
                throw new MocaInputFilterException("title");
            }
        });
        try {
            interceptor.preHandle(request(params("title", "<b>"), "Accept"), null, handler());
            fail();
        }
        catch (MocaInputFilterException e) {
            assertEquals("title", e.getArgValue("argument"));
        }
    }

    @Test
    public void testRequestWithoutSignedInUserIsRefused() throws Exception {
        // A null USR_ID is refused with AuthorizationException even though Open carries no
        // @Authorization.
        bindUser(null);
        assertRefused(request(params()), AuthorizationException.class, "No signed-in user");
    }

    private static void assertRefused(HttpServletRequest request, Class<? extends MocaException> type, String text)
            throws Exception {
        try {
            interceptor().preHandle(request, null, handler());
            fail();
        }
        catch (MocaException e) {
            assertEquals(type, e.getClass());
            // Labels a failure with message and args; the expected text may appear in the message
            // or as the value of the argument arg.
            assertTrue(e.getMessage() + " " + Arrays.toString(e.getArgList()),
                e.getMessage().contains(text) || String.valueOf(e.getArgValue("argument")).equals(text));
        }
    }

    private static MocaWebRequestInterceptor interceptor() {
        MocaWebRequestInterceptor interceptor = new MocaWebRequestInterceptor();
        interceptor.setBlacklists(new InputBlacklist(Arrays.asList("filterByClause", "orderByClause", "authorizationsClause")),
            new InputBlacklist(Collections.singletonList("usr_id")));
        interceptor.setRequestParameterValidator(parameters -> { });
        return interceptor;
    }

    /** A handler without {@code @Authorization}: any signed-in user may call it. */
    public static class Open {
        public void run() {
        }
    }

    private static HandlerMethod handler() throws Exception {
        return new HandlerMethod(new Open(), Open.class.getMethod("run"));
    }

    private static void bindUser(String user) {
        // Answers only getSystemVariable for USR_ID; a null user stands for nobody signed in.
        ServerUtils.setCurrentContext((ServerContext) Proxy.newProxyInstance(ServerContext.class.getClassLoader(),
            new Class<?>[] {ServerContext.class}, (proxy, method, args) ->
                method.getName().equals("getSystemVariable") && "USR_ID".equals(args[0]) ? user : null));
    }

    private static Map<String, String[]> params(String... nameValues) {
        Map<String, String[]> map = new HashMap<>();
        // Takes name/value pairs; an odd count throws ArrayIndexOutOfBoundsException at the last
        // name.
        for (int i = 0; i < nameValues.length; i += 2) {
            map.put(nameValues[i], new String[] {nameValues[i + 1]});
        }
        return map;
    }

    private static HttpServletRequest request(Map<String, String[]> params, String... headers) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                // Only the parameter map and header names answer; getHeader returns null, so these
                // tests exercise header names only.
                switch (method.getName()) {
                    case "getParameterMap":
                        return params;
                    case "getHeaderNames":
                        return Collections.enumeration(Arrays.asList(headers));
                    default:
                        return null;
                }
            });
    }
}
