package com.belberen.moca.cache.infinispan.extension.commands.visitable;

import java.util.List;
import java.util.Map;

import org.infinispan.context.InvocationContext;

/**
 * A command whose perform returns one NodeResponse per requested id, keyed by that id.
 */
public interface MultipleResponseNodeCommand extends NodeSpecificCommand {
    /**
     * This method will be used to operate on a command when multiple responses will be
     * sent back.
     */
    @Override
    public Map<String, NodeResponse> perform(InvocationContext ctx);
    
    /**
     * Gets the requested ids from this command.
     * @return a read only list of ids
     */
    public List<String> getRequestIds();
}
