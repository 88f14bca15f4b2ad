/*
 * Checks each health check's verdict and message prefix against registries written to temporary
 * files and an in-memory H2 database built from the shipped schema. Checks that read the server's
 * factory get it through a global attribute. Checks that read the global registry get it by
 * swapping ServerUtils' static registry field. All other checks run through run(), with a
 * health-check session on the shared "checks" database. The global factory is saved before any
 * test and put back afterwards. Rows that sql() changes stay changed for the rest of the JVM,
 * because DB_CLOSE_DELAY=-1 keeps the database open.
 */
package com.belberen.moca.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.mad.health.HealthCheck;
import com.belberen.mad.health.HealthCheckContext;
import com.belberen.mad.health.HealthCheckResult;
import com.belberen.mad.health.HealthCheckResult.Status;
import com.belberen.moca.mad.health.MocaHealthCheckContext;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.db.JDBCAdapter;
import com.belberen.moca.server.exec.DefaultServerContextFactory;
import com.belberen.moca.server.exec.LocalSessionContext;
import com.belberen.moca.server.exec.RegistrySystemContext;
import com.belberen.moca.server.exec.RequestContext;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.exec.SessionType;
import com.belberen.moca.server.exec.SystemContext;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The healthy and unhealthy branches of each health check, with the registry values and database
 * rows that lead to them.
 */
