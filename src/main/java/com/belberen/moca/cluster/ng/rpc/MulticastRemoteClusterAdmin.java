package com.belberen.moca.cluster.ng.rpc;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.cluster.ClusterAllocation;
import com.belberen.moca.cluster.ClusterUtils;
import com.belberen.moca.cluster.Node;
import com.belberen.moca.cluster.RpcClusterAdministration;
import com.belberen.moca.cluster.ng.dao.NodeDefinition;
import com.belberen.moca.job.JobDefinition;
import com.belberen.moca.job.JobException;
import com.belberen.moca.job.JobManager;
import com.belberen.moca.server.InstanceUrl;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.task.TaskDefinition;
import com.belberen.moca.task.TaskManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class represents an administration interface used to perform various
 * RPC style calls on the known cluster and various convenience methods to 
 * access the nodes of the cluster.  This class is an implementation
 * of the {@link RpcClusterAdministration} interface.
 *
 */
public class MulticastRemoteClusterAdmin implements RpcClusterAdministration {    
    private static final Logger _logger = LogManager.getLogger(MulticastRemoteClusterAdmin.class);
    
    private final RpcCommandProvider _rpcCommandProvider;
    
    public MulticastRemoteClusterAdmin(RpcCommandProvider rpcCommandProvider) {
        _rpcCommandProvider = rpcCommandProvider;
    }
    
    /**
     * Return the nodes of the current cluster allocation that is known on
     * the instance, or an empty collection if there is no allocation.
     *
     * @return the nodes of the cluster
     */
    Collection<NodeDefinition> getNodes() {        
        ClusterAllocation allocation = ClusterUtils.getCurrentAllocation();
        if (allocation == null) {
            return Collections.emptySet();
        }
        
        return allocation.getClusterNodes();
    }
    
    /**
     * Return the {@link NodeDefinition} for this instance.
     *
     * @return a node definition
     */
    NodeDefinition getLocalNodeDefinition() {        
        return ClusterUtils.getLocalNodeDefinition();
    }
    
    @Override
    public Map<Node, InstanceUrl> getKnownNodes() {
        // Convert each node definition to a node keyed by its url
        Collection<NodeDefinition> nodes = getNodes();
        
        // TreeMap orders the nodes, so Node must be comparable; two definitions that translate to
        // equal nodes keep only the last url.
        Map<Node, InstanceUrl> knownNodes = new TreeMap<>();
        for(NodeDefinition node : nodes) {
            knownNodes.put(ClusterUtils.translateNodeDef(node), node.getUrl());
        }
        
        return knownNodes;
    }
    
    /**
     * Retrieve a list of nodes, the names of each node and the instance url
     * 
     * @return a result containing instance names and urls
     */
    @Override
    public MocaResults getDisplayNamesAndUrls() {
        EditableResults res = new SimpleResults();
        res.addColumn("node", MocaType.STRING);
        res.addColumn("url", MocaType.STRING);
        res.addColumn("current", MocaType.BOOLEAN);
        
        Collection<NodeDefinition> nodes = getNodes();
        NodeDefinition localNode = getLocalNodeDefinition();
        for (NodeDefinition node : nodes) {
            res.addRow();
            res.setValue(0, node.getDisplayName());
            res.setValue(1, node.getUrl().getBaseUrl());
            // True only for the row of the instance running this call.
            res.setValue(2, node.equals(localNode));
        }
        return res;
    }

    /**
     * Restart every node in the cluster
     * 
     * @throws RPCFailedException
     *             if a restart fails
     */
    @Override
    public void restartCluster() {
        executeRemoteOrLocal(_rpcCommandProvider.getRestartNodeCommand());
    }

    /**
     * Cause the jobs to be scheduled on the cluster
     * 
     * @param jobIds
     *            the job ids to schedule
     * @param instanceUrls 
     *            not used
     * 
     * @throws RPCFailedException
     */
    @Override
    public void scheduleJobOnCluster(List<String> jobIds, List<String> instanceUrls) {
        executeRemoteOrLocal(_rpcCommandProvider.getScheduleJobCommand(jobIds));
    }

    /**
     * Cause the jobs to be unscheduled on the cluster
     * 
     * @param jobIds
     *            the job ids to unschedule
     * @param instanceUrls 
     *            not used
     * 
     * @throws RPCFailedException
     */
    @Override
    public void unscheduleJobOnCluster(List<String> jobIds, List<String> instanceUrls) {
        executeRemoteOrLocal(_rpcCommandProvider.getUnscheduleJobCommand(jobIds));
    }

