/*
 * Starts one server process from its main class for the whole class. It is ready once ADMIN gets
 * status 200 from /ws/cws/api-docs. The tests check HTTP status codes and the session row the
 * server writes to its own H2 database.
 */
package com.belberen.moca.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Server start and sign-in through the server command's own main
 * class, run in a process of its own (see {@link ServerProcess}).
 */
public class MocaServerMainTest {

    @BeforeClass
    public static void startServer() throws Exception {
        _server = ServerProcess.start("/ws/cws/api-docs", Collections.<String, String>emptyMap(), "");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        _server.stop();
    }

    @Test
    public void testStartedServerAnswersOnCws() throws Exception {
        assertEquals(200, get(ServerProcess.ADMIN));
    }

    @Test
    public void testRequestRunsInTrackedSessionOfSignedInUser() throws Exception {
        // No credentials and a wrong password both get 401; only the right password gets 200.
        assertEquals(401, get(null));
        assertEquals(401, get("JDOE:wrong"));
        assertEquals(200, get("JDOE:jdoe"));
        // The server's database URL lets this JVM read the session row the signed-in request left.
        // The row must carry the role USR.
        try (Connection db = DriverManager.getConnection(_server.database, "sa", "");
                ResultSet rs = db.createStatement().executeQuery(
                    "select auth_role from moca_user_auth where user_id = 'JDOE'")) {
            assertTrue("no session row for JDOE", rs.next());
            assertEquals("USR", rs.getString(1));
        }
    }

    /**
     * Only the status of the reply is used.
     */
    private static int get(String credentials) {
        return _server.call("GET", "/ws/cws/api-docs", credentials, null).status;
    }

    private static ServerProcess _server;
}
