package com.belberen.moca.applications.traceanalyzer.reporting;

import com.belberen.moca.applications.traceanalyzer.TraceAnalysis;

import java.io.PrintStream;

/**
 * Implementations print one section of a trace report built from a finished TraceAnalysis.
 */
public interface Reporter
{
    /**
     * Gets the name of this reporter.
     */
    public String getSectionName();
    
    /**
     * Gets a description for this reporter.
     */
    public String getDescription();
    
    /**
     * Outputs the information associated with this reporter. If there is no
     * information, then it will not be printed.
     */
    public void printReport(PrintStream stream, TraceAnalysis analysis);
}
