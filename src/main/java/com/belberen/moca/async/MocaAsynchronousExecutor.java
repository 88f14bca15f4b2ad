package com.belberen.moca.async;

import com.belberen.moca.AsynchronousExecutor;
import com.belberen.moca.cluster.ContextRunner;
import com.belberen.moca.mad.async.Status;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.exec.LocalSessionContext;
import com.belberen.moca.server.exec.SessionType;
import com.belberen.moca.util.DaemonThreadFactory;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The server's {@link AsynchronousExecutor}: each task runs on a daemon thread, in a new context
 * of an asynchronous session ("async-" + task id) of the factory, committed when the task returns
 * and closed after it. Until it ends a task is listed by {@link #getRunningTasks()} under its id
 * with its {@link Status}: "Queued", "Running", or what a status message for its session set.
 */
public class MocaAsynchronousExecutor implements AsynchronousExecutor {

    public MocaAsynchronousExecutor(ServerContextFactory factory) {
        _factory = factory;
    }

    @Override
    public <V> Future<V> executeAsynchronously(Callable<V> callable) {
        // Building the wrapper lists the task as "Queued" at once, before any thread takes it.
        return _executor.submit(new MocaCallableWrapper<V>(callable));
    }

    /**
     * The callback runs on the task's thread when the task is done; its failure is logged.
     */
    @Override
    public <V> void executeAsynchronously(final Callable<V> task,
            final AsynchronousExecutorCallback<V> callback) {
        // The FutureTask is handed to execute as it is, so done runs on the pool thread once the
        // task returns or fails. On cancellation it runs on the cancelling thread.
        _executor.execute(new FutureTask<V>(new MocaCallableWrapper<V>(task)) {
            @Override
            protected void done() {
                try {
                    // The callback gets the caller's task, not the wrapper, and this future for
                    // the result.
                    callback.done(task, this);
                }
                catch (Exception e) {
                    // Only exceptions are caught. An Error reaches the pool thread.
                    _logger.warn("The callback of asynchronous task " + task + " failed", e);
                }
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> CompletionService<V> executeGroupAsynchronously(Callable<V>... callables) {
        // The service hands back results in completion order, not submission order.
        CompletionService<V> service = new ExecutorCompletionService<V>(_executor);
        for (Callable<V> callable : callables) {
            service.submit(new MocaCallableWrapper<V>(callable));
        }
        return service;
    }

    /**
     * @return the tasks not ended yet (each a {@link MocaCallableWrapper}) by id
     */
    public Map<Long, Callable<?>> getRunningTasks() {
        // A copy sorted by id, so ids ascend in creation order and later changes to the task map
        // don't alter it.
        return Collections.<Long, Callable<?>>unmodifiableMap(new TreeMap<Long, Callable<?>>(_tasks));
    }

    /**
     * A task as the executor runs it: its callable, id, session id and status.
     */
    public class MocaCallableWrapper<V> implements Callable<V> {

        MocaCallableWrapper(Callable<V> callable) {
            _callable = callable;
            // Ids start at 1. The atomic counter keeps them distinct when tasks are built on
            // several threads at once.
            _id = _ids.incrementAndGet();
            _sessionId = "async-" + _id;
            _tasks.put(_id, this);
        }

        @Override
        public V call() throws Exception {
            // Replaces "Queued" before the context is created, so a task waiting for its context
            // already shows as running.
            _status.setStatus("Running");
            try {
                return ContextRunner.run(_factory, new LocalSessionContext(_sessionId, SessionType.ASYNC),
                    _callable);
            }
            finally {
                // Runs on failure too, so a task that threw is no longer listed.
                _tasks.remove(_id);
            }
        }

        public Callable<V> getCallable() {
            return _callable;
        }

        public String getSessionId() {
            return _sessionId;
        }

        public Status getStatus() {
            return _status;
        }

        private final Callable<V> _callable;
        private final long _id;
        private final String _sessionId;
        private final Status _status = new Status("Queued");
    }

    private final ServerContextFactory _factory;
    /**
     * Concurrent, because submitting threads add entries while pool threads remove them.
     */
    private final Map<Long, MocaCallableWrapper<?>> _tasks = new ConcurrentHashMap<Long, MocaCallableWrapper<?>>();
    private final AtomicLong _ids = new AtomicLong();
    /**
     * A cached pool starts a new thread whenever none is idle, so the number of tasks running at
     * once has no bound. Daemon threads do not keep the JVM alive.
     */
    private final ExecutorService _executor =
            Executors.newCachedThreadPool(new DaemonThreadFactory("AsyncExecutor", true));
    private static final Logger _logger = LogManager.getLogger(MocaAsynchronousExecutor.class);
}
