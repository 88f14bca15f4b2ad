/*
 * Runs the health-check commands on a daemon whose registry adds max-conn=5, so the pool check has
 * a fixed outcome. The first test lists and runs all ten checks. It then shows that a later
 * filtered run leaves the kept report as the full run's rows. The second test runs filtered
 * commands through ids() and compares the joined ids. One static context is opened before the
 * class and closed after it.
 */
package com.belberen.moca.components.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belberen.mad.client.MadMetrics;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaResults;
import com.belberen.moca.db.hibernate.DaemonDatabase;
import com.belberen.moca.mad.MocaMadServerConfiguration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Health checks through the commands of HealthCheckService, on a server whose registry sets the
 * database pool maximum below 10.
 */
public class HealthCheckServiceTest {

    @BeforeClass
    public static void setUp() throws Exception {
        MadMetrics.initialize(MocaMadServerConfiguration.corePluginConfig(true));
        // The max-conn=5 line puts the pool maximum below 10, which is what makes the pool check
        // report WARN UNHEALTHY below.
        _moca = DaemonDatabase.open("HEALTH", DaemonDatabase.SCHEMA + "max-conn=5\n");
    }

    @AfterClass
    public static void tearDown() {
        DaemonDatabase.close();
    }

    @Test
    public void runOfAllChecksReportsEachAndIsKeptAsLastReport() throws Exception {
        assertEquals(10, _moca.executeCommand("list health checks").getRowCount());
        MocaResults all = _moca.executeCommand("run health checks");
        assertEquals(10, all.getRowCount());
        String pool = null;
        while (all.next()) {
            assertEquals("com.belberen.moca", all.getString("group"));
            assertNotNull(all.getValue("date"));
            if (all.getString("id").equals("Database Connection Pool Check")) {
                pool = all.getString("severity") + " " + all.getString("status") + " " + all.getString("description");
            }
        }
        // Passing pool as the message shows the actual text on failure; if the check is absent,
        // pool is null and this line throws instead.
        assertTrue(pool, pool.startsWith("WARN UNHEALTHY The maxium number of connections in the database "
            + "connection pool is less than 10."));

        // A filtered run between the full run and the report fetch: the report still matches the
        // full run row by row, dates included, so this run did not replace it.
        _moca.executeCommand("run health checks where severity = 'SEVERE'");
        MocaResults last = _moca.executeCommand("get health check report");
        assertEquals(10, last.getRowCount());
        // Rewinds the earlier result so both sets are walked in step; the loop stops at the end of
        // the shorter one.
        all.reset();
        while (all.next() && last.next()) {
            assertEquals(all.getString("id") + all.getString("status") + all.getValue("date"),
                last.getString("id") + last.getString("status") + last.getValue("date"));
        }
    }

    @Test
    public void filtersApplyInOrderIdThenSeverityThenGroup() throws Exception {
        // With an id given, that check comes back even though the severity and group conditions
        // are also present.
        assertEquals("Native Process Pool Check,", ids("where id = 'Native Process Pool Check' and severity = 'SEVERE' "
            + "and group = 'com.other'"));
        // Lower-case 'severe' still matches, and these two checks are returned in this order.
        assertEquals("Cluster Mode Check,Clustering IPV4 Check,", ids("where severity = 'severe' and group = 'com.other'"));
        // Each id is followed by a comma, and split drops the trailing empty piece, so ten ids
        // give length 10.
        assertEquals(10, ids("where group = 'com.belberen.moca.health'").split(",").length);
        // A group or id that matches nothing gives no rows, so ids() returns the empty string.
        assertEquals("", ids("where group = 'com.belberen.moca.mad'"));
        assertEquals("", ids("where id = 'No Such Check'"));
    }

    /**
     * Runs "run health checks" with the given clause and joins the returned ids, each followed by
     * a comma.
     */
    private static String ids(String where) throws Exception {
        StringBuilder ids = new StringBuilder();
        MocaResults res = _moca.executeCommand("run health checks " + where);
        while (res.next()) {
            ids.append(res.getString("id")).append(',');
        }
        return ids.toString();
    }

    private static MocaContext _moca;
}
