/*
 * Starts two server processes in one cluster on loopback, each with a TCP JGroups stack listing
 * both ports, node B using node A's database. It waits up to a minute for node A to list node B.
 * One test shows a permission cache cleared through node A taking effect on node B. The other
 * sends commands to node B with a malformed and a remotely created session ID and compares the
 * error codes.
 */
package com.belberen.moca.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaException;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.client.HttpMocaConnection;
import com.belberen.moca.exceptions.UnexpectedException;
import com.belberen.moca.server.ServerProcess;
import com.belberen.moca.server.session.ClassicMocaSessionManager;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two servers of one cluster on this machine, sharing node A's database: an RPC admin call
 * on node A reaches node B by remote execution, which refuses a bad session ID.
 */
public class TwoNodeClusterTest {

    @BeforeClass
    public static void startNodes() throws Exception {
        int[] ports = new int[2];
        // Each ServerSocket(0) gets a free port from the system and is closed at once so that a
        // node can bind that port.
        for (int i = 0; i < 2; i++) {
            try (ServerSocket socket = new ServerSocket(0)) {
                ports[i] = socket.getLocalPort();
            }
        }
        // System.nanoTime in the cluster name keeps each run's cluster apart from others on the
        // same host.
        String cluster = "[cluster]\nname=moca-two-" + System.nanoTime() + "\njgroups-bind-addr=127.0.0.1\n";
        _a = ServerProcess.start("/ws/cws/api-docs", Collections.<String, String>emptyMap(),
            cluster + "jgroups-config=" + stack(ports[0], ports) + "\n");
        _b = ServerProcess.start("/ws/cws/api-docs", Collections.<String, String>emptyMap(),
            cluster + "jgroups-config=" + stack(ports[1], ports) + "\n[database]\nurl=" + _a.database + "\n");
        // Polls every 500 ms until A's node list contains B's base URL, failing once 60 seconds
        // have passed.
        for (long end = System.currentTimeMillis() + 60000;
                !_a.call("GET", "/ws/cws/cluster/nodes", ServerProcess.ADMIN, null).body.contains(_b.base());
                Thread.sleep(500)) {
            assertTrue("node A does not see node B", System.currentTimeMillis() < end);
        }
    }

    @AfterClass
    public static void stopNodes() throws Exception {
        // B stops before A; either may be null if startNodes failed partway.
        if (_b != null) {
            _b.stop();
        }
        if (_a != null) {
            _a.stop();
        }
    }

    @Test
    public void testRpcAdminRunsOnOtherNode() throws Exception {
        String note = "{\"title\":\"from JDOE\"}";
        // JDOE has no note-write privilege yet, so node B answers 403.
        assertEquals(403, _b.call("POST", "/ws/cws/notes", "JDOE:jdoe", note).status);
        // The privilege row goes straight into A's database, which B also uses.
        try (Connection conn = DriverManager.getConnection(_a.database, "sa", "")) {
            conn.createStatement().executeUpdate(
                "INSERT INTO les_usr_priv (usr_id, opt_nam, opt_typ) VALUES ('JDOE', 'optNotesWrite', 'W')");
        }
        // Clearing JDOE's permission cache through A's admin call must take effect on B, since B
        // afterwards accepts the same POST with 201.
        assertEquals(200, _a.call("DELETE", "/ws/cws/permissions/cache?usr_id=JDOE", ServerProcess.ADMIN, null).status);
        assertEquals(201, _b.call("POST", "/ws/cws/notes", "JDOE:jdoe", note).status);
    }

    /** A bad session ID is refused (HTTP 401); with a remote session ID the command's error comes back. */
    @Test
    public void testRemoteCall() {
        // The malformed ID gives UnexpectedException's code. A remote ID created for ADMIN is
        // accepted, so the query, which returns no rows, gives NotFoundException's code instead.
        assertEquals(UnexpectedException.CODE, remoteError("R:0:x::ADMIN:bad"));
        assertEquals(NotFoundException.CODE,
            remoteError(new ClassicMocaSessionManager(null, null, null).createRemote("ADMIN")));
    }

    /**
     * Returns the error code of the failed command; if the command succeeds, an AssertionError is
     * thrown instead.
     */
    private static int remoteError(String sessionId) {
        try {
            new HttpMocaConnection(_b.base(), sessionId).executeCommand("[select 1 from dual where 1 = 2]");
            throw new AssertionError("the remote call succeeded");
        }
        catch (MocaException e) {
            return e.getErrorCode();
        }
    }

    /** @return a JGroups TCP stack file binding the port, finding the nodes at the ports */
    private static String stack(int port, int[] ports) throws Exception {
        File file = File.createTempFile("jgroups", ".xml");
        file.deleteOnExit();
        // TCP binds exactly the given port (port_range 0) and TCPPING probes only the two listed
        // ports, so the nodes find each other without multicast.
        Files.write(file.toPath(), ("<config xmlns=\"urn:org:jgroups\"><TCP bind_port=\"" + port
            + "\" port_range=\"0\"/><TCPPING initial_hosts=\"127.0.0.1[" + ports[0] + "],127.0.0.1[" + ports[1]
            + "]\" port_range=\"0\"/><MERGE3/><FD_SOCK/><FD/><VERIFY_SUSPECT/><pbcast.NAKACK2 use_mcast_xmit=\"false\"/>"
            + "<UNICAST3/><pbcast.STABLE/><pbcast.GMS join_timeout=\"2000\"/><MFC/><FRAG2/></config>")
            .getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private static ServerProcess _a;
    private static ServerProcess _b;
}
