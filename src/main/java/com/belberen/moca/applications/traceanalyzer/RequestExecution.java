package com.belberen.moca.applications.traceanalyzer;

/**
 * A request from a client, from its arrival to its answer.
 */
public class RequestExecution extends Execution {

    public RequestExecution(TraceLine start, TraceLine end) {
        // Measured like every Execution, as end time minus start time.
        super(start, end);
    }
}
