/*
 * Carries error code 910 and a message whose ^argument^ placeholder shares its key with the addArg
 * call that records the rejected argument's name.
 */
package com.belberen.moca.server.webservices.inputfilter;

import com.belberen.moca.MocaException;

public class MocaInputFilterException extends MocaException {

    private static final long serialVersionUID = -3468311789571947909L;

    private static final int CODE = 910;
    private static String message = "Invalid input value for input argument: ^argument^";

    public MocaInputFilterException(String argument) {
        super(CODE, message);
        addArg("argument", argument);
    }
}
