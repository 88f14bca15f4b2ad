/*
 * Registers MOCA's cluster admin commands with Infinispan and rebuilds them from incoming remote
 * calls. getModuleCommands maps each one-byte id to its command class. fromStream turns an id and
 * its unmarshalled parameter array back into a command instance, then passes the same array to
 * setParameters. The ids in both methods must stay identical, and they must not collide with ids
 * registered by other Infinispan modules.
 */
package com.belberen.moca.cache.infinispan.extension;

import com.belberen.moca.cache.infinispan.extension.commands.visitable.GetNodeUrlsCommand;
import com.belberen.moca.cache.infinispan.extension.commands.visitable.RestartServerCommand;
import com.belberen.moca.cache.infinispan.extension.commands.visitable.RestartTasksCommand;
import com.belberen.moca.cache.infinispan.extension.commands.visitable.ScheduleJobsCommand;
import com.belberen.moca.cache.infinispan.extension.commands.visitable.StartTasksCommand;
import com.belberen.moca.cache.infinispan.extension.commands.visitable.StopTasksCommand;
import com.belberen.moca.cache.infinispan.extension.commands.visitable.UnscheduleJobsCommand;
import com.belberen.moca.cache.infinispan.extension.commands.visitable.WsCacheInvalidationCommand;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.infinispan.commands.ReplicableCommand;
import org.infinispan.commands.module.ExtendedModuleCommandFactory;
import org.infinispan.commands.remote.CacheRpcCommand;

public class CommandFactory implements ExtendedModuleCommandFactory {
    
    @Override
    public Map<Byte, Class<? extends ReplicableCommand>> getModuleCommands() {
        // Holds the same ids that fromStream switches on, so adding a command means adding it in
        // both places.
        Map<Byte, Class<? extends ReplicableCommand>> commands = new HashMap<Byte, Class<? extends ReplicableCommand>>(6);
        commands.put((byte) -126, RestartServerCommand.class);
        commands.put((byte) -127, UnscheduleJobsCommand.class);
        commands.put((byte) -128, ScheduleJobsCommand.class);
        commands.put(StartTasksCommand.COMMAND_ID, StartTasksCommand.class);
        commands.put(StopTasksCommand.COMMAND_ID, StopTasksCommand.class);
        commands.put((byte) -124, RestartTasksCommand.class);
        commands.put((byte) -100, GetNodeUrlsCommand.class);
        commands.put(WsCacheInvalidationCommand.COMMAND_ID, WsCacheInvalidationCommand.class);
        return commands;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public ReplicableCommand fromStream(byte id, Object[] parameters) {
        ReplicableCommand command;
        
        // Commands that carry a task or job list read it from parameters[0]; the list's element
        // type is not checked by the cast. RestartServerCommand, GetNodeUrlsCommand and
        // WsCacheInvalidationCommand take nothing from the array.
        switch (id) {
        case -126:
            command = new RestartServerCommand();
            break;
        case -127:
            command = new UnscheduleJobsCommand((List<String>)parameters[0]);
            break;
        case -128:
            command = new ScheduleJobsCommand((List<String>) parameters[0]);
            break;
        case StartTasksCommand.COMMAND_ID:
            command = new StartTasksCommand((List<String>) parameters[0]);
            break;
        case StopTasksCommand.COMMAND_ID:
            command = new StopTasksCommand((List<String>) parameters[0]);
            break;
        case -124:
            command = new RestartTasksCommand((List<String>) parameters[0]);
            break;
        case -100:
            command = new GetNodeUrlsCommand();
            break;
        case WsCacheInvalidationCommand.COMMAND_ID:
            command = new WsCacheInvalidationCommand();
            break;
        default:
            // An unknown id ends in an exception rather than a null command.
            throw new IllegalArgumentException("Not registered to handle command id " + id);

        }
        
        // Runs after construction for every command; for StartTasksCommand, StopTasksCommand and
        // WsCacheInvalidationCommand it does nothing, since the list is already set by the
        // constructor.
        command.setParameters(id, parameters);
        
        return command;
    }
    
    @Override
    public CacheRpcCommand fromStream(byte commandId, Object[] args, String cacheName) {
        // We don't do this
        return null;
    }
}
