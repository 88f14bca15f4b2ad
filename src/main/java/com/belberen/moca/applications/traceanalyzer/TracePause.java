package com.belberen.moca.applications.traceanalyzer;

/**
 * A gap between two consecutive trace lines.
 */
public class TracePause extends Execution {

    public TracePause(TraceLine start, TraceLine end) {
        // The pause lasts from the earlier line's time to the later one's.
        super(start, end);
    }
}
