package com.belberen.moca.server.profile;

/**
 * The usage figures gathered for one command path. Command usage is not
 * profiled in this server ({@link NullCommandUsage}), so none are made.
 */
public class CommandUsageStatistics {
}
