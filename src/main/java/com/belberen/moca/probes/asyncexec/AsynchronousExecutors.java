/*
 * Builds a JMX-facing snapshot of the tasks in the asynchronous executor stored as a SystemContext
 * attribute. getExecutors reads the executor's running-task map on each call and turns every
 * entry, keyed by its Long id, into one AsynchronousExecution row.
 */
package com.belberen.moca.probes.asyncexec;

import com.belberen.moca.AsynchronousExecutor;
import com.belberen.moca.async.MocaAsynchronousExecutor;
import com.belberen.moca.mad.async.Status;
import com.belberen.moca.server.exec.SystemContext;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class AsynchronousExecutors extends AbstractExecutors {
    
    private final SystemContext _context;
    
    public AsynchronousExecutors(final SystemContext context) {
        _context = context;
    }

    @Override
    public List<AsynchronousExecution> getExecutors() {
        // The attribute is looked up under the AsynchronousExecutor interface name, and the cast
        // needs it to be a MocaAsynchronousExecutor.
        MocaAsynchronousExecutor executor = (MocaAsynchronousExecutor) _context.getAttribute(AsynchronousExecutor.class.getName());
        Map<Long, Callable<?>> runningTasks = executor.getRunningTasks();
        // Rows keep the iteration order of the running-task map.
        List<AsynchronousExecution> executors = new LinkedList<>();
        for (Map.Entry<Long, Callable<?>> entry : runningTasks.entrySet()) {
            // Wrapped tasks report their callable's string form, plus the status text and age in
            // milliseconds from the wrapper's Status.
            if (entry.getValue() instanceof MocaAsynchronousExecutor.MocaCallableWrapper) {
                MocaAsynchronousExecutor.MocaCallableWrapper<?> wrapper = (MocaAsynchronousExecutor.MocaCallableWrapper<?>)entry.getValue();
                Status status = wrapper.getStatus();
                executors.add(new AsynchronousExecution(
                        entry.getKey(),
                        String.valueOf(wrapper.getCallable()),
                        status.getStatus(), 
                        status.getAge(TimeUnit.MILLISECONDS)));
            }
            else {
                // Any other value is listed as Idle with an empty description and zero age, so
                // every key still gets one row.
                executors.add(new AsynchronousExecution(
                        entry.getKey(),
                        "",
                        "Idle", 
                        0L));
            }
        }
 
        return executors;
    }
}