public class HealthChecksTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // Saved so tearDown can restore it, since runGlobal overwrites this attribute on every
        // call.
        _globalFactory = ServerUtils.globalAttribute(ServerContextFactory.class);
        // Shared by run() and sql(). The empty key string leaves the pool and process limits at
        // their defaults.
        _factory = factory("checks", "");
    }

    @AfterClass
    public static void tearDown() {
        // Removing rather than storing null restores an absent attribute to absent.
        if (_globalFactory == null) {
            ServerUtils.globalContext().removeAttribute(ServerContextFactory.class.getName());
        }
        else {
            ServerUtils.globalContext().putAttribute(ServerContextFactory.class.getName(), _globalFactory);
        }
    }

    @Test
    public void connectionPoolCheckWantsTenConnectionsAndAPeakBelowNinetyPercent() throws Exception {
        // The default pool passes both the ten-connection minimum and the 90% peak limit.
        assertResult(Status.HEALTHY, "Database connection pool peak is", runGlobal(new ConnectionPoolHealthCheck(), _factory));
        assertResult(Status.UNHEALTHY, "The maxium number of connections in the database connection pool is less than 10",
            runGlobal(new ConnectionPoolHealthCheck(), factory("pool5", "max-conn=5\n")));
        // A pool that meets the minimum exactly, so only the peak can fail it.
        DefaultServerContextFactory pool10 = factory("pool10", "max-conn=10\n");
        List<Connection> busy = new ArrayList<Connection>();
        // All ten connections are held at once before any is closed, so the peak reaches 10 of 10
        // (100%, above 90%). Closing each one right after opening it would keep the peak at 1.
        for (int i = 0; i < 10; i++) {
            busy.add(pool10.getDBAdapter().getDataSource().getConnection());
        }
        for (Connection conn : busy) {
            conn.close();
        }
        assertResult(Status.UNHEALTHY, "The peak number of connections in the database connection pool is greater than 90%",
            runGlobal(new ConnectionPoolHealthCheck(), pool10));
    }

    @Test
    public void nativeProcessPoolCheckWantsTenProcesses() throws Exception {
        // The expected "0 of 20" shows a pool of 20 when the registry sets no max-pool-size, and
        // that nothing has used it yet.
        assertResult(Status.HEALTHY, "Native process pool peak is 0 of 20", runGlobal(new NativeProcessPoolHealthCheck(), _factory));
        // Shares the "checks" database adapter. Only the registry changes, to max-pool-size=5,
        // below the required 10.
        DefaultServerContextFactory small = new DefaultServerContextFactory(sys("[server]\nmax-pool-size=5\n"),
            _factory.getDBAdapter(), null);
        assertResult(Status.UNHEALTHY, "The maxium number of native processes in the native process pool is less than 10",
            runGlobal(new NativeProcessPoolHealthCheck(), small));
    }

    @Test
    public void clusterChecksApplyOnlyToClusters() throws Exception {
        // A null cluster gives an empty registry with no cluster.name, so both cluster checks
        // report IGNORED.
        assertEquals(Status.IGNORED, clustered(new ClusteringIpv4HealthCheck(), null).getStatus());
        assertEquals(Status.IGNORED, clustered(new InfinispanClusterHealthCheck(), null).getStatus());
        // With cluster.name set and preferIPv4Stack unset, the IPv4 check fails.
        assertResult(Status.UNHEALTHY, "To use MOCA clustering", clustered(new ClusteringIpv4HealthCheck(), ""));
        // The IPv4 check reads this JVM system property, not the registry. The finally block
        // clears it so later checks start without it.
        System.setProperty("java.net.preferIPv4Stack", "true");
        try {
            assertResult(Status.HEALTHY, "The registry vmargs key includes", clustered(new ClusteringIpv4HealthCheck(), ""));
        }
        finally {
            System.clearProperty("java.net.preferIPv4Stack");
        }
        // cluster.name alone, with no mode line, counts as Infinispan mode being off.
        assertResult(Status.HEALTHY, "Infinispan mode clustering is disabled", clustered(new InfinispanClusterHealthCheck(), ""));
        assertResult(Status.UNHEALTHY, "Infinispan mode clustering should not be used in production",
            clustered(new InfinispanClusterHealthCheck(), "mode=infinispan\n"));
    }

    @Test
    public void plaintextPasswordsCheckWantsEncryptedPasswords() throws Exception {
        // A plain value for database.password fails. Both registries carry [security] and [zabbix]
        // sections so only the database key differs in kind.
        assertResult(Status.UNHEALTHY, "Registry's database password key is not encrypted.",
            run(new RegistryHashKeyHealthCheck(), "[security]\n[zabbix]\n[database]\npassword=secret\n"));
        // Values with the |H| and |B| prefixes are taken as encrypted, so both keys pass.
        assertResult(Status.HEALTHY, "All sensitive configured key values in the registry are encrypted.",
            run(new RegistryHashKeyHealthCheck(), "[security]\nadmin-password=|H|00\n[zabbix]\n[database]\npassword=|B|00\n"));
    }

    @Test
    public void refsUrlCheckWantsTheUrlWhenRefsIsInstalled() throws Exception {
        // Without LM in installed-products the check is IGNORED. The next case shows LM anywhere
        // in a comma list turns it on.
        assertEquals(Status.IGNORED, run(new RpwebUrlHealthCheck(), "[installer]\ninstalled-products=MOCA\n").getStatus());
        assertResult(Status.UNHEALTHY, "The server.rpweb-url is not set.",
            run(new RpwebUrlHealthCheck(), "[installer]\ninstalled-products=MOCA,LM\n"));
        assertResult(Status.HEALTHY, "The server.rpweb-url registry key is set.",
            run(new RpwebUrlHealthCheck(), "[installer]\ninstalled-products=LM\n[server]\nrpweb-url=http://refs\n"));
    }

    @Test
    public void sessionSecurityCheckWantsSaltAndPrivateDomain() throws Exception {
        // The salt is checked before the domain: "a#b" has a private part yet still fails for the
        // missing salt.
        assertResult(Status.UNHEALTHY, "The security.private-session-salt registry setting is not configured.",
            run(new SessionSecurityHealthCheck(), "[security]\ndomain=a#b\n"));
        // A domain with no "#" has no private portion.
        assertResult(Status.UNHEALTHY, "The security.domain registry setting is not configured with a private portion.",
            run(new SessionSecurityHealthCheck(), "[security]\nprivate-session-salt=s\ndomain=public\n"));
        assertResult(Status.HEALTHY, "The session private salt and security domain are properly configured.",
            run(new SessionSecurityHealthCheck(), "[security]\nprivate-session-salt=s\ndomain=public#private\n"));
    }

    @Test
    public void memoryCheckWantsXmxInVmargs() throws Exception {
        assertResult(Status.UNHEALTHY, "-Xmxn is not set in the java.vmargs",
            run(new MemoryHealthCheck(), "[java]\nvmargs=-Xms256m\n"));
        // Only asserts the status is not UNHEALTHY, leaving any other status allowed once -Xmx is
        // present.
        assertTrue(run(new MemoryHealthCheck(), "[java]\nvmargs=-Xmx2g\n").getStatus() != Status.UNHEALTHY);
    }

    @Test
    public void sessionExpirationCheckWantsTheEnabledJob() throws Exception {
        // With this provider the check looks at the job. With the database provider (next line) it
        // is IGNORED.
        String infinispan = "[server]\nuser-auth-persistence-provider=infinispan\n";
        assertEquals(Status.IGNORED, run(new SessionExpirationJobHealthCheck(),
            "[server]\nuser-auth-persistence-provider=database\n").getStatus());
        // Relies on the shipped schema defining EXPIRE-DB-SESSIONS as enabled. The three steps
        // must run in this order: enabled, then disabled, then deleted.
        assertResult(Status.HEALTHY, "The EXPIRE-DB-SESSIONS job is currently enabled.",
            run(new SessionExpirationJobHealthCheck(), infinispan));
        sql("update job_definition set enabled = 0 where job_id = 'EXPIRE-DB-SESSIONS'");
        assertResult(Status.UNHEALTHY, "The EXPIRE-DB-SESSIONS jobs is currently disabled.",
            run(new SessionExpirationJobHealthCheck(), infinispan));
        sql("delete from job_definition where job_id = 'EXPIRE-DB-SESSIONS'");
        assertResult(Status.UNHEALTHY, "The EXPIRE-DB-SESSIONS job could not be found.",
            run(new SessionExpirationJobHealthCheck(), infinispan));
    }

    @Test
    public void superUserCheckWantsNoSuperWithDefaultPassword() throws Exception {
        // The shipped schema has no SUPER row in les_usr_ath, which reads as inactive.
        assertResult(Status.HEALTHY, "SUPER admin account is inactive.", run(new SuperUserLoginActiveHealthCheck(), ""));
        // Builds "H|" followed by the lowercase hex SHA-256 of the text "SUPER", the form the
        // check treats as the default password. Each byte gives two hex digits, so the hash is 64
        // digits after the prefix.
        StringBuilder hash = new StringBuilder("H|");
        for (byte b : MessageDigest.getInstance("SHA-256").digest("SUPER".getBytes(StandardCharsets.UTF_8))) {
            hash.append(String.format("%02x", b));
        }
        sql("insert into les_usr_ath (usr_id, usr_pswd) values ('SUPER', '" + hash + "')");
        assertResult(Status.UNHEALTHY, "SUPER admin account is active with default credentials.",
            run(new SuperUserLoginActiveHealthCheck(), ""));
        // Any other stored hash makes the account read as inactive again, even though the row
        // exists.
        sql("update les_usr_ath set usr_pswd = 'H|00' where usr_id = 'SUPER'");
        assertResult(Status.HEALTHY, "SUPER admin account is inactive.", run(new SuperUserLoginActiveHealthCheck(), ""));
    }

    /**
     * Compares status and message prefix as one string, so a failure shows both. Math.min keeps
     * substring in range when the message is shorter than the expected start; such a message
     * simply fails the comparison.
     */
    private static void assertResult(Status status, String messageStart, HealthCheckResult result) {
        assertEquals(status + " " + messageStart, result.getStatus() + " "
            + result.getMessage().getMessage().substring(0, Math.min(messageStart.length(), result.getMessage().getMessage().length())));
    }

    /**
     * Runs a MOCA-based check the way the registry does, with a context on the test database and
     * the given registry.
     */
    private static HealthCheckResult run(HealthCheck check, String registry) throws Exception {
        // Each call opens a new context on the "checks" database with a HEALTH_CHECK session named
        // "hc".
        ServerContext ctx = _factory.newContext(new RequestContext(),
            new LocalSessionContext("hc", SessionType.HEALTH_CHECK));
        return check.runCheck((HealthCheckContext) new MocaHealthCheckContext(sys(registry), ctx));
    }

    /**
     * Runs a check that reads the server's factory (global attribute), with the given one.
     */
    private static HealthCheckResult runGlobal(HealthCheck check, ServerContextFactory factory) {
        // Left in place after the call; tearDown restores the original.
        ServerUtils.globalContext().putAttribute(ServerContextFactory.class.getName(), factory);
        // Both context arguments are null, because these checks take the factory from the global
        // attribute.
        return check.runCheck(new MocaHealthCheckContext(null, null));
    }

    /**
     * Runs a check that reads the global registry, on one with cluster.name set (with the given
     * [cluster] lines), or none when null.
     */
    private static HealthCheckResult clustered(HealthCheck check, String cluster) throws Exception {
        // Reads and writes ServerUtils' private static registry by reflection. The finally block
        // puts the saved value back even when the check throws.
        Field global = ServerUtils.class.getDeclaredField("_global");
        global.setAccessible(true);
        Object saved = global.get(null);
        // A non-null cluster always sets name=test in [cluster], followed by the given lines. For
        // example, "mode=infinispan\n" becomes the second key of that section.
        global.set(null, sys(cluster == null ? "" : "[cluster]\nname=test\n" + cluster));
        try {
            return check.runCheck(new MocaHealthCheckContext(null, null));
        }
        finally {
            global.set(null, saved);
        }
    }

    private static void sql(String sql) throws Exception {
        // Each statement gets its own context. It is committed so the separate context that run()
        // opens sees the change, and closed in the finally block even on failure.
        ServerContext ctx = _factory.newContext(new RequestContext(), new LocalSessionContext("sql"));
        try {
            ctx.getComponentContext().executeSQL(sql);
            ctx.commit();
        }
        finally {
            ctx.close();
        }
    }

    /**
     * Each name gives a separate in-memory database. Oracle mode and DB_CLOSE_DELAY=-1 keep the
     * database alive between connections. The extra keys land in [database] because they follow
     * its lines; for example, "max-conn=5\n" becomes database.max-conn.
     */
    private static DefaultServerContextFactory factory(String db, String databaseKeys) throws Exception {
        SystemContext sys = sys("[database]\nurl=jdbc:h2:mem:" + db + ";MODE=Oracle;DB_CLOSE_DELAY=-1\n"
            + "username=sa\nschema=prod/db/schema.sql\n" + databaseKeys);
        return new DefaultServerContextFactory(sys, new JDBCAdapter(sys), null);
    }

    private static SystemContext sys(String registry) throws Exception {
        // Each registry is a new temporary file, deleted when the JVM exits.
        File file = File.createTempFile("checkstest", ".registry");
        file.deleteOnExit();
        Files.write(file.toPath(), registry.getBytes(StandardCharsets.UTF_8));
        return new RegistrySystemContext(file);
    }

    private static ServerContextFactory _globalFactory;
    private static DefaultServerContextFactory _factory;
}
