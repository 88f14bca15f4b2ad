package com.belberen.moca.probes.jobs;

import com.belberen.moca.cluster.RoleDefinition;

import java.util.Map;

import javax.management.MXBean;

/**
 * Provides the attributes for each Job Probe registered.
 * 
 */
@MXBean
public interface JobDefinitionMXBean {
    
    /**
     * Return the job id
     */
    String getJobId();
    
    /**
     * Return the job role
     */
    RoleDefinition getRole();
    
    /**
     * Return the job name
     */
    String getName();
    
    /**
     * Return the name of the command that will be executed
     */
    String getCommand();
    
    /**
     * Return the log file
     */
    String getLogFile();
    
    /**
     * Return the trace level of the job
     */
    String getTraceLevel();
    
    /**
     * Return the schedule for this particular job
     */
    String getSchedule();

    /**
     * Return the timer.
     */
    Integer getTimer();
    
    /**
     * Return the startup delay
     */
    Integer getStartDelay();
    
    /**
     * Once the job is started, it is scheduled to be executed with the
     * same delay. If overlap is set to yes and the last run has not ended
     * then the next run will start. If overlap is set to no and the last
     * has not finished then the next run will not be run.
     */
    boolean isOverlap();
    
    /**
     * Return whether or not this job is enabled
     */
    boolean isEnabled();

    /**
     * Returns the job type.
     */
    String getType();

    /**
     * Returns the environments that will set while performing this job 
     */
    Map<String, String> getEnvironment();
}
