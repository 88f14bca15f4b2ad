package com.belberen.moca.job;

/**
 * This is a simple listener used to receive notifications from the job manager
 */
public interface JobManagerListener {
    /**
     * Called when the manager starts
     */
    void onStart(JobManager manager);
    
    /**
     * Called when the manager is shutdown
     */
    void onStop(JobManager manager);
    
    /**
     * Called when the manager restarts
     */
    void onRestart(JobManager manager);
    
    /**
     * Called when a new job definition is added to the manager
     */
    void onJobAdded(JobManager manager, JobDefinition jobDef);
    
    /**
     * Called when a job definition is removed from the manager
     */
    void onJobRemoved(JobManager manager, JobDefinition jobDef);
    
    /**
     * Called when a job definition is modified.
     */
    void onJobChanged(JobManager manager, JobDefinition oldJobDef,
            JobDefinition newJobDef);
    
    /**
     * Called when a job definition is scheduled
     */
    void onJobScheduled(JobManager manager, JobDefinition jobDef);
    
    /**
     * Called when a previously scheduled job is unscheduled
     */
    void onJobUnscheduled(JobManager manager, JobDefinition jobDef);
}
