package com.belberen.moca.server.exec;

/**
 * An interface used to keep track to the stack level for the executing {@link ServerContext}.
 */
public interface StackLevel {
    /**
     * Gets the stack level for the current {@link ServerContext}
     * @return the current level of the stack
     */
    public int getLevel();
}
