/*
 * JMX interface listing running asynchronous tasks and offering a text dump.
 */
package com.belberen.moca.probes.asyncexec;

import java.util.List;

import javax.management.MXBean;

@MXBean
public interface AsynchronousExecutorsMXBean {
    public List<AsynchronousExecution> getExecutors();
    public String dumpExecutors();
}
