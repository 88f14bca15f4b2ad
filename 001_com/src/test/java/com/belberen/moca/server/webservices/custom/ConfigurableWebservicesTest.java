package com.belberen.moca.server.webservices.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.server.MocaServerMain;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Configurable web services (J3), their API documentation (J4, CWS part) and web authorization
 * (J12) through the server's own main class, run in a process of its own on the example registry
 * and the example ws/ definitions, with a free port and a new database.
 */
public class ConfigurableWebservicesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        File home = new File(System.getProperty("user.dir"));
        File tmp = Files.createTempDirectory("cws").toFile();
        try (ServerSocket socket = new ServerSocket(0)) {
            _port = socket.getLocalPort();
        }
        File registry = new File(tmp, "registry");
        Files.write(registry.toPath(), (new String(Files.readAllBytes(new File(home, "example/registry").toPath()),
            StandardCharsets.UTF_8) + "\n[server]\nport=" + _port + "\n").getBytes(StandardCharsets.UTF_8));
        File log = new File(tmp, "server.log");
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        for (String option : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (option.startsWith("--add-opens")) {
                command.add(option);
            }
        }
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), MocaServerMain.class.getName()));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().put("MOCA_REGISTRY", registry.getPath());
        builder.environment().put("MOCADIR", new File(home, "prod").getPath());
        builder.environment().put("LESDIR", tmp.getPath());
        _server = builder.redirectErrorStream(true).redirectOutput(log).start();
        _database = "jdbc:h2:" + tmp + "/db/moca;MODE=Oracle;AUTO_SERVER=TRUE";
        for (long end = System.currentTimeMillis() + 180000; call("GET", "/api-docs", ADMIN, null) != 200; Thread.sleep(500)) {
            if (!_server.isAlive() || System.currentTimeMillis() > end) {
                throw new AssertionError("The server did not start; see " + log);
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        _server.destroy();
        if (!_server.waitFor(30, TimeUnit.SECONDS)) {
            _server.destroyForcibly().waitFor();
        }
    }

    @Test
    public void testNotesThroughTheExampleActions() throws Exception {
        assertEquals(200, call("GET", "/notes?tbl_nam=les_usr_ath", ADMIN, null));
        assertEquals("[{\"note_id\":1,\"tbl_nam\":\"les_usr_ath\",\"title\":\"Users\",\"body\":\"One row per user that may"
            + " sign in.\",\"ins_dt\":\"2024-01-15T09:30:00.000+0000\",\"resourceId\":\"1\"}]", _body);

        assertEquals(201, call("POST", "/notes", ADMIN, "{\"title\":\"Jobs\",\"tbl_nam\":\"job_definition\"}"));
        String id = _body.replaceAll(".*\"resourceId\":\"(\\d+)\".*", "$1");
        assertEquals(200, call("PUT", "/notes/" + id, ADMIN, "{\"body\":\"Quartz jobs\"}"));
        assertTrue(_body, _body.contains("\"title\":\"Jobs\",\"body\":\"Quartz jobs\""));
        assertEquals(200, call("GET", "/notes/" + id, ADMIN, null));
        assertEquals(200, call("DELETE", "/notes/" + id, ADMIN, null));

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
        assertEquals(200, call("GET", "/notes/1", JDOE, null));
        assertEquals(403, call("POST", "/notes", JDOE, "{\"title\":\"x\"}"));
        try (Connection db = DriverManager.getConnection(_database, "sa", "")) {
            db.createStatement().execute("insert into les_usr_priv values ('JDOE', 'optNotesWrite', 'W')");
        }
        assertEquals(403, call("POST", "/notes", JDOE, "{\"title\":\"x\"}"));
        assertEquals(403, call("DELETE", "/permissions/cache?usr_id=JDOE", JDOE, null));
        assertEquals(200, call("DELETE", "/permissions/cache?usr_id=JDOE", ADMIN, null));
        assertEquals(201, call("POST", "/notes", JDOE, "{\"title\":\"x\"}"));
    }

    /** Sends a request to /ws/cws; keeps the body and the moca-status header of the answer. */
    private static int call(String method, String path, String credentials, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + _port + "/ws/cws" + path)
            .openConnection();
        try {
            connection.setRequestMethod(method);
            if (credentials != null) {
                connection.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            if (json != null) {
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            _mocaStatus = connection.getHeaderField("moca-status");
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                _body = in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            catch (java.util.NoSuchElementException e) {
                _body = "";
            }
            return status;
        }
        catch (IOException e) {
            return -1;
        }
        finally {
            connection.disconnect();
        }
    }

    private static final String ADMIN = "ADMIN:admin";
    private static final String JDOE = "JDOE:jdoe";

    private static int _port;
    private static Process _server;
    private static String _database;
    private static String _body;
    private static String _mocaStatus;
}
