/*
 * Routes Jetty's logging calls to a log4j logger, so that Jetty output follows log4j
 * configuration. Each instance wraps one log4j logger looked up by name, and getLogger creates
 * further named instances. The varargs methods pass a BraceFormatString instead of a string, so
 * "{}" substitution runs in its toString only when log4j renders the message.
 */
package com.belberen.moca.servlet;

import org.apache.log4j.Level;
import org.eclipse.jetty.util.log.Logger;

/**
 * {@link Logger} Implementation for Intercepting to Log4J
 */
public class JettyLogger implements Logger {
    private final org.apache.log4j.Logger _logger;
    
    /**
     * Constructs a new Jetty logger named after this class
     */
    public JettyLogger() {
        this(JettyLogger.class.getName());
    }
    
    public JettyLogger(String name) {
        this._logger = org.apache.log4j.Logger.getLogger(name);
        // INFO is applied only when this logger has no explicit level, so a level set in
        // configuration is kept.
        if (_logger.getLevel() == null) {
            _logger.setLevel(Level.INFO);
        }
    }

    @Override
    public String getName() {
        return JettyLogger.class.getName();
    }

    @Override
    public void debug(String msg, Throwable th) {
        _logger.debug(msg, th);
    }

    @Override
    public void debug(Throwable th) {
        _logger.info(th);
    }

    @Override
    public void debug(String msg, Object... args) {
        _logger.debug(new BraceFormatString(msg, args));
    }

    @Override
    public void debug(String msg, long value) {
        // The long is boxed into a one-element array so it goes through the same brace formatting.
        _logger.debug(new BraceFormatString(msg, new Object[] {value}));
    }

    @Override
    public void ignore(Throwable th) {
        // Ignored throwables still leave a trace-level record under the fixed message "Ignored".
        _logger.trace("Ignored", th);
    }

    @Override
    public Logger getLogger(String name) {
        return new JettyLogger(name);
    }

    @Override
    public void info(String msg, Throwable th) {
        _logger.info(msg, th);
    }

    @Override
    public void info(Throwable th) {
        _logger.info(th);
    }

    @Override
    public void info(String msg, Object... args) {
        _logger.info(new BraceFormatString(msg, args));
    }

    @Override
    public boolean isDebugEnabled() {
        return _logger.isDebugEnabled();
    }

    @Override
    public void setDebugEnabled(boolean enabled) {
        warn("setDebugEnabled not implemented");
    }

    @Override
    public void warn(Throwable th) {
        _logger.info(th);
    }

    @Override
    public void warn(String msg, Throwable th) {
        _logger.warn(msg, th);
    }

    @Override
    public void warn(String msg, Object... args) {
        _logger.warn(new BraceFormatString(msg, args));
    }
    
    /**
     * Small class that formats a message by replacing each "{}" with the
     * matching argument
     */
    private static class BraceFormatString {
        private final String _msg;
        private final Object[] _args;
        
        public BraceFormatString(String msg, Object[] args) {
            _msg = msg;
            _args = args;
        }

        @Override
        public String toString() {
            // valueOf turns a null message into "null" rather than failing in indexOf.
            String msg = String.valueOf(_msg);
            String braces = "{}";
            
            StringBuilder builder = new StringBuilder();
            int start = 0;
            // Each argument fills the next "{}" in turn: "a {} b {}" with [1, 2] becomes "a 1 b
            // 2".
            for (Object arg : _args) {
                int bracesIndex = msg.indexOf(braces, start);
                // When the placeholders are used up, the rest of the text is flushed and each
                // further argument is appended after a space: "x {}" with [1, 2] becomes "x 1 2".
                if (bracesIndex < 0 ) {
                    builder.append(msg.substring(start));
                    builder.append(" ");
                    builder.append(arg);
                    start = msg.length();
                }
                else {
                    builder.append(msg.substring(start, bracesIndex));
                    builder.append(String.valueOf(arg));
                    start = bracesIndex + braces.length();
                }
            }
            
            // This appends the text after the last placeholder used; unused placeholders stay
            // literal, so "{} {}" with [1] becomes "1 {}".
            builder.append(msg.substring(start));
            
            return builder.toString();
        }
    }
}
