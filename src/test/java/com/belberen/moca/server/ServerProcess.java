package com.belberen.moca.server;

import java.io.ByteArrayOutputStream;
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
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * For the tests that call the server over HTTP: the server started by its main class in a process
 * of its own (with this JVM's --add-opens and class path) on the example registry, a free port, a
 * new database and a temporary LESDIR.
 */
public final class ServerProcess {

    /**
     * Starts the server and waits (up to 3 minutes) until ADMIN gets status 200 from the path.
     *
     * @param env environment variables set in addition to MOCA_REGISTRY, MOCADIR and LESDIR
     * @param registryLines registry lines added after the example registry and server.url
     */
    public static ServerProcess start(String readyPath, Map<String, String> env, String registryLines)
            throws Exception {
        // The project directory, holding example/registry and prod.
        File home = new File(System.getProperty("user.dir"));
        File tmp = Files.createTempDirectory("mocaserver").toFile();
        int port;
        // Port 0 lets the system pick a free port; the socket is closed so the server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File registry = new File(tmp, "registry");
        Files.write(registry.toPath(), (new String(Files.readAllBytes(new File(home, "example/registry").toPath()),
            StandardCharsets.UTF_8) + "\n[server]\nurl=http://localhost:" + port + "/\n" + registryLines)
            .getBytes(StandardCharsets.UTF_8));
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // Only the --add-opens options are passed on, so the server opens the same modules as this
        // JVM.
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
        // Put last, so a caller's value overrides MOCA_REGISTRY, MOCADIR or LESDIR.
        builder.environment().putAll(env);
        File log = new File(tmp, "server.log");
        // Error output goes to the same log, so a failed start reports both.
        ServerProcess server = new ServerProcess(port, tmp, builder.redirectErrorStream(true).redirectOutput(log).start());
        // Polled every 500 ms; status -1 while the port refuses connections keeps the loop going.
        for (long end = System.currentTimeMillis() + 180000; server.call("GET", readyPath, ADMIN, null).status != 200;
                Thread.sleep(500)) {
            // Gives up when the process exits or after 3 minutes, stopping it first so the
            // temporary directory is deleted, and reports the last 3000 characters of the log.
            if (!server._process.isAlive() || System.currentTimeMillis() > end) {
                String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
                server.stop();
                throw new AssertionError("The server did not start: ..." + text.substring(Math.max(0, text.length() - 3000)));
            }
        }
        return server;
    }

    private ServerProcess(int port, File tmp, Process process) {
        _base = "http://localhost:" + port;
        _tmp = tmp;
        _process = process;
        // The server keeps its database under the temporary directory; AUTO_SERVER=TRUE lets tests
        // open it while the server has it open.
        database = "jdbc:h2:" + tmp + "/db/moca;MODE=Oracle;AUTO_SERVER=TRUE";
    }

    /** @return the server's address, http://localhost:port */
    public String base() {
        return _base;
    }

    /** Stops the server and deletes its temporary directory. */
    public void stop() throws Exception {
        // Asked to stop first; forced only after 30 seconds.
        _process.destroy();
        if (!_process.waitFor(30, TimeUnit.SECONDS)) {
            _process.destroyForcibly().waitFor();
        }
        try (Stream<Path> files = Files.walk(_tmp.toPath())) {
            // Reverse order deletes the files of a directory before the directory itself.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /**
     * Sends a request, with the JSON body when not null, signed in as "user:password" when
     * credentials are not null.
     *
     * @return the answer; status -1 when the server could not be reached
     */
    public Reply call(String method, String path, String credentials, String json) {
        Reply reply = new Reply();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(_base + path).openConnection();
            try {
                connection.setRequestMethod(method);
                if (credentials != null) {
                    // Basic authentication sends "user:password" in Base64; "ADMIN:admin" becomes
                    // "QURNSU46YWRtaW4=".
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
                // Sends the request and waits for the status.
                reply.status = connection.getResponseCode();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    // The status line is listed under a null key.
                    if (header.getKey() != null) {
                        // Only the first value of each header is kept.
                        reply._headers.put(header.getKey(), header.getValue().get(0));
                    }
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // getInputStream throws for statuses of 400 and above, so their body is read from
                // the error stream, which may be null when there is none.
                try (InputStream in = reply.status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; in != null && (n = in.read(buffer)) > 0;) {
                        bytes.write(buffer, 0, n);
                    }
                }
                reply.body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
            finally {
                connection.disconnect();
            }
        }
        catch (IOException e) {
            reply.status = -1;
        }
        return reply;
    }

    /** An answer of the server. */
    public static final class Reply {
        public int status;
        public String body = "";
        /**
         * Header names are looked up without regard to case.
         */
        private final Map<String, String> _headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

        public String header(String name) {
            return _headers.get(name);
        }
    }

    public static final String ADMIN = "ADMIN:admin";

    /** The JDBC URL of the server's database (user sa, no password). */
    public final String database;
    private final String _base;
    private final File _tmp;
    private final Process _process;
}
