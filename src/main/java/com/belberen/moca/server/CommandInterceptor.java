package com.belberen.moca.server;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

/**
 * Command Interceptor that intercept commands
 */
public interface CommandInterceptor {
    /**
     * Intercepts a command before it gets executed.  This can be used to
     * enforce some additional functionality on a connection (like a filter).
     * 
     * @param context The Context to process
     * @return Results (can be null)
     * @throws MocaException Thrown if an error occurs
     */
    public MocaResults intercept(MocaContext context) throws MocaException;
}
