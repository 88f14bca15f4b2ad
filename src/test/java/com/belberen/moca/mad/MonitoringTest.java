/*
 * Starts monitoring the way the server does, over an H2-backed factory and a
 * MocaAsynchronousExecutor stored as global attributes. The test then reads the resulting beans on
 * the platform MBean server. It runs statements of known length for the slowest-queries ranks and
 * filters input through an XSS filter to move its timer. It also holds an asynchronous task open
 * to see its row, its status and the executor dump over JMX.
 */
package com.belberen.moca.mad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belberen.mad.client.reporting.ReporterScheduler;
import com.belberen.moca.AsynchronousExecutor;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaOperator;
import com.belberen.moca.async.MocaAsynchronousExecutor;
import com.belberen.moca.mad.custom.ExecutorStatusHandler;
import com.belberen.moca.mad.custom.ExecutorStatusMessage;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.db.JDBCAdapter;
import com.belberen.moca.server.exec.DefaultServerContextFactory;
import com.belberen.moca.server.exec.RegistrySystemContext;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.server.webservices.inputfilter.MocaInputFilter;
import com.belberen.moca.server.webservices.inputfilter.MocaInputFilterException;
import com.belberen.moca.server.webservices.inputfilter.StandardMocaInputFilterEngine;
import com.belberen.moca.server.webservices.inputfilter.XssInputFilter;
import com.belberen.moca.server.webservices.security.XssDetectionUtils;
import com.belberen.moca.util.MocaUtils;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Monitoring probes over JMX once the monitoring is started as the server starts it: the
 * slowest statements, the input-filter timers and the asynchronous executors' tasks.
 */
public class MonitoringTest {

    @BeforeClass
    public static void setUp() throws Exception {
        File registry = File.createTempFile("monitoringtest", ".registry");
        registry.deleteOnExit();
        Files.write(registry.toPath(), ("[database]\nurl=jdbc:h2:mem:monitoring;MODE=Oracle;DB_CLOSE_DELAY=-1\n"
            + "username=sa\n").getBytes(StandardCharsets.UTF_8));
        SystemContext sys = new RegistrySystemContext(registry);
        // Saved so tearDown can put back whatever factory was global before.
        _globalFactory = ServerUtils.globalAttribute(ServerContextFactory.class);
        ServerContextFactory factory = new DefaultServerContextFactory(sys, new JDBCAdapter(sys), null);
        // Both attributes are stored before startMonitoring runs, so they are in the global
        // context when monitoring starts.
        ServerUtils.globalContext().putAttribute(ServerContextFactory.class.getName(), factory);
        ServerUtils.globalContext().putAttribute(AsynchronousExecutor.class.getName(), new MocaAsynchronousExecutor(factory));
        _reporters = MonitoringUtils.startMonitoring(ServerUtils.globalContext());
        // Creates the current context that the test and ExecutorStatusHandler work in; tearDown
        // closes it.
        ServerUtils.setupDaemonContext("MONITORING", true, true);
        _moca = MocaUtils.currentContext();
    }

    @AfterClass
    public static void tearDown() {
        _reporters.stop();
        ServerUtils.getCurrentContext().close();
        ServerUtils.globalContext().removeAttribute(AsynchronousExecutor.class.getName());
        if (_globalFactory == null) {
            ServerUtils.globalContext().removeAttribute(ServerContextFactory.class.getName());
        }
        else {
            ServerUtils.globalContext().putAttribute(ServerContextFactory.class.getName(), _globalFactory);
        }
    }

    @Test
    public void probesShowSlowestSqlFilterTimingsAndRunningTasks() throws Exception {
        // An H2 alias to Thread.sleep, so each call's duration is known.
        _moca.executeSQL("create alias mon_sleep for 'java.lang.Thread.sleep(long)'");
        _moca.executeSQL("call mon_sleep(500)");
        _moca.executeSQL("call mon_sleep(800)");
        ObjectName slowest = new ObjectName("com.belberen.moca:type=SQL-Executions,name=slowest-queries");
        // The 800 ms call outranks the 500 ms one; the faster statements before them rank lower.
        assertEquals("call mon_sleep(800)", _jmx.getAttribute(slowest, "n1-context"));
        assertEquals("call mon_sleep(500)", _jmx.getAttribute(slowest, "n2-context"));

        XssInputFilter xss = new XssInputFilter();
        // The pattern matches any tag, so "<script>" is rejected and "plain" passes.
        xss.setXssDetectionUtils(new XssDetectionUtils(Arrays.asList("<[^>]*>")));
        StandardMocaInputFilterEngine engine = new StandardMocaInputFilterEngine(
            Collections.<MocaInputFilter>singletonList(xss));
        ObjectName timer = new ObjectName("com.belberen.moca:type=Input-Filters,scope=XssInputFilter,name=execution-time");
        // The timer is cumulative for the whole JVM, so the test compares against the count read
        // before filtering.
        long count = ((Number) _jmx.getAttribute(timer, "Count")).longValue();
        engine.processFilters(_moca, "title", MocaOperator.EQ, "plain");
        try {
            engine.processFilters(_moca, "title", MocaOperator.EQ, "<script>");
            fail();
        }
        catch (MocaInputFilterException e) {
            // rejected, and timed too
        }
        // Both the accepted and the rejected call are timed, giving two more.
        assertEquals(count + 2, ((Number) _jmx.getAttribute(timer, "Count")).longValue());

        MocaAsynchronousExecutor executor = (MocaAsynchronousExecutor) ServerUtils.globalAttribute(AsynchronousExecutor.class);
        // started makes sure the task is running before JMX is read. release keeps it running
        // until the status checks are done.
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        Future<String> task = executor.executeAsynchronously(new Callable<String>() {
            @Override
            public String call() throws Exception {
                started.countDown();
                release.await();
                // Returns the session the task runs in, which must equal the session the
                // running-task wrapper reports.
                return ServerUtils.getCurrentContext().getSession().getSessionId();
            }

            @Override
            public String toString() {
                // This text is what JMX shows as the callable.
                return "order import";
            }
        });
        started.await();
        ObjectName executors = new ObjectName("com.belberen.moca:type=AsynchronousExecutors");
        assertEquals("order import Running", execution(executors));
        String session = ((MocaAsynchronousExecutor.MocaCallableWrapper<?>) executor.getRunningTasks().values()
            .iterator().next()).getSessionId();
        // Sends a status message for the task's session. The row's status changes from "Running"
        // to the message text.
        new ExecutorStatusHandler().handle(new ExecutorStatusMessage(1001, session, "Reading orders"));
        assertEquals("order import Reading orders", execution(executors));
        String dump = (String) _jmx.invoke(executors, "dumpExecutors", null, null);
        // Each line of the dump holds digits, then the status and elapsed milliseconds in
        // brackets, then the callable.
        assertTrue(dump, dump.matches("\\d+ \\[Reading orders, \\d+ ms\\] order import\n"));
        release.countDown();
        assertEquals(session, task.get());
        // A finished task leaves no row.
        assertEquals(0, ((CompositeData[]) _jmx.getAttribute(executors, "Executors")).length);
    }

    private static String execution(ObjectName executors) throws Exception {
        CompositeData[] rows = (CompositeData[]) _jmx.getAttribute(executors, "Executors");
        // Exactly one running task is expected, so the first row is the one checked.
        assertEquals(1, rows.length);
        return rows[0].get("callable") + " " + rows[0].get("status");
    }

    private static final MBeanServer _jmx = ManagementFactory.getPlatformMBeanServer();
    private static ServerContextFactory _globalFactory;
    private static ReporterScheduler _reporters;
    private static MocaContext _moca;
}
