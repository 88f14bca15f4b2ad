/*
 * Keeps the command repository in memory as two maps keyed by normalized command name. One maps a
 * name to its commands across levels, sorted highest level sort sequence first; the other maps it
 * to the triggers firing on it, sorted by fire sequence. The adders restore those orders on every
 * insert, so lookups and resolveCommand can take index 0 as the top definition. Resolution pairs
 * the chosen command with the enabled triggers of its name in a CommandDescriptor.
 */
package com.belberen.moca.server.repository;

import com.belberen.moca.server.exec.CommandDescriptor;
import com.belberen.moca.server.exec.CommandNotFoundException;
import com.belberen.moca.server.exec.ExecutableComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The command repository in memory, filled by
 * {@link com.belberen.moca.server.repository.file.CommandRepositoryReader}. Commands of one name
 * are kept highest level first, triggers of one command by fire sequence.
 */
public class MocaCommandRepository implements CommandRepository {

    /**
     * @return the name trimmed, in lower case, with single spaces between its words; null for
     * null
     */
    public static String normalizeName(String name) {
        // For example "  List   Orders " becomes "list orders"; the regex also folds tabs and
        // newlines, and Locale.ROOT keeps the lower-casing independent of the default locale.
        return name == null ? null : name.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    public void addLevel(ComponentLevel level) {
        _levels.add(level);
        // Re-sorting after each add keeps the levels ascending by sort sequence whatever the
        // insertion order; List.sort is stable, so equal sequences keep their insertion order.
        _levels.sort(Comparator.comparingInt(ComponentLevel::getSortseq));
    }

    /**
     * @return false (and the command is not added) if its level already has a command of that
     * name
     */
    public boolean addCommand(Command command) {
        List<Command> commands = _commands.computeIfAbsent(normalizeName(command.getName()),
            k -> new ArrayList<Command>());
        for (Command other : commands) {
            // Levels are compared by identity, so two ComponentLevel objects with the same name
            // count as different levels here.
            if (other.getLevel() == command.getLevel()) {
                return false;
            }
        }
        commands.add(command);
        // Descending by level sort sequence: with levels at 10 and 20, the level-20 command lands
        // at index 0, which getCommandByName and resolveCommand treat as the top command.
        commands.sort(Comparator.comparingInt((Command c) -> c.getLevel().getSortseq()).reversed());
        return true;
    }

    /**
     * Adds a trigger. A trigger of the same name on the same command already present is
     * overridden by this one when this one's level is not lower.
     */
    public void addTrigger(MocaTrigger trigger) {
        List<Trigger> triggers = _triggers.computeIfAbsent(normalizeName(trigger.getCommand()),
            k -> new ArrayList<Trigger>());
        for (Trigger other : triggers) {
            if (other.getName().equalsIgnoreCase(trigger.getName())) {
                // An equal or higher newcomer wins: the existing object keeps its name, command
                // and level but takes the newcomer's content, while a lower newcomer is dropped.
                // The list is re-sorted because the fire sequence may have changed.
                if (other.getLevel().getSortseq() <= trigger.getLevel().getSortseq()) {
                    ((MocaTrigger) other).overrideTrigger(trigger);
                }
                triggers.sort(Comparator.comparingInt(Trigger::getFireSequence));
                return;
            }
        }
        triggers.add(trigger);
        triggers.sort(Comparator.comparingInt(Trigger::getFireSequence));
    }

    @Override
    public Collection<ComponentLevel> getLevels() {
        return Collections.unmodifiableList(_levels);
    }

    @Override
    public Collection<Command> getAllCommands() {
        List<Command> all = new ArrayList<Command>();
        // Builds a fresh list on each call, grouped by name in first-insertion order, so changing
        // it does not touch the repository.
        _commands.values().forEach(all::addAll);
        return all;
    }

    @Override
    public Collection<Trigger> getAllTriggers() {
        List<Trigger> all = new ArrayList<Trigger>();
        _triggers.values().forEach(all::addAll);
        return all;
    }

    @Override
    public List<Command> getCommandByName(String name) {
        List<Command> commands = _commands.get(normalizeName(name));
        return commands == null ? null : Collections.unmodifiableList(commands);
    }

    @Override
    public List<Trigger> getTriggerByCommandName(String name) {
        List<Trigger> enabled = new ArrayList<Trigger>();
        // An unknown name yields an empty list rather than null, and filtering keeps the fire
        // sequence order already held by the stored list.
        for (Trigger trigger : _triggers.getOrDefault(normalizeName(name),
                Collections.<Trigger>emptyList())) {
            if (!trigger.isDisabled()) {
                enabled.add(trigger);
            }
        }
        return enabled;
    }

    @Override
    public ExecutableComponent resolveCommand(String verbNoun, boolean override,
                                              Command currentCommand)
            throws CommandNotFoundException {
        List<Command> commands = _commands.get(normalizeName(verbNoun));
        Command found = null;
        if (commands != null) {
            // Without an override, or with no current command to start from, the top definition is
            // used.
            if (!override || currentCommand == null) {
                found = commands.get(0);
            }
            else {
                // When the current command is in the list, the next index holds the next lower
                // level. Otherwise pos is -1 and the scan takes the first command below the
                // current level: with levels 30, 20, 10 and a current command at 25, it yields the
                // level-20 command.
                int pos = commands.indexOf(currentCommand);
                for (int i = pos + 1; i < commands.size() && found == null; i++) {
                    if (pos >= 0 || commands.get(i).getLevel().getSortseq()
                            < currentCommand.getLevel().getSortseq()) {
                        found = commands.get(i);
                    }
                }
            }
        }
        // Reached both for an unknown name and for an override with nothing below the current
        // level.
        if (found == null) {
            throw new CommandNotFoundException(verbNoun);
        }
        return new CommandDescriptor(found, override
            ? Collections.<Trigger>emptyList() : getTriggerByCommandName(verbNoun));
    }

    private final List<ComponentLevel> _levels = new ArrayList<ComponentLevel>();
    /**
     * Insertion-ordered maps give getAllCommands and getAllTriggers a stable order.
     */
    private final Map<String, List<Command>> _commands = new LinkedHashMap<String, List<Command>>();
    private final Map<String, List<Trigger>> _triggers = new LinkedHashMap<String, List<Trigger>>();
}
