/*
 * Starts one ManagedProcess per adapter, labelled with the current date text, and initializes it
 * with the managed path in the constructor so it is ready before any call. Library setup and
 * function calls are both forwarded to that process. For setup, the ServerContext is wrapped in a
 * new DefaultManagedContextAdapter on each call.
 */
package com.belberen.moca.server.managed;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaLibInfo;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.server.exec.ServerContext;

import java.util.Date;

public class DefaultManagedLibraryAdapter implements ManagedLibraryAdapter {
    
    public DefaultManagedLibraryAdapter(String managedPath) {
        _systemPath = managedPath;
        // Initialization must happen before callFunction or initializeLibrary reach the process,
        // which the constructor ensures.
        _process = new ManagedProcess(new Date().toString());
        _process.initialize(_systemPath);
    }
    
    @Override
    public MocaResults callFunction(ManagedContextAdapter mctx, String libraryType,
            String libraryName, String functionName, String[] args, 
            MocaType[] types, Object[] data) throws MocaException {
        return _process.callFunction(mctx, libraryType, libraryName, functionName, 
                       args, types, data);
    }

    @Override
    public MocaLibInfo initializeLibrary(ServerContext ctx, 
                                         String libraryType, 
                                         String libraryName) 
        throws MocaException {
        return _process.initializeLibrary(new DefaultManagedContextAdapter(ctx), 
                libraryType, libraryName);
    }
        
    private final String _systemPath;
    private final ManagedProcess _process;

}
