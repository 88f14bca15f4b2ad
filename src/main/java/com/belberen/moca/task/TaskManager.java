/*
 * Keeps the running tasks in one map guarded by the manager's monitor: launch adds an entry, and
 * either stopTask or the task thread's own finish removes it. The methods that read definitions
 * (start, startTask, activateRole, noCluster) query through the current context, so they must be
 * called where one is bound. stopTask holds the monitor only to change the map, not while waiting
 * for a thread, because finish needs that monitor for the thread to end.
 */
package com.belberen.moca.task;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.cluster.ClusterRoleAware;
import com.belberen.moca.cluster.ContextRunner;
import com.belberen.moca.cluster.Node;
import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.LocalSessionContext;
import com.belberen.moca.server.exec.SessionType;
import com.belberen.moca.util.MocaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the tasks of task_definition, each in a daemon thread of its own ("task-" + task id) with
 * a context of a task session; a task runs until its command returns (STOPPED), fails (DIED) or
 * is stopped (its thread interrupted). Without a cluster every enabled task starts with the
 * manager; in a cluster the tasks of role "*" do, the others follow their role (see
 * {@link ClusterRoleAware}).
 */
public class TaskManager implements ClusterRoleAware {

    public static final String ATTRIBUTE_NAME = TaskManager.class.getName();

    public TaskManager(ServerContextFactory contextFactory, boolean clustered) {
        _contextFactory = contextFactory;
        _clustered = clustered;
    }

    /**
     * Starts the tasks to run from the start; needs a context for reading the definitions.
     */
    public synchronized void start() {
        if (_clustered) {
            // In a cluster only the role "*" tasks start here; the rest wait for activateRole of
            // their role.
            startEnabled(read("where role_id = '*'", Collections.<String, Object>emptyMap()));
        }
        else {
            noCluster();
        }
    }

    /**
     * @throws IllegalArgumentException if there is no such task
     * @throws IllegalStateException if it is running
     */
    public synchronized void startTask(String taskId) {
        // Reads the row whatever its enabled flag, so a disabled task can be started here by hand.
        List<TaskDefinition> tasks = read("where task_id = :task_id",
            Collections.singletonMap("task_id", taskId));
        if (tasks.isEmpty()) {
            throw new IllegalArgumentException("Unknown task [" + taskId + "]");
        }
        if (_running.containsKey(taskId)) {
            throw new IllegalStateException("Task [" + taskId + "] is running already");
        }
        launch(tasks.get(0));
    }

