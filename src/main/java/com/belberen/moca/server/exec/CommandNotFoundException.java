package com.belberen.moca.server.exec;

import com.belberen.moca.MocaException;

/**
 * Error 501: no command of the given name exists in the repository (or, for an override, no
 * definition below the running one).
 */
public class CommandNotFoundException extends MocaException {
    public static final int CODE = 501;

    public CommandNotFoundException(String commandName) {
        // ^command^ is filled from the "command" argument when the message text is built.
        super(CODE, "Command (^command^) not found");
        addArg("command", commandName);
    }

    private static final long serialVersionUID = 2285736207384471095L;
}
