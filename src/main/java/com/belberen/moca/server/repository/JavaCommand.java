package com.belberen.moca.server.repository;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.server.exec.ComponentAdapter;
import com.belberen.moca.server.exec.ServerContext;

/**
 * Java command definitions.
 */
public class JavaCommand extends Command {

    /**
     * Fixed serial form; changing it breaks deserialization of previously serialized instances.
     */
    private static final long serialVersionUID = 323506413191432126L;

    private String _className = null;
    private String _method = null;

    /**
     * The adapter is transient, so after deserialization it is null and gets looked up again on
     * first execution.
     */
    private transient ComponentAdapter _adapter;
    
    /**
     * Creates a Java command definition.
     * @param name the name of the command
     * @param level the level of the command
     */
    public JavaCommand(String name, ComponentLevel level) {
        super(name, level);
    }

    /**
     * Returns the Java class that contains the method it is building a
     * {@code ComponentAdapter} for.
     * @return the java class
     */
    public String getClassName() {
        return _className;
    }

    /**
     * Sets the java class that a {@code ComponentAdapter} will reference in
     * building itself.
     * @param className the name of the java class
     */
    public void setClassName(String className) {
        _className = className;
    }
    
    /**
     * Returns the method name that the command references.
     * @return the method name for the command
     */
    public String getMethod() {
        return _method;
    }

    /**
     * Sets the name of the method that the {@code ComponentAdapter} will
     * reference
     * @param methodName the name of the method in the java class
     */
    public void setMethod(String methodName) {
        _method = methodName;
    }
    
    /**
     * Getter for the precise type of command this object represents.
     *
     * @return the {@code CommandType} for this class
     */
    @Override
    public CommandType getType() {
        return CommandType.JAVA_METHOD;
    }
    
    /**
     * Executes the command by looking up a {@link ComponentAdapter} for the
     * java class name and method name of this object (once, then cached) and
     * invoking it with the arguments taken from the context.
     * @param ctx The {@code ServerContext} for the execution
     * @return the {@code MocaResults} of the command execution
     * @throws MocaException for any issues happening on the Moca 
     * implementation side
     */
    @Override
    protected MocaResults executeWithContext(ServerContext ctx)
        throws MocaException {
        ComponentAdapter adapter;
        // The lock ensures only one thread performs the lookup and that all threads see the cached
        // adapter. The lookup uses the class and method names and argument types current at first
        // run; later setters do not refresh it.
        synchronized(this) {
            if (_adapter == null) {
                MocaType[] argTypes = getArgTypes();
                _adapter = ComponentAdapter.lookupMethod(getLevel().getPackage(), 
                                                         _className,
                                                         _method, 
                                                         argTypes);
            }
            // The adapter is copied to a local so the call below runs outside the lock and
            // concurrent executions do not serialize on it.
            adapter = _adapter;
        }

        Object[] args = getArgs(ctx);

        return adapter.executeMethod(args, ctx.getComponentContext());
    }
}
