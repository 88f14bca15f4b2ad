package com.belberen.moca.applications.traceanalyzer;

/**
 * The time between two requests, spent on the client.
 */
public class ClientExecution extends Execution {

    public ClientExecution(TraceLine start, TraceLine end) {
        // Its time is end minus start, as for every Execution.
        super(start, end);
    }
}
