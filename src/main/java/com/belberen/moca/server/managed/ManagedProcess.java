package com.belberen.moca.server.managed;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaInterruptedException;
import com.belberen.moca.MocaLibInfo;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.server.legacy.ManagedMethodNotFoundException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Writer;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Bridges to the native managed code host; every operation first checks whether the native library
 * loaded, so a missing library degrades to no-ops, null or a not-found error rather than a link
 * failure.
 */
public class ManagedProcess {
    public ManagedProcess(String id) {
        this._id = id;
        // Without the native host nothing else is set up, not even the optional log file.
        if (!_managedLoaded) {
            return;
        }
        
        // We do some logging to a file, we use the ManagedLog system property
        // to tell us where to log to.  By default, we do not log anything
        String logDir = System.getProperty("com.belberen.moca.ManagedLog");
        if (logDir != null) {
            Writer logfile = null;
            try {
                // Opens in append mode so restarts of a process with the same id add to one file
                // instead of overwriting it.
                logfile = new BufferedWriter(new FileWriter(new File(logDir,
                        "nativelog-" + id + ".log"), true));
                logfile.append("\n\nNew Native Process Started\n");
                Date d = new Date();
                logfile.append(String.valueOf(d)).append("\n\n");
            } catch (InterruptedIOException e) {
                // Interruption is rethrown as a MOCA exception, while other I/O failures only
                // print and let construction succeed.
                throw new MocaInterruptedException(e);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (logfile != null) {
                    try {
                        logfile.close();
                    } catch (IOException e) {}
                }
            }
        }
    }
    
    /**
     * Does nothing when the native library is absent.
     */
    public void initialize(String systemPath) {
        if (!_managedLoaded) {
            return;
        }
        
        initializeSystem(systemPath);
    }
    
    /**
     * Method that will load the managed library and initialize it
     * @param ctx
     * @param libraryName
     * @param namespace
     * @throws MocaException
     */
    public synchronized MocaLibInfo initializeLibrary(ManagedContextAdapter ctx, 
        String libraryName, String namespace) throws MocaException {
        if (!_managedLoaded) {
            return null;
        }
        // We wrap a new InProcessManagedContextAdapter around the default
        // ManagedContextAdapter so that we can clear up our context
        // when we are done
        String libraryInfo = loadManagedLibrary(new InProcessManagedContextAdapter(
            ctx), libraryName, namespace);
        // The native side returns "license;version", a bare string, or null/empty when there is no
        // library info.
        if (libraryInfo != null && !libraryInfo.isEmpty()) {
            // We need to get the library name and version, this is separated
            // by a ;
            int indx = libraryInfo.indexOf(';');
            
            // Requires a non-empty license part, so ";1.0" falls through to the single-string
            // form; e.g. "abc;1.0" gives license "abc" and version "1.0".
            if (indx > 0 && indx < libraryInfo.length() + 1) {
                String license = libraryInfo.substring(0, indx);
                String version = libraryInfo.substring(indx + 1);
                return new MocaLibInfo(version, license);
            }
            return new MocaLibInfo(libraryInfo);
        }
        return null;
    }

    /**
     * Calls a function on the managed side
     * 
     * @param ctx - managed context adapter
     * @param libraryName - jar file name of the service
     * @param typeName - fully qualified type name
     * @param methodName - name of function to execute
     * @param argNames - argument names
     * @param argTypes - argument types
     * @param args - argument values
     * @return results returned from managed side
     * @throws MocaException
     */
    public MocaResults callFunction(ManagedContextAdapter ctx, String libraryName, String typeName, String methodName, 
        String[] argNames, MocaType[] argTypes, Object[] args) throws MocaException {
        
        // Unlike initialization, a call without the native host is an error, reported as a missing
        // method.
        if (!_managedLoaded) {
            throw new ManagedMethodNotFoundException(methodName, "Managed code libraries not loaded");
        }
        try {
            String[] arguments = DataSerializer.serializeArguments(argNames, 
                argTypes, args);
            
            // We wrap a new InProcessManagedContextAdapter around the default
            // ManagedContextAdapter so that we can clear up our context
            // when we are done
            ManagedReturnStruct results = callManagedFunction(new InProcessManagedContextAdapter(
                ctx), libraryName, typeName, methodName, arguments);

            // Any non-zero code becomes an exception, still carrying whatever results came back so
            // callers can inspect partial output.
            if (results.getErrorCode() != 0) {
                ManagedCodeException ex = new ManagedCodeException(results.getErrorCode(), results
                .getMessage(), results.getArgs());
                
                if (results.getResults() != null) {
                    ex.setResults(DataSerializer.deserializeResults(results.getResults()));
                }
                throw ex;
            }
            if (results.getResults() != null) {
                return DataSerializer.deserializeResults(results.getResults());
            }
            // A successful call with no result bytes yields empty results rather than null.
            return new SimpleResults();
        } catch (ClassNotFoundException e) {
            throw new ManagedMethodNotFoundException(methodName, e.getMessage());
        }
    }
    
    public String getId() {
        return _id;
    }

    private native void initializeSystem(String systemPath);

    private native String loadManagedLibrary(ManagedContextAdapter ctx, String libraryName,
        String namespace) throws MocaException;
    
    /**
     * 
     * @param ctx - managed context adapter
     * @param libraryName - jar file name of the service
     * @param typeName - fully qualified type name
     * @param methodName - name of function to execute
     * @param arguments - serialized array of arguments
     * @return results returned from managed side
     * @throws ClassNotFoundException
     */
    private native ManagedReturnStruct callManagedFunction(ManagedContextAdapter ctx, String libraryName,
        String typeName, String methodName, String[] arguments) throws ClassNotFoundException;
    
    private final String _id;
    
    private static boolean _managedLoaded;
    private static final Logger _logger = Logger.getLogger(ManagedProcess.class);
    
    static {
        try {
            String platformType = System.getProperty("os.arch");
            String libraryName = "MOCANET32";
            
            // Picks the library by JVM architecture, e.g. "amd64" loads MOCANET64 and "x86" loads
            // MOCANET32.
            if (platformType.endsWith("64")) {
                libraryName = "MOCANET64";
            }
            
            // Load our custom code library
            System.loadLibrary(libraryName);
            _managedLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            _logger.warn("Cannot load managed code host, " +
                "managed functions will not be executed. Reason: " + e.getMessage());
            _managedLoaded = false;
        }
    }
}
