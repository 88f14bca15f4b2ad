package com.belberen.moca.job;

import com.belberen.moca.MocaInterruptedException;
import com.belberen.moca.server.dispatch.CommandDispatcher;
import com.belberen.moca.server.dispatch.DispatchResult;
import com.belberen.moca.server.exec.LocalSessionContext;
import com.belberen.moca.server.exec.RequestContext;
import com.belberen.moca.server.exec.SessionContext;
import com.belberen.moca.server.log.MocaLayout;
import com.belberen.moca.server.log.TraceState;
import com.belberen.moca.util.MocaUtils;
import com.belberen.util.StringReplacer;
import com.belberen.util.VarStringReplacer;

import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Logger;
import org.quartz.InterruptableJob;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;

public class CommandJob implements Job, InterruptableJob
{
    public CommandJob(CommandDispatcher dispatcher)
    {
        super();
        this._dispatcher = dispatcher;
    }

    /**
     * Synchronized, so one instance runs one execution at a time; _executionThread always names
     * the thread of the latest run.
     */
    public synchronized void execute(JobExecutionContext ctx)
            throws JobExecutionException
    {
        _executionThread = Thread.currentThread();
        
        JobDataMap jobParams = ctx.getJobDetail().getJobDataMap();
        // The job data must hold "job"; "env" is used as a map without a null check, so it must be
        // present too.
        JobDefinition job = (JobDefinition) jobParams.get("job");
        
        if (job == null)
        {
            throw new JobExecutionException("Missing job object");
        }
        
        _logger.debug(MocaUtils.concat("Running job ", job.getJobId()));

        String commandToRun = job.getCommand();
        RequestContext request = new RequestContext();
        
        // Attempt to grab the environment
        final Map<String, String> environment = 
            (Map<String, String>) jobParams.get("env");
        
        // Look for a session context to reuse (StatefulJob)
        SessionContext session = 
            (SessionContext) jobParams.get("session");
        
        // Session context was null, so let's create one
        if (session == null)
        {
            // The session name and the auth attribute below share the "job-" plus id pattern.
            session = new LocalSessionContext("job-" + job.getJobId());
        }
        
        // Put all environment variables into the session context
        for (Map.Entry<String, String> entry: environment.entrySet())
        {
            session.putVariable(entry.getKey(), entry.getValue());
        }
        
        // Grab any appender that we're supposed to use for tracing.
        Appender appender = (Appender)jobParams.get("appender");
        TraceState traceState = null;
        final VarStringReplacer envLookup = new VarStringReplacer(
            new StringReplacer.ReplacementStrategy()
            {
                @Override
                public String lookup(String key)
                {
                    // Job environment values take precedence over process environment variables.
                    if (environment.containsKey(key))
                    {
                        return environment.get(key);
                    }

                    return System.getenv(key);
                }
            });
        
        boolean customAppender = appender != null;
        try
        {
            String logFile = job.getLogFile();
            
            // If the log file was set, we should create that appender.  Also
            // translate the variable names.
            if (logFile != null && logFile.trim().length() > 0)
            {
                // Variable references in the log file name are resolved from the job environment
                // first, then the process environment.
                logFile = envLookup.translate(logFile);
                
                appender = new DailyRollingFileAppender(new MocaLayout(
                    "%-3t %-4.4S %1.1p %d{ABSOLUTE} (%-10.10c{1}) %s%m%n"), //$NON-NLS-1$
                    logFile, "'.'yyyy-MM-dd");//$NON-NLS-1$

                // A log file set on the job replaces any supplied appender, and the appender it
                // creates is closed when the run ends.
                customAppender = false;
            }
            
            // If our appender is set, we should set up that appender
            if (appender != null)
            {
                // Make sure the appender has a layout
                if (appender.getLayout() == null)
                {
                    appender.setLayout(new MocaLayout(
                        "%-3t %-4.4S %1.1p %d{ABSOLUTE} (%-10.10c{1}) %s%m%n")); //$NON-NLS-1$
                }
                
                // Setup the level
                traceState = session.getTraceState();
                traceState.setAppender(appender);
                
                String traceLevel = job.getTraceLevel();
                if (traceLevel != null && !traceLevel.isEmpty())
                {
                    // Log level will change too
                    traceState.setLevel(traceLevel);
                }
            }
        }
        catch(IOException e)
        {
            // A failed log file only logs an error; the command still runs, possibly without
            // tracing.
            _logger.error("Unable to create log file " + job.getLogFile() + 
                ": " + e, e);
        }
        
        // Mark the session as authenticated for this job
        session.putAttribute("moca.auth", "job-" + job.getJobId());
        
        try
        {
            // Finally, run the command
            DispatchResult result = _dispatcher.executeCommand(commandToRun,
                null, null, request, session, true, false);
            
            // This shouldn't normally happen, but we should probably log the
            // results at the warning level.
            if (result.getStatus() != 0)
            {
                _logger.warn("Job " + job.getJobId() + 
                    " error result " + result.getStatus() + 
                    ": " + result.getMessage());
            }
            // Stateful job
            jobParams.put("session", session);
        }
        catch (MocaInterruptedException e)
        {
            // Expected in the case of an interrupt
            _logger.info("Job interrupted -- aborting");
        }
        finally
        {
            // Close tracing
            if (traceState != null)
            {
                // A supplied appender is shared beyond this job, so only the level is lowered
                // instead of closing it.
                if (customAppender)
                {
                    // Turn off the logging
                    traceState.setLevel(0);
                }
                else
                {
                    traceState.closeLogging();
                }
            }
        }
    }
    
    public void interrupt() throws UnableToInterruptJobException
    {
        _logger.debug("Interrupting job...");
        if (_executionThread != null)
        {
            // Has an effect only if the running command checks the thread's interrupt status.
            _executionThread.interrupt();
        }
    }

    private final CommandDispatcher _dispatcher;
    private Thread _executionThread = null;
    private static Logger _logger = Logger.getLogger(CommandJob.class);
}
