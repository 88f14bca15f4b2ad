/*
 * Runs a job definition's command for Quartz by handing it to an asynchronous executor and
 * blocking until it ends. execute checks shouldRun, which subclasses may override per node; run
 * builds the job session; runCommand records the execution, runs the command in the session's
 * context and saves the outcome. The session's TraceState is shared: openLog may attach a file
 * appender, log writes only through it, and run closes it after every run.
 */
package com.belberen.moca.job;

import com.belberen.mad.client.MadSettableGauge;
import com.belberen.moca.AsynchronousExecutor;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.cluster.ClusterUtils;
import com.belberen.moca.cluster.ContextRunner;
import com.belberen.moca.job.dao.JobExecutionDAO;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.LocalSessionContext;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.exec.SessionContext;
import com.belberen.moca.server.exec.SessionType;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.server.log.MocaLayout;
import com.belberen.moca.server.log.MocaLoggingEvent;
import com.belberen.moca.server.log.TraceState;
import com.belberen.moca.util.MocaUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * A Quartz job that runs its job definition's command on this node: the given executor runs it
 * in a new context of a job session ("job-" + job id) that holds the job's environment. Each run
 * is recorded through the {@link JobExecutionDAO} (start, end, status: 0 or the error code, and
 * message), its status also set on the status gauge. With a log file (variables expanded from
 * the job's environment, then the process's) the run writes its start, end and errors there, and
 * the session traces to it at the job's trace level.
 */
public class LocalCommandJob implements Job {

