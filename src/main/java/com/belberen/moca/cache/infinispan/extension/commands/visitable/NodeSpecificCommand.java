package com.belberen.moca.cache.infinispan.extension.commands.visitable;

import java.util.List;

import org.infinispan.commands.VisitableCommand;
import org.infinispan.remoting.transport.Address;

/**
 * A command that can be limited to chosen cluster nodes.
 */
public interface NodeSpecificCommand extends VisitableCommand {
    
    /**
     * Checks whether the current command is explicitly asking for the current node
     * @return true if the node was requested explicitly or this node was not an explicitly
     * defined node
     */
    public boolean isRequestedForAddress(Address address);
    
    /**
     * Gets the addresses that were requested for this given command, if there were none, an
     * empty list should be returned.
     */
    public List<Address> getRequestAddresses();
}
