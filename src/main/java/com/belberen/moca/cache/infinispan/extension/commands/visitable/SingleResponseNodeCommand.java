package com.belberen.moca.cache.infinispan.extension.commands.visitable;

import org.infinispan.context.InvocationContext;

/**
 * A command whose perform returns a single NodeResponse for the whole request.
 */
public interface SingleResponseNodeCommand extends NodeSpecificCommand {
    /**
     * This method will be used to operate on a command when a single response will be
     * sent back.
     */
    @Override
    public NodeResponse perform(InvocationContext ctx);
    
}
