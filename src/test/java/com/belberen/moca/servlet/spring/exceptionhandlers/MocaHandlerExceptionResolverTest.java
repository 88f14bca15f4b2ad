/*
 * Builds a MocaHandlerExceptionResolver with three handlers, each given its own ObjectMapper, and
 * resolves exceptions against proxied servlet requests and responses. The response proxy records
 * setStatus and setHeader into a map, so tests read back the HTTP status and the moca-status
 * header. The model of the returned ModelAndView holds one MocaErrorResponse, read through its
 * first value. Messages come from a DefaultMessageResolver reached through a ServerContext that is
 * set as current for the whole class.
 */
package com.belberen.moca.servlet.spring.exceptionhandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belberen.moca.MissingActionArgumentException;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaRuntimeException;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.server.DefaultMessageResolver;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.webservices.MocaErrorResponse;
import com.belberen.moca.server.webservices.custom.CWSInvalidRequestException;
import com.belberen.moca.server.webservices.inputfilter.MocaInputFilterException;
import com.belberen.moca.server.webservices.utils.TypeConversionException;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.servlet.ModelAndView;

/**
 * Exception-to-status mapping of the web services: HTTP status, moca-status header and the JSON
 * error body with the message whose ^name^ placeholders are filled.
 */
public class MocaHandlerExceptionResolverTest {

    @BeforeClass
    public static void bindContext() {
        // Only getMessageResolver answers; every other ServerContext method returns null.
        ServerUtils.setCurrentContext((ServerContext) Proxy.newProxyInstance(ServerContext.class.getClassLoader(),
            new Class<?>[] {ServerContext.class}, (proxy, method, args) ->
                method.getName().equals("getMessageResolver") ? new DefaultMessageResolver() : null));
    }

    @AfterClass
    public static void unbindContext() {
        // Cleared after the class so the proxied context does not reach later test classes.
        ServerUtils.removeCurrentContext();
    }

    @Test
    public void testStatusAndBodyByException() {
        // Not found maps to 404/-1403; missing argument, invalid CWS request, input filter and
        // type conversion map to 400 with their own codes; a plain MocaException maps to 500 with
        // its code; any other exception maps to 500/502 with its message.
        assertAnswer(new NotFoundException(), 404, "-1403");
        assertAnswer(new MissingActionArgumentException("title"), 400, "916", "Missing required argument [title]");
        assertAnswer(new CWSInvalidRequestException("Nested resources are not supported!"), 400, "917",
            "Invalid CWS Request: [Nested resources are not supported!]");
        assertAnswer(new MocaInputFilterException("orderByClause"), 400, "910",
            "Invalid input value for input argument: orderByClause");
        assertAnswer(new TypeConversionException("x", Integer.class), 400, "915",
            "Unsupported type conversion from String [x] to Integer.");
        assertAnswer(new MocaException(520, "Failed on ^what^"), 500, "520");
        // A MocaRuntimeException is answered as the NotFoundException it wraps.
        assertAnswer(new MocaRuntimeException(new NotFoundException()), 404, "-1403");
        assertAnswer(new IllegalStateException("broken"), 500, "502", "broken");
    }

    @Test
    public void testMessagePlaceholdersAreFilled() {
        // Only added args are filled: ^what^ becomes notes and ^who^ stays as written.
        MocaException e = new MocaException(520, "Failed on ^what^ for ^who^");
        e.addArg("what", "notes");
        assertEquals("Failed on notes for ^who^", answer(e).getErrors().iterator().next().getUserMessage());
    }

    @Test
    public void testNoBodyWhenJsonIsNotAccepted() {
        // With Accept application/xml the status is still set, but the ModelAndView has no view.
        Map<String, Object> response = new HashMap<>();
        ModelAndView mav = resolver().resolveException(request("application/xml"), response(response), null,
            new NotFoundException());
        assertEquals(404, response.get("status"));
        assertNull(mav.getView());
    }

    /**
     * The optional message is checked only when one is given; e.toString() labels the status
     * assertion so a failure names the exception.
     */
    private static void assertAnswer(Exception e, int status, String mocaStatus, String... message) {
        Map<String, Object> response = new HashMap<>();
        ModelAndView mav = resolver().resolveException(request(null), response(response), null, e);
        assertEquals(e.toString(), status, response.get("status"));
        assertEquals(mocaStatus, response.get("moca-status"));
        // Takes the first model value, expected to be the MocaErrorResponse, and its first error.
        MocaErrorResponse.MocaError error = ((MocaErrorResponse) mav.getModel().values().iterator().next())
            .getErrors().iterator().next();
        assertEquals(mocaStatus, error.getErrorCode());
        if (message.length > 0) {
            assertEquals(message[0], error.getUserMessage());
        }
    }

    private static MocaErrorResponse answer(Exception e) {
        return (MocaErrorResponse) resolver().resolveException(request(null), response(new HashMap<>()), null, e)
            .getModel().values().iterator().next();
    }

    /**
     * A fresh resolver per call; every handler gets an ObjectMapper before it is handed to the
     * resolver.
     */
    private static MocaHandlerExceptionResolver resolver() {
        MocaExceptionHandler moca = new MocaExceptionHandler();
        MocaRuntimeExceptionHandler runtime = new MocaRuntimeExceptionHandler();
        GenericExceptionHandler generic = new GenericExceptionHandler();
        for (AbstractExceptionHandler<?> handler : new AbstractExceptionHandler<?>[] {moca, runtime, generic}) {
            handler.setObjectMapper(new ObjectMapper());
        }
        MocaHandlerExceptionResolver resolver = new MocaHandlerExceptionResolver();
        resolver.setHandlers(moca, runtime, generic);
        return resolver;
    }

    /**
     * getHeader returns accept whatever header name is asked for, so null means no Accept header;
     * all other methods return null.
     */
    private static HttpServletRequest request(String accept) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) ->
                method.getName().equals("getHeader") ? accept : null);
    }

    /**
     * Each header is stored under its own name, so moca-status lands under that key next to
     * status; every other method returns null, which works only for object or void results.
     */
    private static HttpServletResponse response(Map<String, Object> out) {
        return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
            new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> {
                if (method.getName().equals("setStatus")) {
                    out.put("status", args[0]);
                }
                else if (method.getName().equals("setHeader")) {
                    out.put((String) args[0], args[1]);
                }
                return null;
            });
    }
}
