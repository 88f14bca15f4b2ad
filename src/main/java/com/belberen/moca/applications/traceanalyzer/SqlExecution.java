/*
 * Marks a trace span as SQL, which CommandExecution totals as its SQL time.
 */
package com.belberen.moca.applications.traceanalyzer;

/**
 * One SQL statement.
 */
public class SqlExecution extends Execution {

    public SqlExecution(TraceLine start, TraceLine end) {
        super(start, end);
    }
}
