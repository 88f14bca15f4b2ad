package com.belberen.moca.server.log.appender;

/**
 * The MocaAppender interface is used to find appenders in the config that have
 * the MocaAppender plugin enabled.
 */
public interface MocaAppender {
    /**
     * Closes the specified appender
     * @param name
     */
    public void closeAppender(String name);
}
