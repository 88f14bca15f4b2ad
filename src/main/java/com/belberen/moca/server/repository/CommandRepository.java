package com.belberen.moca.server.repository;

import com.belberen.moca.server.exec.CommandNotFoundException;
import com.belberen.moca.server.exec.ExecutableComponent;

import java.util.Collection;
import java.util.List;

/**
 * The command repository: the component levels with their commands and triggers.
 */
public interface CommandRepository {

    /**
     * @return the component levels, by sort sequence (lowest first)
     */
    public Collection<ComponentLevel> getLevels();

    /**
     * Every level's definitions are included, so a command defined at several levels appears once
     * per level.
     */
    public Collection<Command> getAllCommands();

    /**
     * Unlike getTriggerByCommandName, this is not limited to enabled triggers.
     */
    public Collection<Trigger> getAllTriggers();

    /**
     * @param name command name (normalized here)
     * @return the commands of that name, the one of the highest level first; null if there are
     * none
     */
    public List<Command> getCommandByName(String name);

    /**
     * @param name command name (normalized here)
     * @return the enabled triggers of that command by fire sequence; empty if there are none
     */
    public List<Trigger> getTriggerByCommandName(String name);

    /**
     * Finds the command to run for a command reference: the command of the highest level; or,
     * for an override ({@code ^verb noun}), the command of that name of the next lower level
     * than the current command. The result carries the command definition and the triggers
     * that fire on it (an override carries none: they fire once, for the top command).
     * @param verbNoun the command name as written
     * @param override whether the reference is an override
     * @param currentCommand the command whose syntax holds the reference, or null
     * @return a {@link com.belberen.moca.server.exec.CommandDescriptor}
     * @throws CommandNotFoundException if no such command exists
     */
    public ExecutableComponent resolveCommand(String verbNoun, boolean override,
                                              Command currentCommand)
        throws CommandNotFoundException;
}