    /**
     * Cause the tasks to be started on the cluster
     * 
     * @param taskIds
     *            the task ids to start
     * @param instanceUrls 
     *            not used
     * 
     * @throws RPCFailedException
     */
    @Override
    public void startTaskOnCluster(List<String> taskIds, List<String> instanceUrls) {
        executeRemoteOrLocal(_rpcCommandProvider.getStartTaskCommand(taskIds));
    }
    
    /**
     * Cause the tasks to be stopped on the cluster
     * 
     * @param taskIds
     *            the task ids to stop
     * @param instanceUrls 
     *            not used
     * 
     * @throws RPCFailedException
     */
    @Override
    public void stopTaskOnCluster(List<String> taskIds, List<String> instanceUrls) {
        executeRemoteOrLocal(_rpcCommandProvider.getStopTaskCommand(taskIds));
    }
    
    /**
     * Cause the tasks to be restarted on the cluster
     * 
     * @param taskIds
     *            the task ids to restart
     * @param instanceUrls 
     *            not used
     * 
     * @throws RPCFailedException
     */
    @Override
    public void restartTaskOnCluster(List<String> taskIds, List<String> instanceUrls) {
        executeRemoteOrLocal(_rpcCommandProvider.getRestartTaskCommand(taskIds));
    }
    
    /**
     * Invalidate permissions on a cluster for the webservice component
     * 
     * @throws RPCFailedException
     */
    @Override
    public void invalidateWebServicePermissions() {
        executeRemoteOrLocal(_rpcCommandProvider.getInvalidateWebServicePermissionsCommand());
    }
    
    /**
     * Check which tasks are running.
     * 
     * @param tasks
     *            a list of tasks to check
     * @return for each task, true if running
     * @throws RPCFailedException
     */
    @Override
    public Map<TaskDefinition, Boolean> isRunningTasks(Collection<TaskDefinition> tasks)  {        
        Map<TaskDefinition, Boolean> running = new LinkedHashMap<>();
        // With clustering on, the answer comes from all nodes: a task counts as running if any
        // node reports it. A null or empty input gives an empty map without any remote call.
        if (ClusterUtils.isClusteringEnabled()) {
            if (tasks != null && tasks.size() > 0) {
                Set<String> remoteResults = getRunningTasksOnCluster();
                for (TaskDefinition task : tasks) {
                    running.put(task, remoteResults.contains(task.getTaskId()));
                }            
            }            
        }
        else {
            TaskManager taskManager =  ServerUtils.globalAttribute(TaskManager.class);
            // Without clustering, tasks must not be null. An id the local manager rejects is
            // reported as not running.
            for (TaskDefinition task : tasks) {
                try {
                    running.put(task, taskManager.isRunning(task.getTaskId()));
                }
                catch (IllegalArgumentException e) {
                    running.put(task, false);
                }
            }
        }
                
        return running;
    }

    /**
     * Check which jobs are scheduled.
     * 
     * @param jobs
     *            a list of jobs to check
     * @return for each job, true if scheduled
     * @throws RPCFailedException
     */
    @Override
    public Map<JobDefinition, Boolean> isScheduledJobs(Collection<JobDefinition> jobs) {
        Map<JobDefinition, Boolean> running = new LinkedHashMap<>();
        if (ClusterUtils.isClusteringEnabled()) {
            // Unlike isRunningTasks, the cluster is queried before checking for an empty input.
            Set<String> remoteResults = getScheduledJobsOnCluster();
            if (jobs != null && jobs.size() > 0) {
                for (JobDefinition job : jobs) {
                    running.put(job, remoteResults.contains(job.getJobId()));
                }
            }                      
        }
        else {
            JobManager jobManager =  ServerUtils.globalAttribute(JobManager.class);
            // Jobs must not be null here. A lookup failure or unknown id is reported as not
            // scheduled.
            for (JobDefinition job : jobs) {
                try {
                    running.put(job, jobManager.isScheduled(job.getJobId()));
                }
                catch (JobException e) {
                    running.put(job, false);
                }
                catch (IllegalArgumentException e) {
                    running.put(job, false);
                }                
            }
        }
        
        return running;
    }
    
    /**
     * Query the cluster for tasks that are running.
     * 
     * @return set of task ids that are running
     * @throws RPCFailedException
     */
    private Set<String> getRunningTasksOnCluster() {
        return getRemoteAggregation(_rpcCommandProvider.getStartedTasksCommand());
    }
    
    /**
     * Query the cluster for jobs that are scheduled to run.
     * 
     * @return set of job ids that are scheduled to run
     * @throws RPCFailedException
     */
    private Set<String> getScheduledJobsOnCluster() {
        return getRemoteAggregation(_rpcCommandProvider.getScheduledJobsCommand());
    }
    
