package com.belberen.moca.cluster.jgroups;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jgroups.conf.ClassConfigurator;
import org.jgroups.protocols.CENTRAL_EXECUTOR;
import org.jgroups.protocols.Executing;

/**
 * Simple CENTRAL_EXECUTOR subclass that exposes the internal awaiting execution
 * collections
 *
 */
public class MocaCentralExecutor extends CENTRAL_EXECUTOR {

    static {
        // Registers the protocol under a fixed id so JGroups can map the class to that id in stack
        // configuration and headers.
        ClassConfigurator.addProtocol((short) 1234, MocaCentralExecutor.class);
    }
    
    /**
     * Returns a copy of the awaiting return collection
     * @return The copy of the submitted collection
     */
    public Map<Executing.Owner, Runnable> getAwaitingReturnCopy() {
        // The copy is taken while holding the map's monitor, so a caller iterates a snapshot
        // rather than the live map.
        synchronized (_awaitingReturn) {
            return new HashMap<>(_awaitingReturn);
        }
    }
    
    /**
     * An unmodifiable view on the consumer collection.  This should be safe.
     * @return The unmodifiable collection.
     */
    public Collection<Runnable> getAwaitingConsumer() {
        // This is a view, not a copy: later changes to the queue show through, and iteration is
        // not guarded by any lock here.
        return Collections.unmodifiableCollection(_awaitingConsumer);
    }
}
