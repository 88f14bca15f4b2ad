package com.belberen.moca.job;

import com.belberen.mad.client.MadSettableGauge;
import com.belberen.moca.AsynchronousExecutor;
import com.belberen.moca.job.dao.JobExecutionDAO;
import com.belberen.moca.server.ServerContextFactory;

import org.quartz.DisallowConcurrentExecution;

/**
 * A Quartz job implementation that doesn't allow the job to be executed
 * concurrently. This class uses the given AsynchronousExecutor in order to
 * execute a command that will launch the process that is to be executed by
 * the job.
 */
@DisallowConcurrentExecution
public class LocalCommandStatefulJob extends LocalCommandJob {

    /**
     * Creates a new instance of a local command stateful job
     * 
     * @param executor the executor to submit the command to
     * @param contextFactory the context factory to create contexts
     */
    public LocalCommandStatefulJob(AsynchronousExecutor executor,
        ServerContextFactory contextFactory,
        JobExecutionDAO jobExecDAO,
        MadSettableGauge<Integer> executionStatusProbe) {
        // Behaviour comes entirely from LocalCommandJob; the class-level annotation is what makes
        // Quartz skip overlapping runs of the same job.
        super(executor, contextFactory, jobExecDAO, executionStatusProbe);
    }
}
