package com.belberen.moca.cluster;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * <p>Encapsulates a MOCA command to be run with args.  This is a type
 * of Callable used in the execution of a Cluster command. Once
 * initialized, the object represents an arg formatted command to
 * execute at an arbitrary later time.</p>
 * 
 */
public class ClusterCommandCallable implements Callable<MocaResults>,Serializable{

    
    /**
     * Create a new command object with the given command and optional 
     * arguments.
     * @param command the command to execute
     * @param args the arguments for the command
     */
    public ClusterCommandCallable(String command, MocaArgument... args){
        super();
        this._command = command;
        // A null varargs array becomes an empty list so call() never sees null; Arrays.asList
        // gives a fixed-size list backed by the caller's array.
        this._args = args == null ? new ArrayList<MocaArgument>():Arrays.asList(args);
    }
    
    /**
     * Executes the command and returns the results returned by this command 
     * 
     * @return the results of executing the command in a cluster aware context 
     * @throws Exception propagates any thrown exceptions received in command 
     * execution
     */
    @Override
    public MocaResults call() throws Exception {
        // Runs in whatever MOCA context is current on the calling thread, not the one that built
        // this object, so it must be called where a context exists.
        return MocaUtils.currentContext().executeCommand(_command,_args.toArray(new MocaArgument[_args.size()]));
    }
    
    private final String _command;
    private final List<MocaArgument> _args;
    
    /**
     * Both fields are serialized so the command can be shipped to another node; every argument
     * must therefore be serializable.
     */
    private static final long serialVersionUID = -7035411705274065060L;
}
