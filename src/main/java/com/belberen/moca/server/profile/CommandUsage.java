package com.belberen.moca.server.profile;

import java.util.Collection;

/**
 * Interface for accessing the command usage information stored on the system
 */
public interface CommandUsage {

    /**
     * Logs the command with the provided time in some tracking mechanism. 
     * This may be a caching mechanism or other mechanism
     * 
     * @param path - the path of the executed command
     * @param nanos - how long this command take to execute
     */
    public void logCommandExecution(CommandPath path, long nanos);
    
    /**
     * @return a list of all command statistics
     */
    public Collection<CommandUsageStatistics> getStats();
    
    /**
     * Clear all statistics accumulated up to this point.
     */
    public void reset();
}
