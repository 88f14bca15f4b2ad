package com.belberen.moca.components.crud;

import com.belberen.moca.MocaException;

/**
 * User Exception:<br><li>^key^ already exists^
 * <p>
 * This can be thrown when a record cannot be created, because the newly
 * generated primary key value already exists in the database.
 */
public class PrimaryKeyExistsException extends MocaException {

    public static final int CODE = 2966;
    public static final String MSG = "^key^ already exists^";

    private static final long serialVersionUID = 6760638625291059108L;

    /**
     * Creates an exception with the specific key included in the description and argument list.
     * 
     * @param keyValue the key to be included in description & added as an argument
     */
    public PrimaryKeyExistsException(String keyValue) {
        super(CODE, MSG);
        // The argument name must stay "key" to match the ^key^ placeholder in MSG, or the value is
        // not substituted into the description.
        addArg("key", keyValue);
    }

}
