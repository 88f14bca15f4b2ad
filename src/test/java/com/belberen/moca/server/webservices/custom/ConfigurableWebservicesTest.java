/*
 * Starts the server once for the class in a separate process through ServerProcess, then drives
 * the configurable web services under /ws/cws with HTTP calls as ADMIN or JDOE. The call helper
 * stores the last reply's body and moca-status header in static fields, so each assertion on _body
 * or _mocaStatus reads the answer to the call just before it. All tests share one server and its
 * database, so changes a test makes, such as the privilege row inserted by
 * testActionsNeedTheirAuthOption, stay for the tests run after it.
 */
package com.belberen.moca.server.webservices.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.server.ServerProcess;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Configurable web services, their API documentation and web authorization
 * through the server's own main class, run in a process of its own (see {@link ServerProcess})
 * on the example ws/ definitions.
 */
public class ConfigurableWebservicesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        _server = ServerProcess.start("/ws/cws/api-docs", Collections.<String, String>emptyMap(), "");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        _server.stop();
    }

    @Test
    public void testNotesThroughTheExampleActions() throws Exception {
        // Lists notes filtered by table name; the expected JSON is the single example note, whose
        // resourceId repeats note_id as text.
        assertEquals(200, call("GET", "/notes?tbl_nam=les_usr_ath", ADMIN, null));
        assertEquals("[{\"note_id\":1,\"tbl_nam\":\"les_usr_ath\",\"title\":\"Users\",\"body\":\"One row per user that may"
            + " sign in.\",\"ins_dt\":\"2024-01-15T09:30:00.000+0000\",\"resourceId\":\"1\"}]", _body);

        assertEquals(201, call("POST", "/notes", ADMIN, "{\"title\":\"Jobs\",\"tbl_nam\":\"job_definition\"}"));
        // Takes the digits of resourceId from the created note's body; the greedy .* on both sides
        // needs the body on one line, because '.' does not match line breaks and an unmatched body
        // would come back whole.
        String id = _body.replaceAll(".*\"resourceId\":\"(\\d+)\".*", "$1");
        // The PUT sends only body, yet the answer still has the title, so the change is merged
        // into the stored note.
        assertEquals(200, call("PUT", "/notes/" + id, ADMIN, "{\"body\":\"Quartz jobs\"}"));
        assertTrue(_body, _body.contains("\"title\":\"Jobs\",\"body\":\"Quartz jobs\""));
        assertEquals(200, call("GET", "/notes/" + id, ADMIN, null));
        assertEquals(200, call("DELETE", "/notes/" + id, ADMIN, null));

        // After the delete the note is gone: 404 with moca-status -1403; a POST without title is
        // refused with 400 and status 916, and the JSON body lists that code and message.
        assertEquals(404, call("GET", "/notes/" + id, ADMIN, null));
        assertEquals("-1403", _mocaStatus);
        assertEquals(400, call("POST", "/notes", ADMIN, "{\"body\":\"no title\"}"));
        assertEquals("916", _mocaStatus);
        assertTrue(_body, _body.contains("\"errors\":[{\"errorCode\":\"916\",\"userMessage\":\"Missing required argument [title]\"}]"));
    }

    @Test
    public void testApiDocsListActionsByResource() throws Exception {
        assertEquals(200, call("GET", "/api-docs", JDOE, null));
        assertTrue(_body, _body.contains("\"path\":\"/default/Notes\""));
        assertEquals(200, call("GET", "/api-docs/default/Notes", JDOE, null));
        for (String action : new String[] {"listNotes", "getNote", "createNote", "changeNote", "removeNote"}) {
            assertTrue(action, _body.contains("\"nickname\":\"" + action + "\""));
        }
    }

    @Test
    public void testActionsNeedTheirAuthOption() throws Exception {
        // JDOE may read but not create; the insert grants the write option in les_usr_priv, yet
        // the POST is still refused until the permissions cache for JDOE is cleared, which only
        // ADMIN may do.
        assertEquals(200, call("GET", "/notes/1", JDOE, null));
        assertEquals(403, call("POST", "/notes", JDOE, "{\"title\":\"x\"}"));
        // The database URL comes from ServerProcess; the sa user with an empty password opens it.
        try (Connection db = DriverManager.getConnection(_server.database, "sa", "")) {
            db.createStatement().execute("insert into les_usr_priv values ('JDOE', 'optNotesWrite', 'W')");
        }
        assertEquals(403, call("POST", "/notes", JDOE, "{\"title\":\"x\"}"));
        assertEquals(403, call("DELETE", "/permissions/cache?usr_id=JDOE", JDOE, null));
        assertEquals(200, call("DELETE", "/permissions/cache?usr_id=JDOE", ADMIN, null));
        assertEquals(201, call("POST", "/notes", JDOE, "{\"title\":\"x\"}"));
    }

    /** Sends a request to /ws/cws; keeps the body and the moca-status header of the answer. */
    private static int call(String method, String path, String credentials, String json) {
        // The path is taken relative to /ws/cws; credentials are user:password strings such as
        // ADMIN and JDOE.
        ServerProcess.Reply reply = _server.call(method, "/ws/cws" + path, credentials, json);
        _body = reply.body;
        _mocaStatus = reply.header("moca-status");
        return reply.status;
    }

    /**
     * user:password pairs for ServerProcess.call; ADMIN passes every check these tests make, JDOE
     * only the read checks until granted more.
     */
    private static final String ADMIN = "ADMIN:admin";
    private static final String JDOE = "JDOE:jdoe";

    /**
     * Set in startServer and stopped in stopServer; shared by all tests of the class.
     */
    private static ServerProcess _server;
    private static String _body;
    private static String _mocaStatus;
}
