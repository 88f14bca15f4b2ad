package com.belberen.moca.cluster.ng.rpc;

import java.util.List;

/**
 * A provider interface for different approaches to do remote method calls
 * on MOCA servers to perform RPC style actions/calls on remote systems.
 * 
 */
public interface RpcCommandProvider {
    /**
     * Return a command to schedule job(s).
     * 
     * @param jobIds list of job ids to schedule
     * 
     * @return command
     */
    public String getScheduleJobCommand(List<String> jobIds);

    /**
     * Return a command to unschedule job(s).
     * 
     * @param jobIds list of job ids to unschedule
     * 
     * @return command
     */
    public String getUnscheduleJobCommand(List<String> jobIds);

    /**
     * Return a command to start task(s).
     * 
     * @param taskIds list of task ids to start
     * 
     * @return command
     */
    public String getStartTaskCommand(List<String> taskIds);

    /**
     * Return a command to stop task(s).
     * 
     * @param taskIds list of task ids to stop
     * 
     * @return command
     */
    public String getStopTaskCommand(List<String> taskIds);

    /**
     * Return a command to restart task(s).
     * 
     * @param taskIds list of task ids to restart
     * 
     * @return command
     */
    public String getRestartTaskCommand(List<String> taskIds);
    
    /**
     * Return a command to restart server node.
     * 
     * @return command
     */
    public String getRestartNodeCommand();

    /**
     * Return a command to get list of scheduled jobs.
     * 
     * @return command
     */
    public String getScheduledJobsCommand();
    
    /**
     * Return a command to get list of started tasks.
     * 
     * @return command
     */
    public String getStartedTasksCommand();
    
    /**
     * Return a command to invalidate web service permissions.
     *     
     * @return command
     */
    public String getInvalidateWebServicePermissionsCommand();

}
