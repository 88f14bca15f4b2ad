package com.belberen.moca.server.profile;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Dummy implementation that does nothing
 */
public class NullCommandUsage implements CommandUsage {

    /* (non-Javadoc)
     * @see com.belberen.moca.server.profile.CommandUsage#logCommandExecution
     *  (com.belberen.moca.server.profile.CommandPath, long)
     */
    @Override
    public void logCommandExecution(CommandPath path, long nanos) {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see com.belberen.moca.server.profile.CommandUsage#getStats()
     */
    @Override
    public Collection<CommandUsageStatistics> getStats() {
        // Return an empty list
        return new ArrayList<CommandUsageStatistics>();
    }

    /* (non-Javadoc)
     * @see com.belberen.moca.server.profile.CommandUsage#reset()
     */
    @Override
    public void reset() {
        // Do nothing
    }

}
