/*
 * Builds MOCA command strings that carry inline Groovy scripts between [[ and ]] delimiters, for a
 * server to run against its own job manager, task manager, administration object or permissions
 * cache. The list-based commands go through getMultiCommand, which publishes the comma-joined ids
 * as a variable named job_ids or task_ids and pipes it into a core script. That script splits the
 * variable back on commas and acts on each id through the manager it looks up in the global
 * context. The query commands instead return a comma-joined string of ids, and an empty or null id
 * list produces an empty command.
 */
package com.belberen.moca.cluster.ng.rpc;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides implementations of groovy methods to provide to RPC clients to 
 * call remote methods on instances.
 */
public class GroovyRpcCommandProvider implements RpcCommandProvider {
    @Override
    public String getScheduleJobCommand(List<String> jobIds) {
        // The "job_ids" name given here becomes the published variable that coreJobScheduleScript
        // reads, so the two names must stay identical or the script fails to find its input.
        return getMultiCommand(coreJobScheduleScript(), "job_ids", jobIds);
    }
    
    @Override
    public String getUnscheduleJobCommand(List<String> jobIds) {
        return getMultiCommand(coreJobUnScheduleScript(), "job_ids", jobIds);
    }
    
    @Override
    public String getStartTaskCommand(List<String> taskIds) {
        return getMultiCommand(coreStartTaskCommand(), "task_ids", taskIds);
    }
    
    @Override
    public String getStopTaskCommand(List<String> taskIds) {
        return getMultiCommand(coreStopTaskCommand(), "task_ids", taskIds);
    }
    
    @Override
    public String getRestartTaskCommand(List<String> taskIds) {
        return getMultiCommand(coreRestartTaskCommand(), "task_ids", taskIds);
    }
    
    /**
     * For example, coreCommand S, type "task_ids" and ids ["T1","T2"] give "publish data where
     * task_ids = 'T1,T2'|S". A null or empty list skips every append and returns an empty string.
     */
    private String getMultiCommand(String coreCommand, String type, 
            List<String> parameters) {
        StringBuilder cmd = new StringBuilder();
        if (parameters != null && parameters.size() > 0) {
            cmd.append("publish data where ");
            cmd.append(type);
            cmd.append(" = '"); 
            cmd.append(StringUtils.join(parameters, ','));
            cmd.append("'");
            // The pipe passes the published row into the script, which is how the script sees
            // job_ids or task_ids as a variable.
            cmd.append("|");
            cmd.append(coreCommand);
        }
        return cmd.toString();
    }
    
    @Override
    public String getRestartNodeCommand() {
        StringBuilder cmd = new StringBuilder();
        // No newlines are appended in this script, so each statement must end with its own
        // semicolon to stay separate.
        cmd.append("[[");        
        cmd.append("import com.belberen.moca.server.ServerUtils;");
        cmd.append("import com.belberen.moca.servlet.MocaServerAdministration;");
        cmd.append("((MocaServerAdministration) ServerUtils.globalContext().getAttribute(MocaServerAdministration.ATTRIBUTE_NAME)).restart(true);");
        cmd.append("]]");
        
        return cmd.toString();
    }

    @Override
    public String getScheduledJobsCommand() {
        StringBuilder cmd = new StringBuilder();
        cmd.append("[[\n");        
        cmd.append("import com.belberen.moca.server.ServerUtils;\n");
        cmd.append("import com.belberen.moca.job.JobManager;\n");
        // The ids are joined with commas because callers of the query commands split the returned
        // string back on commas to collect the ids.
        cmd.append("return ((JobManager) ServerUtils.globalContext().getAttribute(JobManager.ATTRIBUTE_NAME)).getScheduledJobs().collect({it.getJobId()}).join(',');\n");
        cmd.append("]]");
        
        return cmd.toString();

    }

    @Override
    public String getStartedTasksCommand() {
        StringBuilder cmd = new StringBuilder();
        cmd.append("[[\n");        
        cmd.append("import com.belberen.moca.server.ServerUtils;\n");
        cmd.append("import com.belberen.moca.task.TaskManager\n");
        cmd.append("return ((TaskManager) ServerUtils.globalContext().getAttribute(TaskManager.ATTRIBUTE_NAME)).getRunningTasks().collect({it.getTaskId()}).join(',');\n");
        cmd.append("]]");
        
        return cmd.toString();

    }

    @Override
    public String getInvalidateWebServicePermissionsCommand() {
        StringBuilder cmd = new StringBuilder();
        cmd.append("[[\n");
        cmd.append("import com.belberen.moca.components.base.PermissionsCacheService;\n");
        cmd.append("PermissionsCacheService.invalidateAllLocal();\n");
        cmd.append("]]");
        
        return cmd.toString();
    }