    /**
     * Interrupts the task's thread and waits for it (up to 10 seconds).
     * @throws IllegalStateException if the task is not running
     */
    public void stopTask(String taskId) {
        RunningTask task;
        synchronized (this) {
            task = _running.get(taskId);
            if (task == null) {
                throw new IllegalStateException("Task [" + taskId + "] is not running");
            }
            // Marked STOPPED and removed under the lock, so a finish from the task thread only
            // logs, and a second stopTask for the same id throws.
            task._state = TaskState.STOPPED;
            _running.remove(taskId);
        }
        // Interrupt and join happen outside the lock: finish is synchronized, so joining while
        // holding it would keep the task thread from ending for the whole wait.
        task._thread.interrupt();
        try {
            // Returns after 10000 ms at most, whether or not the thread has ended.
            task._thread.join(10000);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized List<TaskDefinition> getRunningTasks() {
        // A copy, so stop and deactivateRole can call stopTask, which changes the map, while going
        // through it.
        List<TaskDefinition> tasks = new ArrayList<TaskDefinition>();
        for (RunningTask task : _running.values()) {
            tasks.add(task._definition);
        }
        return tasks;
    }

    public synchronized boolean isRunning(String taskId) {
        return _running.containsKey(taskId);
    }

    /**
     * Stops every running task.
     */
    public void stop() {
        for (TaskDefinition task : getRunningTasks()) {
            stopTask(task.getTaskId());
        }
    }

    @Override
    public synchronized void activateRole(RoleDefinition role) {
        startEnabled(read("where role_id = :role_id",
            Collections.singletonMap("role_id", role.getRoleId())));
    }

    /**
     * Not synchronized: stopTask takes the lock itself and must not wait for a thread while the
     * lock is held.
     */
    @Override
    public void deactivateRole(RoleDefinition role) {
        for (TaskDefinition task : getRunningTasks()) {
            if (task.getRole().equals(role)) {
                stopTask(task.getTaskId());
            }
        }
    }

    @Override
    public synchronized void noCluster() {
        startEnabled(read("", Collections.<String, Object>emptyMap()));
    }

    @Override
    @Deprecated
    public void handleMerge(List<Node> mergedMembers, Node mergedInto) {
    }

    private void startEnabled(List<TaskDefinition> tasks) {
        for (TaskDefinition task : tasks) {
            // Skipping running ids keeps a repeated activation from starting a second thread for
            // the same task.
            if (task.isEnabled() && !_running.containsKey(task.getTaskId())) {
                launch(task);
            }
        }
    }

    private void launch(final TaskDefinition definition) {
        final RunningTask task = new RunningTask(definition);
        task._thread = new Thread(new Runnable() {
            @Override
            public void run() {
                task._state = TaskState.RUNNING;
                try {
                    // The command runs with a TASK session named like the thread; its normal
                    // return ends the task as STOPPED, any exception as DIED.
                    ContextRunner.run(_contextFactory, new LocalSessionContext(
                        "task-" + definition.getTaskId(), SessionType.TASK), new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {
                                return ServerUtils.getCurrentContext().executeCommand(
                                    definition.getCommand(), null, false);
                            }
                        });
                    finish(task, TaskState.STOPPED, null);
                }
                catch (Exception e) {
                    finish(task, TaskState.DIED, e);
                }
            }
        }, "task-" + definition.getTaskId());
        // Daemon threads do not keep the JVM alive.
        task._thread.setDaemon(true);
        // Every caller holds the lock, so the entry is in the map and the state set before the
        // thread's finish can run, and finish always finds its own entry.
        _running.put(definition.getTaskId(), task);
        task._state = TaskState.STARTING;
        task._thread.start();
        _logger.info("Started task {}", definition.getTaskId());
    }

    private synchronized void finish(RunningTask task, TaskState state, Exception e) {
        // stopTask already removed this entry; returning here also keeps an old thread from
        // removing a newer run of the same id started after the stop.
        if (task._state == TaskState.STOPPED) {
            _logger.info("Stopped task {}", task._definition.getTaskId());
            return;
        }
        task._state = state;
        _running.remove(task._definition.getTaskId());
        if (e == null) {
            _logger.info("Task {} ended", task._definition.getTaskId());
        }
        else {
            _logger.error("Task {} died", task._definition.getTaskId(), e);
        }
    }

    /**
     * The where text is appended to the select and args are bound by name; NotFoundException means
     * no rows and yields an empty list, other failures become IllegalStateException.
     */
    private static List<TaskDefinition> read(String where, Map<String, ?> args) {
        List<TaskDefinition> tasks = new ArrayList<TaskDefinition>();
        try {
            MocaResults res = MocaUtils.currentContext().executeSQL(
                "select task_id, role_id, command, enabled from task_definition " + where, args);
            while (res.next()) {
                tasks.add(new TaskDefinition(res.getString("task_id"), res.getString("role_id"),
                    res.getString("command"), res.getBoolean("enabled")));
            }
        }
        catch (NotFoundException e) {
            // no such tasks
        }
        catch (MocaException e) {
            throw new IllegalStateException("Unable to read the task definitions", e);
        }
        return tasks;
    }

    private static class RunningTask {
        RunningTask(TaskDefinition definition) {
            _definition = definition;
        }

        final TaskDefinition _definition;
        volatile Thread _thread;
        /**
         * Volatile because the task thread writes the state and other threads read it.
         */
        volatile TaskState _state = TaskState.INITIAL;
    }

    private final ServerContextFactory _contextFactory;
    private final boolean _clustered;
    /**
     * Insertion order makes getRunningTasks, and so stop, go through tasks in the order they were
     * launched.
     */
    private final Map<String, RunningTask> _running = new LinkedHashMap<String, RunningTask>();
    private static final Logger _logger = LogManager.getLogger(TaskManager.class);
}
