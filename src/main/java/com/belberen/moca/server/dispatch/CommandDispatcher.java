package com.belberen.moca.server.dispatch;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaException;
import com.belberen.moca.server.exec.RequestContext;
import com.belberen.moca.server.exec.SessionContext;

import java.util.Collection;

/**
 * The CommandDispatcher interface is the entry point for executing MOCA
 * commands on the server. A call to the {@code CommandDispatcher} is the
 * top level of a command call.
 */
public interface CommandDispatcher {
    
    /**
     * Executes a given command with the provided command's arguments.
     * 
     * @param command the command name
     * @param args the provided commands call arguments
     * @param remoteArgs an optional collection of remote command arguments
     * @param request the request in which the command is executed
     * @param session the current SessionContext
     * @param forceRemote flag passed along for remote execution
     * @param forceNative flag passed along for native execution
     * @return dispatch result with results or exception
     */
    public DispatchResult executeCommand(String command, Collection<MocaArgument> args,
        Collection<MocaArgument> remoteArgs, RequestContext request,
        SessionContext session, boolean forceRemote, boolean forceNative);
    
    /**
     * Resolves an exception into a dispatch result.
     * @param exception non null MocaException
     * @return DispatchResult for the given exception
     */
    public DispatchResult resolveException(MocaException exception);
}
