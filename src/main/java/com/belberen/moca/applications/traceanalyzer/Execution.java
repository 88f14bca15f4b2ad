package com.belberen.moca.applications.traceanalyzer;

/**
 * Something that took time in a trace, from its first line to its last.
 */
public abstract class Execution {

    protected Execution(TraceLine start, TraceLine end) {
        _start = start;
        _end = end;
    }

    /**
     * @return the time in milliseconds from the first line to the last
     */
    public long getExecutionTime() {
        // The lines are not checked for order: 1500 minus 1200 gives 300, and an end before the
        // start gives a negative time.
        return _end.getTime() - _start.getTime();
    }

    private final TraceLine _start;
    private final TraceLine _end;
}
