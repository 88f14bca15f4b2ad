package com.belberen.moca.server.repository;

import com.belberen.moca.MocaException;
import com.belberen.moca.server.exec.ServerContext;

/**
 * A trigger: local syntax that runs after a command of the given name, in fire sequence order.
 */
public interface Trigger {

    public String getName();

    /**
     * @return the name of the command the trigger fires on
     */
    public String getCommand();

    public ComponentLevel getLevel();

    public String getDescription();

    public String getDocumentation();

    public String getSyntax();

    /**
     * A command's triggers run in ascending order of this value.
     */
    public int getFireSequence();

    /**
     * MocaCommandRepository leaves disabled triggers out of getTriggerByCommandName.
     */
    public boolean isDisabled();

    /**
     * Runs the trigger's syntax in the given context.
     */
    public void execute(ServerContext ctx) throws MocaException;
}
