package com.belberen.moca.db.hibernate;

import com.belberen.moca.MocaContext;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.db.JDBCAdapter;
import com.belberen.moca.server.exec.DefaultServerContextFactory;
import com.belberen.moca.server.exec.RegistrySystemContext;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.util.MocaUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test set-up: a daemon context on a new in-memory H2 database (Oracle mode), through the global
 * context factory, which {@link #close()} puts back.
 */
public final class DaemonDatabase {

    /**
     * @param name the daemon's name; the database is its lower case
     * @param registryLines more lines of the registry's [database] section, such as schema=...
     */
    public static MocaContext open(String name, String registryLines) throws Exception {
        // A registry file per call, deleted when the JVM exits.
        File registry = File.createTempFile(name, ".registry");
        registry.deleteOnExit();
        // The database name is the lower-cased daemon name. DB_CLOSE_DELAY=-1 keeps the in-memory
        // H2 database alive until the JVM exits, even with no open connection.
        Files.write(registry.toPath(), ("[database]\nurl=jdbc:h2:mem:" + name.toLowerCase()
            + ";MODE=Oracle;DB_CLOSE_DELAY=-1\nusername=sa\n" + registryLines)
            .getBytes(StandardCharsets.UTF_8));
        // Set only when neither the environment nor a property names a registry, so the first one
        // set stays for the whole JVM.
        if (System.getenv("MOCA_REGISTRY") == null && System.getProperty("MOCA_REGISTRY") == null) {
            System.setProperty("MOCA_REGISTRY", registry.getPath());
        }
        SystemContext sys = new RegistrySystemContext(registry);
        // Kept so close() can put it back; null means there was none. Only one open at a time: a
        // second open before close overwrites it.
        _globalFactory = ServerUtils.globalAttribute(ServerContextFactory.class);
        ServerUtils.globalContext().putAttribute(ServerContextFactory.class.getName(),
            new DefaultServerContextFactory(sys, new JDBCAdapter(sys), null));
        ServerUtils.setupDaemonContext(name, true, true);
        return MocaUtils.currentContext();
    }

    /**
     * Closes the daemon context and puts the global context factory back.
     */
    public static void close() {
        ServerUtils.getCurrentContext().close();
        // With no earlier factory, the attribute is removed rather than set to null.
        if (_globalFactory == null) {
            ServerUtils.globalContext().removeAttribute(ServerContextFactory.class.getName());
        }
        else {
            ServerUtils.globalContext().putAttribute(ServerContextFactory.class.getName(), _globalFactory);
        }
    }

    /** The registry line that makes the database from the shipped schema. */
    public static final String SCHEMA = "schema=prod/db/schema.sql\n";

    private DaemonDatabase() {
    }

    private static ServerContextFactory _globalFactory;
}
