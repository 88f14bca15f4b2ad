package com.belberen.moca.cluster.jgroups;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.jgroups.JChannel;
import org.jgroups.blocks.executor.ExecutionService;
import org.jgroups.protocols.Executing;

/**
 * Execution service implementation class used in place of the default. This implementation
 * provides access to the awaiting tasks. The awaiting tasks will only be available when
 * using the {@link MocaCentralExecutor} implementation allowing for this information to be
 * tracked.
 * 
 */
public class MocaExecutionService extends ExecutionService {

    public MocaExecutionService() {
        super();
    }
    
    /**
     * Constructs an ExecutionService using the given channel
     * 
     * @param ch JChannel to attach this service
     */
    public MocaExecutionService(JChannel ch) {
        super(ch);
    }
    
    public Map<Executing.Owner, Runnable> getAwaitingReturnCopy() {
        // Awaiting tasks are only exposed when the channel's executing protocol is the
        // MocaCentralExecutor subclass.
        if (_execProt instanceof MocaCentralExecutor) {
            return ((MocaCentralExecutor)_execProt).getAwaitingReturnCopy();
        }
        else {
            // Any other executing protocol, or none at all, yields an empty immutable map rather
            // than null.
            return Collections.emptyMap();
        }
    }
    
    public Collection<Runnable> getAwaitingConsumer() {
        if (_execProt instanceof MocaCentralExecutor) {
            return ((MocaCentralExecutor)_execProt).getAwaitingConsumer();
        }
        else {
            // As with the map above, callers get an empty immutable list instead of null.
            return Collections.emptyList();
        }
    }
}
