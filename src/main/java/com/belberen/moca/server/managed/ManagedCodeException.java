package com.belberen.moca.server.managed;

import com.belberen.moca.MocaException;

/**
 * A simple exception throw when managed code throws an exception back
 * to the context.
 *
 */
public class ManagedCodeException extends MocaException {
    private static final long serialVersionUID = 960790101303501503L;

    /**
     * Creates a new managed code exception with the specified error code
     * and message
     * @param errorCode The error code
     * @param message The message
     */
    public ManagedCodeException(int errorCode, String message) {
        super(errorCode, message);
    }

    /**
     * Creates a new managed code exception with the specified error code,
     * message, and arguments.
     * 
     * @param errorCode The error code
     * @param message The message
     * @param arguments The serialized arguments
     */
    public ManagedCodeException(int errorCode, String message, String arguments) {
        super(errorCode, message);
        if (arguments != null && !arguments.equals("")) {
            deserializeExceptionArguments(arguments);
        }
    }
    
    /**
     * Deserializes the arguments that made it up from managed code to Java
     * @param arguments The arguments
     */
    private void deserializeExceptionArguments(String arguments) {
        String[] argumentArray = arguments.split(":");
        for (String item : argumentArray) {
            // The split has no limit, and empty trailing parts are dropped, so an entry with an
            // empty value, or one with extra ';', gives a length other than 3 and is skipped
            // without notice.
            String[] parts = item.split(";");
            // They should always be 3!!
            if (parts.length == 3) {
                // Only "1" marks a lookup argument; every other flag value adds a plain argument.
                boolean lookup = parts[1].equals("1");
                String name = DataSerializer.unescapeItem(parts[0]);
                String value = DataSerializer.unescapeItem(parts[2]);
                if (lookup) {
                    addLookupArg(name, value);
                }
                else {
                    addArg(name, value);
                }
            }
        }
    }
}
