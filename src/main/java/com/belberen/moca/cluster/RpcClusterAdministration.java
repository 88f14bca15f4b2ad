package com.belberen.moca.cluster;

import com.belberen.moca.MocaResults;
import com.belberen.moca.job.JobDefinition;
import com.belberen.moca.server.InstanceUrl;
import com.belberen.moca.task.TaskDefinition;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * These methods should be available on any cluster node. <br/>
 * 
 * Implementers should make sure to add appropriate transactional annotations
 */
public interface RpcClusterAdministration {
    
    /**
     * Gets the known nodes from the cluster. This will be a map of the Node to
     * the URL for that node.
     * 
     * @return the current known nodes
     */
    @Deprecated
    public Map<Node, InstanceUrl> getKnownNodes();

    /**
     * Gets a {@link MocaResults} that has a row for each of the nodes in the
     * cluster
     * 
     * @return the nodes
     */
    public MocaResults getDisplayNamesAndUrls();

    /**
     * Returns a map of whether each task in the list is running on this node
     * 
     * @param tasks
     *            The list of tasks whose running values should be returned
     * @return A map of the tasks and a boolean of whether they are running
     */
    public Map<TaskDefinition, Boolean> isRunningTasks(
            Collection<TaskDefinition> tasks);

    /**
     * Returns a map of whether each job in the list is scheduled to run on this
     * node.
     * 
     * @param jobs
     *            The List of jobs to check if they are scheduled to run on this
     *            node
     * @return A map of JobDefinitions and a boolean of if they are scheduled to
     *         run on this node
     */
    public Map<JobDefinition, Boolean> isScheduledJobs(
            Collection<JobDefinition> jobs);

    /**
     * Restart the entire cluster.
     */
    public void restartCluster();

    /**
     * Schedules the given jobs on the given nodes via a cluster command
     * 
     * @param jobNames
     *            The names of the jobs to schedule
     * @param nodes
     *            The names of the nodes to schedule them on
     */
    public void scheduleJobOnCluster(List<String> jobNames,
            List<String> nodes);

    /**
     * Unschedules the given jobs on the given nodes via a cluster command
     * 
     * @param jobNames
     *            The names of the jobs to unschedule
     * @param nodes
     *            The names of the nodes to unschedule them on
     */
    public void unscheduleJobOnCluster(List<String> jobNames,
            List<String> nodes);

    /**
     * Starts the given tasks on the given nodes via a cluster command
     * 
     * @param taskNames
     *            The names of the task to start
     * @param nodes
     *            The names of the nodes to start them on
     */
    public void startTaskOnCluster(List<String> taskNames, List<String> nodes);

    /**
     * Stops the given tasks on the given nodes via a cluster command
     * 
     * @param taskNames
     *            The names of the tasks to stop
     * @param nodes
     *            The names of the nodes to stop them on
     */
    public void stopTaskOnCluster(List<String> taskNames, List<String> nodes);

    /**
     * Restarts the given tasks on the given nodes via a cluster command
     * 
     * @param taskNames
     *            The names of the task to restart
     * @param nodes
     *            The names of the nodes to restart them on
     */
    public void restartTaskOnCluster(List<String> taskNames, List<String> nodes);
    
    /**
     * This is used to invalidate the web service permissions in a cluster
     * environment.
     */
    public void invalidateWebServicePermissions();
}
