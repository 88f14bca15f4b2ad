package com.belberen.moca.applications.traceanalyzer;

import java.util.List;

/**
 * A command, with what ran directly inside it (nested commands and SQL).
 */
public class CommandExecution extends Execution {

    public CommandExecution(TraceLine start, TraceLine end, List<Execution> children) {
        super(start, end);
        // The list is kept as given, not copied, so later changes to it change both self times.
        _children = children;
    }

    /**
     * @return the time spent in this command itself, without its SQL and nested commands
     */
    public long getSelfTime() {
        long time = getExecutionTime();
        for (Execution child : _children) {
            // A 100 ms command with 60 ms of SQL and a 30 ms nested command gives 10. Children
            // summing past the command's time give a negative value.
            time -= child.getExecutionTime();
        }
        return time;
    }

    /**
     * @return the time spent in the SQL this command ran itself
     */
    public long getSelfSqlTime() {
        long time = 0;
        for (Execution child : _children) {
            // Only direct SQL children count. SQL inside nested commands is not added.
            if (child instanceof SqlExecution) {
                time += child.getExecutionTime();
            }
        }
        return time;
    }

    private final List<Execution> _children;
}
