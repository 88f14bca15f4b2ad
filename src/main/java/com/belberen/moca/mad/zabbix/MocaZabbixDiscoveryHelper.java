/*
 * Builds Zabbix discovery JSON from task ids read by SQL in a named context, optionally filtered
 * by whether the global task manager runs each task. discoverTaskIds passes no filter, readTaskIds
 * supplies the sorted ids, and Jackson serialises the entries under "data".
 */
package com.belberen.moca.mad.zabbix;

import com.belberen.mad.client.MadFactory;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.cluster.ContextRunner;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.task.TaskManager;
import com.belberen.moca.util.MocaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Zabbix low-level discovery of the server's tasks (task_definition) over JMX. A discovery is
 * Zabbix's JSON, one entry per task: <code>{"data":[{"{#PRODUCT}":"moca","{#TASKID}":"T1"}]}</code>.
 */
public class MocaZabbixDiscoveryHelper implements MocaZabbixDiscoveryMXBean {

    /**
     * @param factory the MAD factory of the server (the task discovery reads no probes)
     */
    public MocaZabbixDiscoveryHelper(MadFactory factory) {
    }

    @Override
    public String discoverTaskIds(String product) {
        // A null filter keeps every task whatever its state.
        return discoverRunningTaskIds(product, null);
    }

    /**
     * A task runs when the server's task manager runs it; without a task manager none does.
     */
    @Override
    public String discoverRunningTaskIds(String product, Boolean running) {
        TaskManager manager = (TaskManager) ServerUtils.globalContext().getAttribute(TaskManager.ATTRIBUTE_NAME);
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        try {
            for (String taskId : readTaskIds()) {
                // Without a task manager every task counts as not running: a TRUE filter then
                // gives {"data":[]} and FALSE gives all tasks.
                boolean isRunning = manager != null && manager.isRunning(taskId);
                // running == isRunning unboxes the Boolean and is reached only when running is not
                // null.
                if (running == null || running == isRunning) {
                    // LinkedHashMap keeps {#PRODUCT} before {#TASKID} in each JSON entry.
                    Map<String, String> entry = new LinkedHashMap<String, String>();
                    entry.put("{#PRODUCT}", product);
                    entry.put("{#TASKID}", taskId);
                    data.add(entry);
                }
            }
            return new ObjectMapper().writeValueAsString(Collections.singletonMap("data", data));
        }
        catch (Exception e) {
            // Any failure, from the context, the query or serialisation, reaches the JMX caller as
            // an unchecked exception.
            throw new IllegalStateException("Unable to discover the tasks: " + e, e);
        }
    }

    private static List<String> readTaskIds() throws Exception {
        return ContextRunner.call("zabbix-discovery", new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                List<String> ids = new ArrayList<String>();
                try {
                    // Rows come back ordered by task_id, so the entries are in id order; a query
                    // with no rows throws NotFoundException, which leaves the list empty.
                    MocaResults res = MocaUtils.currentContext().executeSQL(
                        "select task_id from task_definition order by task_id");
                    while (res.next()) {
                        ids.add(res.getString("task_id"));
                    }
                }
                catch (NotFoundException e) {
                    // no tasks
                }
                return ids;
            }
        });
    }
}
