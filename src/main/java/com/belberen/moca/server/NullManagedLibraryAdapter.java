/*
 * Turns managed code off. Loading a library only logs at debug level and returns no library info,
 * while any attempt to call a function logs an error and fails with a MocaException.
 */
package com.belberen.moca.server;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaLibInfo;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.exceptions.UnexpectedException;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.managed.ManagedContextAdapter;
import com.belberen.moca.server.managed.ManagedLibraryAdapter;

import org.apache.log4j.Logger;

/**
 * This is a null adapter. It will log the request but return an error if 
 * running a managed component is attempted.
 */
public class NullManagedLibraryAdapter implements ManagedLibraryAdapter
{
    @Override
    public MocaResults callFunction(ManagedContextAdapter adapter,
            String libraryName, String typeName, String functionName,
            String[] argNames, MocaType[] argTypes, Object[] args)
        throws MocaException
    {
        // Only the function name goes into the log; the library and type names and the arguments
        // are ignored.
        _logger.error("Managed component '" + functionName +  
                "' not run, managed code support is disabled");
        throw new MocaException(UnexpectedException.CODE,
                "Managed code support not enabled.");
    }

    @Override
    public MocaLibInfo initializeLibrary(ServerContext ctx, String libraryName,
            String namespace) throws MocaException
    {
        _logger.debug("Managed library '" + libraryName +  
            "' not loaded, managed code support is disabled");
        // Returns null rather than throwing, so loading raises no error; the failure appears only
        // when a function is called.
        return null;
    }
    
    private static final Logger _logger = Logger
        .getLogger(NullManagedLibraryAdapter.class);
}
