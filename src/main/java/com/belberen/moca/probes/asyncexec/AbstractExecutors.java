package com.belberen.moca.probes.asyncexec;

/**
 * The JMX view of executors' tasks: subclasses list them, {@link #dumpExecutors()} writes them
 * as text.
 */
public abstract class AbstractExecutors implements AsynchronousExecutorsMXBean {

    /**
     * @return one line per task: "id [status, age ms] task"
     */
    @Override
    public String dumpExecutors() {
        StringBuilder out = new StringBuilder();
        for (AsynchronousExecution execution : getExecutors()) {
            // Writes one line per execution, e.g. "7 [waiting, 1500 ms] text". No executions gives
            // an empty string, and a null status prints "null".
            out.append(execution.getId()).append(" [").append(execution.getStatus()).append(", ")
                .append(execution.getAge()).append(" ms] ").append(execution.getCallable()).append('\n');
        }
        return out.toString();
    }
}
