/*
 * Checks MocaWebAuthorization over a Cache proxy backed by a map in which only JDOE exists,
 * holding optNotesRead. checkAuthorization is called both with an option array, a user and a
 * description, and with Spring HandlerMethods whose @Authorization annotations supply the options.
 * Each test builds a fresh instance through authorization().
 */
package com.belberen.moca.servlet.authorization;

import static org.junit.Assert.fail;

import com.belberen.moca.MocaException;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.servlet.AuthorizationException;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.infinispan.Cache;
import org.junit.Test;
import org.springframework.web.method.HandlerMethod;

/**
 * The authorization options of the web services: open, closed, held and lacking options, unknown
 * users, and a handler method's {@code @Authorization} replacing its class'.
 */
public class MocaWebAuthorizationTest {

    @Test
    public void testRoleOptions() throws Exception {
        MocaWebAuthorization auth = authorization();
        // One held option out of those listed is enough: JDOE has optNotesRead but not
        // optNotesWrite.
        auth.checkAuthorization(new String[] {"optNotesWrite", "optNotesRead"}, "JDOE", "CWS action [getNote]");
        // optOpen lets even an unknown user through, and a null option array is not checked at
        // all.
        auth.checkAuthorization(new String[] {"optOpen"}, "NOBODY", "open");
        auth.checkAuthorization(null, "NOBODY", "unchecked");
        // Denied: an option JDOE lacks, optClosed even next to an option JDOE holds, and an empty
        // option list.
        assertDenied(auth, AuthorizationException.class, "optNotesWrite");
        assertDenied(auth, AuthorizationException.class, "optClosed", "optNotesRead");
        assertDenied(auth, AuthorizationException.class);
        try {
            // An unknown user asking for a real option gets NotFoundException rather than
            // AuthorizationException.
            auth.checkAuthorization(new String[] {"optNotesRead"}, "NOBODY", "CWS action [getNote]");
            fail();
        }
        catch (NotFoundException e) {
            // unknown user
        }
    }

    /**
     * The class-level option, which read replaces with its own and write inherits.
     */
    @Authorization(options = "optNotesWrite")
    public static class Controller {
        @Authorization(options = "optNotesRead")
        public void read() {
        }

        public void write() {
        }
    }

    @Test
    public void testMethodAnnotationReplacesClassAnnotation() throws Exception {
        MocaWebAuthorization auth = authorization();
        // read's own optNotesRead replaces the class' optNotesWrite, so JDOE passes.
        auth.checkAuthorization(new HandlerMethod(new Controller(), Controller.class.getMethod("read")), "JDOE");
        try {
            auth.checkAuthorization(new HandlerMethod(new Controller(), Controller.class.getMethod("write")), "JDOE");
            fail();
        }
        catch (AuthorizationException e) {
            // JDOE lacks the class' option
        }
    }

    /**
     * A MocaException of another type is rethrown so the test fails with it; no exception at all
     * fails with the options listed.
     */
    private static void assertDenied(MocaWebAuthorization auth, Class<?> type, String... options) throws Exception {
        try {
            auth.checkAuthorization(options, "JDOE", "CWS action [x]");
            fail(Arrays.toString(options));
        }
        catch (MocaException e) {
            if (!type.isInstance(e)) {
                throw e;
            }
        }
    }

    /** JDOE holds optNotesRead; no other user exists. */
    @SuppressWarnings("unchecked")
    private static MocaWebAuthorization authorization() {
        Map<String, Set<String>> permissions = new HashMap<>();
        permissions.put("JDOE", new HashSet<>(Arrays.asList("optNotesRead")));
        // The proxy answers only get, from the map; every other Cache method returns null, so any
        // method with a primitive result would throw when the null is unboxed.
        return new MocaWebAuthorization((Cache<String, Set<String>>) Proxy.newProxyInstance(
            Cache.class.getClassLoader(), new Class<?>[] {Cache.class}, (proxy, method, args) ->
                method.getName().equals("get") ? permissions.get(args[0]) : null));
    }
}
