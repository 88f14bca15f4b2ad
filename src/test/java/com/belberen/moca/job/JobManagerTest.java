/*
 * Runs the job manager from the Spring JobConfig against a daemon database opened with the shipped
 * schema. Each test inserts job rows through the shared MocaContext and commits them so the
 * manager can read them. It then schedules the jobs, waits real time, unschedules them, and reads
 * the job_execution rows the runs left. One manager and one database serve all tests, so job ids
 * differ between tests. The results depend on sleeps long enough for runs to start and finish.
 */
package com.belberen.moca.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.db.hibernate.DaemonDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Scheduled jobs and the shipped session expiry job, on an H2 database made from the
 * shipped schema, with the job manager of the program's JobConfig.
 */
public class JobManagerTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // Holds the log files that jobs write, so the test can read them back.
        _dir = Files.createTempDirectory("jobtest").toFile();
        _moca = DaemonDatabase.open("JOBS", DaemonDatabase.SCHEMA);
        _spring = new AnnotationConfigApplicationContext(JobConfig.class);
        _jobs = _spring.getBean(JobManager.class);
        // start() schedules the shipped jobs. The expiry test relies on this, since it asserts
        // EXPIRE-DB-SESSIONS is scheduled without scheduling it itself.
        _jobs.start();
    }

    @AfterClass
    public static void tearDown() {
        _spring.close();
        DaemonDatabase.close();
    }

    @Test
    public void jobRunsOnItsScheduleWithItsEnvironmentAndLogFileAndEachRunIsRecorded() throws Exception {
        // The command fails unless the job's environment is visible as a system variable. A run
        // status of 0 therefore proves the environment was applied.
        define("J-ENV", "[[ if (moca.getSystemVariable('GREETING') != 'hello') "
            + "throw new IllegalStateException('no environment') ]]", false,
            new File(_dir, "$LOGNAME.log").getPath());
        env("J-ENV", "GREETING", "hello");
        env("J-ENV", "LOGNAME", "j-env");
        // An unknown command, whose runs are expected to be recorded with status 501.
        define("J-BAD", "no such command", false, null);
        _moca.commit();

        _jobs.scheduleJob("J-ENV");
        _jobs.scheduleJob("J-BAD");
        // With no start delay and a timer of 1, 2.5 seconds leaves room for at least two runs.
        Thread.sleep(2500);
        _jobs.unscheduleJob("J-ENV");
        _jobs.unscheduleJob("J-BAD");
        // Gives runs still in progress time to finish and record their rows.
        Thread.sleep(300);

        List<Object[]> runs = runs("J-ENV");
        assertTrue(runs.size() >= 2);
        for (Object[] run : runs) {
            assertEquals(0, run[2]);
        }
        String log = new String(Files.readAllBytes(new File(_dir, "j-env.log").toPath()),
            StandardCharsets.UTF_8);
        assertTrue(log, log.contains("Running job J-ENV"));
        for (Object[] run : runs("J-BAD")) {
            assertEquals(501, run[2]);
        }
        // Without this line the loop above would pass even if J-BAD never ran.
        assertFalse(runs("J-BAD").isEmpty());
    }

    @Test
    public void runsOfAJobThatMayNotOverlapNeverOverlap() throws Exception {
        // Each run sleeps 1200 ms, longer than the timer, so the next firing comes while a run is
        // still active. Only the overlap flag decides whether it may start.
        define("J-SERIAL", "[[ Thread.sleep(1200) ]]", false, null);
        define("J-PARALLEL", "[[ Thread.sleep(1200) ]]", true, null);
        _moca.commit();

        _jobs.scheduleJob("J-SERIAL");
        _jobs.scheduleJob("J-PARALLEL");
        Thread.sleep(2600);
        _jobs.unscheduleJob("J-SERIAL");
        _jobs.unscheduleJob("J-PARALLEL");
        // Lets the last 1200 ms runs end so they carry an end time.
        Thread.sleep(1500);

        assertFalse(overlapping(runs("J-SERIAL")));
        assertTrue(overlapping(runs("J-PARALLEL")));
    }

    @Test
    public void shippedExpiryJobIsScheduledAtStartAndRemovesIdleSessions() throws Exception {
        // The manager already scheduled this job at start with its shipped delay. The unschedule
        // and schedule below make it pick up the zero delay.
        _moca.executeSQL("update job_definition set start_delay = 0 where job_id = 'EXPIRE-DB-SESSIONS'");
        // Two hours (7,200,000 ms) idle, against a FRESH session touched now. Only the idle
        // session is expected to go.
        session("IDLE", new Date(System.currentTimeMillis() - 7200000L));
        session("FRESH", new Date());
        _moca.commit();

        assertTrue(_jobs.isScheduled("EXPIRE-DB-SESSIONS"));
        _jobs.unscheduleJob("EXPIRE-DB-SESSIONS");
        _jobs.scheduleJob("EXPIRE-DB-SESSIONS");
        Thread.sleep(1000);
        _jobs.unscheduleJob("EXPIRE-DB-SESSIONS");

        // runs() orders by start time, so this is the first recorded run of the expiry job.
        assertEquals(0, runs("EXPIRE-DB-SESSIONS").get(0)[2]);
        MocaResults left = _moca.executeSQL("select session_id from moca_user_auth");
        assertEquals(1, left.getRowCount());
        left.next();
        assertEquals("FRESH", left.getString(0));
    }

    @Test
    public void badRequestsAreRefused() throws Exception {
        try {
            _jobs.scheduleJob("NO-SUCH-JOB");
            fail();
        }
        catch (IllegalArgumentException expected) {
        }
        try {
            // An id that was never scheduled is refused with a different exception than scheduling
            // an unknown id.
            _jobs.unscheduleJob("NO-SUCH-JOB");
            fail();
        }
        catch (IllegalStateException expected) {
        }
        // A cron job with an unparseable schedule, so the failure comes from the schedule and not
        // from the id.
        _moca.executeSQL("insert into job_definition (job_id, type, command, schedule) "
            + "values ('J-CRON', 'cron', 'noop', 'every minute')");
        _moca.commit();
        try {
            _jobs.scheduleJob("J-CRON");
            fail();
        }
        catch (JobException expected) {
            assertTrue(expected.getMessage().contains("invalid schedule"));
        }
        // A rejected schedule must leave the job unscheduled.
        assertFalse(_jobs.isScheduled("J-CRON"));
    }

    private static void define(String id, String command, boolean overlap, String logFile)
            throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("id", id);
        args.put("command", command);
        // The overlap column takes 1 or 0, not a boolean.
        args.put("overlap", overlap ? 1 : 0);
        args.put("log", logFile);
        // Every test job is a timer job with no start delay and a timer of 1. Nothing is committed
        // here; callers commit after defining all their jobs.
        _moca.executeSQL("insert into job_definition (job_id, type, command, overlap, log_file, "
            + "start_delay, timer) values (:id, 'timer', :command, :overlap, :log, 0, 1)", args);
    }

    private static void env(String id, String name, String value) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("id", id);
        args.put("name", name);
        args.put("value", value);
        _moca.executeSQL("insert into job_env_definition (job_id, name, env_value) "
            + "values (:id, :name, :value)", args);
    }

    private static void session(String id, Date lastAccess) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("id", id);
        args.put("dt", lastAccess);
        _moca.executeSQL("insert into moca_user_auth (session_id, user_id, last_acc_dt) "
            + "values (:id, 'U', :dt)", args);
    }

    /**
     * @return start, end and status of each run of the job, by start
     */
    private static List<Object[]> runs(String id) throws Exception {
        List<Object[]> runs = new ArrayList<Object[]>();
        try {
            // Status is read with getInt, so callers compare it with int literals such as 0 and
            // 501.
            MocaResults res = _moca.executeSQL("select start_dt, end_dt, status from job_execution "
                + "where job_id = :id order by start_dt", java.util.Collections.singletonMap("id", id));
            while (res.next()) {
                runs.add(new Object[] { res.getValue(0), res.getValue(1), res.getInt(2) });
            }
        }
        catch (NotFoundException e) {
            // no runs
        }
        return runs;
    }

    private static boolean overlapping(List<Object[]> runs) {
        // Fewer than two runs cannot show overlap either way, so the test fails instead of passing
        // vacuously.
        assertTrue(runs.size() >= 2);
        for (int i = 1; i < runs.size(); i++) {
            // Runs are sorted by start, so it is enough to compare each start with the previous
            // end. For example, a run from 0 to 1.2 s followed by one starting at 1.0 s overlaps.
            if (((Date) runs.get(i)[0]).before((Date) runs.get(i - 1)[1])) {
                return true;
            }
        }
        return false;
    }

    private static File _dir;
    private static MocaContext _moca;
    private static AnnotationConfigApplicationContext _spring;
    private static JobManager _jobs;
}
