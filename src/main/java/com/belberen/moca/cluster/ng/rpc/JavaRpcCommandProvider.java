/*
 * Builds MOCA commands whose [[ ]] script calls this class's own public static methods by fully
 * qualified name, passing the ids through a where clause. The receiving server then runs those
 * static methods, which split the comma-joined ids and act on each one through the job or task
 * manager in its global context. The build helpers fill the {class} and {values} placeholders and
 * return an empty string when there are no ids. The query methods return comma-joined ids for the
 * caller to split.
 */
package com.belberen.moca.cluster.ng.rpc;

import com.belberen.moca.components.base.PermissionsCacheService;
import com.belberen.moca.job.JobDefinition;
import com.belberen.moca.job.JobException;
import com.belberen.moca.job.JobManager;
import com.belberen.moca.job.JobRuntimeException;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.servlet.MocaServerAdministration;
import com.belberen.moca.task.TaskDefinition;
import com.belberen.moca.task.TaskManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides implementations of Java methods to provide to RPC commands to call 
 * remote methods on instances.
 */
public class JavaRpcCommandProvider implements RpcCommandProvider {

    @Override
    public String getScheduleJobCommand(List<String> jobIds) {
        // For example, ["J1","J2"] gives
        // "[[com.belberen.moca.cluster.ng.rpc.JavaRpcCommandProvider.scheduleJobs(job_ids);]]
        // where job_ids = 'J1,J2'".
        return build("[[{class}.scheduleJobs(job_ids);]] where job_ids = '{values}'", jobIds);
    }
    
    /**
     * Runs on the server that receives the command, so its name and single String parameter must
     * match the template in getScheduleJobCommand.
     */
    public static void scheduleJobs(String jobIds) throws JobRuntimeException, JobException {
        for(String job_id : split(jobIds)) {
            // Each id has its own try block, so an IllegalArgumentException or
            // IllegalStateException for one id is ignored and the loop continues with the rest.
            try {
                getJobManager().scheduleJob(job_id);
            }
            catch (IllegalArgumentException|IllegalStateException e) {
            }
        }
    }
    
    @Override
    public String getUnscheduleJobCommand(List<String> jobIds) {
        return build("[[{class}.unscheduleJobs(job_ids);]] where job_ids = '{values}'", jobIds);
    }

    public static void unscheduleJobs(String jobIds) throws JobException {
        for(String job_id : split(jobIds)) {
            try {
                getJobManager().unscheduleJob(job_id);
            }
            catch (IllegalArgumentException|IllegalStateException e) {
            }
        }
    }
    
    @Override
    public String getStartTaskCommand(List<String> taskIds) {
        return build("[[{class}.startTasks(task_ids);]] where task_ids = '{values}'", taskIds);
    }
    
    public static void startTasks(String taskIds) {
        for(String task_id : split(taskIds)) {
            try {
                getTaskManager().startTask(task_id);
            }
            catch (IllegalArgumentException|IllegalStateException e) {
            }
        }
    }
    
    @Override
    public String getStopTaskCommand(List<String> taskIds) {
        return build("[[{class}.stopTasks(task_ids);]] where task_ids = '{values}'", taskIds);
    }

    public static void stopTasks(String taskIds) {
        for(String task_id : split(taskIds)) {
            try {
                getTaskManager().stopTask(task_id);
            }
            catch (IllegalArgumentException|IllegalStateException e) {
            }
        }
    }

    @Override
    public String getRestartTaskCommand(List<String> taskIds) {
        return build("[[{class}.restartTasks(task_ids);]] where task_ids = '{values}'", taskIds);
    }
    
    public static void restartTasks(String taskIds) {
        for(String task_id : split(taskIds)) {
            try {
                // If stopTask throws for an id, startTask is skipped for that same id.
                getTaskManager().stopTask(task_id);
                getTaskManager().startTask(task_id);
            }
            catch (IllegalArgumentException|IllegalStateException e) {
            }
        }
    }

    @Override
    public String getRestartNodeCommand() {
        return build("[[{class}.restartNode();]]");
    }
    
    public static void restartNode() {
        // Looks up the administration object on the receiving server and passes true to its
        // restart call.
        getMocaServerAdministration().restart(true);
    }

    @Override
    public String getScheduledJobsCommand() {
        return build("[[return {class}.getScheduledJobs();]]");
    }
    
    /**
     * Returns the ids as one comma-joined string, for example "J1,J2", which the caller splits
     * back into separate ids.
     */
    public static String getScheduledJobs() {
        JobManager jobManager = getJobManager();
        List<JobDefinition> jobs = jobManager.getScheduledJobs();
        List<String> jobIds = new ArrayList<>();
        for(JobDefinition job : jobs) {
            jobIds.add(job.getJobId());
        }
        
        return join(jobIds);
    }

    @Override
    public String getStartedTasksCommand() {
        return build("[[return {class}.getRunningTasks();]]");
    }
    
    public static String getRunningTasks() {
        TaskManager taskManager = getTaskManager();
        List<TaskDefinition> tasks = taskManager.getRunningTasks();
        List<String> taskIds = new ArrayList<>();
        for(TaskDefinition task : tasks) {
            taskIds.add(task.getTaskId());
        }
        return join(taskIds);
    }

    @Override
    public String getInvalidateWebServicePermissionsCommand() {
        return build("[[{class}.invalidateWebServicePermissions();]]");
    }

    public static void invalidateWebServicePermissions() {
        PermissionsCacheService.invalidateAllLocal();
    }

    protected static String unescapeGroovy(String script) {
        // Takes the text between the first [[ and the first ]]; for example "[[a]] where x = '1'"
        // gives "a". When either marker is missing, it only strips a leading [[ or a trailing ]].
        int startIndex = script.indexOf("[[");
        int endIndex = script.indexOf("]]");
        if (startIndex >=0 && endIndex >= 0) {
            return script.substring(startIndex + 2, endIndex);
        }
        return script.replaceAll("^\\[\\[", "").replaceAll("\\]\\]$", "");
    }
    
    private static String join(List<String> list) {
        return StringUtils.join(list, ',');
    }
    
    private static String[] split(String list) {
        // The regex drops whitespace around each comma, so "T1 , T2" splits into "T1" and "T2".
        return list.split("\\s*,\\s*");
    }
    
    private static MocaServerAdministration getMocaServerAdministration() {
        // Looks the object up under a fixed attribute name in the global context and casts it to
        // MocaServerAdministration.
        return (MocaServerAdministration) ServerUtils.globalContext().getAttribute("MocaServerAdministration");
    }
    
    private static JobManager getJobManager() {
        return (JobManager) ServerUtils.globalContext().getAttribute(JobManager.ATTRIBUTE_NAME);
    }
    
    private static TaskManager getTaskManager() {
        return (TaskManager) ServerUtils.globalContext().getAttribute(TaskManager.ATTRIBUTE_NAME);
    }
    
    private static String build(String command, List<String> values) {
        // A null or empty list returns an empty string rather than a command with an empty where
        // value.
        if (values != null && values.size() > 0) {
            return build(command)
                    .replace("{values}", join(values));
        }
        return "";
    }
    
    private static String build(String command) {
        // The fully qualified class name lets the script call the static methods without an import
        // line.
        return command.replace("{class}", JavaRpcCommandProvider.class.getName());
    }
}
