package com.belberen.moca.applications.msql;

/**
 * Handles various MSQL events.
 */
public interface MsqlEventHandler
{

    /**
     * When events have happened, this method will be called for notification
     * before the commands will be processed.
     * 
     * @param commands the lines of commands which are read
     * @param lineNo the line that the command starts
     */
    public void notifyLine(String commands, int lineNo);
    
    /**
     * When a new prompt should be displayed
     * 
     * @param prompt the new prompt
     */
    public void updatePrompt(String prompt);
    
    /**
     * Handle trace events
     * 
     * @param line the trace text for the trace event
     * @param type the type of trace event. INTERACTIVE is only printed in interactive
     * mode, NONINTERACTIVE is only printed in non-interactive mode, and ALWAYS is printed
     * in either cases.
     */
    public void traceEvent(String line, TraceType type);
    
    /**
     * Handles notification that a command has been executed. If an error occurs
     * then time should be the number of milliseconds that were used in the actual
     * error handling itself.
     * 
     * @param url the url that was used
     * @param time the number of milliseconds the command took to execute
     */
    public void notifyCommandExecution(String url, long time);
    
    /**
     * The three constants decide where a trace event is printed; ALWAYS is the only one shown in
     * both interactive and non-interactive mode.
     */
    public enum TraceType
    {
        /**
         * Should only be traced in interactive mode.
         */
        INTERACTIVE,
        
        /**
         * Should only be traced in non-interactive mode.
         */
        NONINTERACTIVE,
        
        /**
         * Should always be traced.
         */
        ALWAYS;
    }
}
