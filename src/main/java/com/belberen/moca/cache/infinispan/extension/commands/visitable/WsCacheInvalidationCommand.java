package com.belberen.moca.cache.infinispan.extension.commands.visitable;

import com.belberen.moca.cache.infinispan.extension.MocaVisitor;
import com.belberen.moca.components.base.PermissionsCacheService;

import org.infinispan.context.InvocationContext;
import org.infinispan.lifecycle.ComponentStatus;

/**
 * Tells nodes to drop their local permissions cache; it carries no data and returns nothing.
 */
public class WsCacheInvalidationCommand extends ClusterAdminCommand {
    
    /**
     * The constant for Infinispan's unique identifier, this MUST not be duplicated in any
     * modules that also implement this interface.
     */
    public static final byte COMMAND_ID = -122;
    
    /**
     * This constructor is used by Infinispan serialization. Please do not use directly.
     */
    public WsCacheInvalidationCommand() {
        // No addresses means every node receives it.
        super(null);
    }
    
    @Override
    public byte getCommandId() {
        return COMMAND_ID;
    }

    @Override
    public Object[] getParameters() {
        // Empty, which matches fromStream building this command with no arguments.
        return new Object[] {
        };
    }

    @Override
    public void setParameters(int commandId, Object[] parameters) {
        // no parameters to set
    }

    @Override
    public boolean isReturnValueExpected() {
        // Fire-and-forget: the sender does not wait for a result.
        return false;
    }

    @Override
    public boolean canBlock() {
        return false;
    }

    @Override
    public boolean ignoreCommandOnStatus(ComponentStatus status) {
        return false;
    }

    @Override
    public Object perform(InvocationContext ctx) throws Throwable {
        // Clears the cache on this node
        PermissionsCacheService.invalidateAllLocal();
        // Null is returned because no reply is expected.
        return null;
    }

    @Override
    protected Object onMocaVisitor(MocaVisitor visitor, InvocationContext ctx)
            throws Throwable {
        return visitor.visitWsCacheInvalidationCommand(ctx, this);
    }

}
