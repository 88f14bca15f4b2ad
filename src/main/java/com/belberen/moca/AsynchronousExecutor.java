package com.belberen.moca;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.Future;

/**
 * Provides an interface for asynchronous execution of tasks.
 * 
 */
public interface AsynchronousExecutor {

    /**
     * Execute a task asynchronously.
     * 
     * @param callable task to be performed asynchronously.
     * @return Future with future result object of asynchronous execution. 
     *         Not null.
     */
    public <V> Future<V> executeAsynchronously(Callable<V> callable);
    
    /**
     * Execute a task asynchronously.
     * 
     * @param task task to be performed asynchronously. Not null.
     * @param callback task to be performed in case of completion. Not null.
     */
    public <V> void executeAsynchronously(Callable<V> task, 
                                          AsynchronousExecutorCallback<V> callback);

    /**
     * Execute a group of task asynchronously. This will be considered a single
     * task.
     * 
     * @param callables task to be executed in parallel. Not null.
     */
    public <V> CompletionService<V> executeGroupAsynchronously(Callable<V>... callables);
    
    /**
     * Callback for tracking when a task is complete. 
     * 
     */
    public interface AsynchronousExecutorCallback<V> {
        
        /**
         * Invoked when the task is complete.
         * 
         * @param task the completed task. Not null.
         * @param result future result of the task's completion. Not null.
         * @throws Exception in case of execution failure.
         */
        public void done(Callable<V> task, Future<V> result) throws Exception; 
    }
    
}