    public LocalCommandJob(AsynchronousExecutor executor, ServerContextFactory contextFactory,
            JobExecutionDAO jobExecDAO, MadSettableGauge<Integer> executionStatusProbe) {
        _executor = executor;
        _contextFactory = contextFactory;
        _jobExecDAO = jobExecDAO;
        _executionStatusProbe = executionStatusProbe;
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // The definition comes from the merged job data map under key "job"; a trigger without it
        // fails instead of being skipped.
        final JobDefinition job = (JobDefinition) context.getMergedJobDataMap().get("job");
        if (job == null) {
            throw new JobExecutionException("Missing job object");
        }
        // A skipped run is neither recorded nor reflected on the gauge.
        if (!shouldRun(job)) {
            _logger.debug("Job {} is not run on this node", job.getJobId());
            return;
        }
        try {
            // get() blocks the Quartz thread until the executor's task ends, so Quartz sees the
            // run last as long as the command.
            int status = _executor.executeAsynchronously(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return run(job);
                }
            }).get();
            // Reached only when run returned, so a command failing with a MocaException still sets
            // its error code here, while any other exception leaves the gauge at its previous
            // value.
            _executionStatusProbe.setValue(status);
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag, which is cleared when get() throws, before reporting to
            // Quartz.
            Thread.currentThread().interrupt();
            throw new JobExecutionException("Job " + job.getJobId() + " interrupted", e);
        }
        catch (ExecutionException e) {
            throw new JobExecutionException("Job " + job.getJobId() + " failed", e.getCause());
        }
    }

    /**
     * @return whether the job runs on this node now
     */
    protected boolean shouldRun(JobDefinition job) {
        return true;
    }

    /**
     * Runs the job's command in a new context and records the run.
     * @return 0, or the error code the command failed with
     */
    private int run(final JobDefinition job) throws Exception {
        // Environment entries become session variables before the context runs, so they are in
        // place for the command.
        final SessionContext session = new LocalSessionContext("job-" + job.getJobId(), SessionType.JOB);
        Map<String, String> environment = job.getEnvironment();
        if (environment != null) {
            for (Map.Entry<String, String> entry : environment.entrySet()) {
                session.putVariable(entry.getKey(), entry.getValue());
            }
        }
        // Taken before the context runs so the finally block can close the logging even when
        // ContextRunner.run throws.
        final TraceState trace = session.getTraceState();
        try {
            return ContextRunner.run(_contextFactory, session, new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return runCommand(job, ServerUtils.getCurrentContext(), trace);
                }
            });
        }
        finally {
            trace.closeLogging();
        }
    }

    private int runCommand(JobDefinition job, ServerContext context, TraceState trace)
            throws MocaException {
        openLog(job, context, trace);
        JobExecution execution = new JobExecution(job.getJobId(), nodeUrl(), new Date());
        _jobExecDAO.persist(execution);
        // Commits the start record on its own, so the rollback after a failing command cannot undo
        // it.
        context.commit();

        log(trace, Level.INFO, "Running job " + job.getJobId() + ": " + job.getCommand(), null);
        // Stays 0 unless the command throws a MocaException, which sets it to that exception's
        // error code.
        int status = 0;
        try {
            MocaResults results = context.executeCommand(job.getCommand(), null, false);
            context.commit();
            log(trace, Level.INFO, "Job " + job.getJobId() + " done: "
                    + (results == null ? 0 : results.getRowCount()) + " row(s)", null);
        }
        catch (MocaException e) {
            context.rollback();
            status = e.getErrorCode();
            // A message of 2500 characters is stored as its first 1997 plus "..."; a null message
            // stays null.
            execution.setMessage(StringUtils.abbreviate(e.getMessage(), 2000));
            log(trace, Level.ERROR, "Job " + job.getJobId() + " failed with status " + status
                    + ": " + e.getMessage(), null);
            _logger.warn("Job {} failed with status {}: {}", job.getJobId(), status, e.getMessage());
        }
        // Reached after success or a MocaException; any other exception from the command
        // propagates and leaves the recorded run without end date or status.
        execution.setEndDate(new Date());
        execution.setStatus(status);
        _jobExecDAO.saveOrUpdate(execution);
        return status;
    }

    /**
     * @return this node's URL (registry server.url), "local" when it is not set
     */
    private static String nodeUrl() {
        SystemContext sys = ServerUtils.globalContext();
        // Without server.url no cluster lookup happens and executions record "local".
        return sys.getConfigurationElement("server.url") == null ? "local"
                : ClusterUtils.getAndSetLocalNodeUrl(sys).toString();
    }

    private static void openLog(JobDefinition job, ServerContext context, TraceState trace) {
        String logFile = job.getLogFile();
        // A null or blank log file leaves the trace without an appender, so log writes nothing for
        // this run.
        if (logFile == null || logFile.trim().isEmpty()) {
            return;
        }
        logFile = MocaUtils.expandEnvironmentVariables(context.getComponentContext(), logFile.trim());
        // getAbsoluteFile gives a bare name such as "job.log" a parent directory; mkdirs creates
        // missing directories so the appender can open the file.
        File parent = new File(logFile).getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            // The file rolls daily with a dot-and-day suffix; the trace level is set only when the
            // appender was created.
            trace.setAppender(new DailyRollingFileAppender(new MocaLayout(LOG_PATTERN), logFile,
                "'.'yyyy-MM-dd"));
            trace.setLevel(job.getTraceLevel());
        }
        catch (IOException e) {
            // The job still runs, just without file logging.
            _logger.error("Unable to create log file {} of job {}", logFile, job.getJobId(), e);
        }
    }

    private static void log(TraceState trace, Level level, String message, Throwable t) {
        // Appends straight to the trace's appender, so no logger's level is consulted for these
        // messages.
        if (trace.getAppender() != null) {
            trace.getAppender().doAppend(new MocaLoggingEvent(LocalCommandJob.class.getName(),
                org.apache.log4j.Logger.getLogger(LocalCommandJob.class), level, message, t, trace, null));
        }
    }

    private static final String LOG_PATTERN = "%-3t %-4.4S %1.1p %d{ABSOLUTE} (%-10.10c{1}) %s%m%n";

    private final AsynchronousExecutor _executor;
    private final ServerContextFactory _contextFactory;
    private final JobExecutionDAO _jobExecDAO;
    private final MadSettableGauge<Integer> _executionStatusProbe;
    private static final Logger _logger = LogManager.getLogger(LocalCommandJob.class);
}
