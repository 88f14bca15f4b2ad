package com.belberen.moca.common.util;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

import java.util.Collection;
import java.util.Map;

/**
 * Builds the text of a MOCA command from a command, its arguments, context
 * values (published ahead of the command, visible to it as variables) and the
 * error codes to catch. {@link #toString()} gives the command text.
 */
public interface MocaCommandBuilder {

    /**
     * Sets the command: a verb-noun command name, or any local syntax when no
     * arguments are added.
     */
    public MocaCommandBuilder setCommand(String command);

    /**
     * Adds a {@link com.belberen.moca.MocaArgument} as a where argument.
     */
    public MocaCommandBuilder addArgument(Object argument);

    /**
     * Adds the where argument <code>name = value</code>.
     */
    public MocaCommandBuilder addArgument(String name, Object value);

    /**
     * Each element is added as by addArgument(Object).
     */
    public MocaCommandBuilder addArguments(Collection<?> arguments);

    /**
     * Each entry becomes the where argument key = value, in the map's iteration order.
     */
    public MocaCommandBuilder addArguments(Map<String, Object> arguments);

    /**
     * Publishes <code>name = value</code> ahead of the command.
     */
    public MocaCommandBuilder addContextValue(String name, Object value);

    /**
     * Publishes the {@link com.belberen.moca.MocaArgument}s ahead of the command.
     */
    public MocaCommandBuilder addContextValues(Collection<?> contextValues);

    /**
     * Catches this error code around the command. Repeated calls add more codes.
     */
    public MocaCommandBuilder addCatch(String errorCode);

    /**
     * This is the numeric form of addCatch(String).
     */
    public MocaCommandBuilder addCatch(int errorCode);

    /**
     * Runs the command text in the current MOCA context.
     */
    public MocaResults execute() throws MocaException;
}
