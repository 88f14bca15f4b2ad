package com.belberen.moca.util;

import org.apache.logging.log4j.Logger;

/**
 * Runs a task and logs a runtime exception instead of throwing it, so a periodic task on a
 * scheduled executor is not cancelled by one failed run.
 */
public class ExceptionSuppressingRunnable implements Runnable {

    public ExceptionSuppressingRunnable(Runnable task, Logger logger) {
        _task = task;
        _logger = logger;
    }

    @Override
    public void run() {
        // Only RuntimeException is caught; an Error still propagates and ends the periodic
        // schedule.
        try {
            _task.run();
        }
        catch (RuntimeException e) {
            _logger.error("Unexpected exception in " + _task, e);
        }
    }

    private final Runnable _task;
    private final Logger _logger;
}
