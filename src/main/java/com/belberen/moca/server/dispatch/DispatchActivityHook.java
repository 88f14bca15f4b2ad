package com.belberen.moca.server.dispatch;

import java.util.Map;

/**
 * Hook interface for listening for activity related to
 * dispatches.
 */
public interface DispatchActivityHook {
    /**
     * Invoked for dispatch activity.
     * 
     * @param time the time of the activity
     * @param command the command
     * @param values the given values
     * @param commandCount the command count
     * @param nestLevel the nesting level
     */
    public void activity(long time, String command, Map<String, String> values,
        int commandCount, int nestLevel);
}
