package com.belberen.moca.task;

import com.belberen.moca.cluster.RoleDefinition;

/**
 * A task (a row of task_definition): a long-running command run in a thread of its own. An
 * enabled task starts with the server (in a cluster: on the node its role is allocated to, on
 * every node for role "*").
 */
public class TaskDefinition {

    public TaskDefinition(String taskId, String roleId, String command, boolean enabled) {
        _taskId = taskId;
        // A null role means "*", the role of every node.
        _roleId = roleId == null ? "*" : roleId;
        _command = command;
        _enabled = enabled;
    }

    public String getTaskId() {
        return _taskId;
    }

    public RoleDefinition getRole() {
        // A new RoleDefinition is built on each call.
        return new RoleDefinition(_roleId);
    }

    public String getCommand() {
        return _command;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    @Override
    public int hashCode() {
        // Hashes by task id only, to match equals, so the task id must not be null.
        return _taskId.hashCode();
    }

    /**
     * Tasks are equal by task id.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof TaskDefinition && _taskId.equals(((TaskDefinition) obj)._taskId);
    }

    @Override
    public String toString() {
        return _taskId;
    }

    private final String _taskId;
    private final String _roleId;
    private final String _command;
    private final boolean _enabled;
}
