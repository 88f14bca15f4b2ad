package com.belberen.moca.server.log.appender;

import com.belberen.moca.server.ServerUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to keep track of when certain filenames have been cleared out from the log
 * queue. It is utilized so that the routing appender can close a file regardless of how many
 * messages there are in queue to go to the file.
 */
class MarkerLatch {
    public MarkerLatch() {
        // A non-numeric value in this setting makes Long.parseLong throw here, so construction
        // fails instead of falling back to the 15000 default.
        this(Long.parseLong(ServerUtils.globalContext().getConfigurationElement(
                "server.async-trace-close-wait-ms", "15000")));
    }
    
    public MarkerLatch(long maxWaitMs) {
        _maxWaitMs = maxWaitMs;
    }
    
    void waitForMarker(String filename) throws InterruptedException {
        
        try {
            // Deadline after which we give up waiting for the marker
            long endTime = System.nanoTime() + _maxWaitMs * 1000000L;
            synchronized(ASYNC_TRACE_MONITOR) {
                // Check if this is marked, if it is then we are done
                while (!isMarked(filename)) {
                    if(System.nanoTime() >= endTime) {
                        _logger.error("Unable to guarantee that all trace messages for file " + filename
                                + " are logged correctly.");
                        // On timeout the method returns normally and does not throw, so callers
                        // carry on after only logging the error.
                        break;
                    }
                    // Each wait may last the full timeout, so the deadline check can lag by up to
                    // one extra interval after a spurious or unrelated wake-up.
                    ASYNC_TRACE_MONITOR.wait(_maxWaitMs);
                }
            }
        } finally {
            // The mark is cleared even after a timeout or an interrupt, so a late marker for this
            // file is not consumed by the next wait.
            clearMark(filename);
        }
    }
    
    boolean isMarked(String file) {
        return asyncTraceMap.get(file) != null;
    }
    
    Long clearMark(String file) {
        return asyncTraceMap.remove(file);
    }
    
    /**
     * Notify all waiting on the monitor that the filename is now cleared
     * @param filename
     */
    void notifyWaiters(String filename) {
        Long time = asyncTraceMap.get(filename);
        if (time != null) {
            _logger.warn("Marker for filename [" + filename
                    + "] already existed at time [" + time + "]");
            // We remove the old one, so we can update the time
            asyncTraceMap.remove(filename);
        }
        
        // The mark is written before notifying, so a waiter that wakes sees it in isMarked.
        asyncTraceMap.put(filename, System.currentTimeMillis());
        // Just notify all, we can't match up exactly which one needs this
        // anyways.
        synchronized(ASYNC_TRACE_MONITOR) {
            ASYNC_TRACE_MONITOR.notifyAll();
        }
    }
    
    private static final Logger _logger = LogManager.getLogger();
    private final Object ASYNC_TRACE_MONITOR = new Object();
    private Map<String, Long> asyncTraceMap = new ConcurrentHashMap<>();
    private final long _maxWaitMs;
}