    protected String coreJobScheduleScript() {
        StringBuilder cmd = new StringBuilder();
        cmd.append("[[\n");
        cmd.append("import com.belberen.moca.server.ServerUtils;\n");
        cmd.append("import com.belberen.moca.job.JobManager;\n");
        // After Java unescaping, the Groovy source holds the regex \s*,\s*, so whitespace around
        // each comma is dropped; for example "J1 , J2" splits into "J1" and "J2".
        cmd.append("for(String job_id : job_ids.split(\"\\\\s*,\\\\s*\")) {\n");
        cmd.append("    try {\n");
        cmd.append("        ((JobManager) ServerUtils.globalContext().getAttribute(JobManager.ATTRIBUTE_NAME)).scheduleJob(job_id);\n");
        cmd.append("    }\n");
        // Both exceptions are caught inside the loop for each id, so a failure on one id does not
        // stop the remaining ids from being processed.
        cmd.append("    catch (IllegalArgumentException e) {}\n");
        cmd.append("    catch (IllegalStateException e) {}\n");
        cmd.append("}\n");
        cmd.append("]]");

        return cmd.toString();
    }
    
    protected String coreJobUnScheduleScript() {
        StringBuilder cmd = new StringBuilder();
        cmd.append("[[\n");
        cmd.append("import com.belberen.moca.server.ServerUtils;\n");
        cmd.append("import com.belberen.moca.job.JobManager;\n");
        cmd.append("for(String job_id : job_ids.split(\"\\\\s*,\\\\s*\")) {\n");
        cmd.append("    try {\n");
        cmd.append("        ((JobManager) ServerUtils.globalContext().getAttribute(JobManager.ATTRIBUTE_NAME)).unscheduleJob(job_id);\n");
        cmd.append("    }\n");
        cmd.append("    catch (IllegalArgumentException e) {}\n");
        cmd.append("    catch (IllegalStateException e) {}\n");
        cmd.append("}\n");
        cmd.append("]]");
        
        return cmd.toString();
    }
    
    protected String coreStartTaskCommand() {
        StringBuilder cmd = new StringBuilder();
        cmd.append("[[\n");
        cmd.append("import com.belberen.moca.server.ServerUtils;\n");        
        cmd.append("import com.belberen.moca.task.TaskManager;\n");        
        cmd.append("for(String task_id : task_ids.split(\"\\\\s*,\\\\s*\")) {\n");
        cmd.append("    try {\n");
        cmd.append("        ((TaskManager) ServerUtils.globalContext().getAttribute(TaskManager.ATTRIBUTE_NAME)).startTask(task_id);\n");        
        cmd.append("    }\n");
        cmd.append("    catch (IllegalArgumentException e) {}\n");
        cmd.append("    catch (IllegalStateException e) {}\n");
        cmd.append("}\n");
        cmd.append("]]");
        
        return cmd.toString();
    }

    protected String coreStopTaskCommand() {
        StringBuilder cmd = new StringBuilder();
        cmd.append("[[\n");
        cmd.append("import com.belberen.moca.server.ServerUtils;\n");        
        cmd.append("import com.belberen.moca.task.TaskManager;\n");
        cmd.append("for(String task_id : task_ids.split(\"\\\\s*,\\\\s*\")) {\n");
        cmd.append("    try {\n");
        cmd.append("        ((TaskManager) ServerUtils.globalContext().getAttribute(TaskManager.ATTRIBUTE_NAME)).stopTask(task_id);\n");        
        cmd.append("    }\n");
        cmd.append("    catch (IllegalArgumentException e) {}\n");
        cmd.append("    catch (IllegalStateException e) {}\n");
        cmd.append("}\n");
        cmd.append("]]");
        
        return cmd.toString();
    }

    protected String coreRestartTaskCommand() {
        StringBuilder cmd = new StringBuilder();
        cmd.append("[[\n");
        cmd.append("import com.belberen.moca.server.ServerUtils;\n");        
        cmd.append("import com.belberen.moca.task.TaskManager;\n");
        cmd.append("for(String task_id : task_ids.split(\"\\\\s*,\\\\s*\")) {\n");
        cmd.append("    try {\n");
        // The stop and the start share one try block, so if stopping an id throws, the start for
        // that id is skipped and the loop moves on to the next id.
        cmd.append("        ((TaskManager) ServerUtils.globalContext().getAttribute(TaskManager.ATTRIBUTE_NAME)).stopTask(task_id);\n");  
        cmd.append("        ((TaskManager) ServerUtils.globalContext().getAttribute(TaskManager.ATTRIBUTE_NAME)).startTask(task_id);\n");        
        cmd.append("    }\n");
        cmd.append("    catch (IllegalArgumentException e) {}\n");
        cmd.append("    catch (IllegalStateException e) {}\n");
        cmd.append("}\n");
        cmd.append("]]");
        
        return cmd.toString();
    }

    /**
     * The ^ and $ anchors remove only a leading [[ and a trailing ]], leaving brackets inside the
     * script untouched; for example "[[a]]" becomes "a".
     */
    protected static String unescapeGroovy(String script) {
        return script.replaceAll("^\\[\\[", "").replaceAll("\\]\\]$", "");
    }

}
