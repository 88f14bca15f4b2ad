package com.belberen.moca.server.log;

import com.belberen.moca.MocaInterruptedException;
import com.belberen.moca.server.log.filter.TraceSessionFilter;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * SessionTraceAppender will bridge the gap between the current defined
 * session and which file to append to. It will need to lookup the
 * appropriate session trace file and use that one.
 * <p>
 * This appender will use a Custom filter to look at the current MOCA
 * session id and filter to the appropriate appender in order to use
 * the right writes.
 * 
 *
 */
public class SessionTraceAppender extends AppenderSkeleton {

    /**
     * Simple Contstructor kept due to the building logic. There is no simple
     * way to injection the constructor with Log4j properties
     */
    public SessionTraceAppender() {
        // This is the same layout as the default
        // layout provided in the moca server appender
        // This is here so that even if the Trace appender
        // doesn't have a layout provided it can still
        // function as if it was a simple layout.
        setLayout(new MocaLayout("%-3t %-4.4S %1.1p %d{ABSOLUTE} (%-10.10c{1}) %s%m%n"));
        // The filter is added before any configured filters, so it is consulted first.
        addFilter(new TraceSessionFilter(-1));
        // The same name is set on every instance, which configuration can look up.
        setName("SessionTraceAppender");
    }
    
    /**
     * This appender should never be closed.
     */
    @Override
    public void close() {
        // Do nothing
    }

    @Override
    public boolean requiresLayout() {
        return true;
    }
    
    @Override
    protected void append(LoggingEvent loggingEvent) {
        TraceState trace = null;
        if (loggingEvent instanceof MocaLoggingEvent) {
            // Grab the trace state from the event
            trace = ((MocaLoggingEvent)loggingEvent).getTraceState();
        }

        if (trace != null) {
            // Use the appender attached to the trace when there is one
            Appender appender = trace.getAppender();
            // Per-session trace appenders take priority, and this appender's own layout is not
            // used for them.
            if (appender != null) {
                appender.doAppend(loggingEvent);
            }
            else {
                // No appender for this trace, so check the default console
                // appender of the root logger before writing the event out.
                Logger rootLogger = Logger.getRootLogger();
                Appender traceAppender = rootLogger
                        .getAppender("DefaultConsoleAppender");
                boolean shouldAppend = true;
                if (traceAppender != null) {
                    Filter traceFilter = traceAppender.getFilter();
                    // A decision of NEUTRAL or ACCEPT from the console appender's first filter
                    // means the event already reaches the console, so writing it here would print
                    // it twice.
                    if (traceFilter != null && traceFilter.decide(loggingEvent) >= 0) {
                        // If the traceAppender is filtered out this event,
                        // then we probably shouldn't be appending either
                        shouldAppend = false;
                    }
                }
                if (shouldAppend) {
                    // We tried, lets write out to standard output
                    subAppend(loggingEvent, new OutputStreamWriter(System.out));
                }
            }
        }
        else {
            // Without a trace state there is nowhere to log to
            LogLog.warn("TraceState is missing, logging skipped.");
        }
    }
    
    /**
     * Perform actual logging.
     * @param event the event to log
     * @param out The writer to write out to.
     */
    protected void subAppend(LoggingEvent event, Writer out) {
        try {
            out.write(this.layout.format(event));
            
            // Layouts that ignore throwables need the stack trace written out separately, one line
            // at a time.
            if(this.layout.ignoresThrowable()) {
                String[] s = event.getThrowableStrRep();
                if (s != null) {
                    int len = s.length;
                    for(int i = 0; i < len; i++) {
                        out.write(s[i]);
                        out.write(Layout.LINE_SEP);
                    }
                }
            }
            out.flush();
        } catch(InterruptedIOException e) {
            // Keeps thread interruption visible as a MOCA exception instead of dropping it.
            throw new MocaInterruptedException(e);
        } catch(IOException e) {
            // Leave it as is, standard appenders don't have checked exceptions
        }
    }
}
