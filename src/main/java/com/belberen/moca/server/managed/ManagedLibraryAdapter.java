package com.belberen.moca.server.managed;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaLibInfo;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.server.exec.ServerContext;

/**
 * Allows to load managed libraries, and call functions from managed libraries
 * 
 */
public interface ManagedLibraryAdapter {
    /**
     * Initializes the specific library
     * @param ctx the server context
     * @param libraryName the name of the associated library
     * @param namespace the namespace of the library
     * @return library information, or <code>null</code> if without
     * @throws MocaException all throwables are wrapped by the moca exception
     */
    MocaLibInfo initializeLibrary(ServerContext ctx, String libraryName, String namespace) throws MocaException;
    /**
     * Used to call a function from a managed function
     * @param ctx managed context adapter
     * @param libraryName the name of the library 
     * @param typeName the name of the type 
     * @param methodName the method name to call
     * @param argNames the names of the arguments
     * @param argTypes the moca types of the arguments
     * @param args the values as java objects
     * @return MocaResults as a result of calling the function
     * @throws MocaException all errors will be wrapped
     */
    MocaResults callFunction(ManagedContextAdapter ctx, String libraryName, String typeName, String methodName, String[] argNames, MocaType[] argTypes, Object[] args) throws MocaException;
}
