package com.belberen.moca.advice;

import com.belberen.moca.util.MocaUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An executor used to execute JMX commands sequentially and put them in a FIFO
 * queue to be checked for errors. This will ensure that JMX commands are
 * executed in the order they are received and will make any error conditions
 * more transparent.
 * 
 *
 */
public class JMXExecutor implements Executor {

    /**
     * The queue of futures of the submitted commands.
     */
    final BlockingQueue<Future<?>> _errorsToCheck;
    
    {
        Logger adviceLogger = Logger.getLogger("com.belberen.moca.advice");
        // A logger with no level set of its own counts as non-debug here, even if a parent logger
        // enables debug. The choice is fixed per instance at construction.
        if (adviceLogger.getLevel() == null ||
                !Level.DEBUG.isGreaterOrEqual(adviceLogger.getLevel())) {
            // We only need to create the linked queue if debug level logging is
            // turned on.
            _errorsToCheck = null;
        }
        else {
            _errorsToCheck = new LinkedBlockingQueue<Future<?>>();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(Runnable command) {
        // Tasks run one at a time in submission order on the single "JMX Runner" thread.
        Future<?> future = _jmxExecutorService.submit(command);
        if (_errorsToCheck != null) {
            _errorsToCheck.add(future);
            
            // getAndSet makes sure only the first execute call with the queue enabled starts the
            // checker thread.
            if (!_started.getAndSet(true)) {
                final Thread errorThread = new Thread("JMX Error Checker") {
                    public void run() {
                        while (true) {
                            try {
                                // take blocks until a future is queued. get then waits for that
                                // task, so failures are reported in submission order.
                                Future<?> future = _errorsToCheck.take();
                                try {
                                    // Check for errors in task
                                    future.get();
                                }
                                catch (ExecutionException e) {
                                    // The cause of the ExecutionException is the exception the
                                    // submitted command threw.
                                    Throwable reason = e.getCause();
                                    ServerContextConfig._logger.debug(MocaUtils.concat(
                                            "JMX execution failed for some reason : ", 
                                            reason.getMessage()), reason);
                                }
                            }
                            catch (InterruptedException e) {
                                // Stop checking once interrupted.
                                ServerContextConfig._logger.warn(
                                        "JMX error checker thread was stopped!");
                                break;
                            }
                        }
                    }
                };
                // Ensure the thread can be shutdown immediately if JVM is exiting
                errorThread.setDaemon(true);
                errorThread.start();
            }
        }
    }

    /**
     * Declared after the instance initializer but still set before any execute call, since all
     * field initializers run during construction.
     */
    final AtomicBoolean _started = new AtomicBoolean(false);
    /**
     * The single-threaded executor service used to run tasks on a daemon
     * thread.
     */
    private final ExecutorService _jmxExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Daemon thread so pending JMX work never keeps the JVM alive.
            Thread thread = new Thread(r, "JMX Runner");
            thread.setDaemon(true);
            return thread;
        }
    });
}
