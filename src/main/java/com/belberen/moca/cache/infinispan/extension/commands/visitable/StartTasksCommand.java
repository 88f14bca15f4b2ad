package com.belberen.moca.cache.infinispan.extension.commands.visitable;

import com.belberen.moca.cache.infinispan.extension.MocaVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.infinispan.context.InvocationContext;
import org.infinispan.lifecycle.ComponentStatus;
import org.infinispan.remoting.transport.Address;

/**
 * This is a command that will be used by a master for starting a series of
 * tasks.  The expectation is to receive a single response to the request and
 * then take actions based on that.
 */
public class StartTasksCommand extends ClusterAdminCommand
implements MultipleResponseNodeCommand {
    
    /**
     * A private copy, so later changes to the caller's list do not alter what is sent.
     */
    private final List<String> _taskIds;
    
    /**
     * The constant for Infinispan's unique identifier, this MUST not be duplicated in any
     * modules that also implement this interface.
     */
    public static final byte COMMAND_ID = -123;
    
    /**
     * This constructor is used by Infinispan serialization. Please do not use directly.
     * 
     * @param taskIds
     *            the ids of tasks to start
     */
    public StartTasksCommand(List<String> taskIds) {
        // Passing null addresses sends the command to every node.
        this(taskIds, null);
    }
    
    /**
     * Constructs a command which will only be sent to certain addresses. If the
     * addresses are not defined, it will be sent to everyone.
     * 
     * @param taskIds
     *            the ids of tasks to start
     * @param requestAddresses
     *            the location in which this should be sent it, if this is null
     *            it will be sent to everyone
     * @see ClusterAdminCommand
     */
    public StartTasksCommand(List<String> taskIds, List<Address> requestAddresses) {
        super(requestAddresses);
        // Copying fails with a NullPointerException if taskIds is null.
        _taskIds = new ArrayList<String>(taskIds);
    }

    @Override
    public byte getCommandId() {
        return COMMAND_ID;
    }

    @Override
    public Object[] getParameters() {
        // Slot 0 holds the id list, which CommandFactory.fromStream casts back to List<String>.
        return new Object[] {
                _taskIds
        };
    }

    /**
     * Nothing is applied here; the ids were already passed to the constructor on rebuild.
     */
    @Override
    public void setParameters(int commandId, Object[] parameters) {
        // no parameters to set
    }

    @Override
    public boolean isReturnValueExpected() {
        // The caller needs the per-task result map.
        return true;
    }

    @Override
    public boolean canBlock() {
        return false;
    }

    @Override
    public boolean ignoreCommandOnStatus(ComponentStatus status) {
        return false;
    }

    @Override
    public Map<String, NodeResponse> perform(InvocationContext ctx) {
        // Keyed by task id, so a duplicated id keeps only its last response.
        Map<String, NodeResponse> startedTasks = new HashMap<String, NodeResponse>(_taskIds.size());
        
        for (String taskId : _taskIds) {
            // Each task is started in turn on this node; an exception thrown for one task stops
            // the rest.
            startedTasks.put(taskId, getAdmin().startTaskOnNode(taskId));
        }
        
        return startedTasks;
    }

    @Override
    protected Object onMocaVisitor(MocaVisitor visitor, InvocationContext ctx)
            throws Throwable {
        return visitor.visitStartTasksCommand(ctx, this);
    }

    @Override
    public List<String> getRequestIds() {
        // A read-only view; it still reflects the internal list.
        return Collections.unmodifiableList(_taskIds);
    }

}
