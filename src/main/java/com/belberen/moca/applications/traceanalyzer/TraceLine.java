package com.belberen.moca.applications.traceanalyzer;

/**
 * The time at which a line of a trace file (continuation lines included) was written.
 */
public class TraceLine {

    public TraceLine(long time) {
        // Stored as given in milliseconds, because Execution subtracts times directly.
        _time = time;
    }

    /**
     * @return the time of the line in milliseconds
     */
    public long getTime() {
        return _time;
    }

    private final long _time;
}