    /**
     * This method is used to get aggregated remote results from other systems.
     * 
     * @param cmd command to push out, it should be a comma separated list of 
     * items as results
     * @return aggregate set
     */
    private Set<String> getRemoteAggregation(String cmd) {
        Set<String> allocation = new HashSet<>();
        MocaResults res = executeParallel(cmd);
        while (res.next()) {
            // Column 2 holds each node's nested result; only its first row's first value is read,
            // as a comma list, e.g. "J1,J2" adds J1 and J2.
            MocaResults remoteRes = res.getResults(2);            
            if (remoteRes.next()) {
                allocation.addAll(Arrays.asList(remoteRes.getString(0).split("\\s*,\\s*")));
            }
        }
        
        return allocation;
    }
    
    /**
     * This method will execute a MOCA command on the nodes of the cluster in parallel.
     *
     * @param cmd MOCA command or LIST of commands
     * @return a results from each specified system
     */
    private MocaResults executeParallel(String cmd) throws RPCFailedException {
        // An empty command, such as the one built from an empty id list, returns empty results
        // without contacting any node.
        if (cmd == null || cmd.length() == 0) {
            return new SimpleResults();
        }
        
        Collection<NodeDefinition> nodes = getNodes(); 
        // If there is only one node and that node is ourselves then perform 
        // operation local only and store format
        try {
            // A cluster whose only node is this instance runs the command locally and skips the
            // network.
            if (nodes.size() == 1 && 
                    nodes.iterator().next().equals(ClusterUtils.getLocalNodeDefinition())) {
                return executeLocal(cmd);
            }
            else {
                // Translate the list to URL's
                StringBuilder remotes = new StringBuilder();
                Iterator<NodeDefinition> nodesIt = nodes.iterator();
                while (nodesIt.hasNext()) {                    
                    NodeDefinition node = nodesIt.next();
                    
                    remotes.append(node.getUrl().toString());
                    if (nodesIt.hasNext()) {
                        remotes.append(",");
                    }                    
                }
                _logger.trace("Executing parallel: {} : {}", remotes.toString(), cmd);
                
                // Execute the parallel with all the results
                MocaResults res = ServerUtils.getCurrentContext().executeParallel(remotes.toString(), cmd, false);
                checkResults(res);
                return res;
            }        
        } catch (MocaException e) {
            throw new RPCFailedException(e);
        }        
    }
    
    /**
     * This will check the standard format of the results of an executep command
     * If any system returned a non-zero status it will throw an exception.
     * 
     * @param res
     */
    private void checkResults(MocaResults res) {
        while (res.hasNext()) {
            res.next();
            String system = res.getString(0);
            int status = res.getInt(1);
            if (status != 0) {
                String message = "Failed RPC call to " + "[" + system + "]" +
                        " with status [" + status + "].";
                _logger.error(message);
                throw new RPCFailedException(message);
            }                    
        }
        
        // Make sure to reset after checking
        res.reset();
    }

    /**
     * Execute the command either locally or in parallel depending on if
     * clustering is enabled or not.
     * 
     * @param cmd
     * @return
     */
    protected MocaResults executeRemoteOrLocal(String cmd) {
        // With clustering off, the command runs only on this instance.
        if (ClusterUtils.isClusteringEnabled()) {
            return executeParallel(cmd);
        }
        else{
            return executeLocal(cmd);
        }
    }
    
    /**
     * This method will execute a MOCA command on the local system.
     * 
     * @param cmd MOCA command or LIST of commands
     * @return a results from one node
     */
    protected MocaResults executeLocal(String cmd) {
        _logger.trace("Executing local: {}", cmd);
        MocaResults local = new SimpleResults();
        
        // Execute the command locally
        int status = 0;
        try {
            local = ServerUtils.getCurrentContext().getComponentContext().executeCommand(cmd);
        }
        catch (MocaException e) {
            _logger.trace(e);
            // A command failure is kept as a status code rather than rethrown, so it is reported
            // through checkResults the same way as a remote failure.
            status = e.getErrorCode();
        }   
        
        // Enclose the results in a MOCA Super Structure that contains our
        // previously known information.
        EditableResults top = new SimpleResults();
        top.addColumn("system",MocaType.STRING);
        top.addColumn("status",MocaType.INTEGER);
        top.addColumn("resultset",MocaType.RESULTS);
        top.addRow();
        // Builds the same system/status/resultset row that executeParallel returns, so callers
        // treat local and remote results alike.
        top.setValue("system", ClusterUtils.getAndSetLocalNodeUrl(ServerUtils.globalContext()).toString());
        top.setValue("status", status);
        top.setValue("resultset", local);

        // Check results to throw exceptions if there were any errors
        checkResults(top);        
        
        // Return top the from executeParallel.  This simulates the format and
        // the use of the checkResults method
        return top;
    }
}
