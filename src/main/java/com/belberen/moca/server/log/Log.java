package com.belberen.moca.server.log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A logger named after the class that creates it. Messages may hold
 * <code>{}</code> placeholders, filled from the arguments in order; a
 * Throwable as the last argument is logged with its stack trace.
 */
public class Log {

    /**
     * @return a logger named after the calling class
     */
    public static Log getLogger() {
        // Element 0 of the stack trace is this method and element 1 is its caller. getLogger must
        // therefore be called directly from the class the logger is to be named after, not through
        // a helper.
        return new Log(LogManager.getLogger(new Throwable().getStackTrace()[1].getClassName()));
    }

    private Log(Logger logger) {
        _logger = logger;
    }

    public void trace(String message, Object... args) {
        _logger.trace(message, args);
    }

    public void debug(String message, Object... args) {
        _logger.debug(message, args);
    }

    public void info(String message, Object... args) {
        _logger.info(message, args);
    }

    public void error(String message, Object... args) {
        _logger.error(message, args);
    }

    private final Logger _logger;
}
