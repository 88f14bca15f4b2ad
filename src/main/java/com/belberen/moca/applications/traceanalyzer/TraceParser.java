package com.belberen.moca.applications.traceanalyzer;

/**
 * Parses individual trace lines to put them into {@link TraceLine} objects.
 *
 */
interface TraceParser
{
    /**
     * Determines if the TraceLine is a new line, or a continuation of
     * a previous line.
     */
    boolean isNewLine(String traceline);

    /**
     * Parses a trace line into a TraceLine object
     */
    TraceLine parseLine(String traceline);
}
