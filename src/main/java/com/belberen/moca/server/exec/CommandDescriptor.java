package com.belberen.moca.server.exec;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.Trigger;

import java.io.Serializable;
import java.util.List;

/**
 * A command resolved from the repository together with its triggers; running it hands both to
 * the context, which runs the command and then the triggers.
 */
public class CommandDescriptor implements ExecutableComponent, Serializable {

    /**
     * The trigger list is stored as given, not copied. Serializing the descriptor needs the
     * command, the list and each trigger to be serializable.
     */
    public CommandDescriptor(Command command, List<Trigger> triggers) {
        _command = command;
        _triggers = triggers;
    }

    public Command getCommandDef() {
        return _command;
    }

    @Override
    public MocaResults execute(ServerContext exec) throws MocaException {
        return exec.executeDefinedCommand(_command, _triggers);
    }

    @Override
    public String toString() {
        // Only the command's name is shown; the triggers are left out.
        return _command.getName();
    }

    private final Command _command;
    private final List<Trigger> _triggers;

    private static final long serialVersionUID = 1L;
}
