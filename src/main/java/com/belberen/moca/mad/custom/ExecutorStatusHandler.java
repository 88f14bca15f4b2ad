/*
 * Scans the running tasks of the global asynchronous executor for the one whose session id equals
 * the message's and sets that task's status text.
 */
package com.belberen.moca.mad.custom;

import com.belberen.mad.remote.protocol.CustomMessageHandler;
import com.belberen.moca.AsynchronousExecutor;
import com.belberen.moca.async.MocaAsynchronousExecutor;
import com.belberen.moca.server.ServerUtils;

import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sets the status of the asynchronous task that runs in the message's session to the message's
 * status; a message for no running task is logged and dropped.
 */
public class ExecutorStatusHandler implements CustomMessageHandler<ExecutorStatusMessage> {

    @Override
    public void handle(ExecutorStatusMessage message) {
        AsynchronousExecutor executor = ServerUtils.globalAttribute(AsynchronousExecutor.class);
        // Only a MocaAsynchronousExecutor exposes running tasks; with any other executor every
        // message is dropped.
        if (executor instanceof MocaAsynchronousExecutor) {
            for (Callable<?> task : ((MocaAsynchronousExecutor) executor).getRunningTasks().values()) {
                // The cast expects each running task to be a MocaCallableWrapper.
                MocaAsynchronousExecutor.MocaCallableWrapper<?> wrapper =
                        (MocaAsynchronousExecutor.MocaCallableWrapper<?>) task;
                // The first matching task takes the status and the scan stops there.
                if (wrapper.getSessionId().equals(message.getSessionId())) {
                    wrapper.getStatus().setStatus(message.getStatus());
                    return;
                }
            }
        }
        _logger.debug("No asynchronous task runs in session {}; status {} dropped",
            message.getSessionId(), message.getStatus());
    }

    private static final Logger _logger = LogManager.getLogger(ExecutorStatusHandler.class);
}
