package com.belberen.moca.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Server start (J1) and sign-in (J11) through the server command's own main
 * class, run in a process of its own (with this JVM's --add-opens) on the
 * example registry with a free port and a new database.
 */
public class MocaServerMainTest {

    @BeforeClass
    public static void startServer() throws Exception {
        File home = new File(System.getProperty("user.dir"));
        File tmp = Files.createTempDirectory("mocaserver").toFile();
        try (ServerSocket socket = new ServerSocket(0)) {
            _port = socket.getLocalPort();
        }
        File registry = new File(tmp, "registry");
        Files.write(registry.toPath(), (new String(Files.readAllBytes(new File(home, "example/registry").toPath()),
            StandardCharsets.UTF_8) + "\n[server]\nport=" + _port + "\n").getBytes(StandardCharsets.UTF_8));
        _log = new File(tmp, "server.log");
        List<String> command = new ArrayList<String>();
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
        _server = builder.redirectErrorStream(true).redirectOutput(_log).start();
        _database = "jdbc:h2:" + tmp + "/db/moca;MODE=Oracle;AUTO_SERVER=TRUE";
        for (long end = System.currentTimeMillis() + 180000; ; Thread.sleep(500)) {
            try {
                get("/ws/cws/api-docs", null);
                return;
            }
            catch (IOException e) {
                if (!_server.isAlive() || System.currentTimeMillis() > end) {
                    String log = new String(Files.readAllBytes(_log.toPath()), StandardCharsets.UTF_8);
                    throw new AssertionError("The server did not start: ..."
                        + log.substring(Math.max(0, log.length() - 3000)), e);
                }
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        _server.destroy();
        if (!_server.waitFor(30, TimeUnit.SECONDS)) {
            _server.destroyForcibly().waitFor();
        }
        try (Stream<Path> files = Files.walk(_log.getParentFile().toPath())) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void testStartedServerAnswersOnCws() throws Exception {
        assertEquals(200, get("/ws/cws/api-docs", "ADMIN:admin"));
    }

    @Test
    public void testRequestRunsInTrackedSessionOfSignedInUser() throws Exception {
        assertEquals(401, get("/ws/cws/api-docs", null));
        assertEquals(401, get("/ws/cws/api-docs", "JDOE:wrong"));
        assertEquals(200, get("/ws/cws/api-docs", "JDOE:jdoe"));
        try (Connection db = DriverManager.getConnection(_database, "sa", "");
                ResultSet rs = db.createStatement().executeQuery(
                    "select auth_role from moca_user_auth where user_id = 'JDOE'")) {
            assertTrue("no session row for JDOE", rs.next());
            assertEquals("USR", rs.getString(1));
        }
    }

    private static int get(String path, String credentials) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + _port + path).openConnection();
        if (credentials != null) {
            connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        try {
            return connection.getResponseCode();
        }
        finally {
            connection.disconnect();
        }
    }

    private static int _port;
    private static Process _server;
    private static File _log;
    private static String _database;
}
