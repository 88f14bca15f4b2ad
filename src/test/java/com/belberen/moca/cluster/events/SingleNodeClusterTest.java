/*
 * Replaces the server's global system context with one built from a temporary registry naming a
 * cluster and an in-memory H2 database, then brings up a single cluster node. Setup seeds role R1
 * and jobs for roles R1 and R2 before the node starts. The test checks the node id file against
 * moca_node, the allocated roles and the scheduled jobs, then unschedules and schedules a job
 * through commands. Teardown stops the managers and the cache manager and puts the original global
 * context back.
 */
package com.belberen.moca.cluster.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaResults;
import com.belberen.moca.cache.infinispan.InfinispanCacheProvider;
import com.belberen.moca.cluster.ClusterStarter;
import com.belberen.moca.cluster.ClusterUtils;
import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.job.JobManager;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.RegistrySystemContext;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.task.TaskManager;
import com.belberen.moca.util.MocaUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.infinispan.manager.EmbeddedCacheManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A server with cluster.name set, alone in its cluster: the node gets an id, the roles of
 * role_definition are allocated to it and its jobs follow them, and the RPC admin runs its
 * commands on the node.
 */
public class SingleNodeClusterTest {

    @BeforeClass
    public static void startNode() throws Exception {
        _dir = Files.createTempDirectory("clustertest").toFile();
        File registry = new File(_dir, "registry");
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive while no connection is open;
        // nanoTime makes the cluster name unique per run.
        Files.write(registry.toPath(), ("[server]\nurl=http://localhost:4599/\nprod-dirs=prod\n"
            + "[database]\nurl=jdbc:h2:mem:cluster;MODE=Oracle;DB_CLOSE_DELAY=-1\n"
            + "username=sa\nschema=prod/db/schema.sql\n"
            + "[cluster]\nname=moca-test-" + System.nanoTime() + "\ntask-sync-time=1\njgroups-bind-addr=127.0.0.1\n")
            .getBytes(StandardCharsets.UTF_8));
        // The environment is copied, so LESDIR can point at the temporary directory without
        // changing this process's own environment.
        Map<String, String> environment = new HashMap<String, String>(System.getenv());
        environment.put("LESDIR", _dir.getPath());
        // ServerUtils' private static _global field is swapped by reflection; the old value is
        // kept so stopNode can restore it.
        _global = ServerUtils.class.getDeclaredField("_global");
        _global.setAccessible(true);
        _serverGlobal = _global.get(null);
        _sys = new RegistrySystemContext(registry, environment);
        _global.set(null, _sys);

        // Sets up the daemon context on this thread that MocaUtils.currentContext then returns for
        // the SQL below.
        ServerUtils.setupDaemonContext("CLUSTER", true, false);
        MocaContext moca = MocaUtils.currentContext();
        moca.executeSQL("insert into role_definition (role_id) values ('R1')");
        moca.executeSQL("insert into job_definition (job_id, role_id, type, command, start_delay, timer) "
            + "values ('J-R1', 'R1', 'timer', 'noop', 600, 600)");
        moca.executeSQL("insert into job_definition (job_id, role_id, type, command, start_delay, timer) "
            + "values ('J-R2', 'R2', 'timer', 'noop', 600, 600)");
        // The role and job rows are committed before the node is set up and its managers are
        // started.
        moca.commit();

        ClusterStarter.setupNode(_sys);
        InfinispanCacheProvider.getInfinispanCacheManager(_sys);
        ClusterStarter.startManagers(_sys);
    }

    @AfterClass
    public static void stopNode() throws Exception {
        // Listener, job and task managers and the cache manager stop first, then the thread's
        // context closes, and only then is the saved global context put back.
        GlobalListener.getInstance().cleanup();
        ServerUtils.globalAttribute(JobManager.class).stop();
        ServerUtils.globalAttribute(TaskManager.class).stop();
        ServerUtils.globalAttribute(EmbeddedCacheManager.class).stop();
        ServerUtils.getCurrentContext().close();
        _global.set(null, _serverGlobal);
    }

    @Test
    public void nodeGetsAnIdAndTheRolesAndRunsAdminCommandsLocally() throws Exception {
        JobManager jobs = ServerUtils.globalAttribute(JobManager.class);
        // Waits up to 100 rounds of 100 ms, ten seconds in all, for J-R1 to be scheduled before
        // the checks.
        for (int i = 0; i < 100 && !jobs.isScheduled("J-R1"); i++) {
            Thread.sleep(100);
        }
        MocaContext moca = MocaUtils.currentContext();
        // The node id written to data/cluster.node under LESDIR must equal node_id in the first
        // row of moca_node.
        String id = new String(Files.readAllBytes(new File(_dir, "data/cluster.node").toPath()),
            StandardCharsets.UTF_8);
        MocaResults node = moca.executeSQL("select node_id, url from moca_node");
        node.next();
        assertEquals(id, node.getString("node_id"));
        assertEquals("http://localhost:4599/", node.getString("url"));
        // Only R1 is in role_definition, so it is the node's single role; J-R2 belongs to R2,
        // which has no definition, and stays unscheduled.
        assertEquals(Collections.singletonList(new RoleDefinition("R1")), new java.util.ArrayList<RoleDefinition>(
            ClusterUtils.getCurrentAllocation().getRoles(ClusterUtils.getLocalNodeDefinition())));
        assertTrue(jobs.isScheduled("J-R1"));
        assertTrue(!jobs.isScheduled("J-R2"));

        // through the RPC admin, run on this node
        MocaResults res = moca.executeCommand("unschedule job where job_id = 'J-R1'");
        // Each command returns a row whose scheduled flag gives the job's state after the call.
        res.next();
        assertTrue(!res.getBoolean("scheduled"));
        res = moca.executeCommand("schedule job where job_id = 'J-R1'");
        res.next();
        assertTrue(res.getBoolean("scheduled"));
        // invalidate permissions cache only has to complete without throwing.
        moca.executeCommand("invalidate permissions cache");
    }

    private static File _dir;
    private static SystemContext _sys;
    private static Field _global;
    private static Object _serverGlobal;
}
