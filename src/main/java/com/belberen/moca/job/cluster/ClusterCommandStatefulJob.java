package com.belberen.moca.job.cluster;

import com.belberen.mad.client.MadSettableGauge;
import com.belberen.moca.AsynchronousExecutor;
import com.belberen.moca.job.dao.JobExecutionDAO;

import org.quartz.DisallowConcurrentExecution;

/**
 * A Quartz job implementation that doesn't allow the job to be executed
 * concurrently. This class uses the given AsynchronousExecutor to execute a
 * command across the cluster.
 */
@DisallowConcurrentExecution
public class ClusterCommandStatefulJob extends ClusterCommandJob {

    /**
     * Creates a new instance of a cluster command stateful job
     * 
     * @param asynchronousExecutor the executor to submit the command to
     */
    public ClusterCommandStatefulJob(AsynchronousExecutor asynchronousExecutor,
        JobExecutionDAO jobExecDAO,
        MadSettableGauge<Integer> executionStatusProbe) {
        // Behaviour comes from ClusterCommandJob; only the annotation differs, telling Quartz not
        // to start a run while a previous one is still executing.
        super(asynchronousExecutor, jobExecDAO, executionStatusProbe);
    }
}
